/*
 * Startup script that takes the app object from the current Titanium window and publishes it under
 * the name app. It then opens the city selection window. It first calls
 * app.CitySelectionWindow.init() and then open(), and returns the result of open.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Start extends NativeFunction implements Script
{
	/**
	 * Always 0, because this class has only the top-level script and no nested functions.
	 */
	private int functionId = 0;

	private static Object runScript(Start script, Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		ScriptRuntime.initScript(script, thisObj, cx, _scope, false);
		Scriptable scope = _scope;
		// Reads Ti.UI.currentWindow.app and assigns it to the name app found by bind. The next
		// lines then resolve app to the window's object.
		ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "app"),(ScriptRuntime.getObjectProp((ScriptRuntime.getObjectProp((ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope)), "currentWindow", cx, scope)), "app", cx, scope)), cx, scope, "app");
		// init runs before open, so the window is set up before it is shown.
		OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "CitySelectionWindow", cx, scope), "init", cx, scope);
		return OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "CitySelectionWindow", cx, scope), "open", cx, scope);
	}

	public static void main(String[] args)
	{
		TiScriptRunner.main( new Start(), args);
	}

	public final Object call(Context cx, Scriptable _scope, Scriptable thisObj, Object[] args)
	{
		// Without an active top call, the call is wrapped in doTopCall, which re-enters this
		// method before runScript runs.
		if (!ScriptRuntime.hasTopCall(cx))
			return ScriptRuntime.doTopCall(this,cx, _scope, thisObj, args);
		switch (functionId)
		{
			   default: return runScript(this, cx, _scope, thisObj, args);
		}
	}

	public final Object exec(Context cx, Scriptable scope)
	{
		return call(cx, scope, scope, null);
	}

	public String getFunctionName()
	{
		switch (functionId)
		{
			   default: return ""; }
	}

	public String getEncodedSource()
	{
		switch (functionId)
		{
			   default: return ""
				.substring(0, 117); }
	}

	public int getParamCount()
	{
		switch (functionId)
		{
			   default: return 0; }
	}

	public int getParamAndVarCount()
	{
		switch (functionId)
		{
			   // Counts the single variable app.
			   default: return 1; }
	}

	public String getParamOrVarName(int index)
	{
		// Returns "app" for every index, matching the one declared variable.
		return "app";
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
