/*
 * Builds a Titanium detail screen as a Rhino script function: runScript, run through exec or main,
 * sets up a black window with a title bar and a Map button and renders the current row's data as
 * HTML in a web view. Every nested function is another instance of this class with its own id, and
 * call dispatches on that id. Listeners look up names such as window, data and webView through
 * their parent scope, so runScript must have bound those names before any listener fires. A
 * repeating timer polls the web view for link clicks and passes them on as an app-level urlclick
 * event.
 */
package com.jalbelix.citybreaks.js;

import static org.mozilla.javascript.ScriptRuntime.*;
import static org.mozilla.javascript.optimizer.OptRuntime.*;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.RegExpProxy;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class Views_Detail
    extends NativeFunction
    implements Script
{

    /**
     * Set to the top-level instance each time runScript creates a nested function instance.
     */
    private Views_Detail enclosing;
    /**
     * Filled only for id 4 by initClosure4: index 0 is used for the image path and index 1 for
     * every other field, so only prepareHtml may index it; other ids leave it null.
     */
    private Object regExps[];
    /**
     * Guarded by the class lock in reInit, so the patterns below are compiled at most once per
     * loaded class and then shared.
     */
    private static boolean _reInitDone = false;
    /**
     * Compiled once and shared by all instances; initClosure4 wraps it into a RegExp object for
     * its own scope.
     */
    private static Object imagePlaceholder;
    private static Object valuePlaceholder;
    // Selects which compiled function of the script this instance runs
    private int id;
    /**
     * Constants fed into the UI object literals: the Map button uses width 50 and height 29, and
     * height also serves as its backgroundTopCap.
     */
    private static Integer width = new Integer(50);
    private static Integer height = new Integer(29);
    private static Integer fontSize = new Integer(12);
    private static Integer leftCap = new Integer(4);
    private static Integer sideMargin = new Integer(8);
    /**
     * sideMargin insets the background view 8 on the left and right; top places it 60 down.
     */
    private static Integer top = new Integer(60);
    /**
     * Poll period for the click poller, passed to setInterval as 100 milliseconds.
     */
    private static Integer intervalMs = new Integer(100);

    private static Object runScript(Views_Detail self, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // Declares the script's top-level variables in the scope, so the bind and setName pairs
        // below find a binding to assign.
        initScript(self, thisObj, cx, scope, false);
        Object jsSourceResult;
        jsSourceResult = Undefined.instance;
        // Every listener closes this same window binding, reached through its parent scope.
        setName(bind(cx, scope, "window"), getObjectProp(getObjectProp(name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), cx, scope, "window");
        setObjectProp(name(cx, scope, "window"), "backgroundColor", "#000", cx);
        // getPropFunctionAndThis leaves the receiver in the context, and lastStoredScriptable must
        // read it right away, before another lookup replaces it; the same pairing recurs
        // throughout.
        Callable addAppListener = getPropFunctionAndThis(getObjectProp(name(cx, scope, "Ti"), "App", cx, scope), "addEventListener", cx, scope);
        Scriptable appListenerThis = lastStoredScriptable(cx);
        // An id 1 instance runs closeWindow, so any app-wide cityChange event closes this window.
        Views_Detail cityChangeListener = new Views_Detail(scope, cx, 1);
        cityChangeListener.enclosing = self;
        call2(addAppListener, appListenerThis, "cityChange", cityChangeListener, cx, scope);
        // app, foundation and data are read from properties of the current window, set by whoever
        // created it, in the same way openMapWindow passes data and app to the map window.
        setName(bind(cx, scope, "app"), getObjectProp(getObjectProp(getObjectProp(name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "app", cx, scope), cx, scope, "app");
        setName(bind(cx, scope, "foundation"), getObjectProp(getObjectProp(getObjectProp(getObjectProp(name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "app", cx, scope), "foundation", cx, scope), cx, scope, "foundation");
        setName(bind(cx, scope, "data"), getObjectProp(getObjectProp(getObjectProp(name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "data", cx, scope), cx, scope, "data");
        Callable include = getPropFunctionAndThis(name(cx, scope, "Ti"), "include", cx, scope);
        // title.js is included before createTitle is looked up by name on the next lines.
        call1(include, lastStoredScriptable(cx), "title.js", cx, scope);
        Scriptable titleBinding = bind(cx, scope, "title");
        Object titleArgs[] = new Object[1];
        Object titleValues[] = new Object[2];
        titleValues[0] = getObjectProp(name(cx, scope, "data"), "category", cx, scope);
        Views_Detail backButtonListener = new Views_Detail(scope, cx, 2);
        backButtonListener.enclosing = self;
        titleValues[1] = backButtonListener;
        // Builds {label: data.category, backButtonClick: id 2 listener}; the zero flags mark both
        // entries as plain properties, not getters or setters.
        titleArgs[0] = newObjectLiteral(new Object[] {
            "label", "backButtonClick"
        }, titleValues, new int[] {
            0, 0
        }, cx, scope);
        setName(titleBinding, callName(titleArgs, "createTitle", cx, scope), cx, scope, "title");
        // Map button: bold 12-point text, a red background image, top cap 29 and left cap 4,
        // created through Ti.UI.createButton.
        setName(bind(cx, scope, "mapButton"), call1(getPropFunctionAndThis(getObjectProp(name(cx, scope, "Ti"), "UI", cx, scope), "createButton", cx, scope), lastStoredScriptable(cx), newObjectLiteral(new Object[] {
            "width", "height", "color", "title", "font", "backgroundImage", "backgroundTopCap", "backgroundLeftCap"
        }, new Object[] {
            width, height, "", "Map", newObjectLiteral(new Object[] {
                "fontSize", "fontWeight"
            }, new Object[] {
                fontSize, "bold"
            }, new int[] {
                0, 0
            }, cx, scope), "../images/RedButtonBackground.png", height, leftCap
        }, new int[] {
            0, 0, 0, 0, 0, 0, 0, 0
        }, cx, scope), cx, scope), cx, scope, "mapButton");
        Callable addMapButtonListener = getPropFunctionAndThis(name(cx, scope, "mapButton"), "addEventListener", cx, scope);
        Scriptable mapButtonThis = lastStoredScriptable(cx);
        // An id 3 instance runs openMapWindow when the button is clicked.
        Views_Detail mapButtonListener = new Views_Detail(scope, cx, 3);
        mapButtonListener.enclosing = self;
        call2(addMapButtonListener, mapButtonThis, "click", mapButtonListener, cx, scope);
        call1(getPropFunctionAndThis(name(cx, scope, "title"), "setRightButton", cx, scope), lastStoredScriptable(cx), name(cx, scope, "mapButton"), cx, scope);
        // Adds to the window whatever the title object's v method returns.
        call1(getPropFunctionAndThis(name(cx, scope, "window"), "add", cx, scope), lastStoredScriptable(cx), callProp0(name(cx, scope, "title"), "v", cx, scope), cx, scope);
        // Outer page wrapper; prepareHtml replaces its single placeholder with all the filled
        // fragments.
        setName(bind(cx, scope, "html"), "<html><head><style type=\"text/css\">a {color:#990000;}</style></head><body>%@</body>", cx, scope, "html");
        // Maps row field names to HTML fragments with placeholders. The email and url links store
        // a JSON string in window._clickEvent instead of navigating, and the click poller reads
        // that string; the phone, email and url fragments each hold two placeholders.
        setName(bind(cx, scope, "webViewTemplate"), newObjectLiteral(new Object[] {
            "category", "name", "address", "city", "phone", "email", "url", "imageIndex", "description"
        }, new Object[] {
            "<h4 style=\"font: 0.8em Helvetica;font-weight:normal;color: #666;text-transform:uppercase;\">%@</h4>", "<h1 style=\"font:1.2em Helvetica;font-weight:bold\">%@</h1>", "<div style=\"font:0.8em Helvetica;font-weight:bold\">%@</div>", "<div style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em\">%@</div>", "<a href=\"tel:%@\" style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em;display:block;color:#990000\">%@</a>", "<a href=\"#\" onclick=\"window._clickEvent = JSON.stringify({email:'%@'});return false;\" style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em;display:block;color:#990000\">%@</a>", "<a href=\"%@\" onclick=\"window._clickEvent = JSON.stringify({url:this.href});return false;\" style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em;display:block;color:#990000\">%@</a>", "<img style=\"display:block;-webkit-border-radius:2px;margin:20px auto; width:280px;height:230px\" src=\"%@\" />", 
            "<p style=\"font:1.1em Helvetica\">%@</p>"
        }, new int[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0
        }, cx, scope), cx, scope, "webViewTemplate");
        Scriptable prepareHtmlBinding = bind(cx, scope, "prepareHtml");
        // The id 4 instance is the only one that wraps the shared patterns into regExps.
        Views_Detail prepareHtmlFunction = new Views_Detail(scope, cx, 4);
        prepareHtmlFunction.enclosing = self;
        setName(prepareHtmlBinding, prepareHtmlFunction, cx, scope, "prepareHtml");
        setName(bind(cx, scope, "background"), call1(getPropFunctionAndThis(getObjectProp(name(cx, scope, "Ti"), "UI", cx, scope), "createView", cx, scope), lastStoredScriptable(cx), newObjectLiteral(new Object[] {
            "backgroundColor", "left", "right", "top"
        }, new Object[] {
            "", sideMargin, sideMargin, top
        }, new int[] {
            0, 0, 0, 0
        }, cx, scope), cx, scope), cx, scope, "background");
        setName(bind(cx, scope, "webView"), callProp0(getObjectProp(name(cx, scope, "Ti"), "UI", cx, scope), "createWebView", cx, scope), cx, scope, "webView");
        // prepareHtml is called by name with data here, which only works because its binding was
        // set just above.
        setObjectProp(name(cx, scope, "webView"), "html", callName(new Object[] {
            name(cx, scope, "data")
        }, "prepareHtml", cx, scope), cx);
        Scriptable intervalBinding = bind(cx, scope, "");
        Object intervalArgs[] = new Object[2];
        // An id 5 instance runs handleClickEvent on each tick of the timer.
        Views_Detail clickPoller = new Views_Detail(scope, cx, 5);
        clickPoller.enclosing = self;
        intervalArgs[0] = clickPoller;
        intervalArgs[1] = intervalMs;
        // setInterval's return value is stored in a scope binding.
        setName(intervalBinding, callName(intervalArgs, "setInterval", cx, scope), cx, scope, "");
        call1(getPropFunctionAndThis(name(cx, scope, "background"), "add", cx, scope), lastStoredScriptable(cx), name(cx, scope, "webView"), cx, scope);
        // The script's result is the value returned by this last add call.
        jsSourceResult = call1(getPropFunctionAndThis(name(cx, scope, "window"), "add", cx, scope), lastStoredScriptable(cx), name(cx, scope, "background"), cx, scope);
        return jsSourceResult;
    }

    private static Object closeWindow(Views_Detail self, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // The parent scope is the top-level scope passed in at construction, where runScript bound
        // window.
        Scriptable parentScope = self.getParentScope();
        callProp0(name(cx, parentScope, "window"), "close", cx, parentScope);
        return Undefined.instance;
    }

    private static Object closeWindowBack(Views_Detail self, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // Same body as closeWindow, but reached from the title's back button rather than from
        // cityChange.
        Scriptable parentScope = self.getParentScope();
        callProp0(name(cx, parentScope, "window"), "close", cx, parentScope);
        return Undefined.instance;
    }

    private static Object openMapWindow(Views_Detail self, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        Object mapWindow;
        // Opens ItemMap.js in a new window and hands it this screen's data and app as window
        // properties.
        mapWindow = call1(getPropFunctionAndThis(getObjectProp(name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createWindow", cx, parentScope), lastStoredScriptable(cx), newObjectLiteral(new Object[] {
            "url", "data", "app"
        }, new Object[] {
            "ItemMap.js", name(cx, parentScope, "data"), name(cx, parentScope, "app")
        }, new int[] {
            0, 0, 0
        }, cx, parentScope), cx, parentScope);
        // Opened in the current tab, so it stacks on top of this detail window.
        call1(getPropFunctionAndThis(getObjectProp(getObjectProp(name(cx, parentScope, "Ti"), "UI", cx, parentScope), "currentTab", cx, parentScope), "open", cx, parentScope), lastStoredScriptable(cx), mapWindow, cx, parentScope);
        return Undefined.instance;
    }

    private static Object prepareHtml(Views_Detail self, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        Object rowData;
        // When called with no argument, the row is padded to undefined.
        if(args.length >= 1)
            rowData = args[0];
        else
            rowData = padArguments(args, 1)[0];
        Object html;
        Object key;
        html = "";
        // Fill each template whose field is set in the row
        Object keys = enumInit(name(cx, parentScope, "webViewTemplate"), cx, 0);
        while(toBoolean(enumNext(keys)))
        {
            key = enumId(keys, cx);
            // Falsy fields are skipped with no fragment at all: a missing field, an empty string,
            // or imageIndex 0.
            if(toBoolean(ScriptRuntime.getObjectElem(rowData, key, cx, parentScope)))
                if(eq(key, "imageIndex"))
                {
                    // The image source is built from the row: city "Rome" with imageIndex 3 gives
                    // Guide/Rome/Places/3/image.jpg, which replaces every placeholder through the
                    // global pattern.
                    html = add(html, call2(getPropFunctionAndThis(getObjectElem(name(cx, parentScope, "webViewTemplate"), key, cx, parentScope), "replace", cx, parentScope), lastStoredScriptable(cx), self.regExps[0], add(add(add((Object)add("Guide/", getObjectProp(rowData, "city", cx, parentScope)), "/Places/"), getObjectProp(rowData, "imageIndex", cx, parentScope), cx), "/image.jpg"), cx, parentScope), cx);
                } else
                {
                    // Every placeholder gets the field's value, so phone 123 yields both href
                    // tel:123 and the link text 123; values are inserted as they are.
                    html = add(html, call2(getPropFunctionAndThis(getObjectElem(name(cx, parentScope, "webViewTemplate"), key, cx, parentScope), "replace", cx, parentScope), lastStoredScriptable(cx), self.regExps[1], getObjectElem(rowData, key, cx, parentScope), cx, parentScope), cx);
                }
        }

        // A plain string pattern replaces only the first match, which is enough because the
        // wrapper holds one placeholder.
        return call2(getPropFunctionAndThis(name(cx, parentScope, "html"), "replace", cx, parentScope), lastStoredScriptable(cx), "%@", html, cx, parentScope);
    }

    // Polls the web view for a click recorded by the page's links, and clears it once handled
    private static Object handleClickEvent(Views_Detail self, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        // evalJS returns the page variable's value; once it has been reset, the value is falsy and
        // the tick does nothing.
        Object result = call1(getPropFunctionAndThis(name(cx, parentScope, "webView"), "evalJS", cx, parentScope), lastStoredScriptable(cx), "window._clickEvent", cx, parentScope);
        if(toBoolean(result))
        {
            // Cleared before parsing, so one click fires at most one event even though the timer
            // keeps running.
            call1(getPropFunctionAndThis(name(cx, parentScope, "webView"), "evalJS", cx, parentScope), lastStoredScriptable(cx), "window._clickEvent = ''", cx, parentScope);
            Object detail = call1(getPropFunctionAndThis(name(cx, parentScope, "JSON"), "parse", cx, parentScope), lastStoredScriptable(cx), result, cx, parentScope);
            // Only url clicks stop the polling; email clicks leave the timer running.
            if(toBoolean(getObjectPropNoWarn(detail, "url", cx)))
                callName(new Object[] {
                    name(cx, parentScope, "")
                }, "clearInterval", cx, parentScope);
            Object app = getObjectProp(name(cx, parentScope, "Ti"), "App", cx, parentScope);
            // The parsed object, either {email: ...} or {url: ...}, becomes the event's payload.
            call2(getPropFunctionAndThis(app, "fireEvent", cx, parentScope), lastStoredScriptable(cx), "urlclick", detail, cx, parentScope);
        }
        return Undefined.instance;
    }

    /**
     * Id 0 marks the top-level script; main and exec use it.
     */
    public Views_Detail()
    {
        id = 0;
    }

    public Views_Detail(Scriptable scope, Context cx, int id)
    {
        this.id = id;
        // Id 1 and any unknown id fall to the default branch; ids 2 to 5 have their own
        // initializers.
        switch(id)
        {
        default:
            initClosure1(cx, scope);
            break;

        case 2:
            initClosure2(cx, scope);
            break;

        case 3:
            initClosure3(cx, scope);
            break;

        case 4:
            initClosure4(cx, scope);
            break;

        case 5:
            initClosure5(cx, scope);
            break;
        }
    }

    private final void initClosure1(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initClosure2(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initClosure3(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initClosure4(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
        Object wrapped[] = new Object[2];
        // reInit must run before wrapping, or both shared patterns would still be null.
        RegExpProxy rep = ScriptRuntime.checkRegExpProxy(cx);
        reInit(rep, cx);
        wrapped[0] = rep.wrapRegExp(cx, scope, imagePlaceholder);
        wrapped[1] = rep.wrapRegExp(cx, scope, valuePlaceholder);
        regExps = wrapped;
    }

    private final void initClosure5(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    /**
     * Synchronized so concurrent first calls cannot compile the patterns twice or read the flag
     * before the patterns are stored.
     */
    private static synchronized void reInit(RegExpProxy rep, Context cx)
    {
        if(!_reInitDone)
        {
            imagePlaceholder = rep.compileRegExp(cx, "%@", "g");
            valuePlaceholder = rep.compileRegExp(cx, "%@", "g");
            _reInitDone = true;
        }
    }

    public static void main(String args[])
    {
        // Hands a top-level instance to the Titanium runner, which runs it as the script.
        TiScriptRunner.main(new Views_Detail(), args);
    }

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // Without an active top-level call, doTopCall sets one up and comes back into call.
        if(!ScriptRuntime.hasTopCall(cx))
            return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
        // Id 0 and any unmatched id run the top-level script body.
        switch(id)
        {
        default:
            return runScript(this, cx, scope, thisObj, args);

        case 1:
            return closeWindow(this, cx, scope, thisObj, args);

        case 2:
            return closeWindowBack(this, cx, scope, thisObj, args);

        case 3:
            return openMapWindow(this, cx, scope, thisObj, args);

        case 4:
            return prepareHtml(this, cx, scope, thisObj, args);

        case 5:
            return handleClickEvent(this, cx, scope, thisObj, args);
        }
    }

    @Override
    public final Object exec(Context cx, Scriptable scope)
    {
        // Runs the top-level body with the scope as this and null args; runScript never reads
        // args.
        return call(cx, scope, scope, null);
    }

    @Override
    public String getEncodedSource()
    {
        switch(id)
        {
        default:
            return "".substring(0, 2840);

        case 1:
            return "".substring(116, 143);

        case 2:
            return "".substring(385, 412);

        case 3:
            return "".substring(697, 838);

        case 4:
            return "".substring(2078, 2403);

        case 5:
            return "".substring(2604, 2771);
        }
    }

    @Override
    public String getFunctionName()
    {
        switch(id)
        {
        default:
            return "";
        }
    }

    @Override
    public int getLanguageVersion()
    {
        // 0 is Rhino's default language version.
        return 0;
    }

    @Override
    public int getParamAndVarCount()
    {
        switch(id)
        {
        default:
            // Twelve top-level variables, matching indexes 0 to 11 in getParamOrVarName;
            // prepareHtml counts its one parameter plus two locals.
            return 12;

        case 1:
            return 0;

        case 2:
            return 0;

        case 3:
            return 1;

        case 4:
            return 3;

        case 5:
            return 1;
        }
    }

    @Override
    public int getParamCount()
    {
        switch(id)
        {
        default:
            // Only id 4, prepareHtml, declares a parameter.
            return 0;

        case 1:
            return 0;

        case 2:
            return 0;

        case 3:
            return 0;

        case 4:
            return 1;

        case 5:
            return 0;
        }
    }

    @Override
    public boolean getParamOrVarConst(int index)
    {
        // No parameter or variable is constant for any id.
        switch(id)
        {
        default:
            switch(index)
            {
            default:
                return false;
            }

        case 4:
            switch(index)
            {
            default:
                return false;
            }

        case 1:
        case 2:
        case 3:
        case 5:
            break;
        }
        return false;
    }

    @Override
    public String getParamOrVarName(int index)
    {
        // For the top-level id, index 0 and any index above 11 return "window"; ids 1 and 2 have
        // no variables and return null.
        switch(id)
        {
        default:
            switch(index)
            {
            default:
                return "window";

            case 1:
                return "app";

            case 2:
                return "foundation";

            case 3:
                return "data";

            case 4:
                return "title";

            case 5:
                return "mapButton";

            case 6:
                return "html";

            case 7:
                return "webViewTemplate";

            case 8:
                return "prepareHtml";

            case 9:
                return "background";

            case 10:
                return "webView";

            case 11:
                return "";
            }

        case 1:
            return null;

        case 2:
            return null;

        case 3:
            return "mapWindow";

        case 4:
            switch(index)
            {
            default:
                return "rowData";

            case 1:
                return "html";

            case 2:
                return "";
            }

        case 5:
            return "";
        }
    }

}
