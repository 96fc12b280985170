/*
 * Builds the global app.Settings object and then calls its init function. The object holds default
 * display settings, a first-letter capitaliser, and a routine that adds a getter for each setting.
 * One class plays five roles, chosen by functionId. Id 0 is the top-level script, run through exec
 * or main. Ids 1 to 4 are the nested functions that runScript creates and stores as ucFirst,
 * syntesize, getHomeImage and init. call dispatches on the id, and the metadata getters answer per
 * id in the same way. A global app must already be bound before the script runs.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Modules_Settings extends NativeFunction implements Script
{
	/**
	 * Default for _settings.titleBarFont.fontSize; boxed so it can sit in the object-literal value
	 * array.
	 */
	private static Integer defaultFontSize = new Integer(18);
	/**
	 * Default for _settings.viewSettings.height.
	 */
	private static Integer defaultHeight = new Integer(370);
	
	/**
	 * Set by runScript on each nested function (ids 1 to 4) to the script instance that created
	 * it.
	 */
	private Modules_Settings parentScript;
	private int functionId;        // tells which function to call

	// ucFirst(string): upper-cases the first character of the string
	private static Object capitalize(Modules_Settings function, Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		// Names resolve in the scope given at construction, which is runScript's scope, not in the
		// caller's _scope.
		Scriptable scope = function.getParentScope();
		// Pads a call with no arguments to one slot, so string becomes undefined instead of the
		// array index failing.
		Object string = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];
		// Computes charAt(0).toUpperCase() + slice(1), so "rome" gives "R" + "ome" = "Rome".
		// lastStoredScriptable supplies the this-object saved by the getPropFunctionAndThis just
		// before it, so each lookup must be followed directly by its call.
		return ScriptRuntime.add(OptRuntime.callProp0(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(string, "charAt", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.zeroObj, cx, scope), "toUpperCase", cx, scope), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(string, "slice", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.oneObj, cx, scope), cx);
	}

	// syntesize(): adds a getXxx() function for every key of app.Settings._settings that has none yet
	private static Object defineGetters(Modules_Settings function, Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		Scriptable scope = function.getParentScope();
		// Enumerates the current keys of app.Settings._settings, as a for-in loop does. With the
		// defaults these are titleBarBackgroundColor, titleBarColor, titleBarFont and
		// viewSettings.
		Object keys = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Settings", cx, scope), "_settings", cx, scope), cx, 0);
		while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(keys)))
		{
			Object key = ScriptRuntime.enumId(keys, cx);
			// Builds "get" + ucFirst(key), for example titleBarFont gives getTitleBarFont. It
			// skips keys whose getter is already a truthy property, so getters defined earlier are
			// kept.
			if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Settings", cx, scope), ScriptRuntime.add("get", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Settings", cx, scope), "ucFirst", cx, scope), ScriptRuntime.lastStoredScriptable(cx), key, cx, scope)), cx, scope)))
			{
				// Creates the getter with new Function("return
				// app.Settings._settings[\"titleBarFont\"]"). The getter therefore looks up app
				// and reads the setting each time it is called, not once at definition.
				ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Settings", cx, scope), ScriptRuntime.add("get", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Settings", cx, scope), "ucFirst", cx, scope), ScriptRuntime.lastStoredScriptable(cx), key, cx, scope)), ScriptRuntime.newObject(ScriptRuntime.name(cx, scope, "Function"), cx, scope, new Object[] { ScriptRuntime.add((Object) ScriptRuntime.add("return app.Settings._settings[\"", key), "\"]") }), cx);
			}
		}
		return Undefined.instance;
	}

	/**
	 * Backs getHomeImage and returns an empty string for any arguments.
	 */
	private static Object emptyResult(Modules_Settings function, Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		function.getParentScope();
		return "";
	}

	/**
	 * Backs init. It delegates to app.Settings.syntesize(), so the getters exist by the time
	 * runScript returns.
	 */
	private static Object synthesizeSettings(Modules_Settings function, Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		Scriptable scope = function.getParentScope();
		OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Settings", cx, scope), "syntesize", cx, scope);
		return Undefined.instance;
	}

	/**
	 * Top-level body. It assigns a fresh object to app.Settings, replacing any earlier one, then
	 * runs its init.
	 */
	private static Object runScript(Modules_Settings function, Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		ScriptRuntime.initScript(function, thisObj, cx, _scope, false);
		Scriptable scope = _scope;
		Object app = ScriptRuntime.name(cx, scope, "app");
		Object[] names = { "_settings", "ucFirst", "syntesize", "getHomeImage", "init" };
		Object[] values = new Object[5];
		// Defaults are two empty colour strings, titleBarFont {fontSize: 18, fontWeight: "bold"}
		// and viewSettings {height: 370, top: 0}. The all-zero int arrays mark every property as a
		// plain value.
		values[0] = ScriptRuntime.newObjectLiteral(new Object[] { "titleBarBackgroundColor", "titleBarColor", "titleBarFont", "viewSettings" }, new Object[] { "", "", ScriptRuntime.newObjectLiteral(new Object[] { "fontSize", "fontWeight" }, new Object[] { defaultFontSize, "bold" }, new int[] { 0, 0 }, cx, scope), ScriptRuntime.newObjectLiteral(new Object[] { "height", "top" }, new Object[] { defaultHeight, OptRuntime.zeroObj }, new int[] { 0, 0 }, cx, scope) }, new int[] { 0, 0, 0, 0 }, cx, scope);
		// Each nested function gets this scope as its parent so its name lookups find app.
		// values[i] must line up with names[i]: 1 is ucFirst, 2 is syntesize, 3 is getHomeImage, 4
		// is init.
		Modules_Settings function1 = new Modules_Settings(scope, cx, 1);
		function1.parentScript = function;
		values[1] = function1;
		Modules_Settings function2 = new Modules_Settings(scope, cx, 2);
		function2.parentScript = function;
		values[2] = function2;
		Modules_Settings function3 = new Modules_Settings(scope, cx, 3);
		function3.parentScript = function;
		values[3] = function3;
		Modules_Settings function4 = new Modules_Settings(scope, cx, 4);
		function4.parentScript = function;
		values[4] = function4;
		ScriptRuntime.setObjectProp(app, "Settings", ScriptRuntime.newObjectLiteral(names, values, new int[] { 0, 0, 0, 0, 0 }, cx, scope), cx);
		// The script's result is whatever init returns, and synthesizeSettings returns undefined.
		return OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "Settings", cx, scope), "init", cx, scope);
	}

	private final void initFunction1(Context cx, Scriptable scope)
	{
		this.initScriptFunction(cx, scope);
	}
	private final void initFunction2(Context cx, Scriptable scope)
	{
		this.initScriptFunction(cx, scope);
	}
	private final void initFunction3(Context cx, Scriptable scope)
	{
		this.initScriptFunction(cx, scope);
	}
	private final void initFunction4(Context cx, Scriptable scope)
	{
		this.initScriptFunction(cx, scope);
	}

	/**
	 * Id 0 selects the top-level script in call. main uses this constructor.
	 */
	public Modules_Settings()
	{
		this.functionId = 0;
	}

	/**
	 * Builds a nested function. Any id other than 2, 3 or 4 goes through initFunction1; all four
	 * init helpers make the same initScriptFunction call.
	 */
	public Modules_Settings(Scriptable scope, Context cx, int id)
	{
		this.functionId = id;
		switch (id)
		{
			case 2: initFunction2(cx, scope); break;
			case 3: initFunction3(cx, scope); break;
			case 4: initFunction4(cx, scope); break;
			default: initFunction1(cx, scope);
		}
	}

	public static void main(String[] args)
	{
		TiScriptRunner.main( new Modules_Settings(), args);
	}

	/**
	 * Without an active top call, the call is wrapped in doTopCall, which re-enters this method.
	 * After that it dispatches on functionId, and any unlisted id runs the top-level script.
	 */
	public final Object call(Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		if (!ScriptRuntime.hasTopCall(cx))
			return ScriptRuntime.doTopCall(this,cx, _scope, thisObj, args);
		switch (functionId)
		{
			   case 1: return capitalize(this, cx, _scope, thisObj, args);
			   case 2: return defineGetters(this, cx, _scope, thisObj, args);
			   case 3: return emptyResult(this, cx, _scope, thisObj, args);
			   case 4: return synthesizeSettings(this, cx, _scope, thisObj, args);
			   default: return runScript(this, cx, _scope, thisObj, args);
		}
	}

	public final Object exec(Context cx, Scriptable scope)
	{
		// Uses the scope as both scope and this and passes no arguments, which is meant for the id
		// 0 instance.
		return call(cx, scope, scope, null);
	}

	public String getFunctionName()
	{
		switch (functionId)
		{
			   case 1: return "";
			   case 2: return "";
			   case 3: return "";
			   case 4: return "";
			   default: return ""; }
	}

	public String getEncodedSource()
	{
		switch (functionId)
		{
			   case 1: return ""
				.substring(197, 275);
			   case 2: return ""
				.substring(289, 512);
			   case 3: return ""
				.substring(529, 541);
			   case 4: return ""
				.substring(550, 589);
			   default: return ""
				.substring(0, 620); }
	}

	/**
	 * Only ucFirst (id 1) declares a parameter.
	 */
	public int getParamCount()
	{
		switch (functionId)
		{
			   case 1: return 1;
			   case 2: return 0;
			   case 3: return 0;
			   case 4: return 0;
			   default: return 0; }
	}

	/**
	 * Id 2 also counts one slot for its key loop variable.
	 */
	public int getParamAndVarCount()
	{
		switch (functionId)
		{
			   case 1: return 1;
			   case 2: return 1;
			   case 3: return 0;
			   case 4: return 0;
			   default: return 0; }
	}

	/**
	 * Id 1 reports its parameter string for any index, id 2 reports an empty name, and the other
	 * ids report null.
	 */
	public String getParamOrVarName(int index)
	{
		switch (functionId)
		{
			case 1: return "string";
			case 2: return "";
		}
		return null;
	}

	public boolean getParamOrVarConst(int index)
	{
		switch (functionId)
		{
		}
		return false;
	}

	public int getLanguageVersion() { return 0; }
}
