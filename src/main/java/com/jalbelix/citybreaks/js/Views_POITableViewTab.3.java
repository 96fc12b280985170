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

/**
 * Each instance runs one function of the script, chosen by _id. Instances with ids 8 to 12 are
 * handlers that resolve "self" through their parent scope.
 */
public class Views_POITableViewTab extends NativeFunction implements Script
{
    private Views_POITableViewTab directCallParent;
    private static Object firstFormatRegExp;
    private static Object secondFormatRegExp;
    private static boolean regExpsCompiled;
    /**
     * Fade-in time for the tab's view, in milliseconds as Titanium animation durations are.
     */
    private static Integer animationDuration = new Integer(500);
    /**
     * Left and right inset of whiteBackground; the same value is used on both sides.
     */
    private static Integer sideMargin = new Integer(8);
    /**
     * Top offset of the table inside whiteBackground.
     */
    private static Integer topMargin = new Integer(63);
    private Object[] _re;
    private int _id;

    /**
     * Switches between the map and the list. If the map is visible it closes it. Otherwise it
     * closes an open content view. If neither is visible nothing happens.
     */
    private static Object handler8(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();
        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "v", context, parentScope), "visible", context)))
        {
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope), "v", context, parentScope), "visible", context)))
            {
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope), "close", context, parentScope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "hideBackButton", context, parentScope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "hideRightButton", context, parentScope);

            }

        }
        else
        {
            // whiteBackground is passed to close, and the map's v is taken off self.v below.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "close", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "whiteBackground", context, parentScope), context, parentScope);
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "showRightButton", context, parentScope);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.name(context, parentScope, "self"), "v", context, parentScope), "remove", context, parentScope), ScriptRuntime.lastStoredScriptable(context), OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "v", context, parentScope), context, parentScope);

        }

        return Undefined.instance;
    }

    /**
     * Builds the tab and registers its listeners. Listeners created here take this activation as
     * their scope, so their "self" lookups reach the binding made below.
     */
    private static Object handler9(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        final Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        // Must be paired with exitActivationFunction in the finally block, even when a call
        // throws, or the context keeps a stale activation.
        ScriptRuntime.enterActivationFunction(context, activation);
        try
        {
            Object[] emptyArgs = ScriptRuntime.emptyArgs;

            // Binds "self" first, because the handlers registered below read it on every event.
            ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "self"), thisObj, context, activation, "self");
            // Opacity starts at 0 and the animation started at the end takes it to 1. If this line
            // is removed, the view appears at once instead of fading in.
            ScriptRuntime.setObjectProp(OptRuntime.callProp0(thisObj, "v", context, activation), "opacity", OptRuntime.zeroObj, context);

            ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "animation"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createAnimation", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"duration"}, new Object[]{animationDuration}, new int[]{0}, context, activation), context, activation), context, activation, "animation");
            ScriptRuntime.setObjectProp(ScriptRuntime.name(context, activation, "animation"), "opacity", OptRuntime.oneObj, context);
            ScriptRuntime.setObjectProp((Object) thisObj, "whiteBackground", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createView", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"backgroundColor", "left", "right"}, new Object[]{"#fff", sideMargin, sideMargin}, new int[]{0, 0, 0}, context, activation), context, activation), context);
            ScriptRuntime.setObjectProp((Object) thisObj, "title", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "createTitle", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"label", "hideBackButton"}, new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(OptRuntime.callProp0(thisObj, "v", context, activation), "data", context, activation), "title", context, activation), Boolean.TRUE}, new int[]{0, 0}, context, activation), context, activation), context);

            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(thisObj, "v", context, activation), "add", context, activation), ScriptRuntime.lastStoredScriptable(context), OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "title", context), "v", context, activation), context, activation);
            // Distances are refreshed before generateTableData runs. cityChange keeps the same
            // order.
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "data", context), "app", context, activation), "Directions", context, activation), "getDistancesForCurrentCity", context, activation);

            ScriptRuntime.setObjectProp((Object) thisObj, "table", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createTableView", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"top", "backgroundColor"}, new Object[]{topMargin, "transparent"}, new int[]{0, 0}, context, activation), context, activation), context);
            // The listener target must be read straight after getPropFunctionAndThis. Building the
            // listener in between may do other lookups that overwrite the stored value, so it is
            // saved to a local first.
            Callable clickAdder = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "table", context), "addEventListener", context, activation);
            Scriptable clickTarget = ScriptRuntime.lastStoredScriptable(context);
            Views_POITableViewTab clickListener = new Views_POITableViewTab(activation, context, 10);
            // Each new listener carries this function's directCallParent.
            clickListener.directCallParent = self.directCallParent;
            OptRuntime.call2(clickAdder, clickTarget, "click", clickListener, context, activation);

            // tableData is also what click handling indexes into. The array given to setData must
            // be this same one, so row indexes match entries.
            ScriptRuntime.setObjectProp((Object) thisObj, "tableData", OptRuntime.callProp0(thisObj, "generateTableData", context, activation), context);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "table", context), "setData", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(thisObj, "tableData", context), context, activation);

            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "whiteBackground", context), "add", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(thisObj, "table", context), context, activation);
            // The map view gets the whole tab object, so it can read fields set above.
            ScriptRuntime.setObjectProp((Object) thisObj, "mapView", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "data", context), "app", context, activation), "ItemMapTab", context, activation), "createView", context, activation), ScriptRuntime.lastStoredScriptable(context), thisObj, context, activation), context);
            // whiteBackground is added to v only after the table is inside it.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(thisObj, "v", context, activation), "add", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(thisObj, "whiteBackground", context), context, activation);
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "data", context), "app", context, activation), "Ad", context, activation), "get", context, activation), ScriptRuntime.lastStoredScriptable(context), OptRuntime.callProp0(thisObj, "v", context, activation), ScriptRuntime.getObjectProp(thisObj, "whiteBackground", context), context, activation);

            // These app-wide listeners are added on every call, and nothing shown removes them.
            Callable cityChangeAdder = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "App", context, activation), "addEventListener", context, activation);
            Scriptable cityChangeTarget = ScriptRuntime.lastStoredScriptable(context);
            Views_POITableViewTab cityChangeListener = new Views_POITableViewTab(activation, context, 11);
            cityChangeListener.directCallParent = self.directCallParent;
            OptRuntime.call2(cityChangeAdder, cityChangeTarget, "cityChange", cityChangeListener, context, activation);
            Callable changeIndexAdder = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "App", context, activation), "addEventListener", context, activation);
            Scriptable changeIndexTarget = ScriptRuntime.lastStoredScriptable(context);
            Views_POITableViewTab changeIndexListener = new Views_POITableViewTab(activation, context, 12);
            changeIndexListener.directCallParent = self.directCallParent;
            OptRuntime.call2(changeIndexAdder, changeIndexTarget, "changeIndex", changeIndexListener, context, activation);
            // Runs last, so the view is fully built before it fades in.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(thisObj, "v", context, activation), "animate", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.name(context, activation, "animation"), context, activation);

            return Undefined.instance;
        }
        finally
        {
            ScriptRuntime.exitActivationFunction(context);
        }
    }

    /**
     * Row click: stores the row index and points the map at that row's sourceData. Then it shows
     * content for the same index.
     */
    private static Object handler10(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();
        // When no event is passed it is undefined, and reading its index fails as it would in
        // script.
        Object index = (args.length < 1) ? ScriptRuntime.padArguments(args, 1)[0] : args[0];

        ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "self"), "dataIndex", ScriptRuntime.getObjectProp(index, "index", context, parentScope), context);
        // The row index must still match tableData, which holds while the table's data is that
        // same array.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "setMapData", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "tableData", context, parentScope), ScriptRuntime.getObjectProp(index, "index", context, parentScope), context, parentScope), "sourceData", context, parentScope), context, parentScope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, parentScope, "self"), "displayContent", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(index, "index", context, parentScope), context, parentScope);

        return Undefined.instance;
    }

    /**
     * City change: closes any open content view, takes down the map, then rebuilds the table for
     * the new city.
     */
    private static Object handler11(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();

        Object contentView = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope);
        // Only null and undefined skip the close. Any other value, even a falsy one, gets close
        // called on it.
        if ((contentView != null) && (contentView != org.mozilla.javascript.Undefined.instance))
        {
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope), "close", context, parentScope);

        }

        // mapView is tested for truthiness here, unlike contentView above.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(context, parentScope, "self"), "mapView", context)))
        {
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "close", context, parentScope);
            // This removes mapView.view from whiteBackground. The map toggle instead removes the
            // map's v from self.v.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "whiteBackground", context, parentScope), "remove", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "view", context, parentScope), context, parentScope);

            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "showRightButton", context, parentScope);

        }

        // Distances must be fresh before the table data is built.
        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "data", context, parentScope), "app", context, parentScope), "Directions", context, parentScope), "getDistancesForCurrentCity", context, parentScope);
        ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "self"), "tableData", OptRuntime.callProp0(ScriptRuntime.name(context, parentScope, "self"), "generateTableData", context, parentScope), context);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "table", context, parentScope), "setData", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "tableData", context, parentScope), context, parentScope);

        return Undefined.instance;
    }

    /**
     * Index change: hides the map and removes it from whiteBackground if there is one. The right
     * button is shown either way.
     */
    private static Object handler12(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();

        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(context, parentScope, "self"), "mapView", context)))
        {
            // Hidden before removal, so it is not seen while it is being detached.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "view", context, parentScope), "visible", false, context);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "whiteBackground", context, parentScope), "remove", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "view", context, parentScope), context, parentScope);

        }

        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "showRightButton", context, parentScope);

        return Undefined.instance;
    }

    public static void main(String[] args)
    {
        // Uses the no-argument instance, whose id 0 runs the script body.
        TiScriptRunner.main(new Views_POITableViewTab(), args);
    }

    @Override
    public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // A call made outside a top-level call is sent through doTopCall. It re-enters this method
        // with a top call in place, and only then does dispatch happen.
        if (!ScriptRuntime.hasTopCall(context))
        {
            return ScriptRuntime.doTopCall(this, context, scope, thisObj, args);

        }

        // The id picks which compiled function of the script this instance runs
        switch (_id)
        {
            case 12:
            {
                return Views_POITableViewTab.handler12(this, context, scope, thisObj, args);
            }
            case 11:
            {
                return Views_POITableViewTab.handler11(this, context, scope, thisObj, args);
            }
            case 10:
            {
                return Views_POITableViewTab.handler10(this, context, scope, thisObj, args);
            }
            case 9:
            {
                return Views_POITableViewTab.handler9(this, context, scope, thisObj, args);
            }
            case 8:
            {
                return Views_POITableViewTab.handler8(this, context, scope, thisObj, args);
            }
            case 7:
            {
                return Views_POITableViewTab.handler7(this, context, scope, thisObj, args);
            }
            case 6:
            {
                return Views_POITableViewTab.handler6(this, context, scope, thisObj, args);
            }
            case 5:
            {
                return Views_POITableViewTab.handler5(this, context, scope, thisObj, args);
            }
            case 4:
            {
                return Views_POITableViewTab.handler4(this, context, scope, thisObj, args);
            }
            case 3:
            {
                return Views_POITableViewTab.handler3(this, context, scope, thisObj, args);
            }
            case 2:
            {
                return Views_POITableViewTab.handler2(this, context, scope, thisObj, args);
            }
            case 1:
            {
                return Views_POITableViewTab.handler1(this, context, scope, thisObj, args);
            }
            default:
            {
                // Id 0, and any id without a case, runs the script body.
                return Views_POITableViewTab.scriptMain(this, context, scope, thisObj, args);
            }

        }

    }

    @Override
    public final Object exec(Context context, Scriptable scope)
    {
        // The scope also serves as "this". No arguments are passed.
        return call(context, scope, scope, null);
    }

    /**
     * Ids 2 to 12 get their own setup. Any other id, including 0 and 1, gets initVariant1.
     */
    public Views_POITableViewTab(Scriptable scope, Context context, int id)
    {
        _id = id;
        switch (id)
        {
            case 2:
            {
                initVariant2(context, scope);
                break;
            }
            case 3:
            {
                initVariant3(context, scope);
                break;
            }
            case 4:
            {
                initVariant4(context, scope);
                break;
            }
            case 5:
            {
                initVariant5(context, scope);
                break;
            }
            case 6:
            {
                initVariant6(context, scope);
                break;
            }
            case 7:
            {
                initVariant7(context, scope);
                break;
            }
            case 8:
            {
                initVariant8(context, scope);
                break;
            }
            case 9:
            {
                initVariant9(context, scope);
                break;
            }
            case 10:
            {
                initVariant10(context, scope);
                break;
            }
            case 11:
            {
                initVariant11(context, scope);
                break;
            }
            case 12:
            {
                initVariant12(context, scope);
                break;
            }
            default:
            {
                initVariant1(context, scope);
                break;
            }

        }
    }

    /**
     * Leaves the parent scope unset, since initScriptFunction is not called. Only the script body,
     * id 0, is meant to run from this.
     */
    public Views_POITableViewTab()
    {
        _id = 0;
    }

    private final void initVariant1(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    /**
     * Only id 2 holds regular expressions. _re[0] and _re[1] are wrapped for this instance's
     * scope, while the compiled forms are shared.
     */
    private final void initVariant2(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
        Object[] regExps = new Object[2];

        RegExpProxy regexp = ScriptRuntime.checkRegExpProxy(context);
        // Must run before the wrap calls, which read the shared fields.
        Views_POITableViewTab.initRegExps(regexp, context);
        regExps[0] = regexp.wrapRegExp(context, scope, Views_POITableViewTab.firstFormatRegExp);
        regExps[1] = regexp.wrapRegExp(context, scope, Views_POITableViewTab.secondFormatRegExp);
        this._re = regExps;

    }

    private final void initVariant3(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant4(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant5(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant6(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant7(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant8(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant9(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant10(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant11(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant12(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    // Compiles the shared regular expressions once for all instances
    private static synchronized void initRegExps(RegExpProxy proxy, Context context)
    {
        if (!regExpsCompiled)
        {
            // Both patterns are the same text with the global flag.
            firstFormatRegExp = proxy.compileRegExp(context, "%@", "g");
            secondFormatRegExp = proxy.compileRegExp(context, "%@", "g");
            // The flag is set only after both fields are assigned. Since the method is
            // synchronized, a caller that sees it true also sees both set.
            regExpsCompiled = true;
        }
    }

}
