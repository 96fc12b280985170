/*
 * Builds and drives a modal city picker for a Titanium app. Running the script at the top level
 * (function id 0) stores an object on app.CitySelectionWindow that holds state fields and four
 * methods. Each method and event handler is another instance of this class, picked out by
 * functionId, and call() sends each id to one static body. open() runs init() when win is missing.
 * init() reads Cities from Foundation.Storage, lets convertCityData turn each city into a page in
 * views, and hands views to a scrollable view. A click on a page saves the chosen city and closes
 * the window. State lives on the shared JavaScript object (win, winVisible, views, cities,
 * firstTime, scrollableView) and in the closure variables self, dots and lastPage, which handlers
 * read through the parent scope they were created with.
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
 * Compiled script that registers the city selection window object on app.CitySelectionWindow.
 **/
public class Modules_CitySelectionWindow extends NativeFunction implements Script
{

	// numeric literals used by the compiled functions
	private static Integer imageWidth = new Integer(320);

	/**
	 * Together with imageWidth, this gives each city image a 320 by 480 size.
	 */
	private static Integer imageHeight = new Integer(480);

	/**
	 * Used twice: as the height of the bottom overlay on each page and as the height of the
	 * non-iOS title bar.
	 */
	private static Integer descriptionHeight = new Integer(50);

	private static Integer titleFontSize = new Integer(24);

	/**
	 * Inset used as the left offset of each page title and the right offset of its arrow button.
	 */
	private static Integer margin = new Integer(10);

	/**
	 * Width and height of the arrow button, and also the pagingControlHeight of the scrollable
	 * view.
	 */
	private static Integer controlSize = new Integer(30);

	/**
	 * Font size of the non-iOS title bar label, and the height of the Android dot strip that the
	 * scrollable view leaves free at its bottom.
	 */
	private static Integer smallSize = new Integer(18);

	/**
	 * Top offset of the scrollable view on Android, applied only there.
	 */
	private static Integer scrollableTop = new Integer(44);

	/**
	 * Used for both dotWidth and dotHeight, so every page dot is an 8 by 8 square.
	 */
	private static Integer dotSize = new Integer(8);

	/**
	 * Horizontal step between dot left edges, and the per-page width of the dot container. For
	 * example, 3 pages give a container 42 wide with dots at left 0, 14 and 28.
	 */
	private static Integer dotSpacingValue = new Integer(14);

	private static Integer dotsViewTop = new Integer(2);

	/**
	 * Compiled pattern shared by every instance. It is set once by initRegExp and then wrapped per
	 * instance into regExps.
	 */
	private static Object whitespaceRegExp;

	/**
	 * Guards initRegExp so the pattern is compiled only on the first call, across all instances.
	 */
	private static boolean regExpInitDone;

	// the top-level script this function belongs to
	private Modules_CitySelectionWindow outer;

	/**
	 * Holds the wrapped pattern at index 0. Only instances built through the constructor's default
	 * branch (ids 0 and 1) fill it. populateCities reads it from its own instance (id 1).
	 */
	private Object[] regExps;

	/**
	 * Selects the body run by call() and the answers given by the metadata getters. 0 is the
	 * top-level script, and 1 to 8 are the methods and handlers created in initModule, buildWindow
	 * and populateCities.
	 */
	private int functionId;

	// convertCityData: builds one page per city unless pages already exist
	private static Object populateCities(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		// Creates a fresh activation scope so template, image, title and the other locals live
		// there. The click handlers built in the loop capture this scope to reach self later.
		Scriptable bd = ScriptRuntime.createFunctionActivation(outer, outer.getParentScope(), argtmp);
		ScriptRuntime.enterActivationFunction(cx, bd);
		try
		{
			Object[] args = ScriptRuntime.emptyArgs;
			Object temp0;
			Object temp1;
			Object temp2;
			Scriptable target;
			Callable function;
			Scriptable functionThis;

			// Reads this.views, which starts as the empty array from the object literal in
			// initModule.
			temp0 = ScriptRuntime.getObjectProp(thisObj, "views", cx);
			temp1 = ScriptRuntime.getObjectProp(temp0, "length", cx, bd);
			// Returns false when 0 < views.length, so a second call never adds duplicate pages.
			// For example, with 5 pages already built it returns false at once.
			if (ScriptRuntime.cmp_LT(OptRuntime.zeroObj, temp1))
			{
				return Boolean.valueOf(false);
			}

			// Enumerates the keys of this.cities (for-in style). Each key is bound to a local and
			// then used to index cities for both the image and the title.
			Object cityIds = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(thisObj, "cities", cx), cx, 0);
			while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(cityIds)))
			{
				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, ""), ScriptRuntime.enumId(cityIds, cx), cx, bd, "");

				// The locals are overwritten on every iteration. The click handler does not depend
				// on them because it reads only self and the scrollable view's current page.
				target = ScriptRuntime.bind(cx, bd, "template");
				temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd);
				function = ScriptRuntime.getPropFunctionAndThis(temp0, "createView", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				temp1 = ScriptRuntime.newObjectLiteral(new Object[] { "backgroundColor" }, new Object[] { "#000" }, new int[] { 0 }, cx, bd);
				ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp1, cx, bd), cx, bd, "template");

				target = ScriptRuntime.bind(cx, bd, "image");
				temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd);
				function = ScriptRuntime.getPropFunctionAndThis(temp0, "createImageView", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// image file named after the city with the space pattern removed
				temp2 = ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "cities", cx), ScriptRuntime.name(cx, bd, ""), cx, bd);
				temp2 = ScriptRuntime.getObjectProp(temp2, "name", cx, bd);
				Callable replace = ScriptRuntime.getPropFunctionAndThis(temp2, "replace", cx, bd);
				// Calls the city name's replace with the shared pattern and an empty replacement.
				// For example, a name "New York" yields "NewYork", so the image path becomes
				// "images/NewYork.jpg".
				temp2 = OptRuntime.call2(replace, ScriptRuntime.lastStoredScriptable(cx), outer.regExps[0], "", cx, bd);
				temp1 = ScriptRuntime.add((Object) ScriptRuntime.add("images/", temp2), ".jpg");
				temp1 = ScriptRuntime.newObjectLiteral(new Object[] { "image", "width", "height" }, new Object[] { temp1, imageWidth, imageHeight },
						new int[] { 0, 0, 0 }, cx, bd);
				ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp1, cx, bd), cx, bd, "image");

				OptRuntime.callProp0(ScriptRuntime.name(cx, bd, "image"), "toBlob", cx, bd);

				target = ScriptRuntime.bind(cx, bd, "description");
				temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd);
				function = ScriptRuntime.getPropFunctionAndThis(temp0, "createView", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// The overlay is anchored at bottom 0 with height 50, so it covers the lowest 50
				// units of the 480-high image.
				temp1 = ScriptRuntime.newObjectLiteral(new Object[] { "backgroundImage", "bottom", "height" }, new Object[] { "images/Overlay.png", OptRuntime.zeroObj, descriptionHeight },
						new int[] { 0, 0, 0 }, cx, bd);
				ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp1, cx, bd), cx, bd, "description");

				target = ScriptRuntime.bind(cx, bd, "title");
				temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd);
				function = ScriptRuntime.getPropFunctionAndThis(temp0, "createLabel", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				temp1 = ScriptRuntime.newObjectLiteral(new Object[] { "fontWeight", "fontSize" }, new Object[] { "bold", titleFontSize }, new int[] { 0, 0 }, cx, bd);
				temp2 = ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "cities", cx), ScriptRuntime.name(cx, bd, ""), cx, bd);
				temp2 = ScriptRuntime.getObjectProp(temp2, "name", cx, bd);
				// The label text is the city's name property and is placed 10 from the left.
				temp1 = ScriptRuntime.newObjectLiteral(new Object[] { "color", "font", "text", "left", "textAlign" }, new Object[] { "", temp1, temp2, margin,
						"left" }, new int[] { 0, 0, 0, 0, 0 }, cx, bd);
				ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp1, cx, bd), cx, bd, "title");

				target = ScriptRuntime.bind(cx, bd, "button");
				temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd);
				function = ScriptRuntime.getPropFunctionAndThis(temp0, "createButton", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// A 30 by 30 arrow button placed 10 from the right edge of the overlay.
				temp1 = ScriptRuntime.newObjectLiteral(new Object[] { "backgroundImage", "width", "height", "right" }, new Object[] { "images/ChildArrow.png",
						controlSize, controlSize, margin }, new int[] { 0, 0, 0, 0 }, cx, bd);
				ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp1, cx, bd), cx, bd, "button");

				// Puts the title and the button into the overlay, then the image and the overlay
				// into the page view.
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "description"), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "title"), cx, bd);

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "description"), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "button"), cx, bd);

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "template"), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "image"), cx, bd);

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "template"), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "description"), cx, bd);

				// Binds self to the picker object in the activation scope. Event handlers are
				// invoked with a different this, so the click handler reaches the object through
				// this binding.
				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "self"), thisObj, cx, bd, "self");

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "description"), "addEventListener", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// Handler id 2 gets this activation as its parent scope. Every page receives its
				// own handler instance, but all of them share the one activation.
				Modules_CitySelectionWindow clickHandler = new Modules_CitySelectionWindow(bd, cx, 2);
				clickHandler.outer = outer.outer;
				OptRuntime.call2(function, functionThis, "click", clickHandler, cx, bd);

				// Appends the finished page to this.views, the same array that buildWindow later
				// passes to the scrollable view. Page index therefore follows enumeration order.
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "views", cx), "push", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "template"), cx, bd);
			}

			// Returns undefined after building, unlike the false of the early exit.
			return Undefined.instance;
		}
		finally
		{
			// Runs in finally so the activation is popped even when a Titanium call throws.
			ScriptRuntime.exitActivationFunction(cx);
		}
	} // end populateCities

	// click on a city page: stores and loads the chosen city, then closes the window
	private static Object handleCityClick(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		// Names such as self, Foundation, app and Ti resolve through the parent scope, which is
		// the populateCities activation, and then through its enclosing scopes.
		Scriptable bd = outer.getParentScope();
		Object result = Undefined.instance;
		Object temp0;
		Object temp1;
		Object temp2;
		Callable function;
		Scriptable functionThis;

		temp1 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "self"), "cities", cx, bd);
		temp2 = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "self"), "scrollableView", cx, bd);
		temp2 = ScriptRuntime.getObjectProp(temp2, "currentPage", cx, bd);
		// The city is self.cities[currentPage].name. For example, currentPage 2 picks
		// cities[2].name. This matches the tapped page only while cities' keys enumerate in the
		// same order as the pages were pushed.
		Object city = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(temp1, temp2, cx, bd), "name", cx, bd);

		function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Storage", cx, bd), "set", cx, bd);
		functionThis = ScriptRuntime.lastStoredScriptable(cx);
		Callable getter = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Storage", cx, bd), "get", cx, bd);
		// The old CurrentCity is read and copied to LastCity before CurrentCity is overwritten.
		// Swapping these two steps would store the new city in both keys.
		temp0 = OptRuntime.call1(getter, ScriptRuntime.lastStoredScriptable(cx), "CurrentCity", cx, bd);
		OptRuntime.call2(function, functionThis, "LastCity", temp0, cx, bd);

		function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Storage", cx, bd), "set", cx, bd);
		functionThis = ScriptRuntime.lastStoredScriptable(cx);
		OptRuntime.call2(function, functionThis, "CurrentCity", city, cx, bd);

		function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "app"), "XML", cx, bd), "getCity", cx, bd);
		functionThis = ScriptRuntime.lastStoredScriptable(cx);
		// The city-specific calls run only after CurrentCity holds the new value.
		OptRuntime.call1(function, functionThis, city, cx, bd);

		OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "app"), "Directions", cx, bd), "getDistancesForCurrentCity", cx, bd);

		function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "App", cx, bd), "fireEvent", cx, bd);
		functionThis = ScriptRuntime.lastStoredScriptable(cx);
		temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "city" }, new Object[] { city }, new int[] { 0 }, cx, bd);
		// Broadcasts an app-wide cityChange event whose payload carries the chosen city name.
		OptRuntime.call2(function, functionThis, "cityChange", temp0, cx, bd);

		// Clears the visibility flag before closing, matching what handleClose does.
		ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, bd, "self"), "winVisible", Boolean.valueOf(false), cx);

		OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "self"), "win", cx, bd), "close", cx, bd);

		return Undefined.instance;

	} // end handleCityClick

	private static Object isWinVisible(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		outer.getParentScope();
		// Returns this.winVisible unchanged. It is false from the literal, true after open, and
		// false again after a close or a city pick.
		return ScriptRuntime.getObjectProp(thisObj, "winVisible", cx);

	} // end isWinVisible

	private static Object showWindow(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		Scriptable bd = outer.getParentScope();
		Object[] args = argtmp;
		Object temp0;
		Callable function;
		Scriptable functionThis;

		// A missing argument is padded to undefined, which makes withCloseButton falsy.
		if (args.length < 1)
		{
			args = ScriptRuntime.padArguments(argtmp, 1);
		}
		Object withCloseButton = args[0];

		// build the window on first use
		temp0 = ScriptRuntime.getObjectProp(thisObj, "win", cx);
		// Builds the window lazily. The object literal starts win at null, so the first open
		// always runs init.
		if (temp0 == null || temp0 == Undefined.instance)
		{
			OptRuntime.callProp0(thisObj, "init", cx, bd);
		}

		// On iOS, a truthy argument attaches the Close button created in init, and anything else
		// removes the right nav button.
		if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isIOS", cx, bd)))
		{
			if (!ScriptRuntime.toBoolean(withCloseButton))
			{
				ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "win", cx), "rightNavButton", null, cx);
			}
			else
			{
				ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "win", cx), "rightNavButton",
						ScriptRuntime.getObjectProp(thisObj, "rightNavButton", cx), cx);
			}
		}

		function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), "scrollToView", cx, bd);
		functionThis = ScriptRuntime.lastStoredScriptable(cx);
		// Resets to the first page on every open, whichever page was shown last time.
		OptRuntime.call1(function, functionThis, OptRuntime.zeroObj, cx, bd);

		// Non-iOS path. Android opens the window only while firstTime is true and clears the flag;
		// after that, and on any other non-iOS platform, it only sets visible to true. Trace on
		// Android: first call opens, second call sets visible.
		if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isIOS", cx, bd)))
		{
			// on Android the window is opened once and afterwards only made visible
			if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isAndroid", cx, bd))
					|| !ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(thisObj, "firstTime", cx)))
			{
				ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "win", cx), "visible", Boolean.valueOf(true), cx);
			}
			else
			{
				OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "win", cx), "open", cx, bd);
				ScriptRuntime.setObjectProp(thisObj, "firstTime", Boolean.valueOf(false), cx);
			}
		}
		else
		{
			// iOS opens the window on every call.
			OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "win", cx), "open", cx, bd);
		}

		ScriptRuntime.setObjectProp(thisObj, "winVisible", Boolean.valueOf(true), cx);

		return Undefined.instance;

	} // end showWindow

	// init: creates the window, its title bar or close button, the city pages and on Android the page dots
	private static Object buildWindow(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		// Own activation scope for the dot-layout locals, which the scroll handler later reads
		// through its parent scope.
		Scriptable bd = ScriptRuntime.createFunctionActivation(outer, outer.getParentScope(), argtmp);
		ScriptRuntime.enterActivationFunction(cx, bd);
		try
		{
			Object[] args = ScriptRuntime.emptyArgs;
			Object temp0;
			Object temp1;
			Object temp2;
			Scriptable target;
			Callable function;
			Scriptable functionThis;

			// Stores self so the handlers created below can reach the picker object.
			ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "self"), thisObj, cx, bd, "self");

			// Calls app.XML.getCities before Cities is read from storage a few steps later.
			OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "app"), "XML", cx, bd), "getCities", cx, bd);

			function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createWindow", cx, bd);
			functionThis = ScriptRuntime.lastStoredScriptable(cx);
			temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "barColor", "modal", "navBarHidden", "title", "backgroundColor" }, new Object[] { "#000",
					Boolean.valueOf(true), Boolean.valueOf(false), "Citybreaks", "#000" }, new int[] { 0, 0, 0, 0, 0 }, cx, bd);
			ScriptRuntime.setObjectProp(thisObj, "win", OptRuntime.call1(function, functionThis, temp0, cx, bd), cx);

			temp1 = ScriptRuntime.getObjectProp(thisObj, "win", cx);
			temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "PORTRAIT", cx, bd);
			// Locks the window to portrait only.
			ScriptRuntime.setObjectProp(temp1, "orientationModes", OptRuntime.newArrayLiteral(new Object[] { temp0 }, null, 0, cx, bd), cx);

			if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isAndroid", cx, bd)))
			{
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "win", cx), "addEventListener", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// Android back handler (id 6). Its body does nothing and returns undefined.
				Modules_CitySelectionWindow backHandler = new Modules_CitySelectionWindow(bd, cx, 6);
				backHandler.outer = outer.outer;
				OptRuntime.call2(function, functionThis, "android:back", backHandler, cx, bd);
			}

			// Off iOS, a 50-high custom title bar with a bold 18-point label is added at the top.
			// On iOS, a Close button is only created and stored on this.rightNavButton, and
			// showWindow decides whether to attach it.
			if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isIOS", cx, bd)))
			{
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createView", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "backgroundImage", "height", "top" }, new Object[] { "images/TabBarBackground.png",
						descriptionHeight, OptRuntime.zeroObj }, new int[] { 0, 0, 0 }, cx, bd);
				ScriptRuntime.setObjectProp(thisObj, "titleBar", OptRuntime.call1(function, functionThis, temp0, cx, bd), cx);

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "titleBar", cx), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				Callable createLabel = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createLabel", cx, bd);
				Scriptable createLabelThis = ScriptRuntime.lastStoredScriptable(cx);
				temp1 = ScriptRuntime.newObjectLiteral(new Object[] { "fontWeight", "fontSize" }, new Object[] { "bold", smallSize }, new int[] { 0, 0 }, cx, bd);
				temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "font", "color", "text" }, new Object[] { temp1, "", "Citybreaks" }, new int[] { 0, 0, 0 },
						cx, bd);
				OptRuntime.call1(function, functionThis, OptRuntime.call1(createLabel, createLabelThis, temp0, cx, bd), cx, bd);

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "win", cx), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.getObjectProp(thisObj, "titleBar", cx), cx, bd);
			}
			else
			{
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createButton", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "title", "color" }, new Object[] { "Close", "#000" }, new int[] { 0, 0 }, cx, bd);
				ScriptRuntime.setObjectProp(thisObj, "rightNavButton", OptRuntime.call1(function, functionThis, temp0, cx, bd), cx);

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "rightNavButton", cx), "addEventListener", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// Handler id 7 closes the window through self.
				Modules_CitySelectionWindow closeHandler = new Modules_CitySelectionWindow(bd, cx, 7);
				closeHandler.outer = outer.outer;
				OptRuntime.call2(function, functionThis, "click", closeHandler, cx, bd);
			}

			function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Storage", cx, bd), "get", cx, bd);
			functionThis = ScriptRuntime.lastStoredScriptable(cx);
			ScriptRuntime.setObjectProp(thisObj, "cities", OptRuntime.call1(function, functionThis, "Cities", cx, bd), cx);

			// Must run before createScrollableView, because the views array is read when the
			// scrollable view's options are built. If pages already exist, it returns false and
			// the existing pages are used.
			OptRuntime.callProp0(thisObj, "convertCityData", cx, bd);

			function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createScrollableView", cx, bd);
			functionThis = ScriptRuntime.lastStoredScriptable(cx);
			// Shows the native paging control 30 high and starts at page 0.
			temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "views", "showPagingControl", "pagingControlHeight", "currentPage" }, new Object[] {
					ScriptRuntime.getObjectProp(thisObj, "views", cx), Boolean.valueOf(true), controlSize, OptRuntime.zeroObj }, new int[] { 0, 0, 0, 0 }, cx, bd);
			ScriptRuntime.setObjectProp(thisObj, "scrollableView", OptRuntime.call1(function, functionThis, temp0, cx, bd), cx);

			if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isAndroid", cx, bd)))
			{
				ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), "top", scrollableTop, cx);
			}

			// page indicator dots below the scrollable view
			if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isAndroid", cx, bd)))
			{
				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "dottedViewHeight"), smallSize, cx, bd, "dottedViewHeight");
				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "dotHeight"), dotSize, cx, bd, "dotHeight");
				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "dotWidth"), dotSize, cx, bd, "dotWidth");
				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "dotSpacing"), dotSpacingValue, cx, bd, "dotSpacing");

				// Leaves an 18-high band below the scrollable view for the dot strip, which has
				// the same height.
				ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), "bottom", ScriptRuntime.name(cx, bd, "dottedViewHeight"), cx);

				target = ScriptRuntime.bind(cx, bd, "lastPage");
				// lastPage starts equal to the scrollable view's currentPage, which is 0 from the
				// options above.
				temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), "currentPage", cx, bd);
				ScriptRuntime.setName(target, temp0, cx, bd, "lastPage");

				// Builds a new empty array, because args is the shared empty-argument array.
				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "dots"), OptRuntime.newArrayLiteral(args, null, 0, cx, bd), cx, bd, "dots");

				target = ScriptRuntime.bind(cx, bd, "mainContainer");
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createView", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// Full-width black strip anchored at the bottom, holding the dot container.
				temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "height", "bottom", "left", "right", "backgroundColor" }, new Object[] {
						ScriptRuntime.name(cx, bd, "dottedViewHeight"), OptRuntime.zeroObj, OptRuntime.zeroObj, OptRuntime.zeroObj, "#000" },
						new int[] { 0, 0, 0, 0, 0 }, cx, bd);
				ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp0, cx, bd), cx, bd, "mainContainer");

				target = ScriptRuntime.bind(cx, bd, "dotsView");
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createView", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				temp1 = ScriptRuntime.name(cx, bd, "dottedViewHeight");
				temp2 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), "views", cx, bd);
				temp2 = ScriptRuntime.getObjectProp(temp2, "length", cx, bd);
				// Container width = dotSpacing × page count. For example, 5 pages give 14 × 5 =
				// 70.
				temp2 = OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx, bd, "dotSpacing"))
						* ScriptRuntime.toNumber(temp2));
				temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "top", "height", "width" }, new Object[] { dotsViewTop, temp1, temp2 }, new int[] { 0, 0,
						0 }, cx, bd);
				ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp0, cx, bd), cx, bd, "dotsView");

				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "i"), OptRuntime.zeroObj, cx, bd, "i");

				target = ScriptRuntime.bind(cx, bd, "len");
				temp0 = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), "views", cx, bd);
				temp0 = ScriptRuntime.getObjectProp(temp0, "length", cx, bd);
				// The page count is read once, before the loop starts.
				ScriptRuntime.setName(target, temp0, cx, bd, "len");

				ScriptRuntime.setName(ScriptRuntime.bind(cx, bd, "left"), OptRuntime.zeroObj, cx, bd, "left");

				while (ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, bd, "i"), ScriptRuntime.name(cx, bd, "len")))
				{
					target = ScriptRuntime.bind(cx, bd, "dot");
					function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Ti"), "UI", cx, bd), "createImageView", cx, bd);
					functionThis = ScriptRuntime.lastStoredScriptable(cx);
					// Only dot 0 starts active, matching the initial page 0.
					temp1 = ScriptRuntime.eq(ScriptRuntime.name(cx, bd, "i"), OptRuntime.zeroObj) ? "images/DotActive.png" : "images/Dot.png";
					temp0 = ScriptRuntime.newObjectLiteral(new Object[] { "image", "left", "width", "height" }, new Object[] { temp1,
							ScriptRuntime.name(cx, bd, "left"), ScriptRuntime.name(cx, bd, "dotWidth"), ScriptRuntime.name(cx, bd, "dotHeight") },
							new int[] { 0, 0, 0, 0 }, cx, bd);
					ScriptRuntime.setName(target, OptRuntime.call1(function, functionThis, temp0, cx, bd), cx, bd, "dot");

					function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "dotsView"), "add", cx, bd);
					functionThis = ScriptRuntime.lastStoredScriptable(cx);
					OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "dot"), cx, bd);

					function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "dots"), "push", cx, bd);
					functionThis = ScriptRuntime.lastStoredScriptable(cx);
					OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "dot"), cx, bd);

					// Increments i after each dot.
					ScriptRuntime.nameIncrDecr(bd, "i", cx, 2);

					target = ScriptRuntime.bind(cx, bd, "left");
					// Advances left by dotSpacing using JavaScript addition. The values are
					// numbers, so the dots land at 0, 14, 28 and so on.
					temp1 = ScriptRuntime.add(ScriptRuntime.name(cx, bd, "left"), ScriptRuntime.name(cx, bd, "dotSpacing"), cx);
					ScriptRuntime.setName(target, temp1, cx, bd, "left");
				}

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, bd, "mainContainer"), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "dotsView"), cx, bd);

				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), "addEventListener", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				// Handler id 8 is registered only on Android, the same branch that creates dots
				// and lastPage.
				Modules_CitySelectionWindow scrollHandler = new Modules_CitySelectionWindow(bd, cx, 8);
				scrollHandler.outer = outer.outer;
				OptRuntime.call2(function, functionThis, "scroll", scrollHandler, cx, bd);
			}

			function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "win", cx), "add", cx, bd);
			functionThis = ScriptRuntime.lastStoredScriptable(cx);
			// The scrollable view is added first. On Android the dot strip is added after it.
			OptRuntime.call1(function, functionThis, ScriptRuntime.getObjectProp(thisObj, "scrollableView", cx), cx, bd);

			if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "Foundation"), "Platform", cx, bd), "isAndroid", cx, bd)))
			{
				function = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "win", cx), "add", cx, bd);
				functionThis = ScriptRuntime.lastStoredScriptable(cx);
				OptRuntime.call1(function, functionThis, ScriptRuntime.name(cx, bd, "mainContainer"), cx, bd);
			}

			return Undefined.instance;
		}
		finally
		{
			// Pops the activation even if a step above throws.
			ScriptRuntime.exitActivationFunction(cx);
		}
	} // end buildWindow

	// android:back does nothing
	private static Object handleBack(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		outer.getParentScope();
		return Undefined.instance;

	} // end handleBack

	private static Object handleClose(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		// Same closing steps as the end of handleCityClick, but without touching storage or firing
		// events.
		Scriptable bd = outer.getParentScope();

		ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, bd, "self"), "winVisible", Boolean.valueOf(false), cx);

		OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, bd, "self"), "win", cx, bd), "close", cx, bd);

		return Undefined.instance;

	} // end handleClose

	// moves the active dot to the page scrolled to
	private static Object handleScroll(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		Scriptable bd = outer.getParentScope();
		Object[] args = argtmp;
		Object temp1;

		if (args.length < 1)
		{
			args = ScriptRuntime.padArguments(argtmp, 1);
		}
		// Padding makes event undefined when the handler is called with no arguments.
		Object event = args[0];

		temp1 = ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, bd, "dots"), ScriptRuntime.name(cx, bd, "lastPage"), cx, bd);
		// Switches the previously active dot back to the plain image before activating the new
		// one. If currentPage equals lastPage, the second step restores the active image.
		ScriptRuntime.setObjectProp(temp1, "image", "images/Dot.png", cx);

		temp1 = ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, bd, "dots"), ScriptRuntime.getObjectProp(event, "currentPage", cx, bd), cx, bd);
		ScriptRuntime.setObjectProp(temp1, "image", "images/DotActive.png", cx);

		Scriptable target = ScriptRuntime.bind(cx, bd, "lastPage");
		// Remembers the new page for the next scroll. For example, lastPage 0 and a scroll to page
		// 2 reset dots[0], activate dots[2] and set lastPage to 2.
		ScriptRuntime.setName(target, ScriptRuntime.getObjectProp(event, "currentPage", cx, bd), cx, bd, "lastPage");

		return Undefined.instance;

	} // end handleScroll

	private static Object initModule(Modules_CitySelectionWindow outer, Context cx, Scriptable scope, Scriptable thisObj, Object[] argtmp)
	{
		Object[] args = ScriptRuntime.emptyArgs;
		// Sets up top-level script state before any name lookups run.
		ScriptRuntime.initScript(outer, thisObj, cx, scope, false);
		Object result = Undefined.instance;
		// Looks up app in the given scope. The property assignment below needs it to be an
		// existing object.
		result = ScriptRuntime.name(cx, scope, "app");
		// The values here line up by position with the ten keys listed in the object literal
		// below: win null, winVisible false, views [], cities null, currentPage 0, firstTime true,
		// then the four methods.
		Object temp[] = new Object[10];
		temp[0] = null;
		temp[1] = Boolean.valueOf(false);
		temp[2] = OptRuntime.newArrayLiteral(args, null, 0, cx, scope);
		temp[3] = null;
		temp[4] = OptRuntime.zeroObj;
		temp[5] = Boolean.valueOf(true);

		// Id 1 takes the constructor's default branch, so this instance also gets its own wrapped
		// pattern for populateCities.
		Modules_CitySelectionWindow convertCityData = new Modules_CitySelectionWindow(scope, cx, 1);
		convertCityData.outer = outer;
		temp[6] = convertCityData;

		Modules_CitySelectionWindow visibleFunction = new Modules_CitySelectionWindow(scope, cx, 3);
		visibleFunction.outer = outer;
		temp[7] = visibleFunction;

		Modules_CitySelectionWindow openFunction = new Modules_CitySelectionWindow(scope, cx, 4);
		openFunction.outer = outer;
		temp[8] = openFunction;

		Modules_CitySelectionWindow initFunction = new Modules_CitySelectionWindow(scope, cx, 5);
		initFunction.outer = outer;
		temp[9] = initFunction;
		// Returns the value assigned to app.CitySelectionWindow as the script's result.
		result = ScriptRuntime.setObjectProp(result, "CitySelectionWindow", ScriptRuntime.newObjectLiteral(new Object[] { "win", "winVisible", "views", "cities",
				"currentPage", "firstTime", "convertCityData", "visible", "open", "init" }, temp, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, cx, scope),
				cx);

		return result;
	}

	public Modules_CitySelectionWindow()
	{
		// Top-level instance used by main. Unlike the three-argument constructor, it does no scope
		// or pattern setup.
		functionId = 0;
	}

	public Modules_CitySelectionWindow(Scriptable scope, Context cx, int id)
	{
		// Ids 2 to 8 only get scope setup. Every other id, including 0 and 1, goes through
		// initRegExps, which also does scope setup and wraps the shared pattern.
		functionId = id;
		switch (id)
		{
		case 2:
			initClosure2(cx, scope);
			break;
		case 3:
			initClosure3(cx, scope);
			break;
		case 4:
			initClosure4(cx, scope);
			break;
		case 5:
			initClosure5(cx, scope);
			break;
		case 6:
			initClosure6(cx, scope);
			break;
		case 7:
			initClosure7(cx, scope);
			break;
		case 8:
			initClosure8(cx, scope);
			break;
		default:
			initRegExps(cx, scope);
			break;
		}
	}

	private final void initRegExps(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
		Object[] regs = new Object[1];
		RegExpProxy regExpProxy = ScriptRuntime.checkRegExpProxy(cx);
		initRegExp(regExpProxy, cx);
		// Wraps the class-wide compiled pattern into a RegExp object for this instance's scope.
		regs[0] = regExpProxy.wrapRegExp(cx, scope, whitespaceRegExp);
		regExps = regs;
	}

	private final void initClosure2(Context cx, Scriptable scope)
	{
		// The scope given here becomes the parent scope that the handler body reads through
		// getParentScope.
		initScriptFunction(cx, scope);
	}

	private final void initClosure3(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void initClosure4(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void initClosure5(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void initClosure6(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void initClosure7(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	private final void initClosure8(Context cx, Scriptable scope)
	{
		initScriptFunction(cx, scope);
	}

	// compiles the shared regular expression once
	private static synchronized void initRegExp(RegExpProxy regExpProxy, Context cx)
	{
		// Synchronized together with the flag, so concurrent first calls compile the pattern only
		// once. It is compiled with no flags.
		if (!regExpInitDone)
		{
			String src = " ";
			Object result = regExpProxy.compileRegExp(cx, src, "");
			whitespaceRegExp = result;
			regExpInitDone = true;
		}
	}

	/**
	 * Runs the top-level script through the Titanium script runner.
	 */
	public static void main(String args[]) { TiScriptRunner.main(new Modules_CitySelectionWindow(), args); }

	@Override
	public final Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Without an active top call, doTopCall sets one up and calls back into this method.
		if (!ScriptRuntime.hasTopCall(cx))
		{
			return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
		}
		// The ids here must stay in step with the constructor switch and the metadata getters
		// below.
		switch (functionId)
		{
		case 1:
			return populateCities(this, cx, scope, thisObj, args);
		case 2:
			return handleCityClick(this, cx, scope, thisObj, args);
		case 3:
			return isWinVisible(this, cx, scope, thisObj, args);
		case 4:
			return showWindow(this, cx, scope, thisObj, args);
		case 5:
			return buildWindow(this, cx, scope, thisObj, args);
		case 6:
			return handleBack(this, cx, scope, thisObj, args);
		case 7:
			return handleClose(this, cx, scope, thisObj, args);
		case 8:
			return handleScroll(this, cx, scope, thisObj, args);
		default:
			return initModule(this, cx, scope, thisObj, args);
		}
	} // end call function

	@Override
	public final Object exec(Context cx, Scriptable scope)
	{
		// Runs the instance with the scope as both the scope and this, and with null arguments.
		return call(cx, scope, scope, null);
	}

	@Override
	public int getParamCount()
	{
		// One declared parameter for open (withCloseButton) and the scroll handler (event). All
		// other ids, including unknown ones, report 0.
		int count = 0;
		switch (functionId)
		{
		case 1:
			count = 0;
			break;
		case 2:
			count = 0;
			break;
		case 3:
			count = 0;
			break;
		case 4:
			count = 1;
			break;
		case 5:
			count = 0;
			break;
		case 6:
			count = 0;
			break;
		case 7:
			count = 0;
			break;
		case 8:
			count = 1;
			break;
		
		}
		return count;
	}

	@Override
	public int getParamAndVarCount()
	{
		// Counts parameters plus locals. Id 5 has 13 (self plus the 12 names in
		// getParamOrVarName), and id 1 has 7 (the loop key plus template through self).
		int count = 0;
		switch (functionId)
		{
		case 1:
			count = 7;
			break;
		case 2:
			count = 1;
			break;
		case 3:
			count = 0;
			break;
		case 4:
			count = 1;
			break;
		case 5:
			count = 13;
			break;
		case 6:
			count = 0;
			break;
		case 7:
			count = 0;
			break;
		case 8:
			count = 1;
			break;
		}
		return count;
	}

	@Override
	public String getEncodedSource()
	{
		String src = null;
		switch (functionId)
		{
		case 1:
			src = ""
					.substring(125, 1393);
			break;
		case 2:
			src = ""
					.substring(957, 1356);
			break;
		case 3:
			src = ""
					.substring(1405, 1429);
			break;
		case 4:
			src = ""
					.substring(1438, 1869);
			break;
		case 5:
			src = ""
					.substring(1878, 4112);
			break;
		case 6:
			src = ""
					.substring(2185, 2192);
			break;
		case 7:
			src = ""
					.substring(2361, 2415);
			break;
		case 8:
			src = ""
					.substring(3851, 3994);
			break;
		default:
			src = ""
					.substring(0, 4116);
			break;
		}
		return src;
	} // end getEncodedSource

	@Override
	public String getFunctionName()
	{
		return "";
	} // end getFunctionName

	@Override
	public int getLanguageVersion()
	{
		// Reports Rhino's default language version.
		return Context.VERSION_DEFAULT;
	}

	@Override
	public boolean getParamOrVarConst(int index)
	{
		// Returns false for every id and index, so no parameter or local is marked const.
		boolean cnst = false;
		switch (functionId)
		{
		
		case 1:
			switch (index)
			{
			}
			break;
		case 5:
			switch (index)
			{
			}
			break;
		
		}
		return cnst;
	}

	@Override
	public String getParamOrVarName(int index)
	{
		// Names by slot index, matching getParamAndVarCount. For id 5, slot 0 falls to the default
		// branch and gets self. Id 2 gives city and id 4 gives withCloseButton. Ids 3, 6 and 7,
		// which have no slots, return null.
		String name = null;
		switch (functionId)
		{
		case 1:
			switch (index)
			{
			case 1:
				name = "template";
				break;
			case 2:
				name = "image";
				break;
			case 3:
				name = "description";
				break;
			case 4:
				name = "title";
				break;
			case 5:
				name = "button";
				break;
			case 6:
				name = "self";
				break;
			default:
				name = "";
				break;
			}
			break;
		case 2:
			name = "city";
			break;

		case 4:
			name = "withCloseButton";
			break;
		case 5:
			switch (index)
			{
			case 1:
				name = "dottedViewHeight";
				break;
			case 2:
				name = "dotHeight";
				break;
			case 3:
				name = "dotWidth";
				break;
			case 4:
				name = "dotSpacing";
				break;
			case 5:
				name = "lastPage";
				break;
			case 6:
				name = "dots";
				break;
			case 7:
				name = "mainContainer";
				break;
			case 8:
				name = "dotsView";
				break;
			case 9:
				name = "i";
				break;
			case 10:
				name = "len";
				break;
			case 11:
				name = "left";
				break;
			case 12:
				name = "dot";
				break;
			default:
				name = "self";
				break;
			}
			break;
		case 8:
			name = "";
			break;
		}
		return name;
	} // end getParamOrVarName
} // end class Modules_CitySelectionWindow
