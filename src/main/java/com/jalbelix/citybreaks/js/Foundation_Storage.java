/*
 * Defines a JavaScript key-value store, Foundation.Storage, for the Rhino runtime. Running the
 * script body replaces Foundation.Storage with an object literal holding an empty _data map, an
 * empty _watch map, an Event constant and eight function objects. Each function object is an
 * instance of this same class, and its functionId picks the static method that call dispatches to.
 * The methods never keep references between calls: each one looks up the global Foundation again,
 * so the script body must run first and Foundation must already exist. set and remove report
 * changes through checkWatchKey, which fires a Ti.App event for keys registered with watch.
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

/**
 * Compiled form of the Foundation.Storage script. The functionId of an instance selects
 * either the script body (0) or one of the functions of the Foundation.Storage object.
 */
public class Foundation_Storage
    extends NativeFunction
    implements Script
{

    /**
     * Implements get(key, includeKey) in two modes. With a RegExp key it returns an array of every
     * _data entry whose key the pattern tests true. Each element is the bare value, or a {key,
     * value} object when includeKey is truthy. With any other key it reads a single entry.
     * Example: with _data {a:1, ab:2, b:0}, get(/^a/) gives [1, 2], get("a", true) gives {key:"a",
     * value:1}, and get("b") gives null because 0 is falsy.
     */
    private static Object callGet(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object[] args)
    {
        Scriptable parentScope = function.getParentScope();
        Object paddedArgs[];
        Object key;
        Object includeKey;
        // padArguments fills the missing slots with undefined, so get(key) behaves like get(key,
        // undefined) and takes the bare-value path.
        if(args.length < 2)
            paddedArgs = ScriptRuntime.padArguments(args, 2);
        else
            paddedArgs = args;
        key = paddedArgs[0];
        includeKey = paddedArgs[1];
        Object storage = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "Storage", context, parentScope);
        // getPropFunctionAndThis stashes the receiver in the Context, and lastStoredScriptable
        // must read it straight away, before any other lookup overwrites it. The same pairing
        // recurs in every method below.
        Callable isRegExp = ScriptRuntime.getPropFunctionAndThis(storage, "isRegExp", context, parentScope);
        Scriptable isRegExpThis = ScriptRuntime.lastStoredScriptable(context);
        // Only the truthiness of isRegExp's match result matters here: a match array selects the
        // pattern branch, null selects the single-key branch.
        if(ScriptRuntime.toBoolean(OptRuntime.call1(isRegExp, isRegExpThis, key, context, parentScope)))
        {
            Scriptable result = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, context, parentScope);
            // Enumerates the property names of the current _data object with for-in semantics, so
            // each id is a key string.
            for(Object ids = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "Storage", context, parentScope), "_data", context, parentScope), context, 0); ScriptRuntime.toBoolean(ScriptRuntime.enumNext(ids));)
            {
                Object id = ScriptRuntime.enumId(ids, context);
                // test is looked up on the pattern again for every id. With a /g pattern, test
                // advances lastIndex between calls, and the results can depend on that.
                Callable test = ScriptRuntime.getPropFunctionAndThis(key, "test", context, parentScope);
                Scriptable testThis = ScriptRuntime.lastStoredScriptable(context);
                if(!ScriptRuntime.toBoolean(OptRuntime.call1(test, testThis, id, context, parentScope)))
                    continue;
                // A falsy includeKey, including the padded undefined, pushes only the value.
                if(!ScriptRuntime.toBoolean(includeKey))
                {
                    Callable push = ScriptRuntime.getPropFunctionAndThis(result, "push", context, parentScope);
                    Scriptable pushThis = ScriptRuntime.lastStoredScriptable(context);
                    Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                    Object currentStorage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                    Object data = ScriptRuntime.getObjectProp(currentStorage, "_data", context, parentScope);
                    Object entryValue = ScriptRuntime.getObjectElem(data, id, context, parentScope);
                    OptRuntime.call1(push, pushThis, entryValue, context, parentScope);
                } else
                {
                    Callable push = ScriptRuntime.getPropFunctionAndThis(result, "push", context, parentScope);
                    Scriptable pushThis = ScriptRuntime.lastStoredScriptable(context);
                    Object propertyIds[] = new Object[2];
                    propertyIds[0] = "key";
                    propertyIds[1] = "value";
                    Object propertyValues[] = new Object[2];
                    propertyValues[0] = id;
                    Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                    Object currentStorage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                    Object data = ScriptRuntime.getObjectProp(currentStorage, "_data", context, parentScope);
                    Object entryValue = ScriptRuntime.getObjectElem(data, id, context, parentScope);
                    propertyValues[1] = entryValue;
                    // All zeros mark both literal properties as plain data properties rather than
                    // getters or setters.
                    int getterSetters[] = {
                        0, 0
                    };
                    OptRuntime.call1(push, pushThis, ScriptRuntime.newObjectLiteral(propertyIds, propertyValues, getterSetters, context, parentScope), context, parentScope);
                }
            }

            return result;
        }
        Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object currentStorage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
        Object stored = ScriptRuntime.getObjectProp(currentStorage, "_data", context, parentScope);
        stored = ScriptRuntime.getObjectElem(stored, key, context, parentScope);
        // A falsy stored value is treated as absent, so 0, "", false, null and missing keys all
        // return null rather than the stored value.
        if(!ScriptRuntime.toBoolean(stored))
            return null;
        // Re-reads _data[key] instead of reusing stored, so the returned value is whatever _data
        // holds at this moment.
        if(!ScriptRuntime.toBoolean(includeKey))
        {
            Object valueFoundation = ScriptRuntime.name(context, parentScope, "Foundation");
            Object valueStorage = ScriptRuntime.getObjectProp(valueFoundation, "Storage", context, parentScope);
            Object storedValue = ScriptRuntime.getObjectProp(valueStorage, "_data", context, parentScope);
            storedValue = ScriptRuntime.getObjectElem(storedValue, key, context, parentScope);
            return storedValue;
        }
        Object propertyIds[] = new Object[2];
        propertyIds[0] = "key";
        propertyIds[1] = "value";
        Object propertyValues[] = new Object[2];
        // The key is echoed exactly as the caller passed it, not its string form.
        propertyValues[0] = key;
        Object entryFoundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object entryStorage = ScriptRuntime.getObjectProp(entryFoundation, "Storage", context, parentScope);
        Object entryData = ScriptRuntime.getObjectProp(entryStorage, "_data", context, parentScope);
        Object entryValue = ScriptRuntime.getObjectElem(entryData, key, context, parentScope);
        propertyValues[1] = entryValue;
        int getterSetters[] = {
            0, 0
        };
        return ScriptRuntime.newObjectLiteral(propertyIds, propertyValues, getterSetters, context, parentScope);
    }

    /**
     * Implements isRegExp(key). It takes key.constructor, turns it into source text with toString,
     * and matches that text against the shared pattern. It returns the match array, which is
     * truthy when the text starts with "function RegExp()", or null otherwise. A key of undefined
     * or null has no constructor property, so the property read throws. get, remove and watch
     * therefore cannot be called without an argument.
     */
    private static Object callIsRegExp(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        Scriptable parentScope = function.getParentScope();
        Object paddedArgs[];
        if(args.length < 1)
            paddedArgs = ScriptRuntime.padArguments(args, 1);
        else
            paddedArgs = args;
        Object key = paddedArgs[0];
        Object constructor = ScriptRuntime.getObjectProp(key, "constructor", context, parentScope);
        Object constructorSource = OptRuntime.callProp0(constructor, "toString", context, parentScope);
        Callable match = ScriptRuntime.getPropFunctionAndThis(constructorSource, "match", context, parentScope);
        Scriptable matchThis = ScriptRuntime.lastStoredScriptable(context);
        // regExps is filled only by initFunction2. This method is therefore reached only through
        // the instance built with functionId 2.
        return OptRuntime.call1(match, matchThis, function.regExps[0], context, parentScope);
    }

    /**
     * Implements set(key, value). It writes into _data, notifies watchers through checkWatchKey,
     * and returns _data[key] read back after the notification.
     */
    private static Object callSet(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        Scriptable parentScope = function.getParentScope();
        Object paddedArgs[];
        if(args.length < 2)
            paddedArgs = ScriptRuntime.padArguments(args, 2);
        else
            paddedArgs = args;
        Object key = paddedArgs[0];
        Object value = paddedArgs[1];
        Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
        Object data = ScriptRuntime.getObjectProp(storage, "_data", context, parentScope);
        // The write comes before checkWatchKey, so any watcher reached from the event already sees
        // the new value in _data. Property keys are converted to strings by the runtime, so set(1,
        // x) and set("1", x) hit the same slot.
        ScriptRuntime.setObjectElem(data, key, value, context);
        Object watchFoundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object watchStorage = ScriptRuntime.getObjectProp(watchFoundation, "Storage", context, parentScope);
        Callable checkWatchKey = ScriptRuntime.getPropFunctionAndThis(watchStorage, "checkWatchKey", context, parentScope);
        Scriptable checkWatchKeyThis = ScriptRuntime.lastStoredScriptable(context);
        // value is passed to the watcher exactly as it was given, even if it is falsy.
        OptRuntime.call2(checkWatchKey, checkWatchKeyThis, key, value, context, parentScope);
        Object result = ScriptRuntime.name(context, parentScope, "Foundation");
        result = ScriptRuntime.getObjectProp(result, "Storage", context, parentScope);
        result = ScriptRuntime.getObjectProp(result, "_data", context, parentScope);
        result = ScriptRuntime.getObjectElem(result, key, context, parentScope);
        return result;
    }

    /**
     * Implements remove(key). For a plain key it notifies watchers with a null value and then
     * deletes the entry. It does so only when the stored value is truthy, so an entry holding 0 or
     * "" stays and fires nothing. For a RegExp key, every matching key is notified and deleted one
     * by one. Either way it returns undefined.
     */
    private static Object callRemove(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        Scriptable parentScope = function.getParentScope();
        Object paddedArgs[];
        Object key;
        if(args.length < 1)
            paddedArgs = ScriptRuntime.padArguments(args, 1);
        else
            paddedArgs = args;
        key = paddedArgs[0];
        Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
        Callable isRegExp = ScriptRuntime.getPropFunctionAndThis(storage, "isRegExp", context, parentScope);
        Scriptable isRegExpThis = ScriptRuntime.lastStoredScriptable(context);
        // The negated test puts the plain-key case first. The else branch handles patterns.
        if(!ScriptRuntime.toBoolean(OptRuntime.call1(isRegExp, isRegExpThis, key, context, parentScope)))
        {
            foundation = ScriptRuntime.name(context, parentScope, "Foundation");
            storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
            Object stored = ScriptRuntime.getObjectProp(storage, "_data", context, parentScope);
            stored = ScriptRuntime.getObjectElem(stored, key, context, parentScope);
            if(ScriptRuntime.toBoolean(stored))
            {
                foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                Callable checkWatchKey = ScriptRuntime.getPropFunctionAndThis(storage, "checkWatchKey", context, parentScope);
                Scriptable checkWatchKeyThis = ScriptRuntime.lastStoredScriptable(context);
                // checkWatchKey runs before the delete. The event therefore fires while the entry
                // is still present in _data.
                OptRuntime.call2(checkWatchKey, checkWatchKeyThis, key, null, context, parentScope);
                foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                Object data = ScriptRuntime.getObjectProp(storage, "_data", context, parentScope);
                ScriptRuntime.delete(data, key, context);
            }
        } else
        {
            // Deletes from _data while a for-in walk over that same object is still in progress.
            for(Object ids = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "Storage", context, parentScope), "_data", context, parentScope), context, 0); ScriptRuntime.toBoolean(ScriptRuntime.enumNext(ids));)
            {
                Object id = ScriptRuntime.enumId(ids, context);
                Callable test = ScriptRuntime.getPropFunctionAndThis(key, "test", context, parentScope);
                Scriptable testThis = ScriptRuntime.lastStoredScriptable(context);
                if(!ScriptRuntime.toBoolean(OptRuntime.call1(test, testThis, id, context, parentScope)))
                    continue;
                foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                Callable checkWatchKey = ScriptRuntime.getPropFunctionAndThis(storage, "checkWatchKey", context, parentScope);
                Scriptable checkWatchKeyThis = ScriptRuntime.lastStoredScriptable(context);
                // The matched id string is passed to checkWatchKey, not the pattern. Watch lookups
                // therefore use each concrete key.
                OptRuntime.call2(checkWatchKey, checkWatchKeyThis, id, null, context, parentScope);
                foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                Object data = ScriptRuntime.getObjectProp(storage, "_data", context, parentScope);
                ScriptRuntime.delete(data, id, context);
            }
        }
        return Undefined.instance;
    }

    /**
     * Implements reset() by pointing Foundation.Storage._data at a fresh empty object. No watcher
     * is notified and _watch is left unchanged. Code still holding the old _data object keeps its
     * old contents.
     */
    private static Object callReset(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        Scriptable parentScope = function.getParentScope();
        Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
        Object emptyData = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, parentScope);
        ScriptRuntime.setObjectProp(storage, "_data", emptyData, context);
        return Undefined.instance;
    }

    /**
     * Implements watch(key). It records key.toString() in _watch, with the value "regex" for a
     * RegExp key and "string" for anything else. Example: watch(/^user/) sets _watch["/^user/"] =
     * "regex", and watch("name") sets _watch["name"] = "string". Watching the same string again
     * overwrites the previous type.
     */
    private static Object callWatch(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        Scriptable parentScope = function.getParentScope();
        Object paddedArgs[];
        Object key;
        if(args.length < 1)
            paddedArgs = ScriptRuntime.padArguments(args, 1);
        else
            paddedArgs = args;
        key = paddedArgs[0];
        Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
        Object watch = ScriptRuntime.getObjectProp(storage, "_watch", context, parentScope);
        // The string form is the only identity a watch has. Two patterns with the same source and
        // flags therefore share one entry.
        Object keyString = OptRuntime.callProp0(key, "toString", context, parentScope);
        Object regExpFoundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object regExpStorage = ScriptRuntime.getObjectProp(regExpFoundation, "Storage", context, parentScope);
        Callable isRegExp = ScriptRuntime.getPropFunctionAndThis(regExpStorage, "isRegExp", context, parentScope);
        Scriptable isRegExpThis = ScriptRuntime.lastStoredScriptable(context);
        Object isRegExpResult = OptRuntime.call1(isRegExp, isRegExpThis, key, context, parentScope);
        Object watchType;
        if(ScriptRuntime.toBoolean(isRegExpResult))
            watchType = "regex";
        else
            watchType = "string";
        ScriptRuntime.setObjectElem(watch, keyString, watchType, context);
        return Undefined.instance;
    }

    /**
     * Implements unwatch(key) by deleting _watch[key.toString()]. It removes a watch only when the
     * key stringifies to the same text watch used, for example the same pattern source and flags.
     */
    private static Object callUnwatch(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        Scriptable parentScope = function.getParentScope();
        Object paddedArgs[];
        Object key;
        if(args.length < 1)
            paddedArgs = ScriptRuntime.padArguments(args, 1);
        else
            paddedArgs = args;
        key = paddedArgs[0];
        Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
        Object watch = ScriptRuntime.getObjectProp(storage, "_watch", context, parentScope);
        Object keyString = OptRuntime.callProp0(key, "toString", context, parentScope);
        ScriptRuntime.delete(watch, keyString, context);
        return Undefined.instance;
    }

    /**
     * Implements checkWatchKey(key, value). It reads _watch[key.toString()], and a falsy entry
     * means the key is unwatched, so nothing happens. For a "string" entry it fires
     * Ti.App.fireEvent(Foundation.Storage.Event.CHANGE, {type, keySelector, key, value}). For a
     * "regex" entry it fires the same event only when a RegExp built from the key's string tests
     * true against the key. Example: with "name" watched, set("name", 5) fires {type:"set",
     * keySelector:"name", key:"name", value:5}.
     */
    private static Object callCheckWatchKey(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        Scriptable parentScope = function.getParentScope();
        Object paddedArgs[];
        if(args.length < 2)
            paddedArgs = ScriptRuntime.padArguments(args, 2);
        else
            paddedArgs = args;
        Object key = paddedArgs[0];
        Object value = paddedArgs[1];
        Object foundation = ScriptRuntime.name(context, parentScope, "Foundation");
        Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
        Object watchType = ScriptRuntime.getObjectProp(storage, "_watch", context, parentScope);
        // The lookup uses the changed key's own string. An entry can therefore only fire for the
        // exact string it was stored under.
        Object keyString = OptRuntime.callProp0(key, "toString", context, parentScope);
        watchType = ScriptRuntime.getObjectElem(watchType, keyString, context, parentScope);
        if(ScriptRuntime.toBoolean(watchType))
        {
            foundation = ScriptRuntime.name(context, parentScope, "Foundation");
            storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
            watchType = ScriptRuntime.getObjectProp(storage, "_watch", context, parentScope);
            keyString = OptRuntime.callProp0(key, "toString", context, parentScope);
            watchType = ScriptRuntime.getObjectElem(watchType, keyString, context, parentScope);
            // eq is JavaScript loose equality (==), compared against the literal type strings
            // written by watch.
            if(!ScriptRuntime.eq(watchType, "regex"))
            {
                foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                watchType = ScriptRuntime.getObjectProp(storage, "_watch", context, parentScope);
                keyString = OptRuntime.callProp0(key, "toString", context, parentScope);
                watchType = ScriptRuntime.getObjectElem(watchType, keyString, context, parentScope);
                if(ScriptRuntime.eq(watchType, "string"))
                {
                    Object app = ScriptRuntime.name(context, parentScope, "Ti");
                    app = ScriptRuntime.getObjectProp(app, "App", context, parentScope);
                    Callable fireEvent = ScriptRuntime.getPropFunctionAndThis(app, "fireEvent", context, parentScope);
                    Scriptable fireEventThis = ScriptRuntime.lastStoredScriptable(context);
                    foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                    storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                    Object event = ScriptRuntime.getObjectProp(storage, "Event", context, parentScope);
                    Object changeEvent = ScriptRuntime.getObjectProp(event, "CHANGE", context, parentScope);
                    Object propertyIds[] = new Object[4];
                    propertyIds[0] = "type";
                    propertyIds[1] = "keySelector";
                    propertyIds[2] = "key";
                    propertyIds[3] = "value";
                    Object propertyValues[] = new Object[4];
                    // type is always "set", including when remove calls in with a null value.
                    // Listeners can tell a removal only by that null value.
                    propertyValues[0] = "set";
                    // keySelector and key are both key.toString(), so the two fields carry the
                    // same text in this branch and in the pattern branch.
                    propertyValues[1] = OptRuntime.callProp0(key, "toString", context, parentScope);
                    Object changedKey = OptRuntime.callProp0(key, "toString", context, parentScope);
                    propertyValues[2] = changedKey;
                    propertyValues[3] = value;
                    int getterSetters[] = {
                        0, 0, 0, 0
                    };
                    OptRuntime.call2(fireEvent, fireEventThis, changeEvent, ScriptRuntime.newObjectLiteral(propertyIds, propertyValues, getterSetters, context, parentScope), context, parentScope);
                }
            } else
            {
                // bind finds the scope that already holds the name regex, and setName then assigns
                // the new RegExp there. The name is read back through a normal lookup before test
                // is called.
                Scriptable regexScope = ScriptRuntime.bind(context, parentScope, "regex");
                Object regExpConstructor = ScriptRuntime.name(context, parentScope, "RegExp");
                Object constructorArgs[] = new Object[1];
                Object pattern = OptRuntime.callProp0(key, "toString", context, parentScope);
                constructorArgs[0] = pattern;
                // The pattern source is the key's string. The key is also the text being tested,
                // so the outcome depends on how that string reads as a pattern.
                Scriptable regex = ScriptRuntime.newObject(regExpConstructor, context, parentScope, constructorArgs);
                ScriptRuntime.setName(regexScope, regex, context, parentScope, "regex");
                Object regexValue = ScriptRuntime.name(context, parentScope, "regex");
                Callable test = ScriptRuntime.getPropFunctionAndThis(regexValue, "test", context, parentScope);
                Scriptable testThis = ScriptRuntime.lastStoredScriptable(context);
                if(ScriptRuntime.toBoolean(OptRuntime.call1(test, testThis, key, context, parentScope)))
                {
                    Object app = ScriptRuntime.name(context, parentScope, "Ti");
                    app = ScriptRuntime.getObjectProp(app, "App", context, parentScope);
                    Callable fireEvent = ScriptRuntime.getPropFunctionAndThis(app, "fireEvent", context, parentScope);
                    Scriptable fireEventThis = ScriptRuntime.lastStoredScriptable(context);
                    foundation = ScriptRuntime.name(context, parentScope, "Foundation");
                    storage = ScriptRuntime.getObjectProp(foundation, "Storage", context, parentScope);
                    Object event = ScriptRuntime.getObjectProp(storage, "Event", context, parentScope);
                    Object changeEvent = ScriptRuntime.getObjectProp(event, "CHANGE", context, parentScope);
                    Object propertyIds[] = new Object[4];
                    propertyIds[0] = "type";
                    propertyIds[1] = "keySelector";
                    propertyIds[2] = "key";
                    propertyIds[3] = "value";
                    Object propertyValues[] = new Object[4];
                    propertyValues[0] = "set";
                    Object keySelector = OptRuntime.callProp0(key, "toString", context, parentScope);
                    propertyValues[1] = keySelector;
                    Object changedKey = OptRuntime.callProp0(key, "toString", context, parentScope);
                    propertyValues[2] = changedKey;
                    propertyValues[3] = value;
                    int getterSetters[] = {
                        0, 0, 0, 0
                    };
                    OptRuntime.call2(fireEvent, fireEventThis, changeEvent, ScriptRuntime.newObjectLiteral(propertyIds, propertyValues, getterSetters, context, parentScope), context, parentScope);
                }
            }
        }
        return Undefined.instance;
    }

    /**
     * Runs the script body. It prepares the scope, then builds the Foundation.Storage object
     * literal in declaration order and assigns it onto the existing global Foundation.
     */
    private static Object runScript(Foundation_Storage function, Context context, Scriptable scope, Scriptable thisObj, 
            Object args[])
    {
        // Sets up the script's top-level declarations in scope before any statement runs. The
        // final false marks this as a normal script run, not an eval.
        ScriptRuntime.initScript(function, thisObj, context, scope, false);
        // Foundation is resolved before the literal is built. Without it the later property
        // assignment has nothing to attach to.
        Object foundation = ScriptRuntime.name(context, scope, "Foundation");
        Object propertyIds[] = new Object[11];
        propertyIds[0] = "_data";
        propertyIds[1] = "_watch";
        propertyIds[2] = "Event";
        propertyIds[3] = "get";
        propertyIds[4] = "isRegExp";
        propertyIds[5] = "set";
        propertyIds[6] = "remove";
        propertyIds[7] = "reset";
        propertyIds[8] = "watch";
        propertyIds[9] = "unwatch";
        propertyIds[10] = "checkWatchKey";
        Object propertyValues[] = new Object[11];
        Object data = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, scope);
        propertyValues[0] = data;
        Object watch = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, scope);
        propertyValues[1] = watch;
        Object eventIds[] = new Object[1];
        eventIds[0] = "CHANGE";
        Object eventValues[] = new Object[1];
        eventValues[0] = "Foundation.Storage.change";
        int eventGetterSetters[] = {
            0
        };
        Object event = ScriptRuntime.newObjectLiteral(eventIds, eventValues, eventGetterSetters, context, scope);
        propertyValues[2] = event;
        // Each function object is a new instance bound to the same scope. The ids 1 to 8 line up
        // with the dispatch in call: get, isRegExp, set, remove, reset, watch, unwatch,
        // checkWatchKey.
        Foundation_Storage getFunction = new Foundation_Storage(scope, context, 1);
        getFunction.owner = function;
        propertyValues[3] = getFunction;
        Foundation_Storage isRegExpFunction = new Foundation_Storage(scope, context, 2);
        isRegExpFunction.owner = function;
        propertyValues[4] = isRegExpFunction;
        Foundation_Storage setFunction = new Foundation_Storage(scope, context, 3);
        setFunction.owner = function;
        propertyValues[5] = setFunction;
        Foundation_Storage removeFunction = new Foundation_Storage(scope, context, 4);
        removeFunction.owner = function;
        propertyValues[6] = removeFunction;
        Foundation_Storage resetFunction = new Foundation_Storage(scope, context, 5);
        resetFunction.owner = function;
        propertyValues[7] = resetFunction;
        Foundation_Storage watchFunction = new Foundation_Storage(scope, context, 6);
        watchFunction.owner = function;
        propertyValues[8] = watchFunction;
        Foundation_Storage unwatchFunction = new Foundation_Storage(scope, context, 7);
        unwatchFunction.owner = function;
        propertyValues[9] = unwatchFunction;
        Foundation_Storage checkWatchKeyFunction = new Foundation_Storage(scope, context, 8);
        checkWatchKeyFunction.owner = function;
        propertyValues[10] = checkWatchKeyFunction;
        // Eleven zeros, one per property, mark every property as a plain data property.
        int getterSetters[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
            0
        };
        Object storage = ScriptRuntime.newObjectLiteral(propertyIds, propertyValues, getterSetters, context, scope);
        // Replaces any previous Foundation.Storage. Running the body again discards all stored
        // data and watches. setObjectProp returns the assigned object, which becomes the script's
        // result.
        Object result = ScriptRuntime.setObjectProp(foundation, "Storage", storage, context);
        return result;
    }

    /**
     * Builds the script-body instance (functionId 0), as used by main and exec. No function
     * initialization is done here.
     */
    public Foundation_Storage()
    {
        functionId = 0;
    }

    public Foundation_Storage(Scriptable scope, Context context, int i)
    {
        functionId = i;
        // Any id without its own case, including 0, falls into the default branch and is set up
        // like get. call still routes id 0 to the script body.
        switch(functionId)
        {
        case 1:
        default:
            initFunction1(context, scope);
            return;

        case 2:
            initFunction2(context, scope);
            return;

        case 3:
            initFunction3(context, scope);
            return;

        case 4:
            initFunction4(context, scope);
            return;

        case 5:
            initFunction5(context, scope);
            return;

        case 6:
            initFunction6(context, scope);
            return;

        case 7:
            initFunction7(context, scope);
            return;

        case 8:
            initFunction8(context, scope);
            break;
        }
    }

    private final void initFunction1(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }

    /**
     * Only isRegExp needs a regular expression. The compiled pattern is shared by all instances,
     * but it is wrapped into a RegExp object for this instance's scope.
     */
    private final void initFunction2(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
        Object wrappedRegExps[] = new Object[1];
        RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(context);
        initRegExps(regExpProxy, context);
        wrappedRegExps[0] = regExpProxy.wrapRegExp(context, scope, isRegExpPattern);
        regExps = wrappedRegExps;
    }

    private final void initFunction3(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }

    private final void initFunction4(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }

    private final void initFunction5(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }

    private final void initFunction6(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }

    private final void initFunction7(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }

    private final void initFunction8(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }

    // Compiles the shared regular expression once for all instances.
    private static synchronized void initRegExps(RegExpProxy regExpProxy, Context context)
    {
        if(!regExpsInitialized)
        {
            // The pattern is anchored at the start and escapes the parentheses. It matches source
            // text that begins with the literal "function RegExp()".
            isRegExpPattern = regExpProxy.compileRegExp(context, "^function RegExp\\(\\)", "");
            regExpsInitialized = true;
        }
    }

    public static void main(String args[])
    {
        // Hands a script-body instance and the command-line arguments to Titanium's script runner.
        TiScriptRunner.main(new Foundation_Storage(), args);
    }

    /**
     * Without an active top call, doTopCall establishes one and then invokes call again on this
     * object. The dispatch below therefore always runs inside a top call.
     */
    public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Object result;
        if(!ScriptRuntime.hasTopCall(context))
        {
            result = ScriptRuntime.doTopCall(this, context, scope, thisObj, args);
        } else
        {
            Object functionResult;
            // Ids 1 to 8 select the Foundation.Storage functions. Every other id, including 0 from
            // the no-arg constructor, runs the script body.
            switch(functionId)
            {
            case 1:
                functionResult = callGet(this, context, scope, thisObj, args);
                break;

            case 2:
                functionResult = callIsRegExp(this, context, scope, thisObj, args);
                break;

            case 3:
                functionResult = callSet(this, context, scope, thisObj, args);
                break;

            case 4:
                functionResult = callRemove(this, context, scope, thisObj, args);
                break;

            case 5:
                functionResult = callReset(this, context, scope, thisObj, args);
                break;

            case 6:
                functionResult = callWatch(this, context, scope, thisObj, args);
                break;

            case 7:
                functionResult = callUnwatch(this, context, scope, thisObj, args);
                break;

            case 8:
                functionResult = callCheckWatchKey(this, context, scope, thisObj, args);
                break;

            default:
                functionResult = runScript(this, context, scope, thisObj, args);
                break;
            }
            result = functionResult;
        }
        return result;
    }

    public final Object exec(Context context, Scriptable scope)
    {
        // Runs the script body with scope serving as both the lookup scope and this. The null args
        // array is never read by runScript.
        return call(context, scope, scope, null);
    }

    public String getEncodedSource()
    {
        String source;
        switch(functionId)
        {
        case 1:
            source = ""
.substring(101, 576);
            break;

        case 2:
            source = ""
.substring(589, 670);
            break;

        case 3:
            source = ""
.substring(678, 840);
            break;

        case 4:
            source = ""
.substring(851, 1200);
            break;

        case 5:
            source = ""
.substring(1210, 1252);
            break;

        case 6:
            source = ""
.substring(1262, 1387);
            break;

        case 7:
            source = ""
.substring(1399, 1465);
            break;

        case 8:
            source = ""
.substring(1483, 2073);
            break;

        default:
            source = ""
.substring(0, 2077);
            break;
        }
        return source;
    }

    public String getFunctionName()
    {
        String name;
        switch(functionId)
        {
        default:
            name = "";
            break;
        }
        return name;
    }

    public int getLanguageVersion()
    {
        return 0;
    }

    /**
     * Reports the slots each function needs for parameters and local variables together. For
     * example, get uses 4 slots for its 2 parameters, while reset uses none.
     */
    public int getParamAndVarCount()
    {
        switch(functionId)
        {
        case 1:
            return 4;

        case 2:
            return 1;

        case 3:
            return 2;

        case 4:
            return 2;

        case 5:
            return 0;

        case 6:
            return 1;

        case 7:
            return 1;

        case 8:
            return 2;
        }
        return 0;
    }

    /**
     * Declared parameter counts per functionId; the script body and unknown ids report 0. These
     * values agree with the padArguments sizes used in the call methods.
     */
    public int getParamCount()
    {
        switch(functionId)
        {
        case 1:
            return 2;

        case 2:
            return 1;

        case 3:
            return 2;

        case 4:
            return 1;

        case 5:
            return 0;

        case 6:
            return 1;

        case 7:
            return 1;

        case 8:
            return 2;
        }
        return 0;
    }

    /**
     * No parameter or variable is const for any function, so every index answers false.
     */
    public boolean getParamOrVarConst(int i)
    {
        switch(functionId)
        {
        case 1:
            switch(i)
            {
            default:
                return false;
            }

        case 3:
            switch(i)
            {
            default:
                return false;
            }

        case 4:
            switch(i)
            {
            default:
                return false;
            }

        case 8:
            switch(i)
            {
            default:
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the name at slot i for the current function, with parameters first in declaration
     * order. For set, slot 0 is "key" and slot 1 is "value". Ids with no parameters, reset and the
     * script body, return null.
     */
    public String getParamOrVarName(int i)
    {
        String s;
        switch(functionId)
        {
        case 1:
            switch(i)
            {
            case 1:
                s = "includeKey";
                break;

            case 2:
                s = "";
                break;

            case 3:
                s = "";
                break;

            default:
                s = "key";
                break;
            }
            break;

        case 2:
            s = "key";
            break;

        case 3:
            switch(i)
            {
            case 1:
                s = "value";
                break;

            default:
                s = "key";
                break;
            }
            break;

        case 4:
            switch(i)
            {
            case 1:
                s = "";
                break;

            default:
                s = "key";
                break;
            }
            break;

        case 5:
            s = null;
            break;

        case 6:
            s = "key";
            break;

        case 7:
            s = "key";
            break;

        case 8:
            switch(i)
            {
            case 1:
                s = "value";
                break;

            default:
                s = "key";
                break;
            }
            break;

        default:
            s = null;
            break;
        }
        return s;
    }

    /**
     * Compiled form of the isRegExp pattern, shared by every instance. It is created at most once
     * under the class lock in initRegExps.
     */
    private static Object isRegExpPattern;
    /**
     * Becomes true after the first successful compile, so later isRegExp instances reuse
     * isRegExpPattern.
     */
    private static boolean regExpsInitialized;
    /**
     * Set by runScript to the script-body instance that created this function object.
     */
    private Foundation_Storage owner;
    /**
     * Wrapped pattern objects for this instance, set only when functionId is 2.
     */
    private Object regExps[];
    /**
     * 0 means the script body, and 1 to 8 mean the Foundation.Storage functions in the order
     * listed in runScript. It is fixed at construction and drives call, the metadata getters and
     * initialization.
     */
    private int functionId;
}
