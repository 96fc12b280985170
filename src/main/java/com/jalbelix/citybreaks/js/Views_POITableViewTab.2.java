package com.jalbelix.citybreaks.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Each private static method below is one function body, run with funObj as the function object
 * and thisObj as the script's this.
 */
public class Views_POITableViewTab extends NativeFunction implements Script {

    private static Integer ICON_SIZE = new Integer(30);

    private static Integer TOP = new Integer(60);

    /**
     * This is copied into every handler created here, so all of them point at the same outer.
     */
    private Views_POITableViewTab outer;

    /**
     * Entry 0 is used for the image path and entry 1 for every other field of the web view
     * template.
     */
    private Object[] replacements;

    // Builds the detail view on first use, then fills the web view with the selected row's data.
    private static Object showPlaceView(Views_POITableViewTab funObj, Context cx, Scriptable _premade_scope, Scriptable thisObj, Object[] ActivationArgs) {
        Scriptable scope = ScriptRuntime.createFunctionActivation(funObj, funObj.getParentScope(), ActivationArgs);
        // An activation entered here must be exited in the finally block below, even if a call
        // throws. Otherwise the context is left with an unbalanced activation.
        ScriptRuntime.enterActivationFunction(cx, scope);
        try {
            Object[] tmpCallArgs = ScriptRuntime.emptyArgs;

            ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "rowData"), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "tableData", cx), ScriptRuntime.name(cx, scope, "index"), cx, scope), "sourceData", cx, scope), cx, scope, "rowData");

            // The views and listeners are built only while contentView is falsy. Later calls reuse
            // them and only refill the HTML, so listeners are not added twice.
            if( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "contentView", cx)) ) {
                // Handlers created below with this scope look up self by name, so it must be bound
                // before they are registered.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "self"), thisObj, cx, scope, "self");

                // contentView must be assigned first, because every step below reads it back from
                // thisObj.
                ScriptRuntime.setObjectProp((Object)thisObj, "contentView", OptRuntime.callProp0(thisObj, "createView", cx, scope), cx);

                ScriptRuntime.setObjectProp((Object)thisObj, "webView", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "createWebView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] {"backgroundColor", "top"}, new Object[] {"#fff", TOP},new int[] {0, 0}, cx, scope), cx, scope), cx);

                Callable addCloseListener = ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), "addEventListener", cx, scope);
                // Read the stored this right after getPropFunctionAndThis, because the next lookup
                // of that kind replaces it in the context.
                Scriptable closeListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                // The handler gets the same outer as this function, so every handler built here
                // shares one outer.
                Views_POITableViewTab closeHandler = new Views_POITableViewTab(scope, cx, 3);
                closeHandler.outer = funObj.outer;
                OptRuntime.call2(addCloseListener, closeListenerThis, "close", closeHandler, cx, scope);

                // ICON_SIZE is used for both width and height, so the button stays square at 30 by
                // 30.
                ScriptRuntime.setObjectProp((Object)thisObj, "mapButton", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "createButton", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] {"backgroundImage", "width", "height"}, new Object[] {"../images/Location.png", ICON_SIZE, ICON_SIZE},new int[] {0, 0, 0}, cx, scope), cx, scope), cx);

                Callable addClickListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "mapButton", cx), "addEventListener", cx, scope);
                Scriptable clickListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                Views_POITableViewTab clickHandler = new Views_POITableViewTab(scope, cx, 5);
                clickHandler.outer = funObj.outer;
                OptRuntime.call2(addClickListener, clickListenerThis, "click", clickHandler, cx, scope);

                // The button must exist before it is handed to the title as its right button.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "setRightButton", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "mapButton", cx), cx, scope);

                Callable addBackListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "addEventListener", cx, scope);
                Scriptable backListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                Views_POITableViewTab backHandler = new Views_POITableViewTab(scope, cx, 6);
                backHandler.outer = funObj.outer;
                // Only the current window receives the Android back key event, so the listener
                // goes there rather than on contentView.
                OptRuntime.call2(addBackListener, backListenerThis, "android:back", backHandler, cx, scope);

                Callable addOpenListener = ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), "addEventListener", cx, scope);
                Scriptable openListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                Views_POITableViewTab openHandler = new Views_POITableViewTab(scope, cx, 7);
                openHandler.outer = funObj.outer;
                OptRuntime.call2(addOpenListener, openListenerThis, "open", openHandler, cx, scope);

                // Java evaluates arguments left to right, so lastStoredScriptable is read before
                // the argument expression makes calls that could replace it.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "webView", cx), cx, scope);

                // The content view is added to whiteBackground only after the web view has been
                // added to it.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "whiteBackground", cx), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), cx, scope);

                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "whiteBackground", cx), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "mapView", cx), "v", cx, scope), cx, scope);
            }

            // The markup is rebuilt from empty on every call, so nothing from the previously shown
            // row carries over.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "html"), "", cx, scope, "html");

            // Fragments follow the enumeration order of webViewTemplate's keys. A key whose
            // rowData value is falsy (missing, null, 0 or an empty string) adds nothing at all.
            for( Object templateKeys = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(thisObj, "webViewTemplate", cx), cx, 0);ScriptRuntime.toBoolean(ScriptRuntime.enumNext(templateKeys));) {
                ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "i"), ScriptRuntime.enumId(templateKeys, cx), cx, scope, "i");

                if( ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, scope, "rowData"), ScriptRuntime.name(cx, scope, "i"), cx, scope)) ) {
                    if( ScriptRuntime.eq(ScriptRuntime.name(cx, scope, "i"), "imageIndex") ) {
                        // For example, city "Rome" and imageIndex 12 give
                        // "Guide/Rome/Places/12/image.jpg" as the replacement in that key's
                        // template.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "html"), ScriptRuntime.add(ScriptRuntime.name(cx, scope, "html"), OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "webViewTemplate", cx), ScriptRuntime.name(cx, scope, "i"), cx, scope), "replace", cx, scope), ScriptRuntime.lastStoredScriptable(cx), funObj.replacements[0], ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("Guide/", ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "rowData"), "city", cx, scope)), "/Places/"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "rowData"), "imageIndex", cx, scope), cx), "/image.jpg"), cx, scope), cx), cx, scope, "html");
                    } else {
                        // Every other key puts its rowData value into that key's template using
                        // the second replacement.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "html"), ScriptRuntime.add(ScriptRuntime.name(cx, scope, "html"), OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "webViewTemplate", cx), ScriptRuntime.name(cx, scope, "i"), cx, scope), "replace", cx, scope), ScriptRuntime.lastStoredScriptable(cx), funObj.replacements[1], ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, scope, "rowData"), ScriptRuntime.name(cx, scope, "i"), cx, scope), cx, scope), cx), cx, scope, "html");
                    }
                }
            }

            // The collected fragments go into the body as they are, with no escaping, after a
            // style rule for link colour.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "webView", cx), "html", ScriptRuntime.add((Object) ScriptRuntime.add("<html><head><style type=\"text/css\">a {color:#990000;}</style></head><body>", ScriptRuntime.name(cx, scope, "html")), "</body>"), cx);

            // The view opens only after its HTML is set, and it opens on every call, not just the
            // first.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "open", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), cx, scope);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    // When the detail view closes, the title's back button goes back to opening the city selection.
    private static Object resetBackButton(Views_POITableViewTab funObj, Context cx, Scriptable _premade_scope, Scriptable thisObj, Object[] ActivationArgs) {
        // This function binds no locals of its own, but it still enters an activation. That
        // activation is the parent scope of the handler it creates.
        Scriptable scope = ScriptRuntime.createFunctionActivation(funObj, funObj.getParentScope(), ActivationArgs);
        ScriptRuntime.enterActivationFunction(cx, scope);
        try {
            Callable setBackButtonClick = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "backButtonClick", cx, scope);
            Scriptable titleThis = ScriptRuntime.lastStoredScriptable(cx);
            // Paired with the handler set in configureTitle, the title's back action changes each
            // time the detail view opens or closes.
            Views_POITableViewTab backClickHandler = new Views_POITableViewTab(scope, cx, 4);
            backClickHandler.outer = funObj.outer;
            OptRuntime.call1(setBackButtonClick, titleThis, backClickHandler, cx, scope);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    private static Object openCitySelection(Views_POITableViewTab funObj, Context cx, Scriptable _premade_scope, Scriptable thisObj, Object[] ActivationArgs) {
        // No activation is created, so self and Ti resolve from the scope this handler was created
        // in.
        Scriptable scope = funObj.getParentScope();
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "data", cx, scope), "app", cx, scope), "CitySelectionWindow", cx, scope), "open", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), cx, scope);
        return Undefined.instance;
    }

    // Creates the map view on first use and shows the selected row on it.
    private static Object showMapView(Views_POITableViewTab funObj, Context cx, Scriptable _premade_scope, Scriptable thisObj, Object[] ActivationArgs) {
        Scriptable scope = funObj.getParentScope();
        // The map view is created once on self and reused. Every call still refreshes its data and
        // reopens it.
        if( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(cx, scope, "self"), "mapView", cx)) ) {
            ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "data", cx, scope), "app", cx, scope), "ItemMapTab", cx, scope), "createView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "self"), cx, scope), cx);
        }
        // The row is chosen by self.dataIndex here, while showPlaceView picks it by the name
        // index.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "setMapData", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "tableData", cx, scope), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "dataIndex", cx, scope), cx, scope), "sourceData", cx, scope), cx, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "whiteBackground", cx, scope), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "v", cx, scope), cx, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "open", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), cx, scope);
        // The map button is hidden while the map is shown, and toggleMapView shows it again when
        // the map closes.
        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "hideRightButton", cx, scope);
        return Undefined.instance;
    }

    // Back key: closes the map view if shown, otherwise closes the detail view if shown.
    private static Object toggleMapView(Views_POITableViewTab funObj, Context cx, Scriptable _premade_scope, Scriptable thisObj, Object[] ActivationArgs) {
        Scriptable scope = funObj.getParentScope();
        // When neither view is visible, the back key does nothing.
        if( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "v", cx, scope), "visible", cx)) ) {
            if( ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "contentView", cx, scope), "v", cx, scope), "visible", cx)) ) {
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "contentView", cx, scope), "close", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "whiteBackground", cx, scope), cx, scope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "hideBackButton", cx, scope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "hideRightButton", cx, scope);
            }
        } else {
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "close", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "whiteBackground", cx, scope), cx, scope);
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "showRightButton", cx, scope);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.name(cx, scope, "self"), "v", cx, scope), "remove", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "v", cx, scope), cx, scope);
        }
        return Undefined.instance;
    }

    // When the detail view opens, the title shows its back and map buttons.
    private static Object configureTitle(Views_POITableViewTab funObj, Context cx, Scriptable _premade_scope, Scriptable thisObj, Object[] ActivationArgs) {
        Scriptable scope = ScriptRuntime.createFunctionActivation(funObj, funObj.getParentScope(), ActivationArgs);
        ScriptRuntime.enterActivationFunction(cx, scope);
        try {
            Object[] tmpCallArgs = ScriptRuntime.emptyArgs;
            // The back click is replaced on every open, and resetBackButton restores it on close.
            Callable setBackButtonClick = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "backButtonClick", cx, scope);
            Scriptable titleThis = ScriptRuntime.lastStoredScriptable(cx);
            Views_POITableViewTab backClickHandler = new Views_POITableViewTab(scope, cx, 8);
            backClickHandler.outer = funObj.outer;
            OptRuntime.call1(setBackButtonClick, titleThis, backClickHandler, cx, scope);

            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "showBackButton", cx, scope);

            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "showRightButton", cx, scope);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

}
