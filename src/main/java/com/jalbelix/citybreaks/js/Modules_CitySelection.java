/*
 * Builds a Titanium city-picker window from a Rhino script: the top-level body binds window, app
 * and Foundation, loads the city list from Foundation.Storage, turns every city into a page of a
 * scrollable view, and on Android adds a row of paging dots. One class stands for the script and
 * for five nested functions, and _id picks which body call runs: 0 top level, 1 close, 2
 * setCloseButton, 3 convertCityData, 4 city click, 5 scroll. State is shared as named variables in
 * the script scope (cities, views, dots, lastPage, scrollableView), which nested functions reach
 * through getParentScope. convertCityData must run after cities is read and before scrollableView
 * is created, because the view takes the finished views array.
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
 * Extends NativeFunction so each instance is callable from script, and implements Script so the
 * top-level instance can be run with exec. The instance created by main or exec has _id 0; the
 * others are built inside runScript and convertCityData with ids 1 to 5.
 */
public class Modules_CitySelection extends NativeFunction implements Script
{
   /**
    * Top-level body. It binds the shared names, builds the UI and returns the result of the last
    * window.add call. args is not read.
    */
   private static Object runScript(final Modules_CitySelection fn, final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
   {
      // Sets up the script's top-level declarations in scope before any name is bound or looked
      // up.
      ScriptRuntime.initScript(fn, thisObj, cx, scope, false);

      // declares convertCityData as a function statement in the script scope
      Modules_CitySelection convertCityData = new Modules_CitySelection(scope, cx, 3);

      // Every nested function gets _dcp pointing at this top-level instance.
      convertCityData._dcp = fn;

      // Makes convertCityData resolvable by name in scope, so callName0 below can find it before
      // any script code has assigned it.
      OptRuntime.initFunction(convertCityData, 1, scope, cx);

      // window is the currentWindow property of an object reached through two lookups. Every later
      // step reads or changes this window.
      ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "window"), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "currentWindow", cx, scope), cx, scope, "window");

      // app and Foundation are both read from the window, so they are only as available as
      // whatever set them on it.
      ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "app"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "window"), "app", cx, scope), cx, scope, "app");

      ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "Foundation"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "window"), "Foundation", cx, scope), cx, scope, "Foundation");

      ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "cities"), null, cx, scope, "cities");

      // Empty array that convertCityData fills with one page view per city. It becomes the
      // scrollable view's page list.
      ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "views"), OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, scope), cx, scope, "views");

      Object closeButtonPlatform = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope);
      Modules_CitySelection handler = null;

      // The Close button and its click handler exist only when this platform check returns true.
      // setCloseButton runs the same check before reading rightButton.
      if (ScriptRuntime.toBoolean(OptRuntime.callProp0(closeButtonPlatform, "", cx, scope)))
      {
         // rightButton is a button labelled Close. Whether it is shown is left to setCloseButton.
         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "rightButton"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "createButton", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "text" }, new Object[] { "Close" }, new int[] { 0 }, cx, scope), cx, scope), cx, scope, "rightButton");

         Callable addListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "rightButton"), "addEventListener", cx, scope);

         // The receiver saved by getPropFunctionAndThis must be read right away, before another
         // lookup replaces it, so that addEventListener runs on rightButton.
         Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(cx);

         handler = new Modules_CitySelection(scope, cx, 1);

         handler._dcp = fn;

         // Clicking Close runs the _id 1 function, which closes the window.
         OptRuntime.call2(addListener, listenerThis, "click", handler, cx, scope);
      }

      // handler is reused. The _id 1 instance is already held by the listener, so overwriting the
      // local is harmless.
      handler = new Modules_CitySelection(scope, cx, 2);

      handler._dcp = fn;

      // Publishes the _id 2 function as window.setCloseButton so other code can show or hide the
      // Close button.
      ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "window"), "setCloseButton", handler, cx);

      OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "app"), "XML", cx, scope), "getCities", cx, scope);

      // orientationModes gets a one-element array holding PORTRAIT, which locks the window to
      // portrait.
      ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "window"), "orientationModes", OptRuntime.newArrayLiteral(new Object[] { ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "PORTRAIT", cx, scope) }, null, 0, cx, scope), cx);

      Object titleBarPlatform = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope);

      // The title bar is built only when the same platform check used for the Close button returns
      // false. That is the case where no Close button was made.
      if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(titleBarPlatform, "", cx, scope)))
      {
         // Bar 50 high (barHeight) at top 0, with TabBarBackground.png as its background.
         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "titleBar"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "createView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "backgroundImage", "height", "top" }, new Object[] { "../images/TabBarBackground.png", fn.barHeight, OptRuntime.zeroObj }, new int[] { 0, 0, 0 }, cx, scope), cx, scope), cx, scope, "titleBar");

         // Adds a bold label reading Citybreaks at labelFontSize (18) to the title bar.
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "titleBar"), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "createLabel", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "font", "color", "text" }, new Object[] { ScriptRuntime.newObjectLiteral(new Object[] { "fontWeight", "fontSize" }, new Object[] { "bold", fn.labelFontSize }, new int[] { 0, 0 }, cx, scope), "", "Citybreaks" }, new int[] { 0, 0, 0 }, cx, scope), cx, scope), cx, scope);

         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "window"), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "titleBar"), cx, scope);
      }

      // Reads the stored value under the key Cities. convertCityData iterates its keys, and the
      // click handler indexes it by page number.
      ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "cities"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Storage", cx, scope), "get", cx, scope), ScriptRuntime.lastStoredScriptable(cx), "Cities", cx, scope), cx, scope, "cities");

      OptRuntime.callName0("convertCityData", cx, scope);

      // Pages come from views, with the paging control shown, pagingControlHeight controlSize
      // (30), starting on page 0.
      ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "scrollableView"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "createScrollableView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "views", "showPagingControl", "pagingControlHeight", "currentPage" }, new Object[] { ScriptRuntime.name(cx, scope, "views"), Boolean.TRUE, fn.controlSize, OptRuntime.zeroObj }, new int[] { 0, 0, 0, 0 }, cx, scope), cx, scope), cx, scope, "scrollableView");

      Object androidPlatform = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope);

      if (ScriptRuntime.toBoolean(OptRuntime.callProp0(androidPlatform, "isAndroid", cx, scope)))
      {
         // On Android the view starts 44 (androidTopOffset) from the top.
         ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "scrollableView"), "top", fn.androidTopOffset, cx);
      }

      // Foundation.Platform is looked up again for each Android check instead of being reused from
      // an earlier lookup.
      androidPlatform = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope);

      if (ScriptRuntime.toBoolean(OptRuntime.callProp0(androidPlatform, "isAndroid", cx, scope)))
      {
         // The dot strip is labelFontSize (18) high, and each dot is 8 by 8 (dotSize) with a 14
         // step (dotGap) between left edges.
         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "dottedViewHeight"), fn.labelFontSize, cx, scope, "dottedViewHeight");

         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "dotHeight"), fn.dotSize, cx, scope, "dotHeight");

         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "dotWidth"), fn.dotSize, cx, scope, "dotWidth");

         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "dotSpacing"), fn.dotGap, cx, scope, "dotSpacing");

         // Lifting the scrollable view's bottom by the strip height leaves room for mainContainer,
         // which sits at bottom 0 with the same height.
         ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "scrollableView"), "bottom", ScriptRuntime.name(cx, scope, "dottedViewHeight"), cx);

         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "lastPage"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "scrollableView"), "currentPage", cx, scope), cx, scope, "lastPage");

         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "dots"), OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, scope), cx, scope, "dots");

         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "mainContainer"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "createView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "height", "bottom", "left", "right", "backgroundColor" }, new Object[] { ScriptRuntime.name(cx, scope, "dottedViewHeight"), OptRuntime.zeroObj, OptRuntime.zeroObj, OptRuntime.zeroObj, "#000" }, new int[] { 0, 0, 0, 0, 0 }, cx, scope), cx, scope), cx, scope, "mainContainer");

         // Width is dotSpacing times the page count. With three cities that is 14 × 3 = 42, placed
         // 2 (dotsViewTop) from the strip's top.
         ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "dotsView"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "createView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "top", "height", "width" }, new Object[] { fn.dotsViewTop, ScriptRuntime.name(cx, scope, "dottedViewHeight"), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.name(cx, scope, "dotSpacing")) * ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "scrollableView"), "views", cx, scope), "length", cx, scope))) }, new int[] { 0, 0, 0 }, cx, scope), cx, scope), cx, scope, "dotsView");

         {
            ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, ""), OptRuntime.zeroObj, cx, scope, "");

            ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, ""), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "scrollableView"), "views", cx, scope), "length", cx, scope), cx, scope, "");

            ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "left"), OptRuntime.zeroObj, cx, scope, "left");

            // Each pass makes one dot, adds it to dotsView and to dots, moves a counter on and
            // steps left by dotSpacing. With three pages the dots sit at left 0, 14 and 28.
            for (; ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, scope, ""), ScriptRuntime.name(cx, scope, "")); )
            {
               // Only the dot for the first pass uses DotActive.png, which matches the starting
               // page 0.
               ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "dot"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, ""), "", cx, scope), "createImageView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "image", "left", "width", "height" }, new Object[] { ScriptRuntime.eq(ScriptRuntime.name(cx, scope, ""), OptRuntime.zeroObj) ? "../images/DotActive.png" : "../images/Dot.png", ScriptRuntime.name(cx, scope, "left"), ScriptRuntime.name(cx, scope, "dotWidth"), ScriptRuntime.name(cx, scope, "dotHeight") }, new int[] { 0, 0, 0, 0 }, cx, scope), cx, scope), cx, scope, "dot");

               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "dotsView"), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "dot"), cx, scope);

               // dots keeps the same order as the pages, so onScroll can index it by page number.
               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "dots"), "push", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "dot"), cx, scope);

               // 2: post-increment flag
               ScriptRuntime.nameIncrDecr(scope, "", cx, 2);

               ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "left"), ScriptRuntime.add(ScriptRuntime.name(cx, scope, "left"), ScriptRuntime.name(cx, scope, "dotSpacing"), cx), cx, scope, "left");
            }
         }

         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "mainContainer"), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "dotsView"), cx, scope);

         handler = new Modules_CitySelection(scope, cx, 5);

         handler._dcp = fn;

         // The _id 5 function keeps the active dot in step with the page on each scroll event.
         OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "scrollableView"), "addEventListener", cx, scope), ScriptRuntime.lastStoredScriptable(cx), "scroll", handler, cx, scope);
      }

      // The scrollable view is added before mainContainer, so on Android the dot strip is added
      // after the pages.
      Object result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "window"), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "scrollableView"), cx, scope);

      androidPlatform = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope);

      if (ScriptRuntime.toBoolean(OptRuntime.callProp0(androidPlatform, "isAndroid", cx, scope)))
      {
         result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "window"), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "mainContainer"), cx, scope);
      }

      // Returns the result of the last window.add call that ran.
      return result;
   }

   /**
    * Click handler for the Close button. It looks up window through its parent scope, the script
    * scope, and closes it.
    */
   private static Object closeWindow(final Modules_CitySelection fn, final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
   {
      final Scriptable parentScope = fn.getParentScope();

      OptRuntime.callProp0(ScriptRuntime.name(cx, parentScope, "window"), "close", cx, parentScope);
      return Undefined.instance;
   }

   /**
    * Shows the Close button as the window's rightNavButton when the first argument is truthy, and
    * clears it otherwise. It does nothing when the platform check returns false.
    */
   private static Object setCloseButton(final Modules_CitySelection fn, final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
   {
      final Scriptable parentScope = fn.getParentScope();

      // padArguments fills a missing argument with undefined, so calling with no argument hides
      // the button.
      Object visible = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];

      Object platform = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Foundation"), "Platform", cx, parentScope);

      if (ScriptRuntime.toBoolean(OptRuntime.callProp0(platform, "", cx, parentScope)))
      {
         if (!ScriptRuntime.toBoolean(visible))
         {
            ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, parentScope, "window"), "rightNavButton", null, cx);
         } else {
            ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, parentScope, "window"), "rightNavButton", ScriptRuntime.name(cx, parentScope, "rightButton"), cx);
         }
      }
      return Undefined.instance;
   }

   /**
    * Builds one page view per key of cities and pushes it onto views. Each page is an image with
    * an overlay bar holding the city name and an arrow button, and the bar carries a click
    * listener.
    */
   private static Object convertCityData(final Modules_CitySelection fn, final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
   {
      // The activation holds this call's locals (template, image, description, title, button). Its
      // parent is the script scope, so cities and views resolve there.
      Scriptable activation = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);

      // Paired with exitActivationFunction in the finally block, so the context is restored even
      // if a UI call throws.
      ScriptRuntime.enterActivationFunction(cx, activation);

      try
      {
         {
            // 0: enumerate keys, as in a for-in loop
            Object cityIterator = ScriptRuntime.enumInit(ScriptRuntime.name(cx, activation, "cities"), cx, 0);

            while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(cityIterator)))
            {
               // The current key is bound in the activation, and each lookup below reads cities at
               // that key.
               ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, ""), ScriptRuntime.enumId(cityIterator, cx), cx, activation, "");

               ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "template"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, ""), "", cx, activation), "createView", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "backgroundColor" }, new Object[] { "#000" }, new int[] { 0 }, cx, activation), cx, activation), cx, activation, "template");

               // Image path is ../images/ + name + .jpg, with the name passed through replace with
               // the stored pattern. The pattern has no g flag, so only the first space goes: New
               // York becomes ../images/NewYork.jpg.
               ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "image"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, ""), "", cx, activation), "createImageView", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "image", "width", "height" }, new Object[] { ScriptRuntime.add((Object) ScriptRuntime.add("../images/", OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "cities"), ScriptRuntime.name(cx, activation, ""), cx, activation), "name", cx, activation), "replace", cx, activation), ScriptRuntime.lastStoredScriptable(cx), fn._re[0], "", cx, activation)), ".jpg"), fn.imageWidth, fn.imageHeight }, new int[] { 0, 0, 0 }, cx, activation), cx, activation), cx, activation, "image");

               // Overlay bar 50 high (barHeight) at the bottom of the page. It holds the title and
               // the button, and it alone receives the click.
               ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "description"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, ""), "", cx, activation), "createView", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "backgroundImage", "bottom", "height" }, new Object[] { "../images/Overlay.png", OptRuntime.zeroObj, fn.barHeight }, new int[] { 0, 0, 0 }, cx, activation), cx, activation), cx, activation, "description");

               // City name in bold at 24 (titleFontSize), left-aligned 10 (edgeMargin) from the
               // left edge.
               ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "title"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, ""), "", cx, activation), "createLabel", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "color", "font", "text", "left", "textAlign" }, new Object[] { "", ScriptRuntime.newObjectLiteral(new Object[] { "fontWeight", "fontSize" }, new Object[] { "bold", fn.titleFontSize }, new int[] { 0, 0 }, cx, activation), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, activation, "cities"), ScriptRuntime.name(cx, activation, ""), cx, activation), "name", cx, activation), fn.edgeMargin, "left" }, new int[] { 0, 0, 0, 0, 0 }, cx, activation), cx, activation), cx, activation, "title");

               // Arrow button, controlSize (30) square, 10 from the right edge.
               ScriptRuntime.setName(ScriptRuntime.bind(cx, activation, "button"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, activation, ""), "", cx, activation), "createButton", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] { "backgroundImage", "width", "height", "right" }, new Object[] { "../images/ChildArrow.png", fn.controlSize, fn.controlSize, fn.edgeMargin }, new int[] { 0, 0, 0, 0 }, cx, activation), cx, activation), cx, activation, "button");

               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "description"), "add", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, activation, "title"), cx, activation);

               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "description"), "add", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, activation, "button"), cx, activation);

               // The image is added before the overlay, so the overlay is drawn on top of it.
               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "template"), "add", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, activation, "image"), cx, activation);

               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "template"), "add", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, activation, "description"), cx, activation);

               // The click handler's parent scope is this call's activation, so its name lookups
               // pass through it before reaching the script scope.
               Modules_CitySelection clickHandler = new Modules_CitySelection(activation, cx, 4);

               // Copies the top-level pointer, so the handler also refers to the script instance.
               clickHandler._dcp = fn._dcp;

               OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "description"), "addEventListener", cx, activation), ScriptRuntime.lastStoredScriptable(cx), "click", clickHandler, cx, activation);

               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, activation, "views"), "push", cx, activation), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, activation, "template"), cx, activation);
            }
         }

         return Undefined.instance;
      } finally {
         ScriptRuntime.exitActivationFunction(cx);
      }
   }

   /**
    * Runs when an overlay bar is tapped. It records the chosen city, asks app to load it and its
    * distances, tells listeners and closes the window.
    */
   private static Object onCityClick(final Modules_CitySelection fn, final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
   {
      final Scriptable parentScope = fn.getParentScope();

      Object city = Undefined.instance;

      // The city is picked by scrollableView.currentPage, not by the key the page was built from.
      // This requires cities to be indexable by page number in the same order as views.
      city = ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, parentScope, "cities"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "scrollableView"), "currentPage", cx, parentScope), cx, parentScope), "name", cx, parentScope);

      OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Foundation"), "Storage", cx, parentScope), "set", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "LastCity", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Foundation"), "Storage", cx, parentScope), "get", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "CurrentCity", cx, parentScope), cx, parentScope);

      OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Foundation"), "Storage", cx, parentScope), "set", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "CurrentCity", city, cx, parentScope);

      // getCity and then getDistancesForCurrentCity run only after CurrentCity holds the new name.
      OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "app"), "XML", cx, parentScope), "getCity", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), city, cx, parentScope);

      OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "app"), "Directions", cx, parentScope), "getDistancesForCurrentCity", cx, parentScope);

      // Fires cityChange with an object whose city property is the chosen name.
      OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, ""), "App", cx, parentScope), "fireEvent", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), "cityChange", ScriptRuntime.newObjectLiteral(new Object[] { "city" }, new Object[] { city }, new int[] { 0 }, cx, parentScope), cx, parentScope);

      OptRuntime.callProp0(ScriptRuntime.name(cx, parentScope, "window"), "close", cx, parentScope);
      return Undefined.instance;
   }

   /**
    * Scroll handler. It dims the dot for lastPage, lights the dot for the event's currentPage,
    * then stores that page in lastPage. Scrolling from page 0 to 1 sets dots[0] to Dot.png and
    * dots[1] to DotActive.png.
    */
   private static Object onScroll(final Modules_CitySelection fn, final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
   {
      final Scriptable parentScope = fn.getParentScope();

      final Object pageData = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];

      ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, parentScope, "dots"), ScriptRuntime.name(cx, parentScope, "lastPage"), cx, parentScope), "image", "../images/Dot.png", cx);

      ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, parentScope, "dots"), ScriptRuntime.getObjectProp(pageData, "currentPage", cx, parentScope), cx, parentScope), "image", "../images/DotActive.png", cx);

      ScriptRuntime.setName(ScriptRuntime.bind(cx, parentScope, "lastPage"), ScriptRuntime.getObjectProp(pageData, "currentPage", cx, parentScope), cx, parentScope, "lastPage");
      return Undefined.instance;
   }

   /**
    * Compiles the single-space pattern once for the whole class. It is synchronized so that
    * concurrent first uses compile it only once.
    */
   private static synchronized void _reInit(final RegExpProxy repro, final Context cx)
   {
      if (!_reInitDone)
      {
         _re3_0 = repro.compileRegExp(cx, " ", "");

         _reInitDone = true;
      }
   }

   /**
    * Per-instance RegExp objects bound to a scope. They are filled only for _id 3.
    */
   private Object[] _re;

   /**
    * Selects which body call runs and what each metadata getter reports.
    */
   private int _id;

   /**
    * Compiled pattern shared by every instance. _i3 wraps it into a RegExp object for its own
    * scope.
    */
   private static Object _re3_0;

   private static boolean _reInitDone = false;

   /**
    * Layout constants read through the top-level instance. They are static, so all instances see
    * the same values.
    */
   private static Integer barHeight = new Integer(50);

   private static Integer labelFontSize = new Integer(18);

   private static Integer controlSize = new Integer(30);

   private static Integer androidTopOffset = new Integer(44);

   private static Integer dotSize = new Integer(8);

   private static Integer dotGap = new Integer(14);

   private static Integer dotsViewTop = new Integer(2);

   private static Integer imageWidth = new Integer(320);

   private static Integer imageHeight = new Integer(480);

   private static Integer titleFontSize = new Integer(24);

   private static Integer edgeMargin = new Integer(10);

   /**
    * Top-level script instance. runScript sets it on each nested function it creates, and
    * convertCityData copies its own into each click handler.
    */
   private Modules_CitySelection _dcp;

   /**
    * Only _id 3 reports a function name, convertCityData.
    */
   @Override
   public String getFunctionName()
   {
      String s = ""
         ;

      switch(_id)
      {
      default:
         s = "";
         break;

      case 1:
         s = "";
         break;

      case 2:
         s = "";
         break;

      case 3:
         s = "convertCityData";
         break;

      case 4:
         s = "";
         break;

      case 5:
         s = "";
         break;
      }

      return s;
   }

   /**
    * Declared parameter counts: 1 for setCloseButton and the scroll handler, 0 for the rest.
    */
   @Override
   public int getParamCount()
   {
      int c = 0;

      switch(_id)
      {
      default:
         c = 0;
         break;

      case 1:
         c = 0;
         break;

      case 2:
         c = 1;
         break;

      case 3:
         c = 0;
         break;

      case 4:
         c = 0;
         break;

      case 5:
         c = 1;
         break;
      }

      return c;
   }

   /**
    * 20 for the script covers names 0–19 from getParamOrVarName. 6 for convertCityData covers its
    * key slot plus the five UI locals.
    */
   @Override
   public int getParamAndVarCount()
   {
      int c = 1;

      switch(_id)
      {
      default:
         c = 20;
         break;

      case 1:
         c = 0;
         break;

      case 2:
         c = 1;
         break;

      case 3:
         c = 6;
         break;

      case 4:
         c = 1;
         break;

      case 5:
         c = 1;
         break;
      }

      return c;
   }

   /**
    * Maps a slot index to the variable name of the function chosen by _id. For the script, indexes
    * 0–19 follow the order in which runScript binds its names.
    */
   @Override
   public String getParamOrVarName(int index)
   {
      String s = null;

      switch(_id)
      {
      default:
         switch(index)
         {
         default:
            s = "window";
            break;

         case 1:
            s = "app";
            break;

         case 2:
            s = "Foundation";
            break;

         case 3:
            s = "cities";
            break;

         case 4:
            s = "views";
            break;

         case 5:
            s = "rightButton";
            break;

         case 6:
            s = "convertCityData";
            break;

         case 7:
            s = "scrollableView";
            break;

         case 8:
            s = "dottedViewHeight";
            break;

         case 9:
            s = "dotHeight";
            break;

         case 10:
            s = "dotWidth";
            break;

         case 11:
            s = "dotSpacing";
            break;

         case 12:
            s = "lastPage";
            break;

         case 13:
            s = "dots";
            break;

         case 14:
            s = "mainContainer";
            break;

         case 15:
            s = "dotsView";
            break;

         case 16:
            s = "";
            break;

         case 17:
            s = "";
            break;

         case 18:
            s = "left";
            break;

         case 19:
            s = "dot";
            break;
         }
         break;

      case 1:
         s = null;
         break;

      case 2:
         s = "";
         break;

      case 3:
         switch(index)
         {
         default:
            s = "";
            break;

         case 1:
            s = "template";
            break;

         case 2:
            s = "image";
            break;

         case 3:
            s = "description";
            break;

         case 4:
            s = "title";
            break;

         case 5:
            s = "button";
            break;
         }
         break;

      case 4:
         s = "city";
         break;

      case 5:
         s = "";
         break;
      }

      return s;
   }

   /**
    * No branch sets c, so every variable of every function is reported as not const.
    */
   @Override
   public boolean getParamOrVarConst(int index)
   {
      boolean c = false;

      switch(_id)
      {
      case 0:
         switch(index)
         {
         }
         break;

      case 1:
         break;

      case 3:
         switch(index)
         {
         }
         break;

      case 4:
         break;

      case 5:
         break;
      }

      return c;
   }

   /**
    * 0 is Rhino's Context.VERSION_DEFAULT.
    */
   @Override
   public int getLanguageVersion()
   {
      return 0;
   }

   /**
    * Picks fixed begin and end offsets for each _id and returns that slice.
    */
   @Override
   public String getEncodedSource()
   {
      String s = ""
         ;

      switch(_id)
      {
      default:
         s = ""
            .substring(0, 3441);
         break;

      case 3:
         s = ""
            .substring(458, 1639);
         break;

      case 1:
         s = ""
            .substring(262, 289);
         break;

      case 4:
         s = ""
            .substring(1246, 1604);
         break;

      case 5:
         s = ""
            .substring(3175, 3324);
         break;

      case 2:
         s = ""
            .substring(321, 455);
         break;
      }

      return s;
   }

   /**
    * Used by main. It sets _id 0 without initScriptFunction, since the top level is run through
    * exec or call and not bound as a function.
    */
   public Modules_CitySelection()
   {
      _id = 0;
   }

   /**
    * _id 1 and any unlisted id go through _i1. Every branch calls initScriptFunction, and only _i3
    * also sets up _re.
    */
   public Modules_CitySelection(final Scriptable scope, final Context cx, final int id)
   {
      this._id = id;

      switch(_id)
      {
      default:
         _i1(cx, scope);
         break;

      case 2:
         _i2(cx, scope);
         break;

      case 3:
         _i3(cx, scope);
         break;

      case 4:
         _i4(cx, scope);
         break;

      case 5:
         _i5(cx, scope);
         break;
      }

   }

   private final void _i1(final Context cx, final Scriptable scope)
   {
      initScriptFunction(cx, scope);
   }

   private final void _i2(final Context cx, final Scriptable scope)
   {
      initScriptFunction(cx, scope);
   }

   /**
    * Wraps the shared compiled pattern for this scope. The result is stored in _re[0] for use by
    * convertCityData.
    */
   private final void _i3(final Context cx, final Scriptable scope)
   {
      initScriptFunction(cx, scope);

      _re = new Object[1];
      final RegExpProxy repro = ScriptRuntime.checkRegExpProxy(cx);
      _reInit(repro, cx);

      _re[0] = repro.wrapRegExp(cx, scope, _re3_0);
   }

   private final void _i4(final Context cx, final Scriptable scope)
   {
      initScriptFunction(cx, scope);
   }

   private final void _i5(final Context cx, final Scriptable scope)
   {
      initScriptFunction(cx, scope);
   }

   /**
    * Without a top call in progress, doTopCall sets one up and calls back in. After that the body
    * for _id runs.
    */
   @Override
   public final Object call(final Context cx, final Scriptable scope, final Scriptable thisObj, final Object[] args)
   {
      if (!ScriptRuntime.hasTopCall(cx))
      {
         return ScriptRuntime.doTopCall(this, cx, scope, thisObj, args);
      }

      Object ret = null;

      switch(_id)
      {
      default:
         ret = runScript(this, cx, scope, thisObj, args);
         break;

      case 3:
         ret = convertCityData(this, cx, scope, thisObj, args);
         break;

      case 1:
         ret = closeWindow(this, cx, scope, thisObj, args);
         break;

      case 4:
         ret = onCityClick(this, cx, scope, thisObj, args);
         break;

      case 5:
         ret = onScroll(this, cx, scope, thisObj, args);
         break;

      case 2:
         ret = setCloseButton(this, cx, scope, thisObj, args);
         break;
      }

      return ret;
   }

   /**
    * Runs the top level with the scope as its own this and no arguments.
    */
   @Override
   public final Object exec(final Context cx, final Scriptable scope)
   {
      return call(cx, scope, scope, null);
   }

   /**
    * Hands a fresh top-level instance to TiScriptRunner.main, with the command-line arguments.
    */
   public static void main(final String[] args)
   {
      TiScriptRunner.main(new Modules_CitySelection(), args);
   }
}
