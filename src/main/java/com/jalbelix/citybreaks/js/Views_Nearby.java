/*
 * Runs a map screen as JavaScript on the Rhino engine: one class stands for the top-level script
 * and six nested functions, and the integer id given at construction picks which body `call` runs.
 * The top-level body builds an object holding the current window, the app and three functions,
 * then calls its init. Init creates the map view, adds it to the window, schedules a zoom and
 * registers a focus listener. Each focus clears the pins, recentres the map and, after a delay,
 * adds one pin per stored item, each with a click handler that opens the item in a web view.
 * Nested functions read `self` and loop variables from the activation scope of the function that
 * created them.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.RegExpProxy;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Views_Nearby extends NativeFunction
    implements Script
{
    /**
     * Pattern shared by every instance, made once by initRegExps and then wrapped into a per-scope
     * RegExp object in initFunction1.
     */
    private static Object whereToRegExp;
    /**
     * Guard read and written only inside the synchronized initRegExps, so the pattern is made
     * once.
     */
    private static boolean regExpsReady;
    /**
     * Size of the navigation button image passed to createButton in initMap; the static block at
     * the end sets these to 35 by 29.
     */
    private static Integer iconWidth;
    private static Integer iconHeight;
    /**
     * Height of the map view; the static block sets it to 370.
     */
    private static Integer mapHeight;
    /**
     * Delay passed to setTimeout for both the zoom after init and the pin rebuild after focus; the
     * static block sets it to 500.
     */
    private static Integer delayMillis;

    // prepareAnnotations: collects the stored sections and adds one map annotation per item
    private static Object buildAnnotations(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // The activation holds sections, items, pincolors, i, j, annotation and self as function
        // variables, so the click handlers made below can read `self` later through their parent
        // scope.
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);
        // Entering the activation must be matched by the exit in the finally block, even when a
        // storage or map call throws.
        ScriptRuntime.enterActivationFunction(cx, activation);
        try {
            // The storage key is regExps[0], the case-insensitive pattern from initRegExps; only
            // an instance built through initFunction1 has regExps set, and id 1 takes that path.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "sections"),
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                    "app", cx), "foundation", cx, activation), "Storage", cx, activation), "get",
                    cx, activation), ScriptRuntime.lastStoredScriptable(cx), fn.regExps[0], cx,
                    activation), cx, activation, "sections");
            // Starts empty and is replaced by a longer array after each section is concatenated.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "items"),
                    OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, activation), cx,
                    activation, "items");
            // Pin colours are picked by section key: the key of the first section gives red, the
            // second green, the third purple.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "pincolors"),
                    OptRuntime.newArrayLiteral(new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                    activation, "Ti"), "Map", cx, activation), "ANNOTATION_RED", cx, activation),
                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation,
                    "Ti"), "Map", cx, activation), "ANNOTATION_GREEN", cx, activation),
                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation,
                    "Ti"), "Map", cx, activation), "ANNOTATION_PURPLE", cx, activation)}, null, 0, cx,
                    activation), cx, activation, "pincolors");
            // Mode 0 enumerates property keys, so `i` receives keys such as "0" and "1" rather
            // than the section arrays themselves.
            Object sectionsEnum = ScriptRuntime.enumInit(ScriptRuntime.name(cx, activation, "sections"), cx, 0);
            while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(sectionsEnum))) {
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), ScriptRuntime.enumId(sectionsEnum, cx),
                        cx, activation, "i");
                Object sectionEnum = ScriptRuntime.enumInit(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation,
                        "sections"), ScriptRuntime.name(cx, activation, "i"), cx, activation), cx, 0);
                // Inner loop over the items in section `i`; `j` is the item key within that
                // section.
                while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(sectionEnum))) {
                    ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "j"),
                            ScriptRuntime.enumId(sectionEnum, cx), cx, activation, "j");
                    // Tags each item with its section key, so after flattening every item still
                    // knows its category; an item in sections["1"] gets categoryIndex "1" and
                    // later a green pin.
                    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                            activation, "sections"), ScriptRuntime.name(cx, activation, "i"), cx,
                            activation), ScriptRuntime.name(cx, activation, "j"), cx, activation),
                            "categoryIndex", ScriptRuntime.name(cx, activation, "i"), cx);
                }
                // concat returns a new array, so the result has to be assigned back to `items` for
                // the section to be kept.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "items"),
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation,
                        "items"), "concat", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "sections"),
                        ScriptRuntime.name(cx, activation, "i"), cx, activation), cx, activation),
                        cx, activation, "items");
            }
            // Second pass over the flattened list; `i` is rebound here, so it now holds an item
            // position and no longer a section key.
            Object itemsEnum = ScriptRuntime.enumInit(ScriptRuntime.name(cx, activation, "items"), cx, 0);
            while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(itemsEnum))) {
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "i"), ScriptRuntime.enumId(itemsEnum, cx),
                        cx, activation, "i");
                // The binding for `annotation` is looked up before the call so the result can be
                // assigned to it afterwards.
                Scriptable annotationRef = ScriptRuntime.bind(cx, activation, "annotation");
                Callable createAnnotation = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                        activation, "Ti"), "Map", cx, activation), "createAnnotation", cx, activation);
                // lastStoredScriptable returns the `this` saved by the preceding
                // getPropFunctionAndThis, so it has to be read right after that lookup, before any
                // other property lookup replaces it.
                Scriptable mapModule = ScriptRuntime.lastStoredScriptable(cx);
                // Keys are matched to the values array by position; the all-zero int array marks
                // each entry as a plain property.
                Object[] keys = {"title", "subtitle", "latitude", "longitude", "pincolor", "animate", "rightButton",
                        "rowData", "windowTitle", "url", "context", "contentIndex"};
                Object[] values = new Object[12];
                values[0] = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                        activation, "items"), ScriptRuntime.name(cx, activation, "i"), cx, activation),
                        "name", cx, activation);
                values[1] = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                        activation, "items"), ScriptRuntime.name(cx, activation, "i"), cx, activation),
                        "category", cx, activation);
                values[2] = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                        activation, "items"), ScriptRuntime.name(cx, activation, "i"), cx, activation),
                        "latitude", cx, activation);
                values[3] = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx,
                        activation, "items"), ScriptRuntime.name(cx, activation, "i"), cx, activation),
                        "longitude", cx, activation);
                // Looks up pincolors[categoryIndex]; a fourth or later section, or a key that is
                // not an index, yields undefined.
                Object pinColor = ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "pincolors"),
                        ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation,
                        "items"), ScriptRuntime.name(cx, activation, "i"), cx, activation), "categoryIndex",
                        cx, activation), cx, activation);
                // falls back to a red pin when the category has no colour
                if (!ScriptRuntime.toBoolean(pinColor)) {
                    pinColor = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                            activation, "Ti"), "Map", cx, activation), "ANNOTATION_RED", cx, activation);
                }
                values[4] = pinColor;
                // Each pin is animated and shows a disclosure button on its right side, which is
                // what the click handler tests for.
                values[5] = Boolean.TRUE;
                values[6] = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                        activation, "Titanium"), "UI", cx, activation), "iPhone", cx, activation),
                        "SystemButton", cx, activation), "DISCLOSURE", cx, activation);
                // The whole item travels with the annotation as rowData, which the click handler
                // later passes to the web view.
                values[7] = ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "items"),
                        ScriptRuntime.name(cx, activation, "i"), cx, activation);
                values[8] = "Nearby";
                values[9] = "WhereTo";
                values[10] = "whereTo";
                // contentIndex is the item's position in the flattened list, e.g. "4" for the
                // fifth item overall.
                values[11] = ScriptRuntime.name(cx, activation, "i");
                ScriptRuntime.setName(annotationRef,
                        OptRuntime.call1(createAnnotation, mapModule,
                        ScriptRuntime.newObjectLiteral(keys, values, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cx,
                        activation), cx, activation), cx, activation, "annotation");
                // Binds `self` to the screen object in the activation, so handlers created with
                // this activation as parent can reach self.app.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "self"), thisObj, cx,
                        activation, "self");
                Callable addEventListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,
                        activation, "annotation"), "addEventListener", cx, activation);
                Scriptable annotation = ScriptRuntime.lastStoredScriptable(cx);
                // Id 2 selects onRightButtonClick; every handler shares this one activation, so it
                // reads the pin from the event rather than from the `annotation` variable, which
                // holds only the last pin.
                Views_Nearby clickHandler = new Views_Nearby(activation, cx, 2);
                // Nested functions carry the enclosing top-level instance passed down from their
                // creator.
                clickHandler.enclosing = fn.enclosing;
                OptRuntime.call2(addEventListener, annotation, "click", clickHandler, cx, activation);
                // Adds the pin through this.map, the map view stored by initMap, so init must have
                // run before this method.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "map",
                        cx), "addAnnotation", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                        ScriptRuntime.name(cx, activation, "annotation"), cx, activation);
            }
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    // opens the annotation's row in a web view when its right button is tapped
    private static Object onRightButtonClick(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // The parent scope is the activation of buildAnnotations, where `self` was bound.
        Scriptable parentScope = fn.getParentScope();
        // padArguments supplies undefined when no event is passed, so reading index 0 cannot go
        // past the array.
        Object event = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];
        // Loose equality on clicksource, so only taps on the right button act and taps on the pin
        // itself do nothing.
        if (ScriptRuntime.eq(ScriptRuntime.getObjectProp(event, "clicksource", cx, parentScope), "rightButton")) {
            // Calls self.app.WebView.open with the current tab, the pin's rowData, the string
            // "WhereTo" and true, in that order.
            OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                    parentScope, "self"), "app", cx, parentScope), "WebView", cx, parentScope), "open",
                    cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
                    new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                    parentScope, "Ti"), "UI", cx, parentScope), "currentTab", cx, parentScope),
                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(event, "annotation", cx, parentScope),
                    "rowData", cx, parentScope), "WhereTo", Boolean.TRUE}, cx, parentScope);
        }
        return Undefined.instance;
    }

    // showRegion: centres the map on the stored city coordinates
    private static Object setRegionFromCity(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // No activation is made here; names resolve in the scope this function was created in.
        Scriptable parentScope = fn.getParentScope();
        // Reads the same stored city coordinates that initMap uses for the map's first region.
        Object cityPosition = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                "app", cx), "foundation", cx, parentScope), "Storage", cx, parentScope), "get", cx,
                parentScope), ScriptRuntime.lastStoredScriptable(cx), "Guide.cityCoordinates", cx,
                parentScope);
        // Element 0 of the stored value becomes the region, which matches the region initMap gives
        // the map view.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "map", cx), "region",
                ScriptRuntime.getObjectElem(cityPosition, OptRuntime.zeroObj, cx, parentScope), cx);
        return Undefined.instance;
    }

    // init: builds the map view and registers the window's focus handler
    private static Object initMap(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // The activation holds `self` and `cityPosition` so the delayed zoom and the focus handler
        // can read them after this method returns.
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, activation);
        try {
            // `self` is the screen object literal, because runScript calls init as a method of it.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "self"), thisObj, cx, activation,
                    "self");
            ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "cityPosition"),
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                    "app", cx), "foundation", cx, activation), "Storage", cx, activation), "get",
                    cx, activation), ScriptRuntime.lastStoredScriptable(cx), "Guide.cityCoordinates",
                    cx, activation), cx, activation, "cityPosition");
            // Puts the location icon, sized by iconWidth and iconHeight, on the window's right
            // navigation slot; no listener is attached to it here.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "win", cx), "rightNavButton",
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                    activation, "Ti"), "UI", cx, activation), "createButton", cx, activation),
                    ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.newObjectLiteral(new Object[]{"image", "width", "height"},
                    new Object[]{"../images/LocationIcon.png", iconWidth, iconHeight}, new int[]{0, 0, 0}, cx, activation),
                    cx, activation), cx);
            // The map view is stored as this.map, which every other function reaches through
            // `self.map` or `this.map`; it starts at top 0 with regionFit on and element 0 of the
            // stored coordinates as region.
            ScriptRuntime.setObjectProp(thisObj, "map",
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                    activation, "Ti"), "Map", cx, activation), "createView", cx, activation),
                    ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.newObjectLiteral(new Object[]{"height", "top", "regionFit", "region"},
                    new Object[]{mapHeight, OptRuntime.zeroObj, Boolean.TRUE,
                    ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "cityPosition"),
                    OptRuntime.zeroObj, cx, activation)}, new int[]{0, 0, 0, 0}, cx, activation), cx,
                    activation), cx);
            // The back button title is the stored current city name.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "win", cx), "backButtonTitle",
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                    "app", cx), "foundation", cx, activation), "Storage", cx, activation), "get",
                    cx, activation), ScriptRuntime.lastStoredScriptable(cx), "CurrentCity", cx,
                    activation), cx);
            // Adding the map to the window has to follow its creation above, since this reads
            // this.map.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "win",
                    cx), "add", cx, activation), ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.getObjectProp(thisObj, "map", cx), cx, activation);
            // Hands the window to app.Ad.get.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj,
                    "app", cx), "Ad", cx, activation), "get", cx, activation),
                    ScriptRuntime.lastStoredScriptable(cx),
                    ScriptRuntime.getObjectProp(thisObj, "win", cx), cx, activation);
            // Schedules the three zoom calls to run after delayMillis, once the map has been
            // added.
            Object[] timeoutArgs = new Object[2];
            Views_Nearby zoomLater = new Views_Nearby(activation, cx, 5);
            zoomLater.enclosing = fn.enclosing;
            timeoutArgs[0] = zoomLater;
            timeoutArgs[1] = delayMillis;
            OptRuntime.callName(timeoutArgs, "setTimeout", cx, activation);
            Callable addEventListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj,
                    "win", cx), "addEventListener", cx, activation);
            Scriptable window = ScriptRuntime.lastStoredScriptable(cx);
            // Id 6 selects refreshAnnotations, so pins are built on every window focus and not
            // during init.
            Views_Nearby focusHandler = new Views_Nearby(activation, cx, 6);
            focusHandler.enclosing = fn.enclosing;
            OptRuntime.call2(addEventListener, window, "focus", focusHandler, cx, activation);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Runs once, delayMillis after init; calls self.map.zoom(1) three times in a row, each call a
     * separate zoom step on the same map view.
     */
    private static Object zoomOutMap(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = fn.getParentScope();
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                parentScope, "self"), "map", cx, parentScope), "zoom", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx), OptRuntime.oneObj, cx, parentScope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                parentScope, "self"), "map", cx, parentScope), "zoom", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx), OptRuntime.oneObj, cx, parentScope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                parentScope, "self"), "map", cx, parentScope), "zoom", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx), OptRuntime.oneObj, cx, parentScope);
        return Undefined.instance;
    }

    // on window focus: clears the annotations, recentres and rebuilds them after a delay
    private static Object refreshAnnotations(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // The activation binds no variables itself, but it becomes the parent scope of the delayed
        // function, whose scope chain still reaches `self` in initMap's activation.
        Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, activation);
        try {
            Object[] emptyArgs = ScriptRuntime.emptyArgs;
            // Removing all pins first means each focus rebuilds from scratch and pins are not
            // added twice.
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, "self"), "map",
                    cx, activation), "removeAllAnnotations", cx, activation);
            // Recentres through showRegion before the rebuild is scheduled.
            OptRuntime.callProp0(ScriptRuntime.name(cx, activation, "self"), "showRegion", cx, activation);
            Object[] timeoutArgs = new Object[2];
            // Id 7 runs prepareAnnotations after delayMillis rather than at once.
            Views_Nearby prepareLater = new Views_Nearby(activation, cx, 7);
            prepareLater.enclosing = fn.enclosing;
            timeoutArgs[0] = prepareLater;
            timeoutArgs[1] = delayMillis;
            OptRuntime.callName(timeoutArgs, "setTimeout", cx, activation);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Called from a timer, so it takes no arguments; it calls prepareAnnotations as a method of
     * self, making `this` in buildAnnotations the screen object whose app and map it reads.
     */
    private static Object prepareAnnotationsLater(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = fn.getParentScope();
        OptRuntime.callProp0(ScriptRuntime.name(cx, parentScope, "self"), "prepareAnnotations", cx,
                parentScope);
        return Undefined.instance;
    }

    // top-level script: builds the view object and calls its init()
    private static Object runScript(Views_Nearby fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Sets up the script's top-level declarations in the given scope before the body runs.
        ScriptRuntime.initScript(fn, thisObj, cx, scope, false);
        // The five keys pair by position with the values array; the three function values are the
        // ones whose `this` will be this literal.
        Object[] keys = {"win", "app", "prepareAnnotations", "showRegion", "init"};
        Object[] values = new Object[5];
        values[0] = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"),
                "UI", cx, scope), "currentWindow", cx, scope);
        // The app object is taken from the current window, so the window has to carry an app
        // property.
        values[1] = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,
                scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "app", cx,
                scope);
        // Id 1 selects buildAnnotations; enclosing is this top-level instance.
        Views_Nearby prepareAnnotations = new Views_Nearby(scope, cx, 1);
        prepareAnnotations.enclosing = fn;
        values[2] = prepareAnnotations;
        Views_Nearby showRegion = new Views_Nearby(scope, cx, 3);
        showRegion.enclosing = fn;
        values[3] = showRegion;
        Views_Nearby init = new Views_Nearby(scope, cx, 4);
        init.enclosing = fn;
        values[4] = init;
        // Returns the result of init, called as a method so init's `this` is the literal built
        // here.
        return OptRuntime.callProp0(ScriptRuntime.newObjectLiteral(keys, values, new int[]{0, 0, 0, 0, 0}, cx,
                scope), "init", cx, scope);
    }

    /**
     * Used by main; id 0 makes call run the top-level body, and no init method runs, so regExps
     * stays unset here.
     */
    public Views_Nearby()
    {
        id = 0;
    }

    /**
     * The id picks the body `call` dispatches to; ids 2 to 7 take their own init method and any
     * other id, 1 included, takes initFunction1.
     */
    public Views_Nearby(Scriptable scope, Context cx, int id)
    {
        this.id = id;
        switch (id) {
            case 2:
                initFunction2(cx, scope);
                break;
            case 3:
                initFunction3(cx, scope);
                break;
            case 4:
                initFunction4(cx, scope);
                break;
            case 5:
                initFunction5(cx, scope);
                break;
            case 6:
                initFunction6(cx, scope);
                break;
            case 7:
                initFunction7(cx, scope);
                break;
            default:
                initFunction1(cx, scope);
                break;
        }
    }

    private final void initFunction1(Context cx, Scriptable scope)
    {
        // Shared by every init method: sets up this instance as a script function in the given
        // scope.
        initScriptFunction(cx, scope);
        Object[] compiled = new Object[1];
        // Makes sure the pattern exists before it is wrapped; initRegExps does the work only on
        // the first call.
        RegExpProxy re = ScriptRuntime.checkRegExpProxy(cx);
        initRegExps(re, cx);
        // Wraps the shared pattern as a RegExp object for this scope; buildAnnotations uses it as
        // its storage key.
        compiled[0] = re.wrapRegExp(cx, scope, whereToRegExp);
        regExps = compiled;
    }

    private final void initFunction2(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction3(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction4(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction5(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction6(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction7(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    /**
     * Synchronized with the flag, so the pattern is made once across threads and later calls
     * return at once.
     */
    private static synchronized void initRegExps(RegExpProxy re, Context cx)
    {
        if (!regExpsReady)
        {
            // Matches "Guide.whereTo." followed by one or more letters or spaces up to the end,
            // with the flag "i" ignoring case.
            whereToRegExp = re.compileRegExp(cx, "^Guide\\.whereTo\\.[a-z\\ ]+$", "i");
            regExpsReady = true;
        }
    }

    public static void main(String[] args)
    {
        // Hands a top-level instance, id 0, to the Titanium script runner.
        TiScriptRunner.main(new Views_Nearby(), args);
    }

    /**
     * Entry point for every instance; the id picks the body, and ids outside 1 to 7 run the
     * top-level script.
     */
    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Object result;
        // With no top call active, doTopCall sets one up and calls back into this method, which
        // then takes the else branch.
        if (!ScriptRuntime.hasTopCall(cx)) {
            result = ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
        } else {
            switch (id) {
                case 1:
                    result = buildAnnotations(this, cx, scope, thisObj, args);
                    break;
                case 2:
                    result = onRightButtonClick(this, cx, scope, thisObj, args);
                    break;
                case 3:
                    result = setRegionFromCity(this, cx, scope, thisObj, args);
                    break;
                case 4:
                    result = initMap(this, cx, scope, thisObj, args);
                    break;
                case 5:
                    result = zoomOutMap(this, cx, scope, thisObj, args);
                    break;
                case 6:
                    result = refreshAnnotations(this, cx, scope, thisObj, args);
                    break;
                case 7:
                    result = prepareAnnotationsLater(this, cx, scope, thisObj, args);
                    break;
                default:
                    result = runScript(this, cx, scope, thisObj, args);
                    break;
            }
        }
        return result;
    }

    @Override
    public final Object exec(Context cx, Scriptable scope)
    {
        // Runs the top-level body with the scope as `this` and no arguments; runScript does not
        // read its arguments.
        return call(cx, scope, scope, null);
    }

    @Override
    public String getEncodedSource()
    {
        String source;
        switch (id) {
            case 1:
                source = ""
                        .substring(94, 1134);
                break;
            case 2:
                source = ""
                        .substring(946, 1088);
                break;
            case 3:
                source = ""
                        .substring(1149, 1273);
                break;
            case 4:
                source = ""
                        .substring(1282, 2002);
                break;
            case 5:
                source = ""
                        .substring(1741, 1826);
                break;
            case 6:
                source = ""
                        .substring(1869, 1997);
                break;
            case 7:
                source = ""
                        .substring(1950, 1988);
                break;
            default:
                source = ""
                        .substring(0, 2016);
                break;
        }
        return source;
    }

    @Override
    public String getFunctionName()
    {
        switch (id) {
            default:
                return "";
        }
    }

    @Override
    public int getLanguageVersion()
    {
        return 0;
    }

    /**
     * Counts the variable slots per body; for id 1 the six are sections, items, pincolors, i, j
     * and self, in the order getParamOrVarName returns them.
     */
    @Override
    public int getParamAndVarCount()
    {
        int count;
        switch (id) {
            case 1:
                count = 6;
                break;
            case 2:
                count = 1;
                break;
            case 3:
                count = 1;
                break;
            case 4:
                count = 2;
                break;
            case 5:
                count = 0;
                break;
            case 6:
                count = 0;
                break;
            case 7:
                count = 0;
                break;
            default:
                count = 0;
                break;
        }
        return count;
    }

    /**
     * Only id 2, the click handler, declares a parameter, the event.
     */
    @Override
    public int getParamCount()
    {
        int count;
        switch (id) {
            case 1:
                count = 0;
                break;
            case 2:
                count = 1;
                break;
            case 3:
                count = 0;
                break;
            case 4:
                count = 0;
                break;
            case 5:
                count = 0;
                break;
            case 6:
                count = 0;
                break;
            case 7:
                count = 0;
                break;
            default:
                count = 0;
                break;
        }
        return count;
    }

    @Override
    public boolean getParamOrVarConst(int index)
    {
        // Every branch returns false, so no slot of any body is constant.
        switch (id) {
            case 1:
                switch (index) {
                    default:
                        return false;
                }
            case 4:
                switch (index) {
                    default:
                        return false;
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public String getParamOrVarName(int index)
    {
        // For id 1 and id 4, index 0 and any index not listed fall to the default name; ids 5 to 7
        // and the top level return null.
        String name;
        switch (id) {
            case 1:
                switch (index) {
                    case 1:
                        name = "items";
                        break;
                    case 2:
                        name = "pincolors";
                        break;
                    case 3:
                        name = "i";
                        break;
                    case 4:
                        name = "j";
                        break;
                    case 5:
                        name = "self";
                        break;
                    default:
                        name = "sections";
                        break;
                }
                break;
            case 2:
                name = "";
                break;
            case 3:
                name = "cityPosition";
                break;
            case 4:
                switch (index) {
                    case 1:
                        name = "cityPosition";
                        break;
                    default:
                        name = "self";
                        break;
                }
                break;
            case 5:
                name = null;
                break;
            case 6:
                name = null;
                break;
            case 7:
                name = null;
                break;
            default:
                name = null;
                break;
        }
        return name;
    }

    /**
     * Set by the creator: to the top-level instance for functions made in runScript, and copied
     * from the creator for deeper ones.
     */
    private Views_Nearby enclosing;
    /**
     * Set only by initFunction1; holds the wrapped pattern at index 0 for buildAnnotations.
     */
    private Object[] regExps;
    /**
     * Selects the body in call and the answers of the metadata methods above.
     */
    private int id;

    /**
     * Fills the size and delay constants once, when the class loads.
     */
    static
    {
        iconWidth = new Integer(35);
        iconHeight = new Integer(29);
        mapHeight = new Integer(370);
        delayMillis = new Integer(500);
    }
}
