/*
 * Builds a key-value store on top of Ti.App.Properties and publishes it as
 * Foundation.PersistentStorage, with one class serving as both the setup script and the nine
 * functions that script installs. Each instance carries a functionId, and call() uses it to choose
 * which static method runs. set stores a value with the setter that matches its detected type and
 * records that type under the key plus "_type". getByType reads the "_type" entry to choose the
 * matching getter, and get and remove build on it, either for one key or for every stored key a
 * RegExp matches. Writes and removals pass through checkWatchKey, which consults the shared _watch
 * object filled by watch and unwatch and fires a change event through Ti.App.fireEvent.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.RegExpProxy;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * One Rhino NativeFunction and Script type stands for both the top-level script (functionId 0) and
 * each installed function (ids 1 to 9), so every override below switches on functionId.
 */
public class Foundation_PersistentStorage extends NativeFunction implements Script
{
    /**
     * Assigned in runScript to the top-level instance that created this function object.
     */
    private Foundation_PersistentStorage owner;

    // Regular expressions
    private Object[] regExps;

    /**
     * Chooses the behaviour in call() and the answers in the metadata overrides: 0 is the setup
     * script, 1 get, 2 _get, 3 set, 4 typeOf, 5 remove, 6 reset, 7 watch, 8 unwatch, 9
     * checkWatchKey.
     */
    private int functionId;

    /**
     * Implements get(key, includeKey) and returns one value, a {key, value} object, an array of
     * either for a RegExp key, or null when the key or its type entry is absent.
     */
    private static Object get(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        // Globals such as Foundation, Ti and JSON are looked up from the scope the function was
        // created in, not from the caller's scope.
        Scriptable parentScope = owner.getParentScope();
        // Pads missing arguments with undefined so that args[0] and args[1] can be read without a
        // bounds check.
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object k = args[0];
        Object includeKey = args[1];
        // When Foundation.Storage.isRegExp reports a RegExp, the key is a pattern matched against
        // every stored property name instead of one exact name.
        if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"),"Storage", cx, parentScope),"isRegExp", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope)))
        {
            // Starts an empty JS array that collects one entry per matching stored key.
            Scriptable results = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parentScope);
            Object properties = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope),"listProperties", cx, parentScope);
            // Enumerates the ids of the listProperties result so that each element, a property
            // name, can be read with getObjectElem.
            Object propertyIds = ScriptRuntime.enumInit(properties, cx, 0);
            while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(propertyIds)))
            {
                Object propertyId = ScriptRuntime.enumId(propertyIds, cx);
                // Calls the key pattern's test method on each stored name; names that do not match
                // are passed over.
                if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(k,"test", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), cx, parentScope)))
                {
                    // Matches the name against /_type$/ because each value has a companion type
                    // entry whose name ends in "_type", and that entry also satisfies a broad
                    // pattern.
                    Object typeSuffixMatch = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope),"match", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), owner.regExps[0], cx, parentScope);
                    if (typeSuffixMatch != null && typeSuffixMatch != Undefined.instance)
                    {
                        // For example, with stored names "user", "user_type" and "theme" and the
                        // key /^u/, "user_type" passes test but matches the suffix and is skipped,
                        // so only "user" is read.
                        continue;
                    }
                    // With a truthy includeKey each match is pushed as {key: name, value:
                    // _get(name)}; otherwise only the value is pushed.
                    if (ScriptRuntime.toBoolean(includeKey))
                    {
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(results,"push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.newObjectLiteral(new Object[] {"key", "value"}, new Object[] {ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope),OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_get", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), cx, parentScope)}, new int[] {0, 0}, cx, parentScope), cx, parentScope);
                    }
                    else
                    {
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(results,"push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_get", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), cx, parentScope), cx, parentScope);
                    }
                }
            }
            // Returns the array even when nothing matched, so a RegExp key always yields an array,
            // never null.
            return results;
        }
        // A plain key is read only when both the key and its "_type" entry exist, because _get
        // needs the type entry to choose a getter.
        if (!ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "hasProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope)) || !(ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "hasProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(k, "_type"), cx, parentScope)))) {
            // value or its type entry is missing: falls through to null
        } else if (!ScriptRuntime.toBoolean(includeKey))
        {
            // Without includeKey the caller receives the bare value, decoded by _get.
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_get", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope);
        }
        else
        {
            // With includeKey the result pairs the original key with its decoded value, the same
            // shape the RegExp branch pushes.
            return ScriptRuntime.newObjectLiteral(new Object[] {"key", "value"}, new Object[] {k,OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_get", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope)}, new int[] {0, 0}, cx, parentScope);
        }
        // Reached only when either property is missing.
        return null;
    }

    /**
     * Implements _get(key): reads the stored type name and calls the matching Ti.App.Properties
     * getter, returning null when no type name matches.
     */
    private static Object getByType(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        // The type is read from the companion property named key plus "_type", which set writes
        // after every store.
        Object type = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "getString", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(k, "_type"), cx, parentScope);
        // Comparisons use strict equality with the exact names typeOf produces: "Bool", "String",
        // "List", "Int", "Double" and "object".
        if (ScriptRuntime.shallowEq("Bool", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "getBool", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope);
        }
        if (ScriptRuntime.shallowEq("String", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "getString", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope);
        }
        if (ScriptRuntime.shallowEq("List", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "getList", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope);
        }
        if (ScriptRuntime.shallowEq("Int", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "getInt", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope);
        }
        if (ScriptRuntime.shallowEq("Double", type))
        {
            // A "Double" entry is read back with getString and converted with the global
            // parseFloat, not read with a numeric getter.
            return OptRuntime.callName(new Object[] {OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "getString", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope)}, "parseFloat", cx, parentScope);
        }
        // Objects were stored as JSON text by set, so the string is read and passed to JSON.parse
        // to rebuild the value.
        if (ScriptRuntime.shallowEq("object", type))
        {
            Object json = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "getString", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope);
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,parentScope, "JSON"), "parse", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), json, cx, parentScope);
        }
        // A missing or unrecognised type entry lands here, for example when the "_type" property
        // was removed separately from the value.
        return null;
    }

    /**
     * Implements set(key, value): stores the value with the setter that matches its type, records
     * the type name, notifies watchers and returns the stored value.
     */
    private static Object set(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object k = args[0];
        Object v = args[1];
        // Calls Foundation.PersistentStorage.typeOf through the published object, so a replacement
        // assigned there would be used.
        Object type = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "typeOf", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), v, cx, parentScope);
        // Each branch matches one type name; a null type, as for undefined or a function, matches
        // none, so no value is written.
        if (ScriptRuntime.shallowEq("Bool", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "setBool", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, parentScope);
        }
        else if (ScriptRuntime.shallowEq("String", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "setString", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, parentScope);
        }
        else if (ScriptRuntime.shallowEq("List", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "setList", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, parentScope);
        }
        else if (ScriptRuntime.shallowEq("Int", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "setInt", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, parentScope);
        }
        else if (ScriptRuntime.shallowEq("Double", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "setDouble", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, parentScope);
        }
        else if (ScriptRuntime.shallowEq("object", type))
        {
            // objects are stored as their JSON text, which is also what gets watched and returned
            v = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,parentScope, "JSON"), "stringify", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), v, cx, parentScope);
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "setString", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, parentScope);
        }
        // The type entry is written in every case, after the value, so that get and _get can
        // decode the key later.
        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "setString", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(k, "_type"), type, cx, parentScope);
        // Watchers are checked after both writes, with the value that was stored; for objects this
        // is the JSON string.
        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "checkWatchKey", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, parentScope);
        // Returns the stored form, the value itself or its JSON text for objects.
        return v;
    }

    /**
     * Implements typeOf(value) by mapping the JavaScript typeof result to the type names that set
     * and _get use.
     */
    private static Object typeOf(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object v = args[0];
        // Uses the runtime's typeof operator, so the result is one of the standard JavaScript type
        // strings.
        String type = ScriptRuntime.typeof(v);
        if (ScriptRuntime.shallowEq("boolean", type))
        {
            return "Bool";
        }
        if (ScriptRuntime.shallowEq("string", type))
        {
            return "String";
        }
        // typeof reports "object" for arrays as well, so Foundation.isArray separates lists from
        // other objects.
        if (ScriptRuntime.shallowEq("object", type))
        {
            if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,parentScope, "Foundation"), "isArray", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), v, cx, parentScope)))
            {
                return "List";
            }
            return "object";
        }
        if (ScriptRuntime.shallowEq("number", type))
        {
            // A number counts as an integer when parseInt of it loosely equals the number: 3 gives
            // parseInt 3, equal, so "Int"; 2.5 gives 2, not equal, so "Double".
            if (ScriptRuntime.toBoolean(ScriptRuntime.eq(OptRuntime.callName(new Object[] {v}, "parseInt", cx, parentScope), v) ? Boolean.FALSE : Boolean.TRUE))
            {
                return "Double";
            }
            return "Int";
        }
        // Returned for typeof results with no mapping, such as "undefined" or "function".
        return null;
    }

    /**
     * Implements remove(key): deletes one exact key, or every stored key a RegExp matches, and
     * notifies watchers before each deletion.
     */
    private static Object remove(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        // A non-RegExp key is handled as one exact property name.
        if (!(ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "Storage", cx, parentScope), "isRegExp", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope))))
        {
            // Nothing happens for an absent key, so no change event fires for it.
            if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "hasProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope)))
            {
                // Watchers are notified first, with a null value, while the property still exists.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "checkWatchKey", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, null, cx, parentScope);
                // Only the value property is removed on this path; its "_type" entry is left in
                // place.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "removeProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope);
            }
        }
        else
        {
            // A RegExp key scans every stored name, the same way get does.
            Object properties = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope),"listProperties", cx, parentScope);
            Object propertyIds = ScriptRuntime.enumInit(properties, cx, 0);
            while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(propertyIds)))
            {
                Object propertyId = ScriptRuntime.enumId(propertyIds, cx);
                // The pattern's test method chooses which names are removed.
                if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(k,"test", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), cx, parentScope)))
                {
                    // Type entries are skipped here because each one is removed together with its
                    // value, two lines below.
                    Object typeSuffixMatch = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope),"match", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), owner.regExps[0], cx, parentScope);
                    if (typeSuffixMatch != null && typeSuffixMatch != Undefined.instance)
                    {
                        continue;
                    }
                    // Each removed key is reported to watchers with a null value before it is
                    // deleted.
                    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "checkWatchKey", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), null, cx, parentScope);
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "removeProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), cx, parentScope);
                    // Deletes the companion type entry by adding "_type" to the matched name.
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "removeProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), "_type"), cx, parentScope);
                }
            }
        }
        // remove returns undefined whether or not anything was deleted.
        return Undefined.instance;
    }

    /**
     * Implements reset(): removes every stored property, type entries included, without calling
     * checkWatchKey, so no change events fire.
     */
    private static Object reset(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        Object properties = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope),"listProperties", cx, parentScope);
        Object propertyIds = ScriptRuntime.enumInit(properties, cx, 0);
        while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(propertyIds)))
        {
            Object propertyId = ScriptRuntime.enumId(propertyIds, cx);
            // Each listed name is removed directly.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "Properties", cx, parentScope), "removeProperty", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, parentScope), cx, parentScope);
        }
        return Undefined.instance;
    }

    /**
     * Implements watch(key): records the key's string form in the shared _watch object, marking it
     * as either a RegExp or a plain string.
     */
    private static Object watch(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        // The entry name is key.toString(), and its value is "regex" when
        // Foundation.Storage.isRegExp accepts the key, otherwise "string"; watching the same key
        // again overwrites the mark.
        ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_watch", cx, parentScope),OptRuntime.callProp0(k, "toString", cx, parentScope),ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "Storage", cx, parentScope), "isRegExp", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope)) ? "regex" : "string", cx);
        return Undefined.instance;
    }

    /**
     * Implements unwatch(key): deletes the _watch entry under the key's string form, the same name
     * watch wrote.
     */
    private static Object unwatch(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        // Deleting an entry that was never added has no effect on other entries.
        ScriptRuntime.delete(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_watch", cx, parentScope),OptRuntime.callProp0(k, "toString", cx, parentScope), cx);
        return Undefined.instance;
    }

    /**
     * Implements checkWatchKey(key, value): fires Foundation.PersistentStorage.Event.CHANGE when
     * the key's string form has a truthy entry in _watch.
     */
    private static Object checkWatchKey(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = owner.getParentScope();
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object k = args[0];
        Object v = args[1];
        // Unwatched keys stop here, so no event fires.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_watch", cx, parentScope),OptRuntime.callProp0(k, "toString", cx, parentScope), cx, parentScope)))
        {
            // The "regex" mark takes the path that tests the key against a RegExp before firing.
            if (ScriptRuntime.eq(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_watch", cx, parentScope),OptRuntime.callProp0(k, "toString", cx, parentScope), cx, parentScope), "regex"))
            {
                // Builds a RegExp from the key's string form and assigns it to the name "regex" as
                // resolved from the function's parent scope.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, parentScope, "regex"),ScriptRuntime.newObject(ScriptRuntime.name(cx,parentScope, "RegExp"), cx, parentScope, new Object[] {OptRuntime.callProp0(k, "toString", cx, parentScope)}), cx, parentScope, "regex");
                // The event fires only when that RegExp's test accepts the key.
                if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,parentScope, "regex"), "test", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), k, cx, parentScope)))
                {
                    // The event data is {type: "set", keySelector, key, value}, with the key's
                    // string form in both keySelector and key; type is "set" even when remove
                    // passes a null value.
                    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "fireEvent", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "Event", cx, parentScope), "CHANGE", cx, parentScope),ScriptRuntime.newObjectLiteral(new Object[] {"type", "keySelector", "key", "value"}, new Object[] {"set",OptRuntime.callProp0(k, "toString", cx, parentScope),OptRuntime.callProp0(k, "toString", cx, parentScope), v}, new int[] {0, 0, 0, 0}, cx, parentScope), cx, parentScope);
                }
                
            }
            else if (ScriptRuntime.eq(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "_watch", cx, parentScope),OptRuntime.callProp0(k, "toString", cx, parentScope), cx, parentScope), "string"))
            {
                // Keys marked "string" fire the same event shape without any pattern test.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Ti"), "App", cx, parentScope), "fireEvent", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,parentScope, "Foundation"), "PersistentStorage", cx, parentScope), "Event", cx, parentScope), "CHANGE", cx, parentScope),ScriptRuntime.newObjectLiteral(new Object[] {"type", "keySelector", "key", "value"}, new Object[] {"set",OptRuntime.callProp0(k, "toString", cx, parentScope),OptRuntime.callProp0(k, "toString", cx, parentScope), v}, new int[] {0, 0, 0, 0}, cx, parentScope), cx, parentScope);
            }
        }
        // Always returns undefined; the event is the only output.
        return Undefined.instance;
    }

    /**
     * Shared by all instances, so the "_type$" patterns are compiled once per class load.
     */
    private static boolean regExpsInitialized;
    private static Object typeSuffixPattern1;

    /**
     * Prepares the get function (and any unlisted id): sets up the Rhino function object, then
     * wraps the shared compiled pattern for this scope.
     */
    private final void initFunction1(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
        Object[] regExps = new Object[1];
        // Obtains the context's RegExp support, which both compiling and wrapping need.
        RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
        // Compiles the static patterns on first use; later calls return at once.
        initRegExps(regExpProxy, cx);
        // Wrapping produces a RegExp object bound to this scope, stored per instance while the
        // compiled pattern stays shared.
        regExps[0] = regExpProxy.wrapRegExp(
                cx, scope, typeSuffixPattern1);
        this.regExps = regExps;
    }

    /**
     * The functions without RegExp literals only need the standard function setup.
     */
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

    private static Object typeSuffixPattern5;

    /**
     * Prepares the remove function in the same way as initFunction1, using its own static pattern
     * slot.
     */
    private final void initFunction5(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
        Object[] regExps = new Object[1];
        RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
        initRegExps(regExpProxy, cx);
        regExps[0] = regExpProxy.wrapRegExp(
                cx, scope, typeSuffixPattern5);
        this.regExps = regExps;
    }

    private final void initFunction6(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction7(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction8(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    private final void initFunction9(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot interleave the flag check with
     * the two compilations.
     */
    private static synchronized void initRegExps(RegExpProxy regExpProxy, Context cx) {
        // The flag is set only after both patterns exist, so a later call never sees one of them
        // null.
        if (regExpsInitialized) return;
        typeSuffixPattern1 = regExpProxy.compileRegExp(cx, "_type$", "");
        typeSuffixPattern5 = regExpProxy.compileRegExp(cx, "_type$", "");
        regExpsInitialized = true;
    }

    /**
     * Runs the setup script: creates the nine function objects and assigns an object literal
     * holding them, plus _watch and Event, to the global Foundation.PersistentStorage.
     */
    private static Object runScript(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        // Prepares the top-level script activation before any global lookup.
        ScriptRuntime.initScript(owner, thisObj, cx, scope, false);
        // Foundation must already be defined in scope; this script only adds the PersistentStorage
        // property to it.
        Object foundation = ScriptRuntime.name(cx, scope, "Foundation");
        // Order matters: index i here names propertyValues[i], so "_get" at index 3 receives
        // function2, which call() sends to getByType.
        Object[] propertyNames = {"_watch", "Event", "get", "_get", "set", "typeOf", "remove", "reset", "watch", "unwatch",
                "checkWatchKey"};
        // Eleven slots: two plain objects followed by nine functions with ids 1 to 9.
        Object[] propertyValues = new Object[11];
        // _watch starts empty and is shared by watch, unwatch and checkWatchKey through the
        // published object.
        propertyValues[0] = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx,
                scope);
        // The CHANGE name is the event string that checkWatchKey passes to Ti.App.fireEvent.
        propertyValues[1] = ScriptRuntime.newObjectLiteral(new Object[] {"CHANGE"},
                new Object[] {"Foundation.PersistentStorage.change"}, new int[] {0}, cx, scope);
        // Each constructor call runs the init method for its id, so get receives its regExps here.
        Foundation_PersistentStorage function1 = new Foundation_PersistentStorage(scope, cx, 1);
        function1.owner = owner;
        propertyValues[2] = function1;
        Foundation_PersistentStorage function2 = new Foundation_PersistentStorage(scope, cx, 2);
        function2.owner = owner;
        propertyValues[3] = function2;
        Foundation_PersistentStorage function3 = new Foundation_PersistentStorage(scope, cx, 3);
        function3.owner = owner;
        propertyValues[4] = function3;
        Foundation_PersistentStorage function4 = new Foundation_PersistentStorage(scope, cx, 4);
        function4.owner = owner;
        propertyValues[5] = function4;
        Foundation_PersistentStorage function5 = new Foundation_PersistentStorage(scope, cx, 5);
        function5.owner = owner;
        propertyValues[6] = function5;
        Foundation_PersistentStorage function6 = new Foundation_PersistentStorage(scope, cx, 6);
        function6.owner = owner;
        propertyValues[7] = function6;
        Foundation_PersistentStorage function7 = new Foundation_PersistentStorage(scope, cx, 7);
        function7.owner = owner;
        propertyValues[8] = function7;
        Foundation_PersistentStorage function8 = new Foundation_PersistentStorage(scope, cx, 8);
        function8.owner = owner;
        propertyValues[9] = function8;
        Foundation_PersistentStorage function9 = new Foundation_PersistentStorage(scope, cx, 9);
        function9.owner = owner;
        propertyValues[10] = function9;
        // The all-zero flag array marks each of the eleven entries as a plain value property; the
        // assignment result is the script's return value.
        return ScriptRuntime.setObjectProp(foundation, "PersistentStorage",
                ScriptRuntime.newObjectLiteral(propertyNames, propertyValues, new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cx,
                scope), cx);
    }

    /**
     * Starts the script by handing a top-level instance with functionId 0, together with the
     * arguments, to TiScriptRunner.
     */
    public static void main(String[] args)
    {
        TiScriptRunner.main(new Foundation_PersistentStorage(), args);
    }

    /**
     * Used for the top-level script; it runs no function setup, which runScript's initScript
     * covers.
     */
    public Foundation_PersistentStorage()
    {
        functionId = 0;
    }

    /**
     * Creates one of the installed functions; the id must match a case in call() for the function
     * to reach its method.
     */
    public Foundation_PersistentStorage(Scriptable scope, Context cx, int id)
    {
        functionId = id;
        // Ids 1 and any unlisted value fall to initFunction1, which is the only setup besides
        // initFunction5 that builds regExps.
        switch (functionId) {
        case 6:
            initFunction6(cx, scope);
            break;
        case 8:
            initFunction8(cx, scope);
            break;
        case 9:
            initFunction9(cx, scope);
            break;
        case 3:
            initFunction3(cx, scope);
            break;
        case 4:
            initFunction4(cx, scope);
            break;
        default:
            initFunction1(cx, scope);
            break;
        case 2:
            initFunction2(cx, scope);
            break;
        case 5:
            initFunction5(cx, scope);
            break;
        case 7:
            initFunction7(cx, scope);
            break;
        }
    }

    /**
     * Entry point for every invocation, routing by functionId.
     */
    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Object result = null;
        // Without an active top-level call, the runtime sets one up and calls back into this
        // method, which then takes the dispatch branch.
        if (!ScriptRuntime.hasTopCall(cx)) {
            result = ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
        } else {
            // Each case passes this instance as owner, so a method reads its own regExps and
            // parent scope.
            switch (functionId) {
            case 6:
                result = reset(this, cx, scope, thisObj, args);
                break;
            case 8:
                result = unwatch(this, cx, scope, thisObj, args);
                break;
            case 9:
                result = checkWatchKey(this, cx, scope, thisObj, args);
                break;
            case 3:
                result = set(this, cx, scope, thisObj, args);
                break;
            // functionId 0, and any id without a case, runs the setup script.
            default:
                result = runScript(this, cx, scope, thisObj, args);
                break;
            case 4:
                result = typeOf(this, cx, scope, thisObj, args);
                break;
            case 1:
                result = get(this, cx, scope, thisObj, args);
                break;
            case 2:
                result = getByType(this, cx, scope, thisObj, args);
                break;
            case 5:
                result = remove(this, cx, scope, thisObj, args);
                break;
            case 7:
                result = watch(this, cx, scope, thisObj, args);
                break;
            }
        }
        return result;
    }

    /**
     * Running as a script calls with the scope itself as this and null arguments, which runScript
     * does not read.
     */
    @Override
    public final Object exec(Context cx, Scriptable scope)
    {
        return call(cx, scope, scope, null);
    }

    @Override
    public String getFunctionName()
    {
        switch (functionId) {
        case 0:
            return "";
        case 6:
            return "";
        case 8:
            return "";
        case 9:
            return "";
        case 3:
            return "";
        case 4:
            return "";
        case 1:
            return "";
        case 2:
            return "";
        case 5:
            return "";
        case 7:
            return "";
        }
        return "";
    }

    /**
     * Reports each function's declared parameter count: two for get, set and checkWatchKey, none
     * for reset and the script, and one for the rest.
     */
    @Override
    public int getParamCount()
    {
        switch (functionId) {
        case 0:
            return 0;
        case 6:
            return 0;
        case 8:
            return 1;
        case 9:
            return 2;
        case 3:
            return 2;
        case 4:
            return 1;
        case 1:
            return 2;
        case 2:
            return 1;
        case 5:
            return 1;
        case 7:
            return 1;
        }
        return 0;
    }

    /**
     * Counts parameters together with the local variable slots each function declares; get, for
     * example, has six.
     */
    @Override
    public int getParamAndVarCount()
    {
        switch (functionId) {
        case 0:
            return 0;
        case 6:
            return 2;
        case 8:
            return 1;
        case 9:
            return 2;
        case 3:
            return 3;
        case 4:
            return 2;
        case 1:
            return 6;
        case 2:
            return 3;
        case 5:
            return 3;
        case 7:
            return 1;
        }
        return 0;
    }

    /**
     * Gives the name of each parameter or local slot by index for each function, with any index
     * not listed falling to the first parameter's name.
     */
    @Override
    public String getParamOrVarName(int index)
    {
        switch (functionId) {
        case 1:
            switch (index) {
            case 1:
                return "includeKey";
            case 2:
                return "";
            case 3:
                return "properties";
            case 4:
                return "";
            case 5:
                return "value";
            default:
                return "key";
            }
        case 2:
            switch (index) {
            case 1:
                return "value";
            case 2:
                return "type";
            default:
                return "key";
            }
        case 3:
            switch (index) {
            case 1:
                return "value";
            case 2:
                return "type";
            default:
                return "key";
            }
        case 4:
            switch (index) {
            case 1:
                return "type";
            default:
                return "value";
            }
        case 5:
            switch (index) {
            case 1:
                return "properties";
            case 2:
                return "";
            default:
                return "key";
            }
        case 6:
            switch (index) {
            case 1:
                return "";
            default:
                return "properties";
            }
        case 7:
            return "key";
        case 8:
            return "key";
        case 9:
            switch (index) {
            case 1:
                return "value";
            default:
                return "key";
            }
        default:
            return null;
        }
    }

    /**
     * Every branch returns false, so no parameter or local slot of any function is reported as
     * const.
     */
    @Override
    public boolean getParamOrVarConst(int index)
    {
        switch (functionId) {
        case 0:
            return false;
        case 6:
            switch (index) {
            case 0:
                return false;
            default:
                switch (index) {
                case 1:
                    return false;
                }
                return false;
            }
        case 8:
            switch (index) {
            case 0:
                return false;
            default:
                return false;
            }
        case 9:
            switch (index) {
            case 0:
                return false;
            default:
                switch (index) {
                case 1:
                    return false;
                }
                return false;
            }
        case 3:
            switch (index) {
            case 0:
                return false;
            default:
                switch (index) {
                case 1:
                    return false;
                default:
                    switch (index) {
                    case 2:
                        return false;
                    }
                    return false;
                }
            }
        case 1:
            switch (index) {
            case 0:
                return false;
            default:
                switch (index) {
                case 1:
                    return false;
                default:
                    switch (index) {
                    case 2:
                        return false;
                    default:
                        switch (index) {
                        case 3:
                            return false;
                        default:
                            switch (index) {
                            case 4:
                                return false;
                            }
                            return false;
                        }
                    }
                }
            }
        case 2:
            switch (index) {
            case 0:
                return false;
            default:
                switch (index) {
                case 1:
                    return false;
                }
                return false;
            }
        case 5:
            switch (index) {
            case 0:
                return false;
            default:
                switch (index) {
                case 1:
                    return false;
                }
                return false;
            }
        case 4:
            switch (index) {
            case 0:
                return false;
            default:
                switch (index) {
                case 1:
                    return false;
                }
                return false;
            }
        case 7:
            switch (index) {
            case 0:
                return false;
            default:
                return false;
            }
        }
        return false;
    }

    @Override
    public int getLanguageVersion()
    {
        return 0;
    }

    @Override
    public String getEncodedSource()
    {
        switch (functionId) {
        default:
            return ""
                .substring(0, 3891);
        case 6:
            return ""
                .substring(2846, 2996);
        case 8:
            return ""
                .substring(3153, 3229);
        case 9:
            return ""
                .substring(3247, 3887);
        case 3:
            return ""
                .substring(1364, 2000);
        case 4:
            return ""
                .substring(2011, 2274);
        case 1:
            return ""
                .substring(110, 811);
        case 2:
            return ""
                .substring(820, 1356);
        case 5:
            return ""
                .substring(2285, 2836);
        case 7:
            return ""
                .substring(3006, 3141);
        }
    }

}
