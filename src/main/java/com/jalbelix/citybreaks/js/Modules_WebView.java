/*
 * Registers an app.WebView object that opens HTML pages from Views/Web in windows keyed by
 * context, and handles the clicks and app events around them. One class serves as every JavaScript
 * function involved, and functionIndex picks which body call runs; index 0 is the top-level script
 * that builds app.WebView and then calls its init. open stores a window holder under context.id in
 * the shared win map, fills it through createWindow, loads the page, pushes rowData into it with
 * evalJS, may add a map button, and opens it through context.open. Handlers at indices 3, 6 and 7
 * get an activation scope as parent, so they read that function's parameters and locals by name
 * when they run.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Each instance is one JavaScript function, chosen by functionIndex. Index 0 is the script body
 * (runScript), 1 open, 2 createMapButton, 3 the map-button click handler, 4 getViewByContext, 5
 * createWindow, 6 the window constructor, 7 the cityChange handler, 8 init and 9 the
 * webviewurlclick handler. The parameter tables further down must agree with this numbering.
 */
public class Modules_WebView extends NativeFunction implements Script {

    // Allocate Strings up front
    private static java.lang.String urlTemplate = "Views/Web/{{FILENAME}}.html";
    /**
     * Passed to alert by the map-button click handler when Ti.Network.online is falsy; the handler
     * then returns false and stores no position.
     */
    private static java.lang.String offlineMessage = "The data connection is not available. Please make sure that you have either Wi-Fi or 3G enabled and data roaming is turned on.";
    /**
     * Window name passed to Foundation.UI.openWindow, with the button's captured context, after
     * the position is stored.
     */
    private static java.lang.String itemMapWindow = "ItemMap";
    /**
     * Foundation.Storage key whose value becomes the back button title once the window has been
     * opened.
     */
    private static java.lang.String currentCityKey = "CurrentCity";
    /**
     * Prefix joined to the JSON text of rowData, so the page runs a statement such as window.data
     * = {"name":"X"}.
     */
    private static java.lang.String dataAssignment = "window.data = ";
    /**
     * Back button title set before the window opens; open replaces it with the stored current city
     * right after context.open returns.
     */
    private static java.lang.String backTitle = "Back";

    /**
     * Takes context, rowData, fileName and showHeading. A falsy showHeading is changed to false.
     * The method returns undefined.
     */
    private static Object open(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Scriptable that = jsFunction.getParentScope();
    // Missing arguments are padded to four, so a call with only context and rowData sees undefined
    // for fileName and showHeading rather than failing on the array index.
    if (jsArguments.length < 4)
        jsArguments = ScriptRuntime.padArguments(jsArguments, 4);    Object context = jsArguments[0];    Object rowData = jsArguments[1];    Object fileName = jsArguments[2];    Object showHeading = jsArguments[3];
        if (!ScriptRuntime.toBoolean(showHeading)) {
            showHeading = Boolean.FALSE;
        }

        // A fresh holder replaces any earlier entry under the same context.id, so reopening from
        // one context drops the map's reference to the previous holder.
        ScriptRuntime.setObjectElem(
            ScriptRuntime.getObjectProp( jsThis, "win", cx),
            ScriptRuntime.getObjectProp( context, "id", cx, that),
            OptRuntime.callProp0( jsThis, "createWindow", cx, that),
            cx);
        // The holder built by the window constructor carries win, webView and view; only its win
        // property is the native window that gets a title and buttons.
        Object window = ScriptRuntime.getObjectProp(
            ScriptRuntime.getObjectElem(
                ScriptRuntime.getObjectProp( jsThis, "win", cx),
                ScriptRuntime.getObjectProp( context, "id", cx, that),
                cx, that),
            "win",
            cx, that);
        // The title falls back from windowTitle to title to name
        Object title = ScriptRuntime.getObjectProp( rowData, "windowTitle", cx, that);
        // Each fallback runs only when the value before it is falsy, so an empty windowTitle or
        // title also falls through. With {title: "", name: "Louvre"} the window is titled
        // "Louvre".
        if (!ScriptRuntime.toBoolean(title)) {
            title = ScriptRuntime.getObjectProp( rowData, "title", cx, that);
            if (!ScriptRuntime.toBoolean(title)) {
                title = ScriptRuntime.getObjectProp( rowData, "name", cx, that);
            }
        }
        ScriptRuntime.setObjectProp(window, "title", title, cx);
        // The url comes from this.url, which runScript sets to "Views/Web/{{FILENAME}}.html". A
        // string pattern in replace swaps only the first occurrence, so fileName "Museum" gives
        // "Views/Web/Museum.html".
        ScriptRuntime.setObjectProp(
            ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectElem(
                    ScriptRuntime.getObjectProp( jsThis, "win", cx),
                    ScriptRuntime.getObjectProp( context, "id", cx, that),
                    cx, that),
                "webView",
                cx, that),
            "url",
            OptRuntime.call2(
                ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( jsThis, "url", cx), "replace", cx, that),
                ScriptRuntime.lastStoredScriptable(cx),
                "{{FILENAME}}",
                fileName,
                cx, that),
            cx);
        // JSON.stringify serialises rowData, and the result is run in the page as an assignment to
        // window.data.
        OptRuntime.call1(
            ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.getObjectProp(
                    ScriptRuntime.getObjectElem(
                        ScriptRuntime.getObjectProp( jsThis, "win", cx),
                        ScriptRuntime.getObjectProp( context, "id", cx, that),
                        cx, that),
                    "webView",
                    cx, that),
                "evalJS",
                cx, that),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.add(
                dataAssignment,
                OptRuntime.call1(
                    ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.name(cx, that, "JSON"), "stringify", cx, that),
                    ScriptRuntime.lastStoredScriptable(cx),
                    rowData,
                    cx, that)),
            cx, that);
        // Runs after the assignment above, so setData() is called once window.data already holds
        // rowData.
        OptRuntime.call1(
            ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.getObjectProp(
                    ScriptRuntime.getObjectElem(
                        ScriptRuntime.getObjectProp( jsThis, "win", cx),
                        ScriptRuntime.getObjectProp( context, "id", cx, that),
                        cx, that),
                    "webView",
                    cx, that),
                "evalJS",
                cx, that),
            ScriptRuntime.lastStoredScriptable(cx),
            "setData()",
            cx, that);
        // Both coordinates must be truthy, so a latitude or longitude of exactly 0 (or a missing
        // one) leaves the window with no map button.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp( rowData, "latitude", cx, that))) {
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp( rowData, "longitude", cx, that))) {
                // The five arguments match createMapButton's parameter order of name, category,
                // latitude, longitude and context; reordering them breaks the names the click
                // handler reads.
                ScriptRuntime.setObjectProp(
                    ScriptRuntime.getObjectProp(
                        ScriptRuntime.getObjectElem(
                            ScriptRuntime.getObjectProp( jsThis, "win", cx),
                            ScriptRuntime.getObjectProp( context, "id", cx, that),
                            cx, that),
                        "win",
                        cx, that),
                    "rightNavButton",
                    OptRuntime.callN(
                        ScriptRuntime.getPropFunctionAndThis( jsThis, "createMapButton", cx, that),
                        ScriptRuntime.lastStoredScriptable(cx),
                        new Object[] { ScriptRuntime.getObjectProp( rowData, "name", cx, that), ScriptRuntime.getObjectProp( rowData, "category", cx, that), ScriptRuntime.getObjectProp( rowData, "latitude", cx, that), ScriptRuntime.getObjectProp( rowData, "longitude", cx, that), context }
        ,
                        cx, that),
                    cx);
            }
        }
        ScriptRuntime.setObjectProp(
            ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectElem(
                    ScriptRuntime.getObjectProp( jsThis, "win", cx),
                    ScriptRuntime.getObjectProp( context, "id", cx, that),
                    cx, that),
                "win",
                cx, that),
            "backButtonTitle",
            backTitle,
            cx);
        // Opens the native window through the caller's context object with animation turned on.
        OptRuntime.call2(
            ScriptRuntime.getPropFunctionAndThis( context, "open", cx, that),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectElem(
                    ScriptRuntime.getObjectProp( jsThis, "win", cx),
                    ScriptRuntime.getObjectProp( context, "id", cx, that),
                    cx, that),
                "win",
                cx, that),
            ScriptRuntime.newObjectLiteral(new Object[] { "animated"         }
        ,new Object[] { Boolean.TRUE          }
        , new int[] { 0         }
        , cx, that),
            cx, that);
        // Runs only after context.open, so the window first opens with "Back" and then takes the
        // value stored under CurrentCity, which may be undefined if nothing was stored.
        ScriptRuntime.setObjectProp(
            ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectElem(
                    ScriptRuntime.getObjectProp( jsThis, "win", cx),
                    ScriptRuntime.getObjectProp( context, "id", cx, that),
                    cx, that),
                "win",
                cx, that),
            "backButtonTitle",
            OptRuntime.call1(
                ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, that, "Foundation"), "Storage", cx, that), "get", cx, that),
                ScriptRuntime.lastStoredScriptable(cx),
                currentCityKey,
                cx, that),
            cx);
    return Undefined.instance;
    }


    /**
     * Runs inside its own activation scope, where its parameters and the self and button locals
     * are bound by name. The button it returns carries a click handler that closes over that
     * scope.
     */
    private static Object createMapButton(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Modules_WebView jsFunctionThis = (Modules_WebView)jsFunction;
        Scriptable that = jsFunction.getParentScope();
        // The activation binds the arguments to the names from getParamOrVarName for index 2; a
        // mismatch there would bind the wrong values.
        jsScope = ScriptRuntime.createFunctionActivation(jsFunctionThis, that, jsArguments);
        ScriptRuntime.enterActivationFunction(cx, jsScope);
        try {
            ScriptRuntime.setName(
                ScriptRuntime.bind(cx, jsScope, "self"),
                jsThis,
                cx, jsScope, "self");
            // button is a local of the activation rather than a Java variable, so the click
            // handler created below can still reach the activation through its parent scope.
            ScriptRuntime.setName(
                ScriptRuntime.bind(cx, jsScope, "button"),
                OptRuntime.call1(
                    ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, jsScope, "Ti"), "UI", cx, jsScope), "createButton", cx, jsScope),
                    ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.newObjectLiteral(new Object[] { "title"         }
        ,new Object[] { "Map me"          }
        , new int[] { 0         }
        , cx, jsScope),
                    cx, jsScope),
                cx, jsScope, "button");
            Callable addEventListener = ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.name(cx, jsScope, "button"), "addEventListener", cx, jsScope);
            Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(cx);
            // The handler's parent scope is this activation, so on click the names name, category,
            // latitude, longitude and context resolve to the values passed here.
            Modules_WebView clickHandler = new Modules_WebView(jsScope, cx, 3);
            clickHandler.parentFunction = jsFunctionThis.parentFunction;
            OptRuntime.call2(
                addEventListener,
                listenerThis,
                "click",
                clickHandler,
                cx, jsScope);
            return ScriptRuntime.name(cx, jsScope, "button");
        } finally {
            // Leaving the activation in finally keeps the context's activation stack balanced even
            // when creating the button or adding the listener throws.
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Reads name, category, latitude, longitude and context by name from its parent scope, the
     * activation of createMapButton that made it. It returns false when offline and undefined
     * otherwise.
     */
    private static Object onMapButtonClick(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Scriptable that = jsFunction.getParentScope();
    Object position = Undefined.instance;


        // The check runs on every click rather than when the button is built, so connectivity is
        // tested at the moment the user taps.
        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, that, "Ti"), "Network", cx, that), "online", cx))) {
            OptRuntime.callName(
                new Object[] { offlineMessage      }
        ,
                "alert",
                cx, that);
            return Boolean.FALSE;
        } else {
            // Both latitudeDelta and longitudeDelta use mapDelta (0.5), so a button for latitude
            // 48.86 and longitude 2.35 stores a region 0.5 wide on each axis around that point.
            position = ScriptRuntime.newObjectLiteral(new Object[] { "name", "category", "latitude", "latitudeDelta", "longitude", "longitudeDelta", "animate"         }
        ,new Object[] { ScriptRuntime.name(cx, that, "name"), ScriptRuntime.name(cx, that, "category"), ScriptRuntime.name(cx, that, "latitude"), mapDelta, ScriptRuntime.name(cx, that, "longitude"), mapDelta, Boolean.TRUE          }
        , new int[] { 0, 0, 0, 0, 0, 0, 0         }
        , cx, that);
            // The position is stored before ItemMap opens, so that window can read it from
            // Foundation.Storage under currentPosition.
            OptRuntime.call2(
                ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, that, "Foundation"), "Storage", cx, that), "set", cx, that),
                ScriptRuntime.lastStoredScriptable(cx),
                "currentPosition",
                position,
                cx, that);
            OptRuntime.call2(
                ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, that, "Foundation"), "UI", cx, that), "openWindow", cx, that),
                ScriptRuntime.lastStoredScriptable(cx),
                itemMapWindow,
                ScriptRuntime.name(cx, that, "context"),
                cx, that);
            return Undefined.instance;
        }
    }


    /**
     * Returns the holder stored under context.id, or null when context is falsy, its id is falsy,
     * or no truthy entry exists. Because 0 is falsy, a context with id 0 always yields null.
     */
    private static Object getViewByContext(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Scriptable that = jsFunction.getParentScope();
    // Padding lets a call with no arguments reach the falsy-context branch and return null instead
    // of failing on the array index.
    if (jsArguments.length < 1)
        jsArguments = ScriptRuntime.padArguments(jsArguments, 1);    Object context = jsArguments[0];
        Object view = ScriptRuntime.toBoolean(context) ? ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp( context, "id", cx, that)) ? (
            ScriptRuntime.getObjectElem(
                ScriptRuntime.getObjectProp( jsThis, "win", cx),
                ScriptRuntime.getObjectProp( context, "id", cx, that),
                cx, that))                  : null            : null;
        // A falsy entry is reported as null
        return ScriptRuntime.toBoolean(view) ? view : null;
    }


    /**
     * Each call builds a new constructor function (index 6) inside a new activation and runs it
     * with new and no arguments. The constructed object, not the function, is what gets returned.
     */
    private static Object createWindow(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Modules_WebView jsFunctionThis = (Modules_WebView)jsFunction;
        Scriptable that = jsFunction.getParentScope();
        jsScope = ScriptRuntime.createFunctionActivation(jsFunctionThis, that, jsArguments);
        ScriptRuntime.enterActivationFunction(cx, jsScope);
        try {
            // The constructor's parent scope is this activation, so the self it binds lives in a
            // scope unique to this window.
            Modules_WebView windowFactory = new Modules_WebView(jsScope, cx, 6);
            windowFactory.parentFunction = jsFunctionThis.parentFunction;
            return ScriptRuntime.newObject(windowFactory, cx, jsScope, ScriptRuntime.emptyArgs);
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }


    /**
     * Called through new from createWindow, so jsThis is the fresh object. It returns that object
     * after filling in win, webView and view and registering a cityChange listener.
     */
    private static Object constructWindow(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Modules_WebView jsFunctionThis = (Modules_WebView)jsFunction;
        Scriptable that = jsFunction.getParentScope();
        jsScope = ScriptRuntime.createFunctionActivation(jsFunctionThis, that, jsArguments);
        ScriptRuntime.enterActivationFunction(cx, jsScope);
        try {
            // Foundation.UI.createWindow is given the "WebView" name and a viewless flag; the
            // shown code only stores the result as win and adds content to it.
            ScriptRuntime.setObjectProp(
                jsThis,
                "win",
                OptRuntime.call2(
                    ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, jsScope, "Foundation"), "UI", cx, jsScope), "createWindow", cx, jsScope),
                    ScriptRuntime.lastStoredScriptable(cx),
                    "WebView",
                    ScriptRuntime.newObjectLiteral(new Object[] { "viewless"         }
        ,new Object[] { Boolean.TRUE          }
        , new int[] { 0         }
        , cx, jsScope),
                    cx, jsScope),
                cx);
            // The web view is pinned at top 0 with height webViewHeight (317).
            ScriptRuntime.setObjectProp(
                jsThis,
                "webView",
                OptRuntime.call1(
                    ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, jsScope, "Ti"), "UI", cx, jsScope), "createWebView", cx, jsScope),
                    ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.newObjectLiteral(new Object[] { "height", "top"         }
        ,new Object[] { webViewHeight, OptRuntime.zeroObj          }
        , new int[] { 0, 0         }
        , cx, jsScope),
                    cx, jsScope),
                cx);
            ScriptRuntime.setObjectProp(
                jsThis,
                "view",
                OptRuntime.callProp0( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, jsScope, "Ti"), "UI", cx, jsScope), "createView", cx, jsScope),
                cx);
            // Nesting is webView inside view inside win, and both adds must follow the three
            // creations above because they read those properties back from jsThis.
            OptRuntime.call1(
                ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( jsThis, "view", cx), "add", cx, jsScope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.getObjectProp( jsThis, "webView", cx),
                cx, jsScope);
            OptRuntime.call1(
                ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( jsThis, "win", cx), "add", cx, jsScope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.getObjectProp( jsThis, "view", cx),
                cx, jsScope);
            // app.Ad.get receives the window and the content view after they are joined; what it
            // adds is decided outside this code.
            OptRuntime.call2(
                ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, jsScope, "app"), "Ad", cx, jsScope), "get", cx, jsScope),
                ScriptRuntime.lastStoredScriptable(cx),
                ScriptRuntime.getObjectProp( jsThis, "win", cx),
                ScriptRuntime.getObjectProp( jsThis, "view", cx),
                cx, jsScope);
            // self is bound in this constructor's activation so the cityChange handler, whose
            // parent scope is this activation, closes this window rather than another.
            ScriptRuntime.setName(
                ScriptRuntime.bind(cx, jsScope, "self"),
                jsThis,
                cx, jsScope, "self");
            Callable addEventListener = ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, jsScope, "Ti"), "App", cx, jsScope), "addEventListener", cx, jsScope);
            Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(cx);
            // Every constructed window adds its own cityChange listener, so several open windows
            // each close when the event fires.
            Modules_WebView cityChangeHandler = new Modules_WebView(jsScope, cx, 7);
            cityChangeHandler.parentFunction = jsFunctionThis.parentFunction;
            OptRuntime.call2(
                addEventListener,
                listenerThis,
                "cityChange",
                cityChangeHandler,
                cx, jsScope);
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
        return jsThis;
    }

    /**
     * Looks up self from its parent scope, the constructor activation, and closes that holder's
     * native window.
     */
    private static Object onCityChange(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Scriptable that = jsFunction.getParentScope();
        OptRuntime.callProp0(
            ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, that, "self"),
                "win",
                cx, that),
            "close",
            cx, that);
    return Undefined.instance;
    }


    /**
     * Adds one app-wide webviewurlclick listener. runScript calls it once after building
     * app.WebView; each further call adds another listener.
     */
    private static Object init(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Modules_WebView jsFunctionThis = (Modules_WebView)jsFunction;
        Scriptable that = jsFunction.getParentScope();
        jsScope = ScriptRuntime.createFunctionActivation(jsFunctionThis, that, jsArguments);
        ScriptRuntime.enterActivationFunction(cx, jsScope);
        try {
            Callable addEventListener = ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, jsScope, "Ti"), "App", cx, jsScope), "addEventListener", cx, jsScope);
            Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(cx);
            // The handler's parent scope is this activation, though the handler reads only its own
            // event argument.
            Modules_WebView urlClickHandler = new Modules_WebView(jsScope, cx, 9);
            urlClickHandler.parentFunction = jsFunctionThis.parentFunction;
            OptRuntime.call2(
                addEventListener,
                listenerThis,
                "webviewurlclick",
                urlClickHandler,
                cx, jsScope);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }


    /**
     * Passes the event's url property to Ti.Platform.openURL; padding means a call with no event
     * reads url from undefined.
     */
    private static Object onWebViewUrlClick(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Scriptable that = jsFunction.getParentScope();
    if (jsArguments.length < 1)
        jsArguments = ScriptRuntime.padArguments(jsArguments, 1);    Object e = jsArguments[0];
        OptRuntime.call1(
            ScriptRuntime.getPropFunctionAndThis( ScriptRuntime.getObjectProp( ScriptRuntime.name(cx, that, "Ti"), "Platform", cx, that), "openURL", cx, that),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.getObjectProp( e, "url", cx, that),
            cx, that);
    return Undefined.instance;
    }

    /**
     * Top-level body. It looks up app, builds app.WebView with an empty win map, a null webView,
     * the URL template and five function members, then calls init on it. Looking up app throws a
     * ReferenceError if no such name is bound in scope.
     */
    private static Object runScript(NativeFunction jsFunction, Context cx, Scriptable jsScope,
    Scriptable jsThis, Object[] jsArguments)
    {
        Modules_WebView jsFunctionThis = (Modules_WebView)jsFunction;
        ScriptRuntime.initScript(jsFunctionThis, jsThis, cx, jsScope, false);
        Object app = ScriptRuntime.name(cx, jsScope, "app");
        // This empty object becomes app.WebView.win, the map from context id to window holder
        // shared by open and getViewByContext.
        Object windows = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx, jsScope);
        Modules_WebView openFunction = new Modules_WebView(jsScope, cx, 1);
        // Each member function records this script object as parentFunction, and the nested
        // handlers made later copy the same value.
        openFunction.parentFunction = jsFunctionThis;
        Modules_WebView createMapButtonFunction = new Modules_WebView(jsScope, cx, 2);
        createMapButtonFunction.parentFunction = jsFunctionThis;
        Modules_WebView getViewByContextFunction = new Modules_WebView(jsScope, cx, 4);
        getViewByContextFunction.parentFunction = jsFunctionThis;
        Modules_WebView createWindowFunction = new Modules_WebView(jsScope, cx, 5);
        createWindowFunction.parentFunction = jsFunctionThis;
        Modules_WebView initFunction = new Modules_WebView(jsScope, cx, 8);
        initFunction.parentFunction = jsFunctionThis;
        ScriptRuntime.setObjectProp(
            app,
            "WebView",
            ScriptRuntime.newObjectLiteral(new Object[] { "win", "webView", "url", "open", "createMapButton", "getViewByContext", "createWindow", "init"         }
        ,new Object[] { windows, null          , urlTemplate, openFunction, createMapButtonFunction, getViewByContextFunction, createWindowFunction, initFunction          }
        , new int[] { 0, 0, 0, 0, 0, 0, 0, 0         }
        , cx, jsScope),
            cx);
        return OptRuntime.callProp0(
            ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, jsScope, "app"),
                "WebView",
                cx, jsScope),
            "init",
            cx, jsScope);
    }



    /**
     * 0 is Context.VERSION_DEFAULT, the same for every index.
     */
    @Override
    public int getLanguageVersion() { return 0; }
    /**
     * Declared parameter count for each functionIndex; index 2 takes five, indices 1, 4 and 9 take
     * the counts their bodies read, and the rest take none.
     */
    @Override
    public int getParamCount() {
        switch (functionIndex) {
            case 0: return 0;
            case 1: return 4;
            case 2: return 5;
            case 3: return 0;
            case 4: return 1;
            case 5: return 0;
            case 6: return 0;
            case 7: return 0;
            case 8: return 0;
            case 9: return 1;
        }
        return 0;
    }
    /**
     * Parameters plus locals per index. For example, index 2 has its five parameters plus self and
     * button, giving 7, and index 6 has no parameters but the local self, giving 1.
     */
    @Override
    public int getParamAndVarCount() {
        switch (functionIndex) {
            case 0: return 0;
            case 1: return 4;
            case 2: return 7;
            case 3: return 1;
            case 4: return 1;
            case 5: return 0;
            case 6: return 1;
            case 7: return 0;
            case 8: return 0;
            case 9: return 1;
        }
        return 0;
    }
    /**
     * Index 0 within each function names its first parameter: index 1 maps 0 to context and index
     * 2 maps 0 to name. Indices 3, 4, 6 and 9 have one name each, returned for any index; other
     * indices give null.
     */
    @Override
    public String getParamOrVarName(int index) {
        switch (functionIndex) {
        case 1:
        switch (index) {
            case 1: return "rowData";
            case 2: return "fileName";
            case 3: return "showHeading";
            default: return "context";
        }
        case 2:
        switch (index) {
            case 1: return "category";
            case 2: return "latitude";
            case 3: return "longitude";
            case 4: return "context";
            case 5: return "self";
            case 6: return "button";
            default: return "name";
        }
        case 3:
            return "position";
        case 4:
            return "context";
        case 6:
            return "self";
        case 9:
            return "e";
        }
        return null;
    }
    /**
     * Both switches are empty, so every parameter and local is reported as non-constant.
     */
    @Override
    public boolean getParamOrVarConst(int index) {
        switch (functionIndex) {
        case 1:
        switch (index) {
        }
        break;
        case 2:
        switch (index) {
        }
        break;
        }
        return false;
    }
    @Override
    public String getEncodedSource() {
    switch (functionIndex) {
        case 1: return ""
        .substring(82, 963);
        case 2: return ""
        .substring(983, 1772);
        case 3: return ""
        .substring(1142, 1592);
        case 4: return ""
        .substring(1793, 1874);
        case 5: return ""
        .substring(1891, 2264);
        case 6: return ""
        .substring(1899, 2257);
        case 7: return ""
        .substring(2217, 2248);
        case 8: return ""
        .substring(2273, 2380);
        case 9: return ""
        .substring(2327, 2375);
        default: return ""
        .substring(0, 2410);
        }
    }
    /**
     * Every function reports an empty name, including the script body.
     */
    @Override
    public String getFunctionName() {
    switch (functionIndex) {
        default: return "";
        }
    }
    /**
     * Used as both latitudeDelta and longitudeDelta in the position stored by the map-button click
     * handler.
     */
    private static Double mapDelta = OptRuntime.wrapDouble(0.5d);
    /**
     * Height given to each web view created by the window constructor.
     */
    private static java.lang.Integer webViewHeight = new Integer(317);
    // The compiled script object that created this function
    private Modules_WebView parentFunction;
    /**
     * Chosen once at construction and never changed; call, the parameter tables and the
     * constructor all switch on it.
     */
    private int functionIndex;
    /**
     * Used to start the script through main; it sets index 0 without setting a parent scope.
     */
    public Modules_WebView() {
        functionIndex = 0;
    }
    /**
     * Every index, including the default used for 0 and 1, runs an initScriptFunction wrapper that
     * sets the parent scope and prototype from scope. That is why nested handlers made with an
     * activation scope resolve names through it.
     */
    public Modules_WebView(Scriptable scope, Context cx, int id) {
        super();
        functionIndex = id;
        switch (functionIndex) {
        case 2: {
init2(cx, scope);
        } break;
        case 3: {
init3(cx, scope);
        } break;
        case 4: {
init4(cx, scope);
        } break;
        case 5: {
init5(cx, scope);
        } break;
        case 6: {
init6(cx, scope);
        } break;
        case 7: {
init7(cx, scope);
        } break;
        case 8: {
init8(cx, scope);
        } break;
        case 9: {
init9(cx, scope);
        } break;
        default: {
init1(cx, scope);
        } break;
        }
    }
    /**
     * Hands a fresh script instance and the command-line arguments to TiScriptRunner.main.
     */
    public static void main(String[] args) {
        TiScriptRunner.main(new Modules_WebView(), args);
    }
    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable jsThis, Object[] args) {
        Object result;
        // When no top-level call is active on the context, doTopCall sets one up and calls back
        // into this method, which then takes the dispatch branch.
        if (!ScriptRuntime.hasTopCall(cx))                result = ScriptRuntime.doTopCall(this, cx, scope, jsThis, args);
        else {
            // Any index without its own case, including 0, runs the top-level script body.
            switch (functionIndex) {
                case 1: result = open(this, cx, scope, jsThis, args);break;
                case 2: result = createMapButton(this, cx, scope, jsThis, args);break;
                case 3: result = onMapButtonClick(this, cx, scope, jsThis, args);break;
                case 4: result = getViewByContext(this, cx, scope, jsThis, args);break;
                case 5: result = createWindow(this, cx, scope, jsThis, args);break;
                case 6: result = constructWindow(this, cx, scope, jsThis, args);break;
                case 7: result = onCityChange(this, cx, scope, jsThis, args);break;
                case 8: result = init(this, cx, scope, jsThis, args);break;
                case 9: result = onWebViewUrlClick(this, cx, scope, jsThis, args);break;
                default:    result = runScript(this, cx, scope, jsThis, args);break;
            }
        }
        return result;
    }
    @Override
    public final Object exec(Context cx, Scriptable scope) {
        // Runs the script with scope as both the scope and this and with null arguments; runScript
        // reads no arguments.
        return call(cx, scope, scope, null);
    }
    /**
     * The nine init methods are identical, so the constructor's switch gives every index the same
     * setup.
     */
    private final void init1(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init2(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init3(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init4(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init5(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init6(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init7(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init8(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }
    private final void init9(Context cx, Scriptable scope) {
        initScriptFunction(cx, scope);
    }

}
