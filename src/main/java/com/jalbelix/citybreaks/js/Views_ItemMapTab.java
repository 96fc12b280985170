/*
 * Builds, through Rhino, a JavaScript object stored as app.ItemMapTab that manages one map view
 * showing a single pin for an item. One Java class stands for every function: the id field picks
 * which body call runs, with id 0 the top-level script and ids 1 to 6 the member functions it
 * creates. Running the script first creates the object. createView must run before setMapData,
 * open, close or removeFrom, since each of them reads this.view and only createView sets it. The
 * members share state through properties of the object they are called on: view, mapData,
 * annotation and lastTarget.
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

/**
 * Implementing Script lets TiScriptRunner execute the no-argument instance as a script, while
 * NativeFunction lets the instances with ids 1 to 6 be called as JavaScript functions.
 */
public class Views_ItemMapTab extends NativeFunction implements Script
{
	private Views_ItemMapTab enclosing;
	/**
	 * Selects the body run by call and the parameter data reported by the getters below; 0 means
	 * the top-level script.
	 */
	private int id;

	/**
	 * Boxed once and shared, and used as both latitudeDelta and longitudeDelta, so the region
	 * shown spans 0.05 in each direction around the item.
	 */
	private static Double delta = OptRuntime.wrapDouble(0.05);

	/**
	 * Stores data as this.mapData, clears the view's annotations, centres the view on
	 * data.latitude and data.longitude, then adds and selects a new annotation titled data.name
	 * with data.category as subtitle. Because everything is removed first, repeated calls leave
	 * exactly one pin. With no argument, data is undefined, and reading its latitude throws a
	 * TypeError.
	 */
	private static Object setMapData(Views_ItemMapTab fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = fn.getParentScope();
		Object data = (args.length < 1) ? Undefined.instance : args[0];
		Object position = Undefined.instance;
		Object annotationOptions = Undefined.instance;
		ScriptRuntime.setObjectProp(thisObj, "mapData", data, cx);
		// Removing before adding is what keeps a second call from leaving the previous item's pin
		// on the map.
		OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "view", cx), "removeAllAnnotations", cx, parentScope);
		// The all-zero int array marks each key as a plain data property rather than a getter or
		// setter.
		position = ScriptRuntime.newObjectLiteral(new Object[]{ "latitude", "longitude", "latitudeDelta", "longitudeDelta" }, new Object[]{ ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "mapData", cx), "latitude", cx, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "mapData", cx), "longitude", cx, parentScope), delta, delta }, new int[]{ 0, 0, 0, 0 }, cx, parentScope);
		// getPropFunctionAndThis stashes the view as the receiver and lastStoredScriptable reads
		// it back, so the two must be evaluated in this order with no other lookup between them.
		OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "view", cx), "setLocation", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), position, cx, parentScope);
		annotationOptions = ScriptRuntime.newObjectLiteral(new Object[]{ "title", "subtitle", "latitude", "longitude", "animate" }, new Object[]{ ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "mapData", cx), "name", cx, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "mapData", cx), "category", cx, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "mapData", cx), "latitude", cx, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "mapData", cx), "longitude", cx, parentScope), Boolean.TRUE }, new int[]{ 0, 0, 0, 0, 0 }, cx, parentScope);
		// Off iOS the pin uses an image file; on iOS it uses the red pin colour constant instead.
		if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Foundation"), "Platform", cx, parentScope), "isIOS", cx, parentScope)))
			ScriptRuntime.setObjectProp(annotationOptions, "image", "../images/MapPin.png", cx);
		else
			ScriptRuntime.setObjectProp(annotationOptions, "pincolor", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "Map", cx, parentScope), "ANNOTATION_RED", cx, parentScope), cx);
		// Kept on the object so that the add and select calls below act on the same annotation.
		ScriptRuntime.setObjectProp(thisObj, "annotation", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "Map", cx, parentScope), "createAnnotation", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), annotationOptions, cx, parentScope), cx);
		OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "view", cx), "addAnnotation", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "annotation", cx), cx, parentScope);
		OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "view", cx), "selectAnnotation", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "annotation", cx), cx, parentScope);
		return Undefined.instance;
	}

	/**
	 * Bound under the key v; it returns undefined until createView has run.
	 */
	private static Object getView(Views_ItemMapTab fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = fn.getParentScope();
		return ScriptRuntime.getObjectProp(thisObj, "view", cx);
	}

	/**
	 * Makes the view visible before firing its open event, so listeners see it already shown.
	 */
	private static Object open(Views_ItemMapTab fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = fn.getParentScope();
		ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "view", cx), "visible", Boolean.TRUE, cx);
		OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "view", cx), "fireEvent", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "open", cx, parentScope);
		return Undefined.instance;
	}

	/**
	 * Mirror of open: hides the view, then fires close.
	 */
	private static Object close(Views_ItemMapTab fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = fn.getParentScope();
		ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "view", cx), "visible", Boolean.FALSE, cx);
		OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "view", cx), "fireEvent", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "close", cx, parentScope);
		return Undefined.instance;
	}

	/**
	 * Clears lastTarget first, so a later createView does not try to detach the view from this
	 * target again. It then calls target.v() and passes this.view to remove on the result.
	 */
	private static Object removeFrom(Views_ItemMapTab fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = fn.getParentScope();
		Object target = (args.length < 1) ? Undefined.instance : args[0];
		ScriptRuntime.setObjectProp(thisObj, "lastTarget", null, cx);
		OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(target, "v", cx, parentScope), "remove", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "view", cx), cx, parentScope);
		return Undefined.instance;
	}

	/**
	 * Creates the map view lazily, only once, and hidden until open is called. It detaches the
	 * view from the previously recorded target, then records the new one. Example: createView(a)
	 * creates the view and sets lastTarget to a. A later createView(b) reuses the view, calls
	 * a.v().remove(view) and sets lastTarget to b. It returns this, so calls can be chained.
	 */
	private static Object createView(Views_ItemMapTab fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable parentScope = fn.getParentScope();
		Object target = (args.length < 1) ? Undefined.instance : args[0];
		// The NoWarn lookup tolerates a missing property; any falsy value leads to a new view.
		if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "view", cx)))
		{
			ScriptRuntime.setObjectProp(thisObj, "view", OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "Map", cx, parentScope), "createView", cx, parentScope), cx);
			ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "view", cx), "visible", Boolean.FALSE, cx);
		}
		Object lastTarget = ScriptRuntime.getObjectProp(thisObj, "lastTarget", cx);
		// Both null, the initial value and the value after removeFrom, and undefined skip the
		// detach.
		if ((lastTarget!=null) && (lastTarget!=Undefined.instance))
			OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "lastTarget", cx), "v", cx, parentScope), "remove", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "view", cx), cx, parentScope);
		ScriptRuntime.setObjectProp(thisObj, "lastTarget", target, cx);
		return thisObj;
	}

	/**
	 * Runs script setup, then builds the seven-key object literal, with lastTarget starting as
	 * null, and assigns it to app.ItemMapTab, returning the assigned value.
	 */
	private static Object initScript(Views_ItemMapTab fn, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		ScriptRuntime.initScript(fn, thisObj, cx, scope, false);
		// Looked up by name in scope; if app is not defined, this throws a ReferenceError.
		Object app = ScriptRuntime.name(cx, scope, "app");
		Object[] keys = new Object[]{ "lastTarget", "setMapData", "v", "open", "close", "removeFrom", "createView" };
		Object[] values = new Object[7];
		values[0] = null;
		// Each id must match the case in call: 1 setMapData, 2 the v getter, 3 open, 4 close, 5
		// removeFrom, 6 createView.
		Views_ItemMapTab setMapDataFn = new Views_ItemMapTab(scope, cx, 1);
		setMapDataFn.enclosing = fn;
		values[1] = setMapDataFn;
		Views_ItemMapTab getViewFn = new Views_ItemMapTab(scope, cx, 2);
		getViewFn.enclosing = fn;
		values[2] = getViewFn;
		Views_ItemMapTab openFn = new Views_ItemMapTab(scope, cx, 3);
		openFn.enclosing = fn;
		values[3] = openFn;
		Views_ItemMapTab closeFn = new Views_ItemMapTab(scope, cx, 4);
		closeFn.enclosing = fn;
		values[4] = closeFn;
		Views_ItemMapTab removeFromFn = new Views_ItemMapTab(scope, cx, 5);
		removeFromFn.enclosing = fn;
		values[5] = removeFromFn;
		Views_ItemMapTab createViewFn = new Views_ItemMapTab(scope, cx, 6);
		createViewFn.enclosing = fn;
		values[6] = createViewFn;
		return ScriptRuntime.setObjectProp(app, "ItemMapTab", ScriptRuntime.newObjectLiteral(keys, values, new int[]{ 0, 0, 0, 0, 0, 0, 0 }, cx, scope), cx);
	}

	/**
	 * id 0 falls to the default branch of call, so this instance runs initScript; main uses it.
	 */
	public Views_ItemMapTab()
	{
		id = 0;
	}

	/**
	 * Every branch calls initScriptFunction, which sets scope as the parent scope that each member
	 * later reads through getParentScope.
	 */
	public Views_ItemMapTab(Scriptable scope, Context cx, int id)
	{
		this.id = id;
		switch (id)
		{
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
			default:
				init1(cx, scope);
				break;
		}
	}

	private final void init1(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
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

	public static void main(String args[])
	{
		TiScriptRunner.main(new Views_ItemMapTab(), args);
	}

	/**
	 * Without an active top call, doTopCall sets one up and re-enters this method, so the switch
	 * always runs inside a top call. Any id not listed, including 0, runs initScript.
	 */
	public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		if (!ScriptRuntime.hasTopCall(cx))
			return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
		Object result = Undefined.instance;
		switch (id)
		{
			case 1:
				result = setMapData(this, cx, scope, thisObj, args);
				break;
			case 2:
				result = getView(this, cx, scope, thisObj, args);
				break;
			case 3:
				result = open(this, cx, scope, thisObj, args);
				break;
			case 4:
				result = close(this, cx, scope, thisObj, args);
				break;
			case 5:
				result = removeFrom(this, cx, scope, thisObj, args);
				break;
			case 6:
				result = createView(this, cx, scope, thisObj, args);
				break;
			default:
				result = initScript(this, cx, scope, thisObj, args);
				break;
		}
		return result;
	}

	public final Object exec(Context cx, Scriptable thisObj)
	{
		// Passes thisObj as both scope and this; a null args array is fine because initScript
		// never reads it.
		return call(cx, thisObj, thisObj, null);
	}

	public String getFunctionName()
	{
		switch (id)
		{
			default:
				return "";
		}
	}

	public String getEncodedSource()
	{
		switch (id)
		{
			case 1:
				return "".substring(49, 762);
			case 2:
				return "".substring(768, 786);
			case 3:
				return "".substring(795, 854);
			case 4:
				return "".substring(864, 924);
			case 5:
				return "".substring(939, 1007);
			case 6:
				return "".substring(1022, 1204);
			default:
				return "".substring(0, 1208);
		}
	}

	public int getParamCount()
	{
		switch (id)
		{
			case 1:
				return 1;
			case 2:
				return 0;
			case 3:
				return 0;
			case 4:
				return 0;
			case 5:
				return 1;
			case 6:
				return 1;
		}
		return 0;
	}

	/**
	 * Parameters plus locals. For example, setMapData has data plus position and
	 * annotationOptions, which gives 3.
	 */
	public int getParamAndVarCount()
	{
		switch (id)
		{
			case 1:
				return 3;
			case 2:
				return 0;
			case 3:
				return 0;
			case 4:
				return 0;
			case 5:
				return 1;
			case 6:
				return 1;
		}
		return 0;
	}

	public String getParamOrVarName(int index)
	{
		switch (id)
		{
			case 1:
				switch (index)
				{
					case 1:
						return "position";
					case 2:
						return "annotationOptions";
					default:
						// Index 0, the sole parameter, falls to this default.
						return "data";
				}
			case 5:
				return "target";
			case 6:
				return "target";
		}
		return null;
	}

	/**
	 * Every case returns false, as no parameter or local is const.
	 */
	public boolean getParamOrVarConst(int index)
	{
		switch (id)
		{
			case 1:
				switch (index)
				{
					case 1:
						return false;
					case 2:
						return false;
					case 0:
						return false;
				}
				break;
			case 5:
				return false;
			case 6:
				return false;
		}
		return false;
	}

	public int getLanguageVersion()
	{
		return 0;
	}

}
