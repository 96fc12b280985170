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

public class Foundation_PersistentStorage extends NativeFunction implements Script
{
    private Foundation_PersistentStorage owner;

    // Regular expressions
    private Object[] regExps;

    private int functionId;

    private static Object get(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object k = args[0];
        Object includeKey = args[1];
        if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"),"Storage", cx, securityDomain),"isRegExp", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain)))
        {
            Scriptable results = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, securityDomain);
            Object properties = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain),"listProperties", cx, securityDomain);
            Object propertyIds = ScriptRuntime.enumInit(properties, cx, 0);
            while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(propertyIds)))
            {
                Object propertyId = ScriptRuntime.enumId(propertyIds, cx);
                if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(k,"test", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), cx, securityDomain)))
                {
                    Object typeSuffixMatch = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain),"match", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), owner.regExps[0], cx, securityDomain);
                    if (typeSuffixMatch != null && typeSuffixMatch != Undefined.instance)
                    {
                        continue;
                    }
                    if (ScriptRuntime.toBoolean(includeKey))
                    {
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(results,"push", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx),ScriptRuntime.newObjectLiteral(new Object[] {"key", "value"}, new Object[] {ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain),OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_get", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), cx, securityDomain)}, new int[] {0, 0}, cx, securityDomain), cx, securityDomain);
                    }
                    else
                    {
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(results,"push", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx),OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_get", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), cx, securityDomain), cx, securityDomain);
                    }
                }
            }
            return results;
        }
        if (!ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "hasProperty", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain)) || !(ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "hasProperty", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(k, "_type"), cx, securityDomain)))) {
            // value or its type entry is missing: falls through to null
        } else if (!ScriptRuntime.toBoolean(includeKey))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_get", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain);
        }
        else
        {
            return ScriptRuntime.newObjectLiteral(new Object[] {"key", "value"}, new Object[] {k,OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_get", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain)}, new int[] {0, 0}, cx, securityDomain);
        }
        return null;
    }

    private static Object getByType(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        Object type = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "getString", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(k, "_type"), cx, securityDomain);
        if (ScriptRuntime.shallowEq("Bool", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "getBool", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain);
        }
        if (ScriptRuntime.shallowEq("String", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "getString", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain);
        }
        if (ScriptRuntime.shallowEq("List", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "getList", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain);
        }
        if (ScriptRuntime.shallowEq("Int", type))
        {
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "getInt", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain);
        }
        if (ScriptRuntime.shallowEq("Double", type))
        {
            return OptRuntime.callName(new Object[] {OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "getString", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain)}, "parseFloat", cx, securityDomain);
        }
        if (ScriptRuntime.shallowEq("object", type))
        {
            Object json = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "getString", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain);
            return OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,securityDomain, "JSON"), "parse", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), json, cx, securityDomain);
        }
        return null;
    }

    private static Object set(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object k = args[0];
        Object v = args[1];
        Object type = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "typeOf", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), v, cx, securityDomain);
        if (ScriptRuntime.shallowEq("Bool", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "setBool", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, securityDomain);
        }
        else if (ScriptRuntime.shallowEq("String", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "setString", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, securityDomain);
        }
        else if (ScriptRuntime.shallowEq("List", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "setList", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, securityDomain);
        }
        else if (ScriptRuntime.shallowEq("Int", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "setInt", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, securityDomain);
        }
        else if (ScriptRuntime.shallowEq("Double", type))
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "setDouble", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, securityDomain);
        }
        else if (ScriptRuntime.shallowEq("object", type))
        {
            // objects are stored as their JSON text, which is also what gets watched and returned
            v = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,securityDomain, "JSON"), "stringify", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), v, cx, securityDomain);
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "setString", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, securityDomain);
        }
        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "setString", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(k, "_type"), type, cx, securityDomain);
        OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "checkWatchKey", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, v, cx, securityDomain);
        return v;
    }

    private static Object typeOf(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object v = args[0];
        String type = ScriptRuntime.typeof(v);
        if (ScriptRuntime.shallowEq("boolean", type))
        {
            return "Bool";
        }
        if (ScriptRuntime.shallowEq("string", type))
        {
            return "String";
        }
        if (ScriptRuntime.shallowEq("object", type))
        {
            if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,securityDomain, "Foundation"), "isArray", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), v, cx, securityDomain)))
            {
                return "List";
            }
            return "object";
        }
        if (ScriptRuntime.shallowEq("number", type))
        {
            if (ScriptRuntime.toBoolean(ScriptRuntime.eq(OptRuntime.callName(new Object[] {v}, "parseInt", cx, securityDomain), v) ? Boolean.FALSE : Boolean.TRUE))
            {
                return "Double";
            }
            return "Int";
        }
        return null;
    }

    private static Object remove(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        if (!(ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "Storage", cx, securityDomain), "isRegExp", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain))))
        {
            if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "hasProperty", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain)))
            {
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "checkWatchKey", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, null, cx, securityDomain);
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "removeProperty", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain);
            }
        }
        else
        {
            Object properties = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain),"listProperties", cx, securityDomain);
            Object propertyIds = ScriptRuntime.enumInit(properties, cx, 0);
            while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(propertyIds)))
            {
                Object propertyId = ScriptRuntime.enumId(propertyIds, cx);
                if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(k,"test", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), cx, securityDomain)))
                {
                    Object typeSuffixMatch = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain),"match", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), owner.regExps[0], cx, securityDomain);
                    if (typeSuffixMatch != null && typeSuffixMatch != Undefined.instance)
                    {
                        continue;
                    }
                    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "checkWatchKey", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), null, cx, securityDomain);
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "removeProperty", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), cx, securityDomain);
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "removeProperty", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), "_type"), cx, securityDomain);
                }
            }
        }
        return Undefined.instance;
    }

    private static Object reset(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        Object properties = OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain),"listProperties", cx, securityDomain);
        Object propertyIds = ScriptRuntime.enumInit(properties, cx, 0);
        while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(propertyIds)))
        {
            Object propertyId = ScriptRuntime.enumId(propertyIds, cx);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "Properties", cx, securityDomain), "removeProperty", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectElem(properties, propertyId, cx, securityDomain), cx, securityDomain);
        }
        return Undefined.instance;
    }

    private static Object watch(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_watch", cx, securityDomain),OptRuntime.callProp0(k, "toString", cx, securityDomain),ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "Storage", cx, securityDomain), "isRegExp", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain)) ? "regex" : "string", cx);
        return Undefined.instance;
    }

    private static Object unwatch(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 1) {
            args = ScriptRuntime.padArguments(args, 1);
        }
        Object k = args[0];
        ScriptRuntime.delete(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_watch", cx, securityDomain),OptRuntime.callProp0(k, "toString", cx, securityDomain), cx);
        return Undefined.instance;
    }

    private static Object checkWatchKey(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        Scriptable securityDomain = owner.getParentScope();
        if (args.length < 2) {
            args = ScriptRuntime.padArguments(args, 2);
        }
        Object k = args[0];
        Object v = args[1];
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_watch", cx, securityDomain),OptRuntime.callProp0(k, "toString", cx, securityDomain), cx, securityDomain)))
        {
            if (ScriptRuntime.eq(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_watch", cx, securityDomain),OptRuntime.callProp0(k, "toString", cx, securityDomain), cx, securityDomain), "regex"))
            {
                ScriptRuntime.setName(ScriptRuntime.bind(cx, securityDomain, "regex"),ScriptRuntime.newObject(ScriptRuntime.name(cx,securityDomain, "RegExp"), cx, securityDomain, new Object[] {OptRuntime.callProp0(k, "toString", cx, securityDomain)}), cx, securityDomain, "regex");
                if (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx,securityDomain, "regex"), "test", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), k, cx, securityDomain)))
                {
                    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "fireEvent", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "Event", cx, securityDomain), "CHANGE", cx, securityDomain),ScriptRuntime.newObjectLiteral(new Object[] {"type", "keySelector", "key", "value"}, new Object[] {"set",OptRuntime.callProp0(k, "toString", cx, securityDomain),OptRuntime.callProp0(k, "toString", cx, securityDomain), v}, new int[] {0, 0, 0, 0}, cx, securityDomain), cx, securityDomain);
                }
                
            }
            else if (ScriptRuntime.eq(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "_watch", cx, securityDomain),OptRuntime.callProp0(k, "toString", cx, securityDomain), cx, securityDomain), "string"))
            {
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Ti"), "App", cx, securityDomain), "fireEvent", cx, securityDomain), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx,securityDomain, "Foundation"), "PersistentStorage", cx, securityDomain), "Event", cx, securityDomain), "CHANGE", cx, securityDomain),ScriptRuntime.newObjectLiteral(new Object[] {"type", "keySelector", "key", "value"}, new Object[] {"set",OptRuntime.callProp0(k, "toString", cx, securityDomain),OptRuntime.callProp0(k, "toString", cx, securityDomain), v}, new int[] {0, 0, 0, 0}, cx, securityDomain), cx, securityDomain);
            }
        }
        return Undefined.instance;
    }

    private static boolean regExpsInitialized;
    private static Object typeSuffixPattern1;

    private final void initFunction1(Context cx, Scriptable scope)
    {
        initScriptFunction(cx, scope);
        Object[] regExps = new Object[1];
        RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
        initRegExps(regExpProxy, cx);
        regExps[0] = regExpProxy.wrapRegExp(
                cx, scope, typeSuffixPattern1);
        this.regExps = regExps;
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

    private static Object typeSuffixPattern5;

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

    private static synchronized void initRegExps(RegExpProxy regExpProxy, Context cx) {
        if (regExpsInitialized) return;
        typeSuffixPattern1 = regExpProxy.compileRegExp(cx, "_type$", "");
        typeSuffixPattern5 = regExpProxy.compileRegExp(cx, "_type$", "");
        regExpsInitialized = true;
    }

    private static Object runScript(Foundation_PersistentStorage owner, Context cx, Scriptable scope,
            Scriptable thisObj, Object[] args)
    {
        ScriptRuntime.initScript(owner, thisObj, cx, scope, false);
        Object foundation = ScriptRuntime.name(cx, scope, "Foundation");
        Object[] propertyNames = {"_watch", "Event", "get", "_get", "set", "typeOf", "remove", "reset", "watch", "unwatch",
                "checkWatchKey"};
        Object[] propertyValues = new Object[11];
        propertyValues[0] = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx,
                scope);
        propertyValues[1] = ScriptRuntime.newObjectLiteral(new Object[] {"CHANGE"},
                new Object[] {"Foundation.PersistentStorage.change"}, new int[] {0}, cx, scope);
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
        return ScriptRuntime.setObjectProp(foundation, "PersistentStorage",
                ScriptRuntime.newObjectLiteral(propertyNames, propertyValues, new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cx,
                scope), cx);
    }

    public static void main(String[] args)
    {
        TiScriptRunner.main(new Foundation_PersistentStorage(), args);
    }

    public Foundation_PersistentStorage()
    {
        functionId = 0;
    }

    public Foundation_PersistentStorage(Scriptable scope, Context cx, int id)
    {
        functionId = id;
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

    @Override
    public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Object result = null;
        if (!ScriptRuntime.hasTopCall(cx)) {
            result = ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
        } else {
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
