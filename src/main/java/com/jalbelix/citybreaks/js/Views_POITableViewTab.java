/*
 * Builds a Titanium tab that lists the stored places of the current category as table rows and
 * shows a chosen place in an HTML detail view and a map, as a Rhino function object. The top-level
 * script (id 0) includes title.js and passes currentWindow.t an object of HTML templates and
 * functions. Each of those functions is another instance of this class, and its _id picks the
 * static body that call runs. init (id 9) builds the title, table, white background and map view,
 * then registers row-click, cityChange and changeIndex listeners. A row click records dataIndex
 * and calls displayContent (id 2), which builds the detail view once and wires its close, open,
 * map-button and back-key handlers. Handlers share state through properties of the view object
 * bound as "self", such as tableData, contentView, mapView, whiteBackground and title.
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
 * Each private static method below is one function body, run with funObj as the function object
 * and thisObj as the script's this.
 *
 * Each instance runs one function of the script, chosen by _id. Instances with ids 8 to 12 are
 * handlers that resolve "self" through their parent scope.
 */
public class Views_POITableViewTab extends NativeFunction implements Script {
   /**
    * Value 5 on iOS: the row inset used for the name label's left, the arrow's right and the name
    * label's top. On other platforms it is also the distance label's bottom offset, because the
    * distance label's bottom picks iosDistanceBottom only on iOS.
    */
   private static Integer iosInset = new Integer(5);
   /**
    * Height given to every table row created in generateTableData.
    */
   private static Integer rowHeight = new Integer(50);
   /**
    * Right offset of the name label. With ellipsize on, text that would reach past this offset is
    * cut off with an ellipsis instead of wrapping.
    */
   private static Integer labelRight = new Integer(30);
   private static Integer titleFontSize = new Integer(18);
   /**
    * Fixed height of the name label. Together with wordWrap false it keeps each name on a single
    * line.
    */
   private static Integer labelHeight = new Integer(24);
   /**
    * Bottom offset of the distance label on iOS only. Other platforms use iosInset (5) for the
    * same property.
    */
   private static Integer iosDistanceBottom = new Integer(-20);
   private static Integer distanceFontSize = new Integer(14);
   /**
    * Width of the right-arrow image added to each row. Its height is arrowHeight, and its right
    * offset is the row inset.
    */
   private static Integer arrowWidth = new Integer(9);
   private static Integer arrowHeight = new Integer(13);
   /**
    * Selects the function this instance stands for in call, in the constructor, and in the
    * parameter and variable metadata methods. 0 is the top-level script, made by the no-argument
    * constructor, and 1 to 12 are the nested functions.
    */
   private int _id;

   // Top-level script: includes title.js and hands the view's functions to currentWindow.t
   private static Object runScript(Views_POITableViewTab script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
      // Sets up the script's top-level declarations on thisObj before any statement of the body
      // runs.
      ScriptRuntime.initScript(script, thisObj, cx, scope, false);
      // Ti.include("title.js") must run before createTitle is looked up below, because
      // ScriptRuntime.name throws a ReferenceError when a name is not defined in scope.
      OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "Ti"), "include", cx, scope), ScriptRuntime.lastStoredScriptable(cx), "title.js", cx, scope);
      // getPropFunctionAndThis returns the function and stores its this object in the context.
      // lastStoredScriptable must be read right after it, because any later property-call lookup,
      // including callProp0, overwrites that stored value. Every call sequence in this class
      // follows that order.
      Callable windowSetup = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "t", cx, scope);
      Scriptable windowSetupThis = ScriptRuntime.lastStoredScriptable(cx);
      // Property names of the object passed to currentWindow.t. Their positions match the
      // propertyValues indexes filled below.
      Object[] propertyNames = {"webViewTemplate", "createTitle", "generateTableData", "displayContent", "init"};
      Object[] propertyValues = new Object[5];
      // Maps rowData field names to HTML snippets that hold %@ placeholders. showPlaceView walks
      // these keys in insertion order, so this order is the order the sections appear in the page.
      // The phone, email and url snippets hold two placeholders and both get the same value: phone
      // "123" yields href="tel:123" with link text 123. The zero flags mark every entry as a plain
      // value rather than a getter or setter.
      propertyValues[0] = ScriptRuntime.newObjectLiteral(new Object[]{"category", "name", "address", "city", "phone", "email", "url", "imageIndex", "description"},
            new Object[]{"<h4 style=\"font: 0.8em Helvetica;font-weight:normal;color: #666;text-transform:uppercase;\">%@</h4>",
            "<h1 style=\"font:1.2em Helvetica;font-weight:bold\">%@</h1>",
            "<div style=\"font:0.8em Helvetica;font-weight:bold\">%@</div>",
            "<div style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em\">%@</div>",
            "<a href=\"tel:%@\" style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em;display:block;color:#990000\">%@</a>",
            "<a href=\"#\" onclick=\"Titanium.App.fireEvent('urlclick', {email:'%@'})\" style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em;display:block;color:#990000\">%@</a>",
            "<a href=\"%@\" onclick=\"Titanium.App.fireEvent('urlclick', {url:this.href});return false\" style=\"font:0.8em Helvetica;font-weight:bold;margin-bottom:1em;display:block;color:#990000\">%@</a>",
            "<img style=\"display:block;-webkit-border-radius:2px;margin:20px auto; width:280px;height:230px\" src=\"%@\" />",
            "<p style=\"font:1.1em Helvetica\">%@</p>"}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, cx, scope);
      // Resolved by name after the include above, so this object's createTitle is whatever
      // title.js left in scope.
      propertyValues[1] = ScriptRuntime.name(cx, scope, "createTitle");
      // Nested functions take the script scope as their parent scope, so names such as Ti resolve
      // there when they run without an activation.
      Views_POITableViewTab tableDataFunction = new Views_POITableViewTab(scope, cx, 1);
      // directCallParent points each nested function back to the top-level script object.
      tableDataFunction.directCallParent = script;
      propertyValues[2] = tableDataFunction;
      Views_POITableViewTab displayContentFunction = new Views_POITableViewTab(scope, cx, 2);
      displayContentFunction.directCallParent = script;
      propertyValues[3] = displayContentFunction;
      // Id 9 is init. Its activation binds "self", which handlers 10 to 12 later resolve through
      // their parent scope.
      Views_POITableViewTab initFunction = new Views_POITableViewTab(scope, cx, 9);
      initFunction.directCallParent = script;
      propertyValues[4] = initFunction;
      // Calls currentWindow.t with the built object literal and returns its result as the script's
      // result.
      return OptRuntime.call1(windowSetup, windowSetupThis, ScriptRuntime.newObjectLiteral(propertyNames, propertyValues, new int[]{0, 0, 0, 0, 0}, cx, scope), cx, scope);
   }

   // generateTableData: builds one table row (name, distance, arrow) per stored place of the current category
   private static Object generateTableData(Views_POITableViewTab function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
      // Runs without its own activation, so every name lookup, such as Ti, goes through the scope
      // the function was created in.
      Scriptable parentScope = function.getParentScope();
      // A missing first argument is padded to undefined. Any falsy value, such as undefined, null
      // or 0, falls back to thisObj. init and onCityChange call this with no arguments, so the
      // view object itself serves as the controller.
      Object controller = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];
      if (!ScriptRuntime.toBoolean(controller)) {
         controller = thisObj;
      }

      // Reads the stored places with the key "Guide.whereTo." plus v().data.category: category
      // "food" reads "Guide.whereTo.food". The result is walked with for-in, so a null or
      // undefined result gives no iterations and an empty array is returned.
      Object places = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Storage", cx, parentScope), "get", cx, parentScope),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.add("Guide.whereTo.", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(OptRuntime.callProp0(controller, "v", cx, parentScope), "data", cx, parentScope), "category", cx, parentScope)), cx, parentScope);
      Scriptable rows = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parentScope);
      // Enumeration type 0 yields property keys, so key is an index for an array or a property
      // name for an object. It is also used in the distance storage key below.
      Object enumeration = ScriptRuntime.enumInit(places, cx, 0);

      while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(enumeration))) {
         Object key = ScriptRuntime.enumId(enumeration, cx);
         Number inset;
         // Platform.isIOS() is asked again on every iteration. The result sets the inset to 5 on
         // iOS and 0 elsewhere, which feeds the name label's left, the distance label's left and
         // the arrow's right.
         if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Platform", cx, parentScope), "isIOS", cx, parentScope))) {
            inset = iosInset;
         } else {
            inset = OptRuntime.zeroObj;
         }

         // sourceData keeps the stored place object on the row. showPlaceView, showMapView and
         // onRowClick later read it back as tableData[index].sourceData.
         Object row = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createTableViewRow", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.newObjectLiteral(new Object[]{"backgroundColor", "height", "sourceData", "selectedBackgroundImage"},
               new Object[]{"transparent", rowHeight, ScriptRuntime.getObjectElem(places, key, cx, parentScope), "../images/TabSelectedBackground.png"}, new int[]{0, 0, 0, 0}, cx, parentScope), cx, parentScope);
         // Name label: text is the place's name, top is 5 on iOS and 0 elsewhere, left is the
         // inset, right is 30, and the font is bold 18 in black.
         Object nameLabel = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createLabel", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.newObjectLiteral(new Object[]{"text", "top", "left", "right", "ellipsize", "color", "font", "height", "wordWrap", "textAlign"},
               new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(places, key, cx, parentScope), "name", cx, parentScope),
               ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Platform", cx, parentScope), "isIOS", cx, parentScope)) ? (Object) iosInset : OptRuntime.zeroObj,
               inset, labelRight, Boolean.TRUE, "#000",
               ScriptRuntime.newObjectLiteral(new Object[]{"fontWeight", "fontSize"}, new Object[]{"bold", titleFontSize}, new int[]{0, 0}, cx, parentScope),
               labelHeight, Boolean.FALSE, "left"},
               new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cx, parentScope), cx, parentScope);
         // The storage key is one literal string, not an array access: category "food" and key 2
         // give "Guide.whereTo.food.distances[2]". init and onCityChange call
         // Directions.getDistancesForCurrentCity just before building rows.
         Object distance = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Storage", cx, parentScope), "get", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("Guide.whereTo.", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(OptRuntime.callProp0(controller, "v", cx, parentScope), "data", cx, parentScope), "category", cx, parentScope)), ".distances["), key, cx), "]"), cx, parentScope);
         Callable createLabel = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createLabel", cx, parentScope);
         // Captured at once, because the isIOS call below does its own property lookup and would
         // replace the stored this object.
         Scriptable createLabelThis = ScriptRuntime.lastStoredScriptable(cx);
         Object[] distanceNames = {"bottom", "left", "text", "font", "color"};
         Object[] distanceValues = new Object[5];
         // Gives a bottom of -20 on iOS and 5 elsewhere.
         distanceValues[0] = ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Platform", cx, parentScope), "isIOS", cx, parentScope)) ? iosDistanceBottom : iosInset;
         distanceValues[1] = inset;
         // A missing distance is shown as empty text
         if (ScriptRuntime.toBoolean(distance == null || distance == Undefined.instance ? Boolean.TRUE : Boolean.FALSE)) {
            distance = "";
         }

         distanceValues[2] = distance;
         distanceValues[3] = ScriptRuntime.newObjectLiteral(new Object[]{"fontSize"}, new Object[]{distanceFontSize}, new int[]{0}, cx, parentScope);
         distanceValues[4] = "#666";
         Object distanceLabel = OptRuntime.call1(createLabel, createLabelThis, ScriptRuntime.newObjectLiteral(distanceNames, distanceValues, new int[]{0, 0, 0, 0, 0}, cx, parentScope), cx, parentScope);
         // Children go in the order name label, distance label, then arrow image.
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(row, "add", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), nameLabel, cx, parentScope);
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(row, "add", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), distanceLabel, cx, parentScope);
         // The arrow image is 9 by 13, placed at the right inset (5 on iOS, 0 elsewhere).
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(row, "add", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createImageView", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.newObjectLiteral(new Object[]{"width", "height", "image", "right"}, new Object[]{arrowWidth, arrowHeight, "../images/RightArrow.png", inset}, new int[]{0, 0, 0, 0}, cx, parentScope), cx, parentScope), cx, parentScope);
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(rows, "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), row, cx, parentScope);
      }

      // Row positions match table positions, so the index a table click reports is the right index
      // into tableData.
      return rows;
   }


    /**
     * Width and height of the map button set as the title's right button.
     */
    private static Integer ICON_SIZE = new Integer(30);

    /**
     * Top offset of the web view inside the content view.
     */
    private static Integer TOP = new Integer(60);

    /**
     * Set only for id 2: the two wrapped %@ patterns. Index 0 is used for imageIndex and index 1
     * for every other template field.
     */
    private Object[] replacements;

    // Builds the detail view on first use, then fills the web view with the selected row's data.
    private static Object showPlaceView(Views_POITableViewTab funObj, Context cx, Scriptable callerScope, Scriptable thisObj, Object[] args) {
        // The activation holds the parameter index and the locals rowData, self, html and i.
        // exitActivationFunction in the finally block keeps enter and exit paired even when a call
        // throws.
        Scriptable scope = ScriptRuntime.createFunctionActivation(funObj, funObj.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, scope);
        try {
            // The name "index" is the first parameter, bound from args[0]. onRowClick passes
            // e.index, and thisObj is the view because the call is self.displayContent(...).
            ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "rowData"), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "tableData", cx), ScriptRuntime.name(cx, scope, "index"), cx, scope), "sourceData", cx, scope), cx, scope, "rowData");

            // The NoWarn lookup returns undefined for a missing property without a strict-mode
            // warning. Only the first call finds no contentView, so the views and listeners below
            // are built and registered once, and later calls only refresh the HTML.
            if( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(thisObj, "contentView", cx)) ) {
                // Binds self in this activation. Handlers 3, 5, 6 and 7 are created with it as
                // their parent scope and look up "self" through it.
                ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "self"), thisObj, cx, scope, "self");

                // contentView comes from this object's createView. Its v() gives the Titanium view
                // that takes listeners and children below.
                ScriptRuntime.setObjectProp(thisObj, "contentView", OptRuntime.callProp0(thisObj, "createView", cx, scope), cx);

                ScriptRuntime.setObjectProp(thisObj, "webView", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "createWebView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] {"backgroundColor", "top"}, new Object[] {"#fff", TOP},new int[] {0, 0}, cx, scope), cx, scope), cx);

                Callable addCloseListener = ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), "addEventListener", cx, scope);
                Scriptable closeListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                // Id 3 is resetBackButton. When the content view closes, it points the title's
                // back button at opening the city selection.
                Views_POITableViewTab closeHandler = new Views_POITableViewTab(scope, cx, 3);
                closeHandler.directCallParent = funObj.directCallParent;
                OptRuntime.call2(addCloseListener, closeListenerThis, "close", closeHandler, cx, scope);

                // The map button is stored on thisObj so that it can be given to the title as its
                // right button.
                ScriptRuntime.setObjectProp(thisObj, "mapButton", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "createButton", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.newObjectLiteral(new Object[] {"backgroundImage", "width", "height"}, new Object[] {"../images/Location.png", ICON_SIZE, ICON_SIZE},new int[] {0, 0, 0}, cx, scope), cx, scope), cx);

                Callable addClickListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "mapButton", cx), "addEventListener", cx, scope);
                Scriptable clickListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                // Id 5 is showMapView, run on each click of the map button.
                Views_POITableViewTab clickHandler = new Views_POITableViewTab(scope, cx, 5);
                clickHandler.directCallParent = funObj.directCallParent;
                OptRuntime.call2(addClickListener, clickListenerThis, "click", clickHandler, cx, scope);

                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "setRightButton", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "mapButton", cx), cx, scope);

                // The android:back listener goes on the current window and is registered only
                // once, inside this one-time block.
                Callable addBackListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "addEventListener", cx, scope);
                Scriptable backListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                Views_POITableViewTab backHandler = new Views_POITableViewTab(scope, cx, 6);
                backHandler.directCallParent = funObj.directCallParent;
                OptRuntime.call2(addBackListener, backListenerThis, "android:back", backHandler, cx, scope);

                Callable addOpenListener = ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), "addEventListener", cx, scope);
                Scriptable openListenerThis = ScriptRuntime.lastStoredScriptable(cx);
                // Id 7 is configureTitle. On each open of the content view, it sets the back
                // button to onBackButtonClick and shows both title buttons.
                Views_POITableViewTab openHandler = new Views_POITableViewTab(scope, cx, 7);
                openHandler.directCallParent = funObj.directCallParent;
                OptRuntime.call2(addOpenListener, openListenerThis, "open", openHandler, cx, scope);

                // The web view goes into the content view, and then the content view and the map
                // view are added to whiteBackground. The map step reads self.mapView, which init
                // creates before any row can be clicked.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(thisObj, "webView", cx), cx, scope);

                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "whiteBackground", cx), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "v", cx, scope), cx, scope);

                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "whiteBackground", cx), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "mapView", cx), "v", cx, scope), cx, scope);
            }

            // html starts empty on every call, so a new selection never inherits sections from an
            // earlier one.
            ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "html"), "", cx, scope, "html");

            for( Object templateKeys = ScriptRuntime.enumInit(ScriptRuntime.getObjectProp(thisObj, "webViewTemplate", cx), cx, 0);ScriptRuntime.toBoolean(ScriptRuntime.enumNext(templateKeys));) {
                ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "i"), ScriptRuntime.enumId(templateKeys, cx), cx, scope, "i");

                // Only truthy fields produce a section: an empty string, 0, null or a missing
                // field leaves that template out.
                if( ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, scope, "rowData"), ScriptRuntime.name(cx, scope, "i"), cx, scope)) ) {
                    if( ScriptRuntime.eq(ScriptRuntime.name(cx, scope, "i"), "imageIndex") ) {
                        // The image source becomes "Guide/<city>/Places/<imageIndex>/image.jpg":
                        // city "Rome" and imageIndex 3 give "Guide/Rome/Places/3/image.jpg".
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "html"), ScriptRuntime.add(ScriptRuntime.name(cx, scope, "html"), OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "webViewTemplate", cx), ScriptRuntime.name(cx, scope, "i"), cx, scope), "replace", cx, scope), ScriptRuntime.lastStoredScriptable(cx), funObj.replacements[0], ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("Guide/", ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "rowData"), "city", cx, scope)), "/Places/"), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "rowData"), "imageIndex", cx, scope), cx), "/image.jpg"), cx, scope), cx), cx, scope, "html");
                    } else {
                        // Replaces every %@ in the template with the field's value. Because the
                        // pattern is global, both placeholders of the phone, email and url links
                        // are filled.
                        ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "html"), ScriptRuntime.add(ScriptRuntime.name(cx, scope, "html"), OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(thisObj, "webViewTemplate", cx), ScriptRuntime.name(cx, scope, "i"), cx, scope), "replace", cx, scope), ScriptRuntime.lastStoredScriptable(cx), funObj.replacements[1], ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, scope, "rowData"), ScriptRuntime.name(cx, scope, "i"), cx, scope), cx, scope), cx), cx, scope, "html");
                    }
                }
            }

            // Setting html replaces the web view's whole page with the new sections, styled so
            // that links show in dark red.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(thisObj, "webView", cx), "html", ScriptRuntime.add((Object) ScriptRuntime.add("<html><head><style type=\"text/css\">a {color:#990000;}</style></head><body>", ScriptRuntime.name(cx, scope, "html")), "</body>"), cx);

            // Opens the content view on the current window on every call, after its HTML is set.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "contentView", cx), "open", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), cx, scope);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    // When the detail view closes, the title's back button goes back to opening the city selection.
    private static Object resetBackButton(Views_POITableViewTab funObj, Context cx, Scriptable callerScope, Scriptable thisObj, Object[] args) {
        // No parameters or locals are declared for id 3. The activation exists so that handler 4,
        // created with it as parent, can resolve "self" through the showPlaceView activation above
        // it.
        Scriptable scope = ScriptRuntime.createFunctionActivation(funObj, funObj.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, scope);
        try {
            Callable setBackButtonClick = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "backButtonClick", cx, scope);
            Scriptable titleThis = ScriptRuntime.lastStoredScriptable(cx);
            // Id 4 is openCitySelection. It replaces the back button action that configureTitle
            // set while the detail view was open.
            Views_POITableViewTab backClickHandler = new Views_POITableViewTab(scope, cx, 4);
            backClickHandler.directCallParent = funObj.directCallParent;
            OptRuntime.call1(setBackButtonClick, titleThis, backClickHandler, cx, scope);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Opens self.data.app.CitySelectionWindow on the current window. It works straight in the
     * parent scope, where "self" resolves through the activations above it.
     */
    private static Object openCitySelection(Views_POITableViewTab funObj, Context cx, Scriptable callerScope, Scriptable thisObj, Object[] args) {
        Scriptable scope = funObj.getParentScope();
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "data", cx, scope), "app", cx, scope), "CitySelectionWindow", cx, scope), "open", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), cx, scope);
        return Undefined.instance;
    }

    // Creates the map view on first use and shows the selected row on it.
    private static Object showMapView(Views_POITableViewTab funObj, Context cx, Scriptable callerScope, Scriptable thisObj, Object[] args) {
        // No activation is made, so "self" resolves in the showPlaceView activation that was this
        // handler's parent.
        Scriptable scope = funObj.getParentScope();
        // init already stores a mapView, so this creates one only when self.mapView is missing or
        // falsy.
        if( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(cx, scope, "self"), "mapView", cx)) ) {
            ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "data", cx, scope), "app", cx, scope), "ItemMapTab", cx, scope), "createView", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.name(cx, scope, "self"), cx, scope), cx);
        }
        // Uses dataIndex, which onRowClick sets before it calls displayContent, so the map shows
        // the row that was clicked last.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "setMapData", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "tableData", cx, scope), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "dataIndex", cx, scope), cx, scope), "sourceData", cx, scope), cx, scope);
        // Adds the map's view to whiteBackground on every click, then opens it on the current
        // window.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "whiteBackground", cx, scope), "add", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "v", cx, scope), cx, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "open", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), cx, scope);
        // The map button is hidden while the map is shown, and onAndroidBack shows it again when
        // the map closes.
        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "hideRightButton", cx, scope);
        return Undefined.instance;
    }

    // Back key: closes the map view if shown, otherwise closes the detail view if shown.
    private static Object onAndroidBack(Views_POITableViewTab funObj, Context cx, Scriptable callerScope, Scriptable thisObj, Object[] args) {
        // Like onBackButtonClick, the map's v().visible decides the branch. If neither the map nor
        // the content view is visible, the key press does nothing here.
        Scriptable scope = funObj.getParentScope();
        if( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "v", cx, scope), "visible", cx)) ) {
            if( ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "contentView", cx, scope), "v", cx, scope), "visible", cx)) ) {
                // Closes the detail view, passing whiteBackground, and hides both title buttons,
                // which leaves the plain list.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "contentView", cx, scope), "close", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "whiteBackground", cx, scope), cx, scope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "hideBackButton", cx, scope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "hideRightButton", cx, scope);
            }
        } else {
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "close", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "whiteBackground", cx, scope), cx, scope);
            // Brings back the map button that showMapView hid.
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "showRightButton", cx, scope);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.name(cx, scope, "self"), "v", cx, scope), "remove", cx, scope), ScriptRuntime.lastStoredScriptable(cx), OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "mapView", cx, scope), "v", cx, scope), cx, scope);
        }
        return Undefined.instance;
    }

    // When the detail view opens, the title shows its back and map buttons.
    private static Object configureTitle(Views_POITableViewTab funObj, Context cx, Scriptable callerScope, Scriptable thisObj, Object[] args) {
        // The activation lets handler 8, created with it as parent, reach "self" through the chain
        // back to the showPlaceView activation.
        Scriptable scope = ScriptRuntime.createFunctionActivation(funObj, funObj.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, scope);
        try {
            Callable setBackButtonClick = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "backButtonClick", cx, scope);
            Scriptable titleThis = ScriptRuntime.lastStoredScriptable(cx);
            // Id 8 is onBackButtonClick. Together with resetBackButton, this swaps the back button
            // between closing the map or detail view while it is open, and opening the city
            // selection once it is closed.
            Views_POITableViewTab backClickHandler = new Views_POITableViewTab(scope, cx, 8);
            backClickHandler.directCallParent = funObj.directCallParent;
            OptRuntime.call1(setBackButtonClick, titleThis, backClickHandler, cx, scope);

            // The title was created with its back button hidden, so both buttons appear only while
            // the detail view is open.
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "showBackButton", cx, scope);

            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "self"), "title", cx, scope), "showRightButton", cx, scope);
            return Undefined.instance;
        } finally {
            ScriptRuntime.exitActivationFunction(cx);
        }
    }

    /**
     * Set by the creator right after construction. Every nested function gets the same top-level
     * script instance.
     */
    private Views_POITableViewTab directCallParent;
    /**
     * Compiled %@ patterns shared by every instance. They are written only inside initRegExps,
     * under the class lock and guarded by regExpsCompiled.
     */
    private static Object firstFormatRegExp;
    private static Object secondFormatRegExp;
    private static boolean regExpsCompiled;
    /**
     * Length, in milliseconds, of init's fade-in from opacity 0 to 1.
     */
    private static Integer animationDuration = new Integer(500);
    /**
     * Left and right margin of whiteBackground, the white container that holds the table, the
     * content view and the map view.
     */
    private static Integer sideMargin = new Integer(8);
    /**
     * Top offset of the table inside whiteBackground.
     */
    private static Integer topMargin = new Integer(63);

    /**
     * The title's back button while a place is shown. If the map is visible it closes it. Otherwise
     * it closes an open content view. If neither is visible nothing happens.
     */
    private static Object onBackButtonClick(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();
        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "v", context, parentScope), "visible", context)))
        {
            if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope), "v", context, parentScope), "visible", context)))
            {
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope), "close", context, parentScope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "hideBackButton", context, parentScope);
                OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "hideRightButton", context, parentScope);

            }

        }
        else
        {
            // Same map-closing steps as onAndroidBack: close the map with whiteBackground, show
            // the map button, and remove the map's view from self.v().
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "close", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "whiteBackground", context, parentScope), context, parentScope);
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "showRightButton", context, parentScope);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.name(context, parentScope, "self"), "v", context, parentScope), "remove", context, parentScope), ScriptRuntime.lastStoredScriptable(context), OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "v", context, parentScope), context, parentScope);

        }

        return Undefined.instance;
    }

    /**
     * Builds the tab on thisObj. It binds self in a new activation so that listeners 10 to 12,
     * created with that activation as parent, can reach the view. Each call registers new global
     * cityChange and changeIndex listeners.
     */
    private static Object init(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        final Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(context, activation);
        try
        {
            ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "self"), thisObj, context, activation, "self");
            // The view starts fully transparent. The animation built below takes it to opacity 1,
            // and it starts only at the end, after all children are added.
            ScriptRuntime.setObjectProp(OptRuntime.callProp0(thisObj, "v", context, activation), "opacity", OptRuntime.zeroObj, context);

            ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "animation"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createAnimation", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"duration"}, new Object[]{animationDuration}, new int[]{0}, context, activation), context, activation), context, activation, "animation");
            ScriptRuntime.setObjectProp(ScriptRuntime.name(context, activation, "animation"), "opacity", OptRuntime.oneObj, context);
            ScriptRuntime.setObjectProp(thisObj, "whiteBackground", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createView", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"backgroundColor", "left", "right"}, new Object[]{"#fff", sideMargin, sideMargin}, new int[]{0, 0, 0}, context, activation), context, activation), context);
            // createTitle receives the tab's label from v().data.title, with the back button
            // hidden until the detail view opens.
            ScriptRuntime.setObjectProp(thisObj, "title", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(thisObj, "createTitle", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"label", "hideBackButton"}, new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(OptRuntime.callProp0(thisObj, "v", context, activation), "data", context, activation), "title", context, activation), Boolean.TRUE}, new int[]{0, 0}, context, activation), context, activation), context);

            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(thisObj, "v", context, activation), "add", context, activation), ScriptRuntime.lastStoredScriptable(context), OptRuntime.callProp0(ScriptRuntime.getObjectProp(thisObj, "title", context), "v", context, activation), context, activation);
            // Runs before generateTableData, which reads the per-row
            // "Guide.whereTo.<category>.distances[...]" keys from Storage.
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "data", context), "app", context, activation), "Directions", context, activation), "getDistancesForCurrentCity", context, activation);

            ScriptRuntime.setObjectProp(thisObj, "table", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createTableView", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[]{"top", "backgroundColor"}, new Object[]{topMargin, "transparent"}, new int[]{0, 0}, context, activation), context, activation), context);
            Callable clickAdder = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "table", context), "addEventListener", context, activation);
            Scriptable clickTarget = ScriptRuntime.lastStoredScriptable(context);
            // Id 10 is onRowClick.
            Views_POITableViewTab clickListener = new Views_POITableViewTab(activation, context, 10);
            clickListener.directCallParent = self.directCallParent;
            OptRuntime.call2(clickAdder, clickTarget, "click", clickListener, context, activation);

            // Called with no argument, so generateTableData takes thisObj as its controller.
            ScriptRuntime.setObjectProp(thisObj, "tableData", OptRuntime.callProp0(thisObj, "generateTableData", context, activation), context);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "table", context), "setData", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(thisObj, "tableData", context), context, activation);

            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(thisObj, "whiteBackground", context), "add", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(thisObj, "table", context), context, activation);
            // The map view is created up front, so onRowClick can call setMapData before any map
            // is shown.
            ScriptRuntime.setObjectProp(thisObj, "mapView", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "data", context), "app", context, activation), "ItemMapTab", context, activation), "createView", context, activation), ScriptRuntime.lastStoredScriptable(context), thisObj, context, activation), context);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(thisObj, "v", context, activation), "add", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(thisObj, "whiteBackground", context), context, activation);
            OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(thisObj, "data", context), "app", context, activation), "Ad", context, activation), "get", context, activation), ScriptRuntime.lastStoredScriptable(context), OptRuntime.callProp0(thisObj, "v", context, activation), ScriptRuntime.getObjectProp(thisObj, "whiteBackground", context), context, activation);

            // Ti.App listeners are application-wide. Id 11 rebuilds the list for a new city, and
            // id 12 hides the map when the index changes.
            Callable cityChangeAdder = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "App", context, activation), "addEventListener", context, activation);
            Scriptable cityChangeTarget = ScriptRuntime.lastStoredScriptable(context);
            Views_POITableViewTab cityChangeListener = new Views_POITableViewTab(activation, context, 11);
            cityChangeListener.directCallParent = self.directCallParent;
            OptRuntime.call2(cityChangeAdder, cityChangeTarget, "cityChange", cityChangeListener, context, activation);
            Callable changeIndexAdder = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "App", context, activation), "addEventListener", context, activation);
            Scriptable changeIndexTarget = ScriptRuntime.lastStoredScriptable(context);
            Views_POITableViewTab changeIndexListener = new Views_POITableViewTab(activation, context, 12);
            changeIndexListener.directCallParent = self.directCallParent;
            OptRuntime.call2(changeIndexAdder, changeIndexTarget, "changeIndex", changeIndexListener, context, activation);
            // Starts the fade-in, which takes the view from opacity 0 to 1 over 500 ms.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(thisObj, "v", context, activation), "animate", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.name(context, activation, "animation"), context, activation);

            return Undefined.instance;
        }
        finally
        {
            ScriptRuntime.exitActivationFunction(context);
        }
    }

    /**
     * Handles a table click: it records the row index, loads the row into the map, and opens the
     * detail view for it.
     */
    private static Object onRowClick(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();
        // A call with no arguments is padded, so e is undefined and reading e.index then throws a
        // TypeError.
        Object e = (args.length < 1) ? ScriptRuntime.padArguments(args, 1)[0] : args[0];

        // dataIndex must be set before displayContent, because showMapView later reads
        // tableData[dataIndex].
        ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "self"), "dataIndex", ScriptRuntime.getObjectProp(e, "index", context, parentScope), context);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "setMapData", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "tableData", context, parentScope), ScriptRuntime.getObjectProp(e, "index", context, parentScope), context, parentScope), "sourceData", context, parentScope), context, parentScope);
        // Calls displayContent as a method of self, so showPlaceView receives the view as thisObj
        // and e.index as its index parameter.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, parentScope, "self"), "displayContent", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(e, "index", context, parentScope), context, parentScope);

        return Undefined.instance;
    }

    /**
     * Closes the detail view and the map if they exist, then fetches the new city's distances and
     * rebuilds the rows in the same order that init uses.
     */
    private static Object onCityChange(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();

        Object contentView = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope);
        // Checks strictly against null and undefined rather than truthiness, so any other value of
        // contentView is closed.
        if ((contentView != null) && (contentView != org.mozilla.javascript.Undefined.instance))
        {
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "contentView", context, parentScope), "close", context, parentScope);

        }

        // The NoWarn lookup lets a missing mapView skip this block without a warning.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(context, parentScope, "self"), "mapView", context)))
        {
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "close", context, parentScope);
            // This removes mapView.view from whiteBackground. The back handlers instead remove the
            // map's v from self.v.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "whiteBackground", context, parentScope), "remove", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "view", context, parentScope), context, parentScope);

            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "showRightButton", context, parentScope);

        }

        // Distances are refreshed first, because generateTableData reads them while it builds the
        // rows.
        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "data", context, parentScope), "app", context, parentScope), "Directions", context, parentScope), "getDistancesForCurrentCity", context, parentScope);
        // No argument is passed, so the controller is self. Storage is read again with
        // self.v().data.category.
        ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "self"), "tableData", OptRuntime.callProp0(ScriptRuntime.name(context, parentScope, "self"), "generateTableData", context, parentScope), context);
        // setData replaces every row of the table with the newly built array.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "table", context, parentScope), "setData", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "tableData", context, parentScope), context, parentScope);

        return Undefined.instance;
    }

    /**
     * Hides the map view and takes it out of whiteBackground when it exists, then always shows the
     * title's map button again.
     */
    private static Object onChangeIndex(Views_POITableViewTab self, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = self.getParentScope();

        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.name(context, parentScope, "self"), "mapView", context)))
        {
            // The map's view is made invisible before it is removed, so its visible flag reads
            // false afterwards.
            ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "view", context, parentScope), "visible", false, context);
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "whiteBackground", context, parentScope), "remove", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "mapView", context, parentScope), "view", context, parentScope), context, parentScope);

        }

        OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "self"), "title", context, parentScope), "showRightButton", context, parentScope);

        return Undefined.instance;
    }

    /**
     * Runs the top-level script (id 0) through the Titanium script runner.
     */
    public static void main(String[] args)
    {
        TiScriptRunner.main(new Views_POITableViewTab(), args);
    }

    @Override
    public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Without an active top call, doTopCall sets one up and calls back into this method, which
        // then finds hasTopCall true and dispatches below.
        if (!ScriptRuntime.hasTopCall(context))
        {
            return ScriptRuntime.doTopCall(this, context, scope, thisObj, args);

        }

        // The id picks which compiled function of the script this instance runs
        switch (_id)
        {
            // Cases 1 to 12 map each id to its static body. Every body receives this instance as
            // its function object.
            case 12:
            {
                return Views_POITableViewTab.onChangeIndex(this, context, scope, thisObj, args);
            }
            case 11:
            {
                return Views_POITableViewTab.onCityChange(this, context, scope, thisObj, args);
            }
            case 10:
            {
                return Views_POITableViewTab.onRowClick(this, context, scope, thisObj, args);
            }
            case 9:
            {
                return Views_POITableViewTab.init(this, context, scope, thisObj, args);
            }
            case 8:
            {
                return Views_POITableViewTab.onBackButtonClick(this, context, scope, thisObj, args);
            }
            case 7:
            {
                return Views_POITableViewTab.configureTitle(this, context, scope, thisObj, args);
            }
            case 6:
            {
                return Views_POITableViewTab.onAndroidBack(this, context, scope, thisObj, args);
            }
            case 5:
            {
                return Views_POITableViewTab.showMapView(this, context, scope, thisObj, args);
            }
            case 4:
            {
                return Views_POITableViewTab.openCitySelection(this, context, scope, thisObj, args);
            }
            case 3:
            {
                return Views_POITableViewTab.resetBackButton(this, context, scope, thisObj, args);
            }
            case 2:
            {
                return Views_POITableViewTab.showPlaceView(this, context, scope, thisObj, args);
            }
            case 1:
            {
                return Views_POITableViewTab.generateTableData(this, context, scope, thisObj, args);
            }
            default:
            {
                // Id 0, and any id outside 1 to 12, runs the top-level script.
                return Views_POITableViewTab.runScript(this, context, scope, thisObj, args);
            }

        }

    }

    @Override
    public final Object exec(Context context, Scriptable scope)
    {
        // Runs the top-level script with scope as both scope and this. The arguments are null,
        // which runScript never reads.
        return call(context, scope, scope, null);
    }

    /**
     * Builds a nested function for one id and initialises it against the given parent scope. Ids 1
     * and 3 to 12 differ only in _id, while id 2 also gets its regular expressions.
     */
    public Views_POITableViewTab(Scriptable scope, Context context, int id)
    {
        _id = id;
        switch (id)
        {
            case 2:
            {
                initVariant2(context, scope);
                break;
            }
            case 3:
            {
                initVariant3(context, scope);
                break;
            }
            case 4:
            {
                initVariant4(context, scope);
                break;
            }
            case 5:
            {
                initVariant5(context, scope);
                break;
            }
            case 6:
            {
                initVariant6(context, scope);
                break;
            }
            case 7:
            {
                initVariant7(context, scope);
                break;
            }
            case 8:
            {
                initVariant8(context, scope);
                break;
            }
            case 9:
            {
                initVariant9(context, scope);
                break;
            }
            case 10:
            {
                initVariant10(context, scope);
                break;
            }
            case 11:
            {
                initVariant11(context, scope);
                break;
            }
            case 12:
            {
                initVariant12(context, scope);
                break;
            }
            default:
            {
                // Ids 1 and 0, and any id outside 2 to 12, end up here.
                initVariant1(context, scope);
                break;
            }

        }
    }

    /**
     * Used for the top-level script (id 0) by main. No parent scope is set here.
     */
    public Views_POITableViewTab()
    {
        _id = 0;
    }

    private final void initVariant1(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    /**
     * Only id 2 holds regular expressions. replacements[0] and replacements[1] are wrapped for this instance's
     * scope, while the compiled forms are shared.
     */
    private final void initVariant2(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
        Object[] regExps = new Object[2];

        // Gets the context's regular expression support and fails if the context has none.
        RegExpProxy regexp = ScriptRuntime.checkRegExpProxy(context);
        // Compiles the shared patterns on first use only. Later calls leave them as they are.
        Views_POITableViewTab.initRegExps(regexp, context);
        // Wraps the shared compiled pattern as a RegExp object in this instance's scope.
        regExps[0] = regexp.wrapRegExp(context, scope, Views_POITableViewTab.firstFormatRegExp);
        regExps[1] = regexp.wrapRegExp(context, scope, Views_POITableViewTab.secondFormatRegExp);
        this.replacements = regExps;

    }

    private final void initVariant3(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant4(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant5(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant6(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant7(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant8(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant9(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant10(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant11(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    private final void initVariant12(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);

    }

    // Compiles the shared regular expressions once for all instances
    private static synchronized void initRegExps(RegExpProxy proxy, Context context)
    {
        if (!regExpsCompiled)
        {
            // Both patterns are "%@" with the global flag, so String.replace substitutes every
            // placeholder in a template and not only the first.
            firstFormatRegExp = proxy.compileRegExp(context, "%@", "g");
            secondFormatRegExp = proxy.compileRegExp(context, "%@", "g");
            regExpsCompiled = true;
        }
    }


    /**
     * Number of parameters plus locals in each activation, matching the names in
     * getParamOrVarName: id 2 has 5, namely index, rowData, self, html and i. Ids without an entry
     * report 0.
     */
    @Override
    public int getParamAndVarCount() {
        switch (_id) {
            case 1: return 9;
            case 2: return 5;
            case 9: return 2;
            case 10: return 1;
            default: return 0;
        }
    }

    @Override
    public boolean getParamOrVarConst(int index) {
        // Returns false for every id and index, so no parameter or local is a constant.
        switch (_id) {
            case 1: switch (index) {
                default: return false;
            }
            case 2: switch (index) {
                default: return false;
            }
            case 9: switch (index) {
                default: return false;
            }
        }
        return false;
    }

    @Override
    public String getParamOrVarName(int index) {
        // Index 0 falls through to each case's default name. For id 2 that is "index", the first
        // parameter, which showPlaceView reads by name.
        switch (_id) {
            case 1: switch (index) {
                default: return "self";
                case 1: return "data";
                case 2: return "rowData";
                case 3: return "i";
                case 4: return "hMargin";
                case 5: return "row";
                case 6: return "title";
                case 7: return "distanceData";
                case 8: return "distance";
            }
            case 2: switch (index) {
                default: return "index";
                case 1: return "rowData";
                case 2: return "self";
                case 3: return "html";
                case 4: return "i";
            }
            case 3: return null;
            case 4: return null;
            case 5: return null;
            case 6: return null;
            case 7: return null;
            case 8: return null;
            case 9: switch (index) {
                default: return "self";
                case 1: return "animation";
            }
            // Id 10 returns "e" for any index, which matches its single parameter.
            case 10: return "e";
            case 11: return null;
            case 12: return null;
        }
        return null;
    }

    @Override
    public int getParamCount() {
        // Only ids 1, 2 and 10 take a parameter. Padding in their bodies turns a missing argument
        // into undefined.
        switch (_id) {
            case 1: return 1;
            case 2: return 1;
            case 3: return 0;
            case 4: return 0;
            case 5: return 0;
            case 6: return 0;
            case 7: return 0;
            case 8: return 0;
            case 9: return 0;
            case 10: return 1;
            case 11: return 0;
            case 12: return 0;
        }
        return 0;
    }

    @Override
    public String getFunctionName() {
        // The switch has no cases, so every id reports an empty name, as an anonymous function
        // does.
        switch (_id) {
        }
        return "";
    }

    @Override
    public int getLanguageVersion() {
        // 0 is Rhino's default language version.
        return 0;
    }

}
