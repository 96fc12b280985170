package com.jalbelix.citybreaks.js;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Views_POITableViewTab extends NativeFunction implements Script {
   private static Object firstRegExp;
   private static Object secondRegExp;
   private static boolean regExpsInitialized;
   /**
    * The 5-unit inset is used for the iOS top, left and right edges and for the non-iOS distance
    * bottom.
    */
   private static Integer iosInset = new Integer(5);
   private static Integer rowHeight = new Integer(50);
   private static Integer labelRight = new Integer(30);
   private static Integer titleFontSize = new Integer(18);
   private static Integer labelHeight = new Integer(24);
   /**
    * This is a negative bottom offset, used for the distance label only on iOS.
    */
   private static Integer iosDistanceBottom = new Integer(-20);
   private static Integer distanceFontSize = new Integer(14);
   private static Integer arrowWidth = new Integer(9);
   private static Integer arrowHeight = new Integer(13);
   private static Integer value60 = new Integer(60);
   private static Integer value500 = new Integer(500);
   private static Integer value8 = new Integer(8);
   private static Integer value63 = new Integer(63);
   private Views_POITableViewTab _obj;
   private Object[] regExps;
   private int _id;

   // Top-level script: includes title.js and hands the view's functions to currentWindow.t
   private static Object runScript(Views_POITableViewTab script, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
      // Script setup runs before any name lookups in this scope.
      ScriptRuntime.initScript(script, thisObj, cx, scope, false);
      Object undefined = Undefined.instance;
      // title.js is included first because the createTitle lookup below throws if nothing in scope
      // defines that name.
      OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "Ti"), "include", cx, scope), ScriptRuntime.lastStoredScriptable(cx), "title.js", cx, scope);
      // Read the stored receiver right after getPropFunctionAndThis. A later lookup replaces it,
      // and t would then be called on the wrong object.
      Callable windowSetup = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "UI", cx, scope), "currentWindow", cx, scope), "t", cx, scope);
      Scriptable windowSetupThis = ScriptRuntime.lastStoredScriptable(cx);
      // These names pair with propertyValues by index, so both arrays must keep the same order.
      Object[] propertyNames = {"webViewTemplate", "createTitle", "generateTableData", "displayContent", "init"};
      Object[] propertyValues = new Object[5];
      // Each template has a %@ placeholder. The phone, email and url templates have two, one for
      // the link and one for the shown text.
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
      propertyValues[1] = ScriptRuntime.name(cx, scope, "createTitle");
      Views_POITableViewTab tableDataFunction = new Views_POITableViewTab(scope, cx, 1);
      // _obj points each nested function back to the top-level script object.
      tableDataFunction._obj = script;
      propertyValues[2] = tableDataFunction;
      Views_POITableViewTab displayContentFunction = new Views_POITableViewTab(scope, cx, 2);
      displayContentFunction._obj = script;
      propertyValues[3] = displayContentFunction;
      Views_POITableViewTab initFunction = new Views_POITableViewTab(scope, cx, 9);
      initFunction._obj = script;
      propertyValues[4] = initFunction;
      // t receives a single object with the five entries above and its result is returned.
      return OptRuntime.call1(windowSetup, windowSetupThis, ScriptRuntime.newObjectLiteral(propertyNames, propertyValues, new int[]{0, 0, 0, 0, 0}, cx, scope), cx, scope);
   }

   // generateTableData: builds one table row (name, distance, arrow) per stored place of the current category
   private static Object generateTableData(Views_POITableViewTab function, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
      Scriptable parentScope = function.getParentScope();
      // A missing or falsy first argument falls back to thisObj as the controller.
      Object controller = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];
      Object undefined = Undefined.instance;
      if (!ScriptRuntime.toBoolean(controller)) {
         controller = thisObj;
      }

      Object places = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Storage", cx, parentScope), "get", cx, parentScope),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.add("Guide.whereTo.", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(OptRuntime.callProp0(controller, "v", cx, parentScope), "data", cx, parentScope), "category", cx, parentScope)), cx, parentScope);
      Scriptable rows = OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, cx, parentScope);
      // Enumerates the keys of places the way a for-in loop would. Each key indexes the place and
      // its distance entry.
      Object enumeration = ScriptRuntime.enumInit(places, cx, 0);

      while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(enumeration))) {
         Object key = ScriptRuntime.enumId(enumeration, cx);
         Number inset;
         // The inset is 5 on iOS and 0 elsewhere. It sets the left edge of both labels and the
         // right edge of the arrow.
         if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Platform", cx, parentScope), "isIOS", cx, parentScope))) {
            inset = iosInset;
         } else {
            inset = OptRuntime.zeroObj;
         }

         Object row = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createTableViewRow", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.newObjectLiteral(new Object[]{"backgroundColor", "height", "sourceData", "selectedBackgroundImage"},
               new Object[]{"transparent", rowHeight, ScriptRuntime.getObjectElem(places, key, cx, parentScope), "../images/TabSelectedBackground.png"}, new int[]{0, 0, 0, 0}, cx, parentScope), cx, parentScope);
         Object nameLabel = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createLabel", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.newObjectLiteral(new Object[]{"text", "top", "left", "right", "ellipsize", "color", "font", "height", "wordWrap", "textAlign"},
               new Object[]{ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(places, key, cx, parentScope), "name", cx, parentScope),
               ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Platform", cx, parentScope), "isIOS", cx, parentScope)) ? (Object) iosInset : OptRuntime.zeroObj,
               inset, labelRight, Boolean.TRUE, "#000",
               ScriptRuntime.newObjectLiteral(new Object[]{"fontWeight", "fontSize"}, new Object[]{"bold", titleFontSize}, new int[]{0, 0}, cx, parentScope),
               labelHeight, Boolean.FALSE, "left"},
               new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, cx, parentScope), cx, parentScope);
         Object distance = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(controller, "data", cx, parentScope), "app", cx, parentScope), "foundation", cx, parentScope), "Storage", cx, parentScope), "get", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.add(ScriptRuntime.add(ScriptRuntime.add((Object) ScriptRuntime.add("Guide.whereTo.", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(OptRuntime.callProp0(controller, "v", cx, parentScope), "data", cx, parentScope), "category", cx, parentScope)), ".distances["), key, cx), "]"), cx, parentScope);
         // The function and its receiver are saved here, before the distance values are built.
         // Each isIOS lookup below would otherwise replace the stored receiver.
         Callable createLabel = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createLabel", cx, parentScope);
         Scriptable createLabelThis = ScriptRuntime.lastStoredScriptable(cx);
         Object[] distanceNames = {"bottom", "left", "text", "font", "color"};
         Object[] distanceValues = new Object[5];
         // On iOS the distance label sits 20 above the row bottom. Elsewhere it sits 5 above,
         // reusing iosInset.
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
         // Children are added in the order name label, distance label, arrow.
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(row, "add", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), nameLabel, cx, parentScope);
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(row, "add", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), distanceLabel, cx, parentScope);
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(row, "add", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx),
               OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parentScope, "Ti"), "UI", cx, parentScope), "createImageView", cx, parentScope),
               ScriptRuntime.lastStoredScriptable(cx),
               ScriptRuntime.newObjectLiteral(new Object[]{"width", "height", "image", "right"}, new Object[]{arrowWidth, arrowHeight, "../images/RightArrow.png", inset}, new int[]{0, 0, 0, 0}, cx, parentScope), cx, parentScope), cx, parentScope);
         // Rows follow the enumeration order of places. With no keys the returned array is empty.
         OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(rows, "push", cx, parentScope), ScriptRuntime.lastStoredScriptable(cx), row, cx, parentScope);
      }

      return rows;
   }

}
