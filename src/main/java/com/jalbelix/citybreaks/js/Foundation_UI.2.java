package com.jalbelix.citybreaks.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Foundation_UI extends NativeFunction
    implements Script
{
    // Top-level script object, handed on to every nested function instance
    private Foundation_UI directCallParent;

    // Foundation.TabGroups[groupId || Foundation.currentTabGroup]
    private static Object getTabGroup(Foundation_UI self, Context context, Scriptable activation, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        Object groupId;
        if (args.length < 1)
            groupId = ScriptRuntime.padArguments(args, 1)[0];
        else
            groupId = args[0];
        // Any falsy id (missing, undefined, null, 0, empty string) falls back to
        // Foundation.currentTabGroup. A group stored under such a key cannot be picked explicitly
        // here.
        Object targetGroup = ScriptRuntime.toBoolean(groupId) ? groupId : ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope);
        return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), targetGroup, context, parentScope);
    }

    // Closes the current tab group, opens the requested one and makes it current
    private static Object openTabGroup(Foundation_UI self, Context context, Scriptable activation, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        Object groupId;
        if (args.length < 1)
            groupId = ScriptRuntime.padArguments(args, 1)[0];
        else
            groupId = args[0];
        // Same fallback as getTabGroup: a falsy id means the current group.
        Object targetGroup = ScriptRuntime.toBoolean(groupId) ? groupId : ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope);
        // The old current group must be closed before currentTabGroup is overwritten below. If the
        // target is already current, it is closed and then reopened.
        OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope), context, parentScope), "close", context, parentScope);
        // open is called on the target group itself, with Ti.UI.currentWindow as its only
        // argument.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), targetGroup, context, parentScope), "open", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Ti"), "UI", context, parentScope), "currentWindow", context, parentScope), context, parentScope);
        // The new id is recorded only after close and open have both run. If either call throws,
        // currentTabGroup keeps its old value.
        ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", targetGroup, context);
        return Undefined.instance;
    }

    // Creates a tab group; the first argument is either its id or its properties
    private static Object createTabGroup(Foundation_UI self, Context context, Scriptable activation, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        Object idOrProperties;
        Object properties;
        if (args.length < 2)
        {
            Object padded[] = ScriptRuntime.padArguments(args, 2);
            idOrProperties = padded[0];
            properties = padded[1];
        } else
        {
            idOrProperties = args[0];
            properties = args[1];
        }
        // A falsy second argument is replaced by a fresh empty object, so Ti.UI.createTabGroup
        // always receives an object.
        Object defaultedProperties = ScriptRuntime.toBoolean(properties) ? properties : ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, parentScope);
        Object groupId;
        Object groupProperties;
        // Any object first argument counts as the properties, and the second argument is then
        // ignored. Primitive strings and numbers are not instances of Object, so they are taken as
        // the id.
        if (ScriptRuntime.instanceOf(idOrProperties, ScriptRuntime.name(context, parentScope, "Object"), context))
        {
            // The counter is read before it is incremented. For example, with tabGroupCounter at 3
            // the group gets id 3 and the counter becomes 4.
            groupId = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, parentScope);
            ScriptRuntime.propIncrDecr(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, 2);
            groupProperties = idOrProperties;
        } else
        {
            groupId = idOrProperties;
            // A falsy id also draws a generated id from the counter, exactly as in the object
            // case.
            if (!ScriptRuntime.toBoolean(idOrProperties))
            {
                groupId = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, parentScope);
                ScriptRuntime.propIncrDecr(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, 2);
            }
            groupProperties = defaultedProperties;
        }
        // The created group is stored in Foundation.TabGroups under its id. An existing entry with
        // the same id is overwritten.
        ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), groupId, OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Ti"), "UI", context, parentScope), "createTabGroup", context, parentScope), ScriptRuntime.lastStoredScriptable(context), groupProperties, context, parentScope), context);
        // This is a Java null check, so it fires only when Foundation.currentTabGroup holds JS
        // null. An undefined value is not replaced. When the property starts as null, the first
        // group created becomes current.
        if (ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope) == null)
            ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", groupId, context);
        // The group is read back from Foundation.TabGroups rather than returned from the create
        // call.
        return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), groupId, context, parentScope);
    }

    private static Object getMenu(Foundation_UI self, Context context, Scriptable activation, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        // Foundation.UI.menu is set only by createMenu's iOS branch. Before that call it holds
        // whatever Foundation.UI.menu held initially.
        return ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "UI", context, parentScope), "menu", context, parentScope);
    }

    // Android: hooks onCreateOptionsMenu on the current activity; iOS: builds an option dialog from the items
    private static Object createMenu(Foundation_UI self, Context context, Scriptable parent, Scriptable thisObj, Object args[])
    {
        // A real activation scope is built because the nested handlers read variables such as
        // activity, items and titles after this call returns.
        Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(context, activation);
        try
        {
            Object emptyArgs[] = ScriptRuntime.emptyArgs;
            if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "isAndroid", context, activation)))
            {
                ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "activity"), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "Android", context, activation), "currentActivity", context, activation), context, activation, "activity");
                Object activity = ScriptRuntime.name(context, activation, "activity");
                // The handler is attached to the activity current at call time. Activities created
                // later do not get it.
                Foundation_UI optionsMenuHandler = new Foundation_UI(activation, context, 14);
                // Each nested handler gets the top-level script object, so it resolves names the
                // same way as this function.
                optionsMenuHandler.directCallParent = self.directCallParent;
                ScriptRuntime.setObjectProp(activity, "onCreateOptionsMenu", optionsMenuHandler, context);
            } else
            if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "isIOS", context, activation)))
            {
                ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "titles"), OptRuntime.newArrayLiteral(emptyArgs, null, 0, context, activation), context, activation, "titles");
                // The callbacks list is replaced on every call, so only the latest menu's
                // callbacks stay reachable.
                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "callbacks", OptRuntime.newArrayLiteral(emptyArgs, null, 0, context, activation), context);
                // This is for-in enumeration over items, so both arrays and plain objects are
                // accepted. Each key i is used to index items.
                Object itemsEnum = ScriptRuntime.enumInit(ScriptRuntime.name(context, activation, "items"), context, 0);
                while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(itemsEnum)))
                {
                    ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "i"), ScriptRuntime.enumId(itemsEnum, context), context, activation, "i");
                    // Skip items that are disabled
                    if (ScriptRuntime.eq(ScriptRuntime.typeof(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "enabled", context)), "undefined") || !ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "enabled", context, activation), Boolean.valueOf(false)))
                    {
                        // Keep items without platforms, or whose platforms (array or single value) include iOS
                        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context)) || (!ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "Foundation"), "isArray", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), context, activation)) || !ScriptRuntime.eq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), "indexOf", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "IOS", context, activation), context, activation), OptRuntime.minusOneObj)) && (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "Foundation"), "isArray", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), context, activation)) || ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "IOS", context, activation))))
                        {
                            // titles and Foundation.UI.callbacks are pushed together so they stay
                            // parallel arrays. An option's index in the dialog is also the index
                            // of its callback.
                            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "titles"), "push", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "title", context, activation), context, activation);
                            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "callbacks", context, activation), "push", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "callback", context, activation), context, activation);
                        }
                    }
                }

                // Cancel is appended after all item titles, so its index is titles.length - 1. For
                // example, two kept items give titles length 3 and cancel index 2. Cancel has no
                // entry in callbacks, so callbacks[n] matches the option at index n.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "titles"), "push", context, activation), ScriptRuntime.lastStoredScriptable(context), "Cancel", context, activation);
                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "menu", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createOptionDialog", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[] {
                    "options", "cancel"
                }, new Object[] {
                    ScriptRuntime.name(context, activation, "titles"), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "titles"), "length", context, activation)) - 1.0D)
                }, new int[] {
                    0, 0
                }, context, activation), context, activation), context);
                // Logs the cancel index, which is the same value passed as cancel above.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "API", context, activation), "info", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.add("cancel: ", OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "titles"), "length", context, activation)) - 1.0D)), context, activation);
                Callable addEventListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "menu", context, activation), "addEventListener", context, activation);
                Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(context);
                Foundation_UI clickHandler = new Foundation_UI(activation, context, 15);
                clickHandler.directCallParent = self.directCallParent;
                // The click listener is added before MENU_AVAILABLE is fired. Code reacting to the
                // event therefore gets a menu that already handles clicks.
                OptRuntime.call2(addEventListener, listenerThis, "click", clickHandler, context, activation);
                // Foundation.UI.menu is already set at this point, so listeners can read it
                // through getMenu.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "App", context, activation), "fireEvent", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "Event", context, activation), "MENU_AVAILABLE", context, activation), context, activation);
                return ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "menu", context, activation);
            }
            // The Android branch and unknown platforms return undefined and leave
            // Foundation.UI.menu unchanged.
            return Undefined.instance;
        }
        finally
        {
            // The activation is popped even when a Titanium call throws. Otherwise the context
            // would keep a stale activation.
            ScriptRuntime.exitActivationFunction(context);
        }
    }

}
