/*
 * Builds an HTTP request helper for scripts, on top of the Titanium HTTP client, out of Rhino
 * function bodies that all live in one class; functionId picks the body each instance runs.
 * Running the top-level script (id 0) replaces Foundation.Request with an object holding event
 * names, JSONP constants and two functions, ids 1 and 2. The id 2 function normalizes its options,
 * works out a JSONP query fragment, creates and opens an HTTP client, and then uses the id 3
 * function as a constructor to build a proxy object. The proxy's methods (ids 4 to 7) and the
 * client's handlers (ids 8 and 9) reach url, type, options, user, pass, jsonp, callbackKey and req
 * through nested activation scopes. Each nested function copies scriptOwner from the function that
 * creates it.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Each instance is one callable script function. functionId decides which static body call()
 * dispatches to and what the metadata getters report for parameters, variables and name.
 */
public class Foundation_Request extends NativeFunction implements Script
{

    /**
     * Returns the first argument; with no arguments it pads to one, so it returns undefined.
     * initScript stores this function as Foundation.Request.callback, and the reported name of its
     * parameter is "response".
     */
    private static Object firstArgument(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        _this.getParentScope();
        return (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];
    }

    private static Object constructRequest(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // The activation holds the parameters url, type and options and the variables below it. It
        // stays alive after this call returns because every function created below uses it as its
        // parent scope.
        Scriptable contextScope = ScriptRuntime.createFunctionActivation(_this, _this.getParentScope(), args);
        // The enter in this line and the exit in the finally block are a pair, so the activation
        // stack is restored even when a call in between throws.
        ScriptRuntime.enterActivationFunction(scriptCtx, contextScope);
        try
        {
            Object emptyArgs[] = ScriptRuntime.emptyArgs;
            Scriptable newScope;
            Object sVal;
            newScope = ScriptRuntime.bind(scriptCtx, contextScope, "options");
            sVal = ScriptRuntime.name(scriptCtx, contextScope, "options");
            // A falsy options value is replaced by a fresh empty object, so the later reads of
            // options.user, options.jsonpCallback and the rest do not fail on undefined or null.
            ScriptRuntime.setName(newScope, !ScriptRuntime.toBoolean(sVal) ? ScriptRuntime.newObjectLiteral(emptyArgs, emptyArgs, new int[0], scriptCtx, contextScope) : sVal, scriptCtx, contextScope, "options");
            newScope = ScriptRuntime.bind(scriptCtx, contextScope, "user");
            sVal = ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "options"), "user", scriptCtx, contextScope);
            // Any falsy user, such as undefined, 0 or null, becomes "", so the Basic credential
            // string never contains "undefined".
            ScriptRuntime.setName(newScope, !ScriptRuntime.toBoolean(sVal) ? "" : sVal, scriptCtx, contextScope, "user");
            newScope = ScriptRuntime.bind(scriptCtx, contextScope, "pass");
            sVal = ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "options"), "pass", scriptCtx, contextScope);
            ScriptRuntime.setName(newScope, !ScriptRuntime.toBoolean(sVal) ? "" : sVal, scriptCtx, contextScope, "pass");
            // jsonp starts empty and stays empty unless a JSONP callback is requested; the URL
            // building and response parsing code both test it against "".
            ScriptRuntime.setName(ScriptRuntime.bind(scriptCtx, contextScope, "jsonp"), "", scriptCtx, contextScope, "jsonp");
            newScope = ScriptRuntime.bind(scriptCtx, contextScope, "callbackKey");
            sVal = ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "options"), "jsonpCallbackParam", scriptCtx, contextScope);
            // The query key is options.jsonpCallbackParam when truthy, or else
            // Foundation.Request.CALLBACK_KEY, which initScript sets to "callback".
            ScriptRuntime.setName(newScope, !ScriptRuntime.toBoolean(sVal) ? ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "Foundation"), "Request", scriptCtx, contextScope), "CALLBACK_KEY", scriptCtx, contextScope) : sVal, scriptCtx, contextScope, "callbackKey");
            // jsonp becomes "<callbackKey>=<callback name>" when a JSONP callback is requested
            if(ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "options"), "jsonpCallback", scriptCtx, contextScope))
                    || ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "options"), "jsonpCallbackParam", scriptCtx, contextScope)))
            {
                // If jsonpCallback is defined and not strictly true, a custom name is used, but
                // only when it is a string. With {jsonpCallback:"handle"}, jsonp becomes
                // "callback=handle". With {jsonpCallback:5}, jsonp stays "". An undefined value or
                // true falls to the default name.
                if(!ScriptRuntime.eq(ScriptRuntime.typeof(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(scriptCtx, contextScope, "options"), "jsonpCallback", scriptCtx)), "undefined")
                        && !ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "options"), "jsonpCallback", scriptCtx, contextScope), Boolean.TRUE))
                {
                    if(ScriptRuntime.eq(ScriptRuntime.typeof(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(scriptCtx, contextScope, "options"), "jsonpCallback", scriptCtx)), "string"))
                    {
                        ScriptRuntime.setName(ScriptRuntime.bind(scriptCtx, contextScope, "jsonp"),
                                ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(scriptCtx, contextScope, "callbackKey"), "="),
                                ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "options"), "jsonpCallback", scriptCtx, contextScope), scriptCtx),
                                scriptCtx, contextScope, "jsonp");
                    }
                }
                else
                {
                    // Default callback branch. With {jsonpCallbackParam:"cb"}, jsonp becomes "cb="
                    // followed by Foundation.Request.CALLBACK_NAME.
                    ScriptRuntime.setName(ScriptRuntime.bind(scriptCtx, contextScope, "jsonp"),
                            ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(scriptCtx, contextScope, "callbackKey"), "="),
                            ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "Foundation"), "Request", scriptCtx, contextScope), "CALLBACK_NAME", scriptCtx, contextScope), scriptCtx),
                            scriptCtx, contextScope, "jsonp");
                }
            }
            newScope = ScriptRuntime.bind(scriptCtx, contextScope, "type");
            sVal = ScriptRuntime.name(scriptCtx, contextScope, "type");
            // type defaults to "GET" when falsy. It is passed to open as given, while send
            // compares it after toUpperCase, so "get" also counts as GET there.
            ScriptRuntime.setName(newScope, !ScriptRuntime.toBoolean(sVal) ? "GET" : sVal, scriptCtx, contextScope, "type");
            // req holds one HTTP client per request. It is created with no arguments, and all
            // later calls made by the proxy go to this same client.
            ScriptRuntime.setName(ScriptRuntime.bind(scriptCtx, contextScope, "req"),
                    OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "Ti"), "Network", scriptCtx, contextScope), "createHTTPClient", scriptCtx, contextScope),
                    scriptCtx, contextScope, "req");
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, contextScope, "req"), "open", scriptCtx, contextScope),
                    ScriptRuntime.lastStoredScriptable(scriptCtx),
                    ScriptRuntime.name(scriptCtx, contextScope, "type"),
                    ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(scriptCtx, contextScope, "url"),
                    ScriptRuntime.toBoolean(ScriptRuntime.eq(ScriptRuntime.name(scriptCtx, contextScope, "jsonp"), "") ? Boolean.FALSE : Boolean.TRUE) ? "?" : "", scriptCtx),
                    ScriptRuntime.name(scriptCtx, contextScope, "jsonp"), scriptCtx),
                    scriptCtx, contextScope);
            // When options.authentication is truthy, the header becomes "Basic " followed by the
            // base64 of user ":" pass. With both values empty, the encoded text is just ":".
            if(ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(scriptCtx, contextScope, "options"), "authentication", scriptCtx)))
            {
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, contextScope, "req"), "setRequestHeader", scriptCtx, contextScope),
                        ScriptRuntime.lastStoredScriptable(scriptCtx),
                        "Authorization",
                        ScriptRuntime.add("Basic ",
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "Ti"), "Utils", scriptCtx, contextScope), "base64encode", scriptCtx, contextScope),
                        ScriptRuntime.lastStoredScriptable(scriptCtx),
                        ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(scriptCtx, contextScope, "user"), ":"), ScriptRuntime.name(scriptCtx, contextScope, "pass"), scriptCtx),
                        scriptCtx, contextScope)),
                        scriptCtx, contextScope);
            }
            // The id 3 function is parented on this activation and called as a constructor through
            // newObject. The object it builds is what the caller gets back, and its closures keep
            // seeing req and the other variables.
            Foundation_Request f = new Foundation_Request(contextScope, scriptCtx, 3);
            f.scriptOwner = _this.scriptOwner;
            return ScriptRuntime.newObject(f, scriptCtx, contextScope, emptyArgs);
        }
        finally
        {
            ScriptRuntime.exitActivationFunction(scriptCtx);
        }
    }

    private static Object tiHttpClientProxy(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // The proxy's own activation holds self and FoundationTiHTTPClientProxy. Its parent is
        // constructRequest's activation, so lookups of req, type and so on resolve there.
        Scriptable contextScope = ScriptRuntime.createFunctionActivation(_this, _this.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(scriptCtx, contextScope);
        try
        {
            // Binds the constructor's own name inside its activation to this function object.
            ScriptRuntime.setName(ScriptRuntime.bind(scriptCtx, contextScope, "FoundationTiHTTPClientProxy"), _this, scriptCtx, contextScope, "FoundationTiHTTPClientProxy");
            // A timeout of 0 means no timeout, because send only applies the value when 0 <
            // timeout.
            ScriptRuntime.setObjectProp(thisObj, "timeout", OptRuntime.zeroObj, scriptCtx);
            Foundation_Request f = new Foundation_Request(contextScope, scriptCtx, 4);
            f.scriptOwner = _this.scriptOwner;
            // The methods are set on each proxy instance rather than on a prototype, and each one
            // closes over this activation.
            ScriptRuntime.setObjectProp(thisObj, "setTimeout", f, scriptCtx);
            f = new Foundation_Request(contextScope, scriptCtx, 5);
            f.scriptOwner = _this.scriptOwner;
            // Default onload and onerror do nothing. The forwarders read self.onload and
            // self.onerror only when an event fires, so callers can replace them on the proxy
            // after construction.
            ScriptRuntime.setObjectProp(thisObj, "onload", f, scriptCtx);
            f = new Foundation_Request(contextScope, scriptCtx, 6);
            f.scriptOwner = _this.scriptOwner;
            ScriptRuntime.setObjectProp(thisObj, "onerror", f, scriptCtx);
            f = new Foundation_Request(contextScope, scriptCtx, 7);
            f.scriptOwner = _this.scriptOwner;
            ScriptRuntime.setObjectProp(thisObj, "send", f, scriptCtx);
            // self lets the client's handlers, which run with the client or its caller as this,
            // reach the proxy.
            ScriptRuntime.setName(ScriptRuntime.bind(scriptCtx, contextScope, "self"), thisObj, scriptCtx, contextScope, "self");
            Object sVal = ScriptRuntime.name(scriptCtx, contextScope, "req");
            f = new Foundation_Request(contextScope, scriptCtx, 8);
            f.scriptOwner = _this.scriptOwner;
            // The client's own handlers are replaced by forwarders, so client events always go
            // through ids 8 and 9 to the proxy.
            ScriptRuntime.setObjectProp(sVal, "onerror", f, scriptCtx);
            sVal = ScriptRuntime.name(scriptCtx, contextScope, "req");
            f = new Foundation_Request(contextScope, scriptCtx, 9);
            f.scriptOwner = _this.scriptOwner;
            ScriptRuntime.setObjectProp(sVal, "onload", f, scriptCtx);
        }
        finally
        {
            ScriptRuntime.exitActivationFunction(scriptCtx);
        }
        // Returns the object under construction. Because it is an object, new yields it.
        return thisObj;
    }

    private static Object setTimeoutHandler(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // The parent scope is the proxy activation, so req resolves through the scope chain to
        // constructRequest's activation.
        Scriptable coreScope_clos = _this.getParentScope();
        Object msec = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];
        // The value is stored on the proxy and also applied to req at once. send applies the
        // stored value again after it reopens a GET request.
        ScriptRuntime.setObjectProp(thisObj, "timeout", msec, scriptCtx);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, coreScope_clos, "req"), "setTimeout", scriptCtx, coreScope_clos),
                ScriptRuntime.lastStoredScriptable(scriptCtx), msec, scriptCtx, coreScope_clos);
        return Undefined.instance;
    }

    /**
     * Placeholder load handler on the proxy; it is expected to be overwritten, and it returns
     * undefined.
     */
    private static Object noopOnload(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        _this.getParentScope();
        return Undefined.instance;
    }

    /**
     * Placeholder error handler on the proxy; it returns undefined.
     */
    private static Object noopOnerror(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        _this.getParentScope();
        return Undefined.instance;
    }

    private static Object send(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable coreScope_clos = _this.getParentScope();
        // data is the first argument, or undefined if none is given.
        Object data = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];
        // for GET requests an object payload is turned into a "key=value&..." query string
        if(ScriptRuntime.toBoolean(data)
                && ScriptRuntime.eq(OptRuntime.callProp0(ScriptRuntime.name(scriptCtx, coreScope_clos, "type"), "toUpperCase", scriptCtx, coreScope_clos), "GET")
                && !ScriptRuntime.eq(ScriptRuntime.typeof(data), "string"))
        {
            // params collects one "key=value" entry for each enumerated property of data.
            ScriptRuntime.setName(ScriptRuntime.bind(scriptCtx, coreScope_clos, "params"),
                    OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, scriptCtx, coreScope_clos),
                    scriptCtx, coreScope_clos, "params");
            // enumInit with type 0 walks property keys, as a for-in loop does.
            Object ids = ScriptRuntime.enumInit(data, scriptCtx, 0);
            while(ScriptRuntime.toBoolean(ScriptRuntime.enumNext(ids)))
            {
                Object key = ScriptRuntime.enumId(ids, scriptCtx);
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, coreScope_clos, "params"), "push", scriptCtx, coreScope_clos),
                        ScriptRuntime.lastStoredScriptable(scriptCtx),
                        ScriptRuntime.add(ScriptRuntime.add(key, "="), ScriptRuntime.getObjectElem(data, key, scriptCtx, coreScope_clos), scriptCtx),
                        scriptCtx, coreScope_clos);
            }
            // The entries are joined with "&", with a leading "&" when jsonp is non-empty so they
            // follow that fragment. {a:1,b:"x"} gives "a=1&b=x", or "&a=1&b=x" with JSONP. An
            // empty object gives "" or "&".
            data = ScriptRuntime.add(ScriptRuntime.toBoolean(ScriptRuntime.eq(ScriptRuntime.name(scriptCtx, coreScope_clos, "jsonp"), "") ? Boolean.FALSE : Boolean.TRUE) ? "&" : "",
                    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, coreScope_clos, "params"), "join", scriptCtx, coreScope_clos),
                    ScriptRuntime.lastStoredScriptable(scriptCtx), "&", scriptCtx, coreScope_clos),
                    scriptCtx);
        }
        if(ScriptRuntime.eq(OptRuntime.callProp0(ScriptRuntime.name(scriptCtx, coreScope_clos, "type"), "toUpperCase", scriptCtx, coreScope_clos), "GET"))
        {
            // A falsy payload becomes "", so the URL concatenation below never adds "undefined" or
            // "null".
            if(!ScriptRuntime.toBoolean(data))
            {
                data = "";
            }
            // The GET request is opened again so the query data ends up in the URL. The timeout
            // and auth header below are set again after this open.
            Callable target = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, coreScope_clos, "req"), "open", scriptCtx, coreScope_clos);
            Scriptable tTarget = ScriptRuntime.lastStoredScriptable(scriptCtx);
            Object typeVal = ScriptRuntime.name(scriptCtx, coreScope_clos, "type");
            Object urlVal = ScriptRuntime.name(scriptCtx, coreScope_clos, "url");
            Boolean hasQuery;
            // A "?" is added when jsonp or data is non-empty. jsonp "" with data "a=1" gives url
            // "?a=1". jsonp "callback=f" with data "&a=1" gives url "?callback=f&a=1". When both
            // are empty, the bare url is used.
            if(ScriptRuntime.eq(ScriptRuntime.name(scriptCtx, coreScope_clos, "jsonp"), ""))
            {
                hasQuery = Boolean.FALSE;
            }
            else
            {
                hasQuery = Boolean.TRUE;
            }
            if(!ScriptRuntime.toBoolean(hasQuery))
            {
                if(ScriptRuntime.eq(data, ""))
                {
                    hasQuery = Boolean.FALSE;
                }
                else
                {
                    hasQuery = Boolean.TRUE;
                }
            }
            OptRuntime.call2(target, tTarget, typeVal,
                    ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add(urlVal, ScriptRuntime.toBoolean(hasQuery) ? "?" : "", scriptCtx),
                    ScriptRuntime.name(scriptCtx, coreScope_clos, "jsonp"), scriptCtx), data, scriptCtx),
                    scriptCtx, coreScope_clos);
            Object timeout = ScriptRuntime.getObjectProp(thisObj, "timeout", scriptCtx);
            // cmp_LT(0, timeout) means 0 < timeout, so the default 0 and any negative value leave
            // the client's timeout as it is.
            if(ScriptRuntime.cmp_LT(OptRuntime.zeroObj, timeout))
            {
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, coreScope_clos, "req"), "setTimeout", scriptCtx, coreScope_clos),
                        ScriptRuntime.lastStoredScriptable(scriptCtx),
                        ScriptRuntime.getObjectProp(thisObj, "timeout", scriptCtx), scriptCtx, coreScope_clos);
            }
            // Same Basic header as in constructRequest, set again after the second open.
            if(ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(scriptCtx, coreScope_clos, "options"), "authentication", scriptCtx)))
            {
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, coreScope_clos, "req"), "setRequestHeader", scriptCtx, coreScope_clos),
                        ScriptRuntime.lastStoredScriptable(scriptCtx),
                        "Authorization",
                        ScriptRuntime.add("Basic ",
                        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, coreScope_clos, "Ti"), "Utils", scriptCtx, coreScope_clos), "base64encode", scriptCtx, coreScope_clos),
                        ScriptRuntime.lastStoredScriptable(scriptCtx),
                        ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.name(scriptCtx, coreScope_clos, "user"), ":"), ScriptRuntime.name(scriptCtx, coreScope_clos, "pass"), scriptCtx),
                        scriptCtx, coreScope_clos)),
                        scriptCtx, coreScope_clos);
            }
        }
        // A non-GET request sends data as the body, or null when data is falsy. A GET request
        // sends no body, because its data is already in the URL.
        if(!ScriptRuntime.eq(OptRuntime.callProp0(ScriptRuntime.name(scriptCtx, coreScope_clos, "type"), "toUpperCase", scriptCtx, coreScope_clos), "GET"))
        {
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, coreScope_clos, "req"), "send", scriptCtx, coreScope_clos),
                    ScriptRuntime.lastStoredScriptable(scriptCtx),
                    !ScriptRuntime.toBoolean(data) ? null : data, scriptCtx, coreScope_clos);
        }
        else
        {
            OptRuntime.callProp0(ScriptRuntime.name(scriptCtx, coreScope_clos, "req"), "send", scriptCtx, coreScope_clos);
        }
        return Undefined.instance;
    }

    /**
     * Forwards the client's error event to the proxy. It calls self.onerror.apply with the same
     * this and the same arguments object it received.
     */
    private static Object forwardError(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // An activation is needed here so the name "arguments" resolves to this call's arguments.
        Scriptable contextScope = ScriptRuntime.createFunctionActivation(_this, _this.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(scriptCtx, contextScope);
        try
        {
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "self"), "onerror", scriptCtx, contextScope), "apply", scriptCtx, contextScope),
                    ScriptRuntime.lastStoredScriptable(scriptCtx), thisObj,
                    ScriptRuntime.name(scriptCtx, contextScope, "arguments"), scriptCtx, contextScope);
            return Undefined.instance;
        }
        finally
        {
            ScriptRuntime.exitActivationFunction(scriptCtx);
        }
    }

    /**
     * Handles the client's load event. It sets responseJSON on the current this object from its
     * responseText, then always calls self.onload with the same this and the same arguments.
     */
    private static Object forwardLoad(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable contextScope = ScriptRuntime.createFunctionActivation(_this, _this.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(scriptCtx, contextScope);
        try
        {
            try
            {
                // plain requests are parsed as JSON, JSONP responses are evaluated
                if(ScriptRuntime.eq(ScriptRuntime.name(scriptCtx, contextScope, "jsonp"), ""))
                {
                    ScriptRuntime.setObjectProp(thisObj, "responseJSON",
                            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(scriptCtx, contextScope, "JSON"), "parse", scriptCtx, contextScope),
                            ScriptRuntime.lastStoredScriptable(scriptCtx),
                            ScriptRuntime.getObjectProp(thisObj, "responseText", scriptCtx), scriptCtx, contextScope),
                            scriptCtx);
                }
                else
                {
                    ScriptRuntime.setObjectProp(thisObj, "responseJSON",
                            OptRuntime.callSpecial(scriptCtx,
                            ScriptRuntime.getNameFunctionAndThis("eval", scriptCtx, contextScope),
                            ScriptRuntime.lastStoredScriptable(scriptCtx),
                            new Object[]{ScriptRuntime.getObjectProp(thisObj, "responseText", scriptCtx)},
                            contextScope, thisObj, 1,
                            "/Users/builder/Titanium/Citybreaks/build/android/bin/assets/Resources/Foundation/Request.js",
                            125), scriptCtx);
                }
            }
            catch(JavaScriptException | EvaluatorException | EcmaError e)
            {
                // The catch scope binds the exception as e, as a JavaScript catch clause does.
                // leaveWith restores contextScope before self is looked up below.
                Scriptable catchScope = ScriptRuntime.enterWith(ScriptRuntime.newCatchScope(e, null, "e", scriptCtx, contextScope), scriptCtx, contextScope);
                // Parse and eval failures are logged through Ti.API.error and responseJSON is set
                // to null. Other Java exceptions are not caught here, so they skip onload and
                // propagate.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, catchScope, "Ti"), "API", scriptCtx, catchScope), "error", scriptCtx, catchScope),
                        ScriptRuntime.lastStoredScriptable(scriptCtx),
                        ScriptRuntime.add("[Foundation.Request.json] Exception while parsing JSON response: ",
                        ScriptRuntime.name(scriptCtx, catchScope, "e")), scriptCtx, catchScope);
                ScriptRuntime.setObjectProp(thisObj, "responseJSON", null, scriptCtx);
                contextScope = ScriptRuntime.leaveWith(catchScope);
            }
            // onload runs after either outcome, so handlers must allow for responseJSON being
            // null.
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(scriptCtx, contextScope, "self"), "onload", scriptCtx, contextScope), "apply", scriptCtx, contextScope),
                    ScriptRuntime.lastStoredScriptable(scriptCtx), thisObj,
                    ScriptRuntime.name(scriptCtx, contextScope, "arguments"), scriptCtx, contextScope);
            return Undefined.instance;
        }
        finally
        {
            ScriptRuntime.exitActivationFunction(scriptCtx);
        }
    }

    /**
     * Top-level body. It needs a global named Foundation to exist, and it replaces that object's
     * Request property with a new literal.
     */
    private static Object initScript(Foundation_Request _this, Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        ScriptRuntime.initScript(_this, thisObj, scriptCtx, scope, false);
        Object foundation = ScriptRuntime.name(scriptCtx, scope, "Foundation");
        Object keys[] = {
            "Event", "CALLBACK_NAME", "CALLBACK_KEY", "callback", "json"
        };
        Object values[] = new Object[5];
        // Event holds two plain string properties, LOAD and ERROR. A flag of 0 in the int array
        // marks an ordinary data property rather than a getter or setter.
        values[0] = ScriptRuntime.newObjectLiteral(new Object[]{"LOAD", "ERROR"},
                new Object[]{"Foundation.Request.Event.LOAD", "Foundation.Request.Event.ERROR"}, new int[]{0, 0},
                scriptCtx, scope);
        values[1] = "Foundation.Request.callback";
        values[2] = "callback";
        // The callback entry is the id 1 function and the json entry is the id 2 function. Both
        // are parented on the script scope and owned by this top-level instance.
        Foundation_Request f = new Foundation_Request(scope, scriptCtx, 1);
        f.scriptOwner = _this;
        values[3] = f;
        f = new Foundation_Request(scope, scriptCtx, 2);
        f.scriptOwner = _this;
        values[4] = f;
        return ScriptRuntime.setObjectProp(foundation, "Request",
                ScriptRuntime.newObjectLiteral(keys, values, new int[]{0, 0, 0, 0, 0}, scriptCtx, scope), scriptCtx);
    }

    /**
     * Creates the top-level script instance (id 0). It is used by main and exec and runs
     * initScript when called.
     */
    public Foundation_Request()
    {
        functionId = 0;
    }

    /**
     * Nested function instances. Ids 2 to 9 each get their init method, and every other id,
     * including 1, goes through initFunction1. All of these do the same thing.
     */
    public Foundation_Request(Scriptable scope, Context scriptCtx, int id)
    {
        functionId = id;
        switch(id)
        {
        case 2:
            initFunction2(scriptCtx, scope);
            break;

        case 3:
            initFunction3(scriptCtx, scope);
            break;

        case 4:
            initFunction4(scriptCtx, scope);
            break;

        case 5:
            initFunction5(scriptCtx, scope);
            break;

        case 6:
            initFunction6(scriptCtx, scope);
            break;

        case 7:
            initFunction7(scriptCtx, scope);
            break;

        case 8:
            initFunction8(scriptCtx, scope);
            break;

        case 9:
            initFunction9(scriptCtx, scope);
            break;

        default:
            initFunction1(scriptCtx, scope);
            break;
        }
    }

    /**
     * Sets this instance up as a script function whose parent is the given scope; later name
     * lookups in its body start from that scope.
     */
    private final void initFunction1(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction2(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction3(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction4(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction5(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction6(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction7(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction8(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    private final void initFunction9(Context context, Scriptable contextScope)
    {
        initScriptFunction(context, contextScope);
    }

    public static void main(String args[])
    {
        // Runs the top-level script through the Titanium script runner.
        TiScriptRunner.main(new Foundation_Request(), args);
    }

    @Override
    public final Object call(Context scriptCtx, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // When no top-level call is active, doTopCall sets one up and calls back into this method,
        // which then reaches the switch.
        if(!ScriptRuntime.hasTopCall(scriptCtx))
            return ScriptRuntime.doTopCall(this, scriptCtx, scope, thisObj, args);
        // Dispatch on functionId. Id 0, and any id outside 1 to 9, runs the top-level initScript.
        switch(functionId)
        {
        case 1:
            return firstArgument(this, scriptCtx, scope, thisObj, args);

        case 2:
            return constructRequest(this, scriptCtx, scope, thisObj, args);

        case 3:
            return tiHttpClientProxy(this, scriptCtx, scope, thisObj, args);

        case 4:
            return setTimeoutHandler(this, scriptCtx, scope, thisObj, args);

        case 5:
            return noopOnload(this, scriptCtx, scope, thisObj, args);

        case 6:
            return noopOnerror(this, scriptCtx, scope, thisObj, args);

        case 7:
            return send(this, scriptCtx, scope, thisObj, args);

        case 8:
            return forwardError(this, scriptCtx, scope, thisObj, args);

        case 9:
            return forwardLoad(this, scriptCtx, scope, thisObj, args);

        default:
            return initScript(this, scriptCtx, scope, thisObj, args);
        }
    }

    @Override
    public final Object exec(Context scriptCtx, Scriptable scope)
    {
        // Runs the top-level body with scope as both the scope and this. The null args are never
        // read by initScript.
        return call(scriptCtx, scope, scope, null);
    }

    @Override
    public String getEncodedSource()
    {
        switch(functionId)
        {
        case 1:
            return "".substring(198, 228);

        case 2:
            return "".substring(237, 2165);

        case 3:
            return "".substring(1001, 2159);

        case 4:
            return "".substring(1068, 1129);

        case 5:
            return "".substring(1143, 1150);

        case 6:
            return "".substring(1165, 1172);

        case 7:
            return "".substring(1184, 1766);

        case 8:
            return "".substring(1796, 1844);

        case 9:
            return "".substring(1862, 2151);

        default:
            return "".substring(0, 2169);
        }
    }

    @Override
    public String getFunctionName()
    {
        // Only the id 3 constructor reports a name; every other body reports the empty name.
        switch(functionId)
        {
        case 1:
            return "";

        case 2:
            return "";

        case 3:
            return "FoundationTiHTTPClientProxy";

        case 4:
            return "";

        case 5:
            return "";

        case 6:
            return "";

        case 7:
            return "";

        case 8:
            return "";

        case 9:
            return "";

        default:
            return "";
        }
    }

    @Override
    public int getLanguageVersion()
    {
        return 0;
    }

    @Override
    public int getParamAndVarCount()
    {
        // Slot counts for each activation. For id 2 that is 3 parameters plus user, pass, jsonp,
        // callbackKey and req, 8 in all. For id 3 it is self and its own name. For id 7 it is data
        // plus one more slot.
        switch(functionId)
        {
        case 1:
            return 1;

        case 2:
            return 8;

        case 3:
            return 2;

        case 4:
            return 1;

        case 5:
            return 0;

        case 6:
            return 0;

        case 7:
            return 2;

        case 8:
            return 0;

        case 9:
            return 0;

        default:
            return 0;
        }
    }

    @Override
    public int getParamCount()
    {
        // The first getParamCount slots reported by getParamOrVarName are parameters, so for id 2
        // these are url, type and options.
        switch(functionId)
        {
        case 1:
            return 1;

        case 2:
            return 3;

        case 3:
            return 0;

        case 4:
            return 1;

        case 5:
            return 0;

        case 6:
            return 0;

        case 7:
            return 1;

        case 8:
            return 0;

        case 9:
            return 0;

        default:
            return 0;
        }
    }

    @Override
    public boolean getParamOrVarConst(int index)
    {
        // No parameter or variable of any body is reported as const.
        switch(functionId)
        {
        case 2:
            switch(index)
            {
            default:
                return false;
            }

        case 3:
            switch(index)
            {
            default:
                return false;
            }

        case 7:
            switch(index)
            {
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
        // Index 0 falls to each default branch, so it names url for id 2, self for id 3 and data
        // for id 7. The slot order must match the activation the bodies bind into.
        switch(functionId)
        {
        case 1:
            return "response";

        case 2:
            switch(index)
            {
            case 1:
                return "type";

            case 2:
                return "options";

            case 3:
                return "user";

            case 4:
                return "pass";

            case 5:
                return "jsonp";

            case 6:
                return "callbackKey";

            case 7:
                return "req";

            default:
                return "url";
            }

        case 3:
            switch(index)
            {
            case 1:
                return "FoundationTiHTTPClientProxy";

            default:
                return "self";
            }

        case 4:
            return "msec";

        case 5:
            return null;

        case 6:
            return null;

        case 7:
            switch(index)
            {
            case 1:
                return "";

            default:
                return "data";
            }

        case 8:
            return null;

        case 9:
            return null;

        default:
            return null;
        }
    }

    /**
     * The top-level script instance. initScript sets it on the functions it creates, and every
     * nested function copies it from its creator.
     */
    private Foundation_Request scriptOwner;
    /**
     * Selects the body and metadata: 0 is the top-level script and 1 to 9 are the nested
     * functions.
     */
    private int functionId;
}
