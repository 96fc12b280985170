/*
 * Defines a JavaScript module on the Rhino runtime that installs an `app.Directions` object and
 * then calls its `init` function. One class stands in for every function of that module, and the
 * `id` given at construction picks which static body `call` runs. The top-level script (id 0)
 * creates the public functions 1, 2, 5 and 7, sets their `outer` to itself, and stores them on
 * `app.Directions`. Those functions create callback instances (3, 4, 6, 8) inside their own
 * activation scope, so the callbacks can read the caller's parameters by name. The ids 1 and 8
 * carry compiled regular expressions that are shared across instances and wrapped per scope.
 * Distances end up as formatted strings in `Foundation.Storage`.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.RegExpProxy;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Modules_Directions extends NativeFunction implements Script {
	/**
	 * Compiled pattern for storage keys of the form `Guide.whereTo.<letters or
	 * spaces>.distances[<digits>]`, matched case-insensitively; id 1 hands it to `Storage.watch`.
	 */
	private static Object watchRegExp;
	/**
	 * Compiled pattern for keys that start with `Guide.whereTo.` and contain `.distances`; id 8
	 * wraps it as `regExps[0]` and passes it to `Storage.remove`.
	 */
	private static Object destinationsRegExp;
	/**
	 * Compiled pattern for any key containing `Guide.whereTo.` followed by a capture; id 8 wraps
	 * it as `regExps[1]` to fetch the category entries.
	 */
	private static Object prefixRegExp;
	/**
	 * Guards the one-time compilation in `initRegExps`; once set, later instances reuse the three
	 * compiled patterns and only wrap them for their own scope.
	 */
	private static boolean regExpsReady;
	/**
	 * Multiplier that turns a distance below 1 into the whole number shown with the " m" suffix.
	 */
	private static Integer metersPerKm = new Integer(1000);
	/**
	 * Scope-specific wrappers of the shared patterns, filled only by `init1` (one entry) and
	 * `init8` (two entries); other ids leave it null.
	 */
	private Object[] regExps;
	/**
	 * Selects which function body `call` runs and which parameter metadata the getters report; 0
	 * means the top-level script.
	 */
	private int id;
	/**
	 * The top-level script instance: the public functions get it directly, and the callbacks they
	 * create copy their creator's `outer` rather than pointing at the creator itself.
	 */
	private Modules_Directions outer;

	/**
	 * Builds the top-level script (id 0) without scope setup; `main` and `exec` use it, and
	 * `runScript` initialises it through `ScriptRuntime.initScript`.
	 */
	public Modules_Directions()
	{
		id = 0;
	}

	/**
	 * Builds the function for `i` and binds it to `scope` as its parent scope; ids 2 to 8 have
	 * their own initialiser, and every other value, including 1, runs `init1` and gets the watch
	 * pattern.
	 */
	public Modules_Directions(Scriptable scope, Context cx, int i)
	{
		id = i;
		switch(id) {
		case 2:
			init2(cx, scope);
			break;
		case 3:
			init3(cx, scope);
			break;
		case 4:
			init4(cx, scope);
			break;
		case 5:
			init5(cx, scope);
			break;
		case 6:
			init6(cx, scope);
			break;
		case 7:
			init7(cx, scope);
			break;
		case 8:
			init8(cx, scope);
			break;
		default:
			init1(cx, scope);
			break;
		}
	}

	/**
	 * Runs as `app.Directions.init`: it registers the case-insensitive `.distances[n]` key pattern
	 * with `Foundation.Storage.watch` and returns undefined. It reads names from the parent scope,
	 * because this function creates no activation of its own.
	 */
	private static Object watchDistances(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable local_scope = outer.getParentScope();

		Object foundation = ScriptRuntime.name(cx, local_scope, "Foundation");
		Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", cx, local_scope);
		Callable watch = ScriptRuntime.getPropFunctionAndThis(storage, "watch", cx, local_scope);
		Scriptable watchThis = ScriptRuntime.lastStoredScriptable(cx);
		OptRuntime.call1(watch, watchThis, outer.regExps[0], cx, local_scope);
		return Undefined.instance;
	}

	/**
	 * Runs as `app.Directions.getDistance(origin, destination, onSuccess, onError, data)`: it
	 * builds a JSON request to `app.Directions.URL`, attaches load and error callbacks, and sends
	 * the route parameters. Nothing is returned, and any result reaches the caller only through
	 * `onSuccess` or `onError`.
	 */
	private static Object requestDirections(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = outer.getParentScope();
		// The activation holds the five declared parameters plus `req` and `params`, so the later
		// `ScriptRuntime.name` lookups and the callbacks created below resolve those names to this
		// call.
		Scriptable local_scope = ScriptRuntime.createFunctionActivation(outer, parentScope, args);
		ScriptRuntime.enterActivationFunction(cx, local_scope);
		try {
			Scriptable dataScope = ScriptRuntime.bind(cx, local_scope, "data");
			Object data = ScriptRuntime.name(cx, local_scope, "data");
			boolean hasData = ScriptRuntime.toBoolean(data);
			Object dataValue;
			// A missing or falsy `data` (undefined, null, 0, "") becomes a fresh empty object, so
			// the callbacks always receive an object as their second argument.
			if (!hasData) {
				dataValue = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx, local_scope);
			} else {
				dataValue = data;
			}
			ScriptRuntime.setName(dataScope, dataValue, cx, local_scope, "data");
			Scriptable reqScope = ScriptRuntime.bind(cx, local_scope, "req");
			Object foundation = ScriptRuntime.name(cx, local_scope, "Foundation");
			Object request = ScriptRuntime.getObjectProp(foundation, "Request", cx, local_scope);
			Callable json = ScriptRuntime.getPropFunctionAndThis(request, "json", cx, local_scope);
			Scriptable jsonThis = ScriptRuntime.lastStoredScriptable(cx);
			Object app = ScriptRuntime.name(cx, local_scope, "app");
			Object directions = ScriptRuntime.getObjectProp(app, "Directions", cx, local_scope);
			Object url = ScriptRuntime.getObjectProp(directions, "URL", cx, local_scope);
			// `Foundation.Request.json` is called with the URL alone; its returned object is
			// stored as `req` so that handlers can be hung on it before `send`.
			Object req = OptRuntime.call1(json, jsonThis, url, cx, local_scope);
			ScriptRuntime.setName(reqScope, req, cx, local_scope, "req");
			Scriptable paramsScope = ScriptRuntime.bind(cx, local_scope, "params");
			Object origin = ScriptRuntime.name(cx, local_scope, "origin");
			Object originLatitude = ScriptRuntime.getObjectProp(origin, "latitude", cx, local_scope);
			// Origin and destination are joined as text "latitude,longitude". For example,
			// latitude 48.85 and longitude 2.35 give "48.85,2.35".
			Object originPrefix = ScriptRuntime.add(originLatitude, ",");
			Object originAgain = ScriptRuntime.name(cx, local_scope, "origin");
			Object originLongitude = ScriptRuntime.getObjectProp(originAgain, "longitude", cx, local_scope);
			Object originValue = ScriptRuntime.add(originPrefix, originLongitude, cx);
			Object destination = ScriptRuntime.name(cx, local_scope, "destination");
			Object destinationLatitude = ScriptRuntime.getObjectProp(destination, "latitude", cx, local_scope);
			Object destinationPrefix = ScriptRuntime.add(destinationLatitude, ",");
			Object destinationAgain = ScriptRuntime.name(cx, local_scope, "destination");
			Object destinationLongitude = ScriptRuntime.getObjectProp(destinationAgain, "longitude", cx, local_scope);
			Object destinationValue = ScriptRuntime.add(destinationPrefix, destinationLongitude, cx);
			Object appAgain = ScriptRuntime.name(cx, local_scope, "app");
			Object directionsAgain = ScriptRuntime.getObjectProp(appAgain, "Directions", cx, local_scope);
			Object travelMode = ScriptRuntime.getObjectProp(directionsAgain, "TRAVEL_MODE", cx, local_scope);
			// The request parameters are the two coordinate strings, the configured travel mode,
			// and `sensor` set to false.
			Object params = ScriptRuntime.newObjectLiteral(new Object[] { "origin", "destination", "mode", "sensor" }, new Object[] { originValue, destinationValue, travelMode, Boolean.FALSE }, new int[] { 0, 0, 0, 0 }, cx, local_scope);
			ScriptRuntime.setName(paramsScope, params, cx, local_scope, "params");
			Object onSuccess = ScriptRuntime.name(cx, local_scope, "onSuccess");
			boolean hasOnSuccess = ScriptRuntime.toBoolean(onSuccess);
			if (hasOnSuccess) {
				Object reqObject = ScriptRuntime.name(cx, local_scope, "req");
				// The load handler is built with this call's activation as its parent, so when the
				// response arrives it can still find this call's `onSuccess` and `data`. It is
				// attached only when `onSuccess` is truthy.
				Modules_Directions onLoad = new Modules_Directions(local_scope, cx, 3);
				onLoad.outer = outer.outer;
				String onLoadName = "onload";
				ScriptRuntime.setObjectProp(reqObject, onLoadName, onLoad, cx);
			}
			boolean hasOnError = ScriptRuntime.toBoolean(ScriptRuntime.name(cx, local_scope, "onError"));
			if (hasOnError) {
				Object reqObject = ScriptRuntime.name(cx, local_scope, "req");
				Modules_Directions onErrorHandler = new Modules_Directions(local_scope, cx, 4);
				onErrorHandler.outer = outer.outer;
				String onErrorName = "onerror";
				ScriptRuntime.setObjectProp(reqObject, onErrorName, onErrorHandler, cx);
			}
			Object reqToSend = ScriptRuntime.name(cx, local_scope, "req");
			Callable send = ScriptRuntime.getPropFunctionAndThis(reqToSend, "send", cx, local_scope);
			Scriptable sendThis = ScriptRuntime.lastStoredScriptable(cx);
			Object paramsToSend = ScriptRuntime.name(cx, local_scope, "params");
			// `send` comes after both handlers are attached, so a response cannot arrive before
			// `onload` or `onerror` is set.
			OptRuntime.call1(send, sendThis, paramsToSend, cx, local_scope);
			return Undefined.instance;
		}
		finally {
			// Leaving the activation in `finally` keeps the runtime's activation stack balanced
			// even when a lookup or call throws.
			ScriptRuntime.exitActivationFunction(cx);
		}
	}

	/**
	 * Becomes `req.onload`: it reads `this.responseJSON.status` and, only when that loosely equals
	 * "OK", calls `onSuccess` with the request as `this` and the request's `data` as its one
	 * argument. Any other status is dropped without calling `onError`.
	 */
	private static Object onRequestLoad(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable local_scope = outer.getParentScope();
		String responseName = "responseJSON";
		Object response = ScriptRuntime.getObjectProp(thisObj, responseName, cx);
		String statusName = "status";
		Object status = ScriptRuntime.getObjectProp(response, statusName, cx, local_scope);
		// Uses JavaScript `==`, so any status that converts to the string "OK" counts as success.
		boolean statusMatches = ScriptRuntime.eq(status, "OK");
		if (statusMatches) {
			Object onSuccess = ScriptRuntime.name(cx, local_scope, "onSuccess");
			Callable callFunction = ScriptRuntime.getPropFunctionAndThis(onSuccess, "call", cx, local_scope);
			Scriptable callThis = ScriptRuntime.lastStoredScriptable(cx);
			Object data = ScriptRuntime.name(cx, local_scope, "data");
			// `onSuccess.call(thisObj, data)`: the callback's `this` is the request object, and
			// its argument is the `data` captured when the request was made.
			OptRuntime.call2(callFunction, callThis, thisObj, data, cx, local_scope);
		}
		return Undefined.instance;
	}

	/**
	 * Becomes `req.onerror`, attached only when `onError` was truthy; it calls `onError` with the
	 * request as `this` and the captured `data` as its argument.
	 */
	private static Object onRequestError(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable local_scope = outer.getParentScope();
		Object onError = ScriptRuntime.name(cx, local_scope, "onError");
		Callable callFunction = ScriptRuntime.getPropFunctionAndThis(onError, "call", cx, local_scope);
		Scriptable callThis = ScriptRuntime.lastStoredScriptable(cx);
		Object data = ScriptRuntime.name(cx, local_scope, "data");
		OptRuntime.call2(callFunction, callThis, thisObj, data, cx, local_scope);
		return Undefined.instance;
	}

	/**
	 * Runs as `app.Directions.getUserCurrentLocation(callback)`: it hands `callback` a `{coords}`
	 * object, either at once from storage or later from the geolocation callback (id 6). It
	 * returns false only when starting the geolocation request throws.
	 */
	private static Object getUserCoords(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = outer.getParentScope();
		Scriptable local_scope = ScriptRuntime.createFunctionActivation(outer, parentScope, args);
		ScriptRuntime.enterActivationFunction(cx, local_scope);
		try {
			Scriptable coordsScope = ScriptRuntime.bind(cx, local_scope, "coords");
			Object foundation = ScriptRuntime.name(cx, local_scope, "Foundation");
			Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", cx, local_scope);
			Callable get = ScriptRuntime.getPropFunctionAndThis(storage, "get", cx, local_scope);
			Scriptable getThis = ScriptRuntime.lastStoredScriptable(cx);
			Object app = ScriptRuntime.name(cx, local_scope, "app");
			Object directions = ScriptRuntime.getObjectProp(app, "Directions", cx, local_scope);
			Object coordinatesKey = ScriptRuntime.getObjectProp(directions, "USER_COORDINATES", cx, local_scope);
			Object storedCoords = OptRuntime.call1(get, getThis, coordinatesKey, cx, local_scope);
			ScriptRuntime.setName(coordsScope, storedCoords, cx, local_scope, "coords");
			Object coords = ScriptRuntime.name(cx, local_scope, "coords");
			boolean hasCoords = ScriptRuntime.toBoolean(coords);
			// Any truthy stored value is used as is, so `callback` runs synchronously with
			// `{coords: <stored object>}` and no device lookup happens.
			if (hasCoords) {
				Object position = ScriptRuntime.newObjectLiteral(new Object[] { "coords" }, new Object[] { ScriptRuntime.name(cx, local_scope, "coords") }, new int[] { 0 }, cx, local_scope);
				OptRuntime.callName(new Object[] { position }, "callback", cx, local_scope);
			}
			else {
				try {
					Object apiOwner = ScriptRuntime.name(cx, local_scope, "Ti");
					Object api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, local_scope);
					Callable info = ScriptRuntime.getPropFunctionAndThis(api, "info", cx, local_scope);
					Scriptable infoThis = ScriptRuntime.lastStoredScriptable(cx);
					OptRuntime.call1(info, infoThis, "no coords, requesting...", cx, local_scope);
					Object geolocationOwner = ScriptRuntime.name(cx, local_scope, "Ti");
					Object geolocation = ScriptRuntime.getObjectProp(geolocationOwner, "Geolocation", cx, local_scope);
					// The purpose text is set on `Ti.Geolocation` before `getCurrentPosition` is
					// requested.
					ScriptRuntime.setObjectProp(geolocation, "purpose", "This application will calculate the distance between you and the places of interest.", cx);
					geolocationOwner = ScriptRuntime.name(cx, local_scope, "Ti");
					geolocation = ScriptRuntime.getObjectProp(geolocationOwner, "Geolocation", cx, local_scope);
					Callable getCurrentPosition = ScriptRuntime.getPropFunctionAndThis(geolocation, "getCurrentPosition", cx, local_scope);
					Scriptable getCurrentPositionThis = ScriptRuntime.lastStoredScriptable(cx);
					// The position handler gets this activation as its parent, so it can later
					// find this call's `callback` by name.
					Modules_Directions positionCallback = new Modules_Directions(local_scope, cx, 6);
					positionCallback.outer = outer.outer;
					OptRuntime.call1(getCurrentPosition, getCurrentPositionThis, positionCallback, cx, local_scope);
				} catch (JavaScriptException | EvaluatorException | EcmaError e) {
					Scriptable catchScope = ScriptRuntime.enterWith(ScriptRuntime.newCatchScope(e, null, "e", cx, local_scope), cx, local_scope);
					String errorName = "error";
					Object apiOwner = ScriptRuntime.name(cx, catchScope, "Ti");
					Object api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, catchScope);
					Callable error = ScriptRuntime.getPropFunctionAndThis(api, errorName, cx, catchScope);
					Scriptable errorThis = ScriptRuntime.lastStoredScriptable(cx);
					String errorPrefix = "[Geolocation] error: ";
					Object json = ScriptRuntime.name(cx, catchScope, "JSON");
					Callable stringify = ScriptRuntime.getPropFunctionAndThis(json, "stringify", cx, catchScope);
					Scriptable stringifyThis = ScriptRuntime.lastStoredScriptable(cx);
					Object errorOwner = ScriptRuntime.name(cx, catchScope, "e");
					Object caughtError = ScriptRuntime.getObjectProp(errorOwner, "error", cx, catchScope);
					// `JSON.stringify(e.error)` turns the error detail into text; it is then
					// appended to "[Geolocation] error: " and logged at error level.
					Object errorText = OptRuntime.call1(stringify, stringifyThis, caughtError, cx, catchScope);
					Object message = ScriptRuntime.add(errorPrefix, errorText);
					OptRuntime.call1(error, errorThis, message, cx, catchScope);
					String infoName = "info";
					apiOwner = ScriptRuntime.name(cx, catchScope, "Ti");
					api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, catchScope);
					Callable info = ScriptRuntime.getPropFunctionAndThis(api, infoName, cx, catchScope);
					Scriptable infoThis = ScriptRuntime.lastStoredScriptable(cx);
					OptRuntime.call1(info, infoThis, "error!", cx, catchScope);
					// Returning false tells the caller that the location request could not be
					// started; `callback` is not called in this case.
					return Boolean.FALSE;
				}
			}
			return Undefined.instance;
		}
		finally {
			ScriptRuntime.exitActivationFunction(cx);
		}
	}

	/**
	 * Position callback from `getCurrentPosition`: it logs the raw position, and if it has truthy
	 * `coords`, saves `{latitude, longitude}` under `USER_COORDINATES` and then passes `callback`
	 * a new `{coords:{latitude, longitude}}`.
	 */
	private static Object onCurrentPosition(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable local_scope = outer.getParentScope();
		// With no arguments, the array is padded to one element so that `args[0]` is undefined
		// instead of out of range.
		boolean hasArgs = 0 < args.length;
		if (!hasArgs) {
			args = ScriptRuntime.padArguments(args, 1);
		}
		Object position = args[0];
		Object apiOwner = ScriptRuntime.name(cx, local_scope, "Ti");
		Object api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, local_scope);
		Callable info = ScriptRuntime.getPropFunctionAndThis(api, "info", cx, local_scope);
		Scriptable infoThis = ScriptRuntime.lastStoredScriptable(cx);
		Object positionMessage = ScriptRuntime.add("gelocation data: ", position);
		OptRuntime.call1(info, infoThis, positionMessage, cx, local_scope);
		Object positionCoords = ScriptRuntime.getObjectPropNoWarn(position, "coords", cx);
		boolean hasCoords = ScriptRuntime.toBoolean(positionCoords);
		// When `coords` is falsy, nothing is stored and `callback` is not called, so the caller of
		// `getUserCurrentLocation` never hears back.
		if (hasCoords) {
			Object foundation = ScriptRuntime.name(cx, local_scope, "Foundation");
			Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", cx, local_scope);
			Callable set = ScriptRuntime.getPropFunctionAndThis(storage, "set", cx, local_scope);
			Scriptable setThis = ScriptRuntime.lastStoredScriptable(cx);
			Object app = ScriptRuntime.name(cx, local_scope, "app");
			Object directions = ScriptRuntime.getObjectProp(app, "Directions", cx, local_scope);
			Object coordinatesKey = ScriptRuntime.getObjectProp(directions, "USER_COORDINATES", cx, local_scope);
			Object coords = ScriptRuntime.getObjectProp(position, "coords", cx, local_scope);
			Object latitude = ScriptRuntime.getObjectProp(coords, "latitude", cx, local_scope);
			coords = ScriptRuntime.getObjectProp(position, "coords", cx, local_scope);
			Object longitude = ScriptRuntime.getObjectProp(coords, "longitude", cx, local_scope);
			// Only latitude and longitude are copied into storage, so later
			// `getUserCurrentLocation` calls return this two-field object straight from storage.
			Object storedCoords = ScriptRuntime.newObjectLiteral(new Object[] { "latitude", "longitude" }, new Object[] { latitude, longitude }, new int[] { 0, 0 }, cx, local_scope);
			OptRuntime.call2(set, setThis, coordinatesKey, storedCoords, cx, local_scope);
			String infoName = "info";
			apiOwner = ScriptRuntime.name(cx, local_scope, "Ti");
			api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, local_scope);
			info = ScriptRuntime.getPropFunctionAndThis(api, infoName, cx, local_scope);
			infoThis = ScriptRuntime.lastStoredScriptable(cx);
			OptRuntime.call1(info, infoThis, "storage set", cx, local_scope);
			Object callback = ScriptRuntime.name(cx, local_scope, "callback");
			boolean hasCallback = ScriptRuntime.toBoolean(callback);
			// The callback runs only after the coordinates are stored, so a lookup made inside it
			// already sees the new `USER_COORDINATES` value.
			if (hasCallback) {
				apiOwner = ScriptRuntime.name(cx, local_scope, "Ti");
				api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, local_scope);
				info = ScriptRuntime.getPropFunctionAndThis(api, infoName, cx, local_scope);
				infoThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(info, infoThis, "calling callback", cx, local_scope);
				coords = ScriptRuntime.getObjectProp(position, "coords", cx, local_scope);
				Object callbackLatitude = ScriptRuntime.getObjectProp(coords, "latitude", cx, local_scope);
				coords = ScriptRuntime.getObjectProp(position, "coords", cx, local_scope);
				Object callbackLongitude = ScriptRuntime.getObjectProp(coords, "longitude", cx, local_scope);
				Object callbackCoords = ScriptRuntime.newObjectLiteral(new Object[] { "latitude", "longitude" }, new Object[] { callbackLatitude, callbackLongitude }, new int[] { 0, 0 }, cx, local_scope);
				// The callback receives the same `{coords:{latitude, longitude}}` shape as the
				// stored path in `getUserCoords`, so it is called the same way on both paths.
				Object callbackPosition = ScriptRuntime.newObjectLiteral(new Object[] { "coords" }, new Object[] { callbackCoords }, new int[] { 0 }, cx, local_scope);
				OptRuntime.callName(new Object[] { callbackPosition }, "callback", cx, local_scope);
				apiOwner = ScriptRuntime.name(cx, local_scope, "Ti");
				api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, local_scope);
				info = ScriptRuntime.getPropFunctionAndThis(api, infoName, cx, local_scope);
				infoThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(info, infoThis, "callback done", cx, local_scope);
			}
			apiOwner = ScriptRuntime.name(cx, local_scope, "Ti");
			api = ScriptRuntime.getObjectProp(apiOwner, "API", cx, local_scope);
			info = ScriptRuntime.getPropFunctionAndThis(api, infoName, cx, local_scope);
			infoThis = ScriptRuntime.lastStoredScriptable(cx);
			OptRuntime.call1(info, infoThis, "get current position done", cx, local_scope);
		}
		return Undefined.instance;
	}

	/**
	 * Runs as `app.Directions.getDistancesForCurrentCity()`: it gets the user's location through
	 * `getUserCurrentLocation`, passing a new id 8 function that works out and stores the
	 * distances once coordinates are known.
	 */
	private static Object fetchUserLocation(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable parentScope = outer.getParentScope();
		Scriptable local_scope = ScriptRuntime.createFunctionActivation(outer, parentScope, args);
		ScriptRuntime.enterActivationFunction(cx, local_scope);
		try {
			Object app = ScriptRuntime.name(cx, local_scope, "app");
			Object directions = ScriptRuntime.getObjectProp(app, "Directions", cx, local_scope);
			Callable getUserCurrentLocation = ScriptRuntime.getPropFunctionAndThis(directions, "getUserCurrentLocation", cx, local_scope);
			Scriptable getUserCurrentLocationThis = ScriptRuntime.lastStoredScriptable(cx);
			// The id 8 handler carries the two wrapped key patterns, and its parent is this
			// activation.
			Modules_Directions locationCallback = new Modules_Directions(local_scope, cx, 8);
			locationCallback.outer = outer.outer;
			OptRuntime.call1(getUserCurrentLocation, getUserCurrentLocationThis, locationCallback, cx, local_scope);
			return Undefined.instance;
		}
		finally {
			ScriptRuntime.exitActivationFunction(cx);
		}
	}

	/**
	 * Receives a `{coords}` position, builds an `app.LatLon` for it, and clears stored distance
	 * keys. It then walks the `{key, value}` entries that storage returns for the `Guide.whereTo.`
	 * pattern, stores a formatted distance for every item that has coordinates, and returns
	 * undefined.
	 */
	private static Object calculateDistances(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Scriptable local_scope = outer.getParentScope();
		boolean hasArgs = 0 < args.length;
		if (!hasArgs) {
			args = ScriptRuntime.padArguments(args, 1);
		}
		Object position = args[0];
		Object app = ScriptRuntime.name(cx, local_scope, "app");
		Object latLon = ScriptRuntime.getObjectProp(app, "LatLon", cx, local_scope);
		Object coords = ScriptRuntime.getObjectProp(position, "coords", cx, local_scope);
		Object latitude = ScriptRuntime.getObjectProp(coords, "latitude", cx, local_scope);
		coords = ScriptRuntime.getObjectProp(position, "coords", cx, local_scope);
		Object longitude = ScriptRuntime.getObjectProp(coords, "longitude", cx, local_scope);
		// `source` is built once and every item's distance is measured from it through
		// `distanceTo`.
		Scriptable source = ScriptRuntime.newObject(latLon, cx, local_scope, new Object[] { latitude, longitude });
		Object foundation = ScriptRuntime.name(cx, local_scope, "Foundation");
		Object storage = ScriptRuntime.getObjectProp(foundation, "Storage", cx, local_scope);
		Callable remove = ScriptRuntime.getPropFunctionAndThis(storage, "remove", cx, local_scope);
		Scriptable removeThis = ScriptRuntime.lastStoredScriptable(cx);
		// Old distance entries are removed before new ones are written, so keys of items that no
		// longer have coordinates do not keep stale values.
		OptRuntime.call1(remove, removeThis, outer.regExps[0], cx, local_scope);
		foundation = ScriptRuntime.name(cx, local_scope, "Foundation");
		storage = ScriptRuntime.getObjectProp(foundation, "Storage", cx, local_scope);
		Callable get = ScriptRuntime.getPropFunctionAndThis(storage, "get", cx, local_scope);
		Scriptable getThis = ScriptRuntime.lastStoredScriptable(cx);
		// The second argument `true` is passed to `Storage.get` together with the prefix pattern.
		// The result is used as an array of objects with `key` and `value`, where `value` is
		// itself array-like.
		Object categories = OptRuntime.call2(get, getThis, outer.regExps[1], Boolean.TRUE, cx, local_scope);
		Object result = OptRuntime.zeroObj;
		// the length is read once, before the loop
		Object categoryLength = ScriptRuntime.getObjectProp(categories, "length", cx, local_scope);
		while (ScriptRuntime.cmp_LT(result, categoryLength)) {
			Object category = ScriptRuntime.getObjectElem(categories, result, cx, local_scope);
			Object categoryKey = ScriptRuntime.getObjectProp(category, "key", cx, local_scope);
			// Only entries whose key loosely equals the string "undefined" are skipped; an entry
			// whose key is the undefined value itself is still processed.
			if (!ScriptRuntime.eq(categoryKey, "undefined")) {
				Object keyEntry = ScriptRuntime.getObjectElem(categories, result, cx, local_scope);
				Object key = ScriptRuntime.getObjectProp(keyEntry, "key", cx, local_scope);
				Object valueEntry = ScriptRuntime.getObjectElem(categories, result, cx, local_scope);
				Object value = ScriptRuntime.getObjectProp(valueEntry, "value", cx, local_scope);
				Object value_local = OptRuntime.zeroObj;
				Object valueLength = ScriptRuntime.getObjectProp(value, "length", cx, local_scope);
				// The inner index `value_local` is both the loop counter and the number written
				// into the storage key, so key positions match the item positions in `value`.
				while (ScriptRuntime.cmp_LT(value_local, valueLength)) {
					Scriptable itemScope = ScriptRuntime.bind(cx, local_scope, "item");
					Object item = ScriptRuntime.getObjectElem(value, value_local, cx, local_scope);
					ScriptRuntime.setName(itemScope, item, cx, local_scope, "item");
					// Both coordinates must be truthy, so an item with latitude or longitude
					// exactly 0, missing, or empty is skipped and gets no stored distance.
					if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, local_scope, "item"), "latitude", cx, local_scope))
							&& ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, local_scope, "item"), "longitude", cx, local_scope))) {
						Scriptable destinationScope = ScriptRuntime.bind(cx, local_scope, "destination");
						Object itemApp = ScriptRuntime.name(cx, local_scope, "app");
						Object itemLatLon = ScriptRuntime.getObjectProp(itemApp, "LatLon", cx, local_scope);
						Object itemObject = ScriptRuntime.name(cx, local_scope, "item");
						Object itemLatitude = ScriptRuntime.getObjectProp(itemObject, "latitude", cx, local_scope);
						itemObject = ScriptRuntime.name(cx, local_scope, "item");
						Object itemLongitude = ScriptRuntime.getObjectProp(itemObject, "longitude", cx, local_scope);
						Scriptable destination = ScriptRuntime.newObject(itemLatLon, cx, local_scope, new Object[] { itemLatitude, itemLongitude });
						ScriptRuntime.setName(destinationScope, destination, cx, local_scope, "destination");
						Scriptable distanceScope = ScriptRuntime.bind(cx, local_scope, "distance");
						Callable distanceTo = ScriptRuntime.getPropFunctionAndThis(source, "distanceTo", cx, local_scope);
						Scriptable distanceTo_local = ScriptRuntime.lastStoredScriptable(cx);
						Object destinationArg = ScriptRuntime.name(cx, local_scope, "destination");
						Object distance = OptRuntime.call1(distanceTo, distanceTo_local, destinationArg, cx, local_scope);
						ScriptRuntime.setName(distanceScope, distance, cx, local_scope, "distance");
						distance = ScriptRuntime.name(cx, local_scope, "distance");
						// `distance` takes the metre form unless `1 <= distance` holds. For
						// example, 0.4567 becomes round(456.7) = 457, shown as "457 m".
						if (!ScriptRuntime.cmp_LE(OptRuntime.oneObj, distance)) {
							// below one unit: shown rounded after multiplying by 1000
							Scriptable roundedScope = ScriptRuntime.bind(cx, local_scope, "distance");
							Object math = ScriptRuntime.name(cx, local_scope, "Math");
							Callable round = ScriptRuntime.getPropFunctionAndThis(math, "round", cx, local_scope);
							Scriptable round_local = ScriptRuntime.lastStoredScriptable(cx);
							Object currentDistance = ScriptRuntime.name(cx, local_scope, "distance");
							Object parsed = OptRuntime.callName(new Object[] { currentDistance }, "parseFloat", cx, local_scope);
							Object scaled = OptRuntime.wrapDouble(ScriptRuntime.toNumber(parsed) * ScriptRuntime.toNumber(metersPerKm));
							Object rounded = OptRuntime.call1(round, round_local, scaled, cx, local_scope);
							Object roundedText = ScriptRuntime.add(rounded, " m");
							ScriptRuntime.setName(roundedScope, roundedText, cx, local_scope, "distance");
						}
						else {
							// Distances of 1 or more keep one decimal: 3.14159 becomes
							// `toFixed(1)` "3.1" and then "3.1 km".
							Scriptable fixedScope = ScriptRuntime.bind(cx, local_scope, "distance");
							Object currentDistance = ScriptRuntime.name(cx, local_scope, "distance");
							Object parsed = OptRuntime.callName(new Object[] { currentDistance }, "parseFloat", cx, local_scope);
							Callable toFixed = ScriptRuntime.getPropFunctionAndThis(parsed, "toFixed", cx, local_scope);
							Scriptable toFixed_local = ScriptRuntime.lastStoredScriptable(cx);
							Object fixed = OptRuntime.call1(toFixed, toFixed_local, OptRuntime.oneObj, cx, local_scope);
							Object fixedText = ScriptRuntime.add(fixed, " km");
							ScriptRuntime.setName(fixedScope, fixedText, cx, local_scope, "distance");
						}
						Object setFoundation = ScriptRuntime.name(cx, local_scope, "Foundation");
						Object setStorage = ScriptRuntime.getObjectProp(setFoundation, "Storage", cx, local_scope);
						Callable set = ScriptRuntime.getPropFunctionAndThis(setStorage, "set", cx, local_scope);
						Scriptable setThis = ScriptRuntime.lastStoredScriptable(cx);
						// The storage key is the category key plus the item index. For example,
						// key "x" and index 2 give "x.distances[2]".
						Object storageKey = ScriptRuntime.add(key, ".distances[");
						storageKey = ScriptRuntime.add(storageKey, value_local, cx);
						storageKey = ScriptRuntime.add(storageKey, "]");
						Object storedDistance = ScriptRuntime.name(cx, local_scope, "distance");
						OptRuntime.call2(set, setThis, storageKey, storedDistance, cx, local_scope);
					}
					// Both counters are kept as boxed doubles and compared with JavaScript `<`,
					// matching how `length` was read.
					value_local = OptRuntime.wrapDouble(ScriptRuntime.toNumber(value_local) + 1.0);
				}
			}
			result = OptRuntime.wrapDouble(ScriptRuntime.toNumber(result) + 1.0);
		}
		return Undefined.instance;
	}

	/**
	 * Top-level body (id 0): it creates the four public functions with this script as `outer` and
	 * publishes them on `app.Directions` together with three configuration values. Its result is
	 * whatever `app.Directions.init()` returns.
	 */
	private static Object runScript(Modules_Directions outer, Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		ScriptRuntime.initScript(outer, thisObj, cx, scope, false);
		Object app = ScriptRuntime.name(cx, scope, "app");
		Modules_Directions init = new Modules_Directions(scope, cx, 1);
		init.outer = outer;
		Modules_Directions getDistance = new Modules_Directions(scope, cx, 2);
		getDistance.outer = outer;
		Modules_Directions getUserCurrentLocation = new Modules_Directions(scope, cx, 5);
		getUserCurrentLocation.outer = outer;
		Modules_Directions getDistancesForCurrentCity = new Modules_Directions(scope, cx, 7);
		getDistancesForCurrentCity.outer = outer;
		// `app` must already exist in the scope; this assignment replaces any earlier
		// `app.Directions` object.
		ScriptRuntime.setObjectProp(app, "Directions", ScriptRuntime.newObjectLiteral(new Object[] { "USER_COORDINATES", "URL", "TRAVEL_MODE", "init", "getDistance", "getUserCurrentLocation", "getDistancesForCurrentCity" }, new Object[] { "UserCoordinates", "http://maps.googleapis.com/maps/api/directions/json", "walking", init, getDistance, getUserCurrentLocation, getDistancesForCurrentCity }, new int[] { 0, 0, 0, 0, 0, 0, 0 }, cx, scope), cx);
		Object directions = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Directions", cx, scope);
		// `init` is called at once, so loading the module also registers the storage watch.
		return OptRuntime.callProp0(directions, "init", cx, scope);
	}

	/**
	 * Single entry point for every instance: it makes sure a top-level call context exists, then
	 * dispatches on `id` to the matching static body with `this` as `outer`.
	 */
	public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object args[])
	{
		Object accum = Undefined.instance;
		// With no top call active, `doTopCall` sets one up and calls back into this method, which
		// then reaches the switch.
		if (!ScriptRuntime.hasTopCall(cx))
			return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
		switch(id) {
		default:
			accum = runScript(this, cx, scope, thisObj, args);
			break;
		case 1:
			accum = watchDistances(this, cx, scope, thisObj, args);
			break;
		case 2:
			accum = requestDirections(this, cx, scope, thisObj, args);
			break;
		case 3:
			accum = onRequestLoad(this, cx, scope, thisObj, args);
			break;
		case 4:
			accum = onRequestError(this, cx, scope, thisObj, args);
			break;
		case 5:
			accum = getUserCoords(this, cx, scope, thisObj, args);
			break;
		case 6:
			accum = onCurrentPosition(this, cx, scope, thisObj, args);
			break;
		case 7:
			accum = fetchUserLocation(this, cx, scope, thisObj, args);
			break;
		case 8:
			accum = calculateDistances(this, cx, scope, thisObj, args);
			break;
		}
		return accum;
	}

	/**
	 * Synchronized, so concurrent first uses compile the shared patterns only once; the flag is
	 * set only after all three are assigned.
	 */
	private static synchronized void initRegExps(RegExpProxy regExpProxy, Context cx)
	{
		if (!regExpsReady) {
			// For example, "guide.whereto.old town.distances[12]" matches because of the "i" flag,
			// while "Guide.whereTo.x1.distances[3]" does not, since digits are not allowed in the
			// middle segment.
			watchRegExp = regExpProxy.compileRegExp(cx, "Guide\\.whereTo\\.[a-z\\ ]+\\.distances\\[[0-9]+\\]", "i");
			destinationsRegExp = regExpProxy.compileRegExp(cx, "^Guide\\.whereTo\\.(.*)\\.distances(.*)", "");
			prefixRegExp = regExpProxy.compileRegExp(cx, "Guide\\.whereTo\\.(.*)", "");
			regExpsReady = true;
		}
	}

	/**
	 * Used for id 1 and for any id without its own case. Each instance gets its own wrapper of the
	 * shared watch pattern, created in its scope.
	 */
	private final void init1(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
		RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
		initRegExps(regExpProxy, cx);
		Object wrapped = regExpProxy.wrapRegExp(cx, scope, watchRegExp);
		Object[] wrappedRegExps = new Object[] { wrapped };
		this.regExps = wrappedRegExps;
	}

	private final void init2(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void init3(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void init4(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void init5(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void init6(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void init7(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	/**
	 * The order matters: `calculateDistances` uses `regExps[0]` to remove old distance keys and
	 * `regExps[1]` to fetch category entries.
	 */
	private final void init8(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
		RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
		initRegExps(regExpProxy, cx);
		Object wrapped = regExpProxy.wrapRegExp(cx, scope, destinationsRegExp);
		Object[] wrappedRegExps = new Object[2];
		wrappedRegExps[0] = wrapped;
		wrapped = regExpProxy.wrapRegExp(cx, scope, prefixRegExp);
		wrappedRegExps[1] = wrapped;
		this.regExps = wrappedRegExps;
	}

	/**
	 * Runs the top-level script with `scope` as both scope and `this`; `runScript` does not read
	 * the null argument array.
	 */
	public final Object exec(Context cx, Scriptable scope)
	{
		return call(cx, scope, scope, null);
	}

	public String getFunctionName()
	{
		return "";
	}

	/**
	 * Declared parameter counts per id: `getDistance` takes five arguments, the location function
	 * and the two position callbacks take one each, and the rest take none.
	 */
	public int getParamCount()
	{
		switch (id) {
		default:
			return 0;
		case 1:
			return 0;
		case 2:
			return 5;
		case 3:
			return 0;
		case 4:
			return 0;
		case 5:
			return 1;
		case 6:
			return 1;
		case 7:
			return 0;
		case 8:
			return 1;
		}
	}

	/**
	 * Parameters plus local variables per id, which sizes the activation. For example, id 2 has
	 * five parameters plus `req` and `params`, which makes seven.
	 */
	public int getParamAndVarCount()
	{
		switch (id) {
		default:
			return 0;
		case 1:
			return 0;
		case 2:
			return 7;
		case 3:
			return 0;
		case 4:
			return 0;
		case 5:
			return 2;
		case 6:
			return 1;
		case 7:
			return 0;
		case 8:
			return 9;
		}
	}

	/**
	 * No parameter or variable of any id is reported as constant.
	 */
	public boolean getParamOrVarConst(int index)
	{
		switch (id) {
		default:
			return false;
		case 2:
			switch (index) {
			default:
				return false;
			}
		case 5:
			switch (index) {
			default:
				return false;
			}
		case 8:
			switch (index) {
			default:
				return false;
			}
		}
	}

	public final int getLanguageVersion()
	{
		return 0;
	}

	/**
	 * The index order matches the activation slots: for id 2, indexes 0 to 4 are the parameters in
	 * call order and 5 and 6 are its locals.
	 */
	public String getParamOrVarName(int index)
	{
		switch (id) {
		default:
			return null;
		case 1:
			return null;
		case 2:
			switch (index) {
			default:
				return "origin";
			case 1:
				return "destination";
			case 2:
				return "onSuccess";
			case 3:
				return "onError";
			case 4:
				return "data";
			case 5:
				return "req";
			case 6:
				return "params";
			}
		case 3:
			return null;
		case 4:
			return null;
		case 5:
			switch (index) {
			default:
				return "callback";
			case 1:
				return "coords";
			}
		case 6:
			return "";
		case 7:
			return null;
		case 8:
			switch (index) {
			default:
				return "";
			case 1:
				return "source";
			case 2:
				return "categories";
			case 3:
				return "";
			case 4:
				return "";
			case 5:
				return "key";
			case 6:
				return "category";
			case 7:
				return "";
			case 8:
				return "categoryLength";
			}
		}
	}

	public String getEncodedSource()
	{
		switch (id) {
		default:
			return "".substring(0, 2789);
		case 1:
			return "".substring(149, 240);
		case 2:
			return "".substring(256, 787);
		case 3:
			return "".substring(613, 687);
		case 4:
			return "".substring(722, 757);
		case 5:
			return "".substring(814, 1783);
		case 6:
			return "".substring(1166, 1654);
		case 7:
			return "".substring(1814, 2756);
		case 8:
			return "".substring(1864, 2751);
		}
	}

	/**
	 * Starts the top-level script (id 0) through the Titanium script runner with the command-line
	 * arguments.
	 */
	public static void main(String args[])
	{
		TiScriptRunner.main(new Modules_Directions(), args);
	}

}
