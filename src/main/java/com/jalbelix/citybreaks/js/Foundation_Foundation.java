/*
 * Builds a JavaScript `Foundation` namespace on Rhino for a Titanium app, with the main script and
 * its five nested functions all in this one `NativeFunction` class. The `id` field picks which
 * body `call` runs: 0 runs the main script, and 1 to 5 run `isIOS`, `isAndroid`, `isSimulator`,
 * the object merger installed as `augment`, and `isArray`. The main script must run first. It
 * builds the `Foundation` object, creates the nested instances as its property values, derives
 * `platformDir` and `prefix` from the platform check, includes four more scripts and finally
 * publishes `app.foundation`. Nested instances share the class-wide regular expression used by
 * `isArray`.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.RegExpProxy;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Foundation_Foundation extends NativeFunction implements Script {

    /**
     * Compiled form of the array-constructor pattern, shared by every `isArray` instance and set
     * once under the class lock.
     */
    private static Object arrayRegExpSource;

    /**
     * Guards `arrayRegExpSource` so the pattern is compiled only by the first `isArray` instance
     * created.
     */
    private static boolean regExpInitDone;

    /**
     * The main script instance that created this nested function; `runScript` sets it right after
     * each nested constructor call.
     */
    private Foundation_Foundation outer;

    /**
     * Per-instance regular expression objects wrapped for this instance's scope; only `isArray`
     * (id 5) fills it.
     */
    private Object[] regExps;

    /**
     * Selects the body run by `call` and the metadata returned by the getters: 0 is the main
     * script, and 1 to 5 are the nested functions.
     */
    private int id;

    /**
     * Loosely compares (`==`) `Ti.Platform.name` with `Foundation.Platform.IOS` and returns
     * `Boolean.TRUE` on a match, otherwise `Boolean.FALSE`. Names resolve from the function's
     * parent scope, so `Foundation` must already be assigned.
     */
    private static Object isIOS(Foundation_Foundation function, Context cx, Scriptable scope, Scriptable js_this, Object[] args)
        {
          Scriptable parent = function.getParentScope();
          return !ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parent, "Ti"), "Platform", cx, parent), "name", cx, parent), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parent, "Foundation"), "Platform", cx, parent), "IOS", cx, parent)) ? Boolean.FALSE : Boolean.TRUE;
        }

    /**
     * Same comparison as `isIOS`, but against `Foundation.Platform.ANDROID`, which the main script
     * sets to "android".
     */
    private static Object isAndroid(Foundation_Foundation function, Context cx, Scriptable scope, Scriptable js_this, Object[] args)
        {
          Scriptable parent = function.getParentScope();
          return !ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parent, "Ti"), "Platform", cx, parent), "name", cx, parent), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parent, "Foundation"), "Platform", cx, parent), "ANDROID", cx, parent)) ? Boolean.FALSE : Boolean.TRUE;
        }

    /**
     * Returns true when `Titanium.Platform.model` loosely equals "google_sdk", or, failing that,
     * "Simulator". The second lookup runs only when the first does not match.
     */
    private static Object isSimulator(Foundation_Foundation function, Context cx, Scriptable scope, Scriptable js_this, Object[] args)
        {
          Scriptable parent = function.getParentScope();
          Boolean answer = ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parent, "Titanium"), "Platform", cx, parent), "model", cx, parent), "google_sdk") ? Boolean.TRUE : Boolean.FALSE;
          if (!ScriptRuntime.toBoolean(answer)) {
            answer = ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, parent, "Titanium"), "Platform", cx, parent), "model", cx, parent), "Simulator") ? Boolean.TRUE : Boolean.FALSE;
          }

          return answer;
        }

    /**
     * Runs the main script and returns the value of the last `Ti.include` call. The order matters:
     * `platformDir` and `prefix` read `Foundation.Platform.isIOS`, so they must follow the object
     * literal, and the includes prepend `prefix`, so they must follow its assignment.
     */
    private static Object runScript(Foundation_Foundation function, Context cx, Scriptable scope, Scriptable js_this, Object[] args)
        {
          ScriptRuntime.initScript(function, js_this, cx, scope, false);
          Object result = Undefined.instance;
          // Binds the name `Foundation` before assignment, so `setName` writes into whichever
          // scope holds or receives it.
          Scriptable foundationBinding = ScriptRuntime.bind(cx, scope, "Foundation");

          Foundation_Foundation isIOSFn = new Foundation_Foundation(scope, cx, 1);
          isIOSFn.outer = function;
          Foundation_Foundation isAndroidFn = new Foundation_Foundation(scope, cx, 2);
          isAndroidFn.outer = function;
          Foundation_Foundation isSimulatorFn = new Foundation_Foundation(scope, cx, 3);
          isSimulatorFn.outer = function;
          // `Foundation` starts with `Windows`, `Tabs` and `TabGroups` as empty objects,
          // `currentTabGroup` as null and `tabGroupCounter` as 0. `Platform` holds the string
          // constants and the three detector functions built above.
          ScriptRuntime.setName(foundationBinding, ScriptRuntime.newObjectLiteral(new Object[] {"Windows", "Tabs", "currentTabGroup", "tabGroupCounter", "TabGroups", "Platform"}, new Object[] {ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx, scope), ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx, scope), null, OptRuntime.zeroObj, ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx, scope), ScriptRuntime.newObjectLiteral(new Object[] {"IOS", "ANDROID", "IOS_DIR", "ANDROID_DIR", "isIOS", "isAndroid", "isSimulator"}, new Object[] {"iPhone OS", "android", "iphone", "android", isIOSFn, isAndroidFn, isSimulatorFn}, new int[] {0, 0, 0, 0, 0, 0, 0}, cx, scope)}, new int[] {0, 0, 0, 0, 0, 0}, cx, scope), cx, scope, "Foundation");
          // On iOS `platformDir` becomes "iphone"; otherwise it becomes "android".
          ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "platformDir", ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope), "isIOS", cx, scope)) ? ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope), "IOS_DIR", cx, scope) : ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope), "ANDROID_DIR", cx, scope), cx);
          // `prefix` is empty on iOS and "/" elsewhere. For example, the UI include resolves to
          // "Foundation/UI.js" on iOS and "/Foundation/UI.js" on Android.
          ScriptRuntime.setObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "prefix", ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Platform", cx, scope), "isIOS", cx, scope)) ? "" : "/", cx);
          Object augmentTarget = ScriptRuntime.name(cx, scope, "Foundation");
          // Id 4 is the merger exposed to scripts as `Foundation.augment`.
          Foundation_Foundation augmentFn = new Foundation_Foundation(scope, cx, 4);
          augmentFn.outer = function;
          ScriptRuntime.setObjectProp(augmentTarget, "augment", augmentFn, cx);
          Object isArrayTarget = ScriptRuntime.name(cx, scope, "Foundation");
          Foundation_Foundation isArrayFn = new Foundation_Foundation(scope, cx, 5);
          isArrayFn.outer = function;
          ScriptRuntime.setObjectProp(isArrayTarget, "isArray", isArrayFn, cx);
          // Each include calls `Ti.include` with `Ti` as `this`, through `getPropFunctionAndThis`
          // and `lastStoredScriptable`.
          OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "Ti"), "include", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "prefix", cx, scope), "Foundation/UI.js"), cx, scope);
          OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "Ti"), "include", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "prefix", cx, scope), "Foundation/Request.js"), cx, scope);
          OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "Ti"), "include", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "prefix", cx, scope), "Foundation/Storage.js"), cx, scope);
          result = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, scope, "Ti"), "include", cx, scope), ScriptRuntime.lastStoredScriptable(cx), ScriptRuntime.add(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "prefix", cx, scope), "Foundation/PersistentStorage.js"), cx, scope);
          // `app.foundation` is assigned only after all four includes return, so the included
          // scripts cannot see `app` while they load.
          ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "app"), ScriptRuntime.newObjectLiteral(new Object[] {"foundation"}, new Object[] {ScriptRuntime.name(cx, scope, "Foundation")}, new int[] {0}, cx, scope), cx, scope, "app");
          return result;
        }

    /**
     * Shallow-merges every argument into a new object and returns it, so later arguments overwrite
     * earlier keys. For example, `augment({a:1},{a:2,b:3})` gives `{a:2,b:3}`. Arguments whose
     * typeof is not "object", and null arguments, are skipped, and the inputs themselves are not
     * modified.
     */
    private static Object mergeObjects(Foundation_Foundation function, Context cx, Scriptable scope, Scriptable js_this, Object[] args)
        {
          // Creates an activation scope so that `arguments`, `base`, the loop counter, `src` and
          // `key` are looked up by name in it, as in an ordinary JavaScript function.
          Scriptable fs = ScriptRuntime.createFunctionActivation(function, function.getParentScope(), args);
          ScriptRuntime.enterActivationFunction(cx, fs);
          try {
            ScriptRuntime.setName(ScriptRuntime.bind(cx, fs, "base"), ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx, fs), cx, fs, "base");
            ScriptRuntime.setName(ScriptRuntime.bind(cx, fs, ""), OptRuntime.zeroObj, cx, fs, "");
            // Iterates over indices 0 up to `arguments.length - 1`, comparing the counter with `<`
            // on each pass.
            while (ScriptRuntime.cmp_LT(ScriptRuntime.name(cx, fs, ""), ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fs, "arguments"), "length", cx, fs))) {
              ScriptRuntime.setName(ScriptRuntime.bind(cx, fs, "src"), ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, fs, "arguments"), ScriptRuntime.name(cx, fs, ""), cx, fs), cx, fs, "src");
              // A typeof of "object" also holds for null, so null is excluded separately; arrays
              // pass this check and have their enumerable indices copied.
              if (ScriptRuntime.eq(ScriptRuntime.typeofName(fs, "src"), "object") && ScriptRuntime.name(cx, fs, "src") != null) {
                // Enumerates `src`'s keys in for-in mode (type 0).
                Object keys = ScriptRuntime.enumInit(ScriptRuntime.name(cx, fs, "src"), cx, 0);
                while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(keys))) {
                  ScriptRuntime.setName(ScriptRuntime.bind(cx, fs, "key"), ScriptRuntime.enumId(keys, cx), cx, fs, "key");
                  ScriptRuntime.setObjectElem(ScriptRuntime.name(cx, fs, "base"), ScriptRuntime.name(cx, fs, "key"), ScriptRuntime.getObjectElem(ScriptRuntime.name(cx, fs, "src"), ScriptRuntime.name(cx, fs, "key"), cx, fs), cx);
                }
              }
              // post-increment of the loop counter
              ScriptRuntime.nameIncrDecr(fs, "", cx, 2);
            }
            return ScriptRuntime.name(cx, fs, "base");
          } finally {
            // Pops the activation on every exit, including when a property getter throws during
            // the copy.
            ScriptRuntime.exitActivationFunction(cx);
          }
        }

    /**
     * Reports whether the argument's constructor source text begins with "function Array()". It
     * returns `Boolean.TRUE` or `Boolean.FALSE` when a constructor exists, and otherwise returns
     * the falsy `constructor` value itself.
     */
    private static Object isArray(Foundation_Foundation function, Context cx, Scriptable scope, Scriptable js_this, Object[] args)
        {
          Scriptable parent = function.getParentScope();
          if (args.length < 1) {
            // Pads a call that has no arguments so that `args[0]` is undefined rather than out of
            // bounds.
            args = ScriptRuntime.padArguments(args, 1);
          }
          Object match = Undefined.instance;
          Object array = args[0];
          Object answer = ScriptRuntime.getObjectProp(array, "constructor", cx, parent);
          if (ScriptRuntime.toBoolean(answer)) {
            // Calls `value.constructor.toString().match(regExps[0])`; a null or undefined match
            // result means no match.
            match = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(array, "constructor", cx, parent), "toString", cx, parent), "match", cx, parent), ScriptRuntime.lastStoredScriptable(cx), function.regExps[0], cx, parent);
            answer = match == null || match == Undefined.instance ? Boolean.FALSE : Boolean.TRUE;
          }
          return answer;
        }

    /**
     * No-argument form, used by `main`; id 0 makes the instance the main script.
     */
    public Foundation_Foundation()
        {
          id = 0;
        }

    /**
     * Initialises the function for the given id. Ids 1 to 5 return early after their own init, and
     * any other id falls through to the main-script init.
     */
    public Foundation_Foundation(Scriptable scope, Context cx, int id)
        {
          this.id = id;
          switch (id) {
            case 1:
              initIsIOS(cx, scope);
              return;

            case 2:
              initIsAndroid(cx, scope);
              return;

            case 3:
              initIsSimulator(cx, scope);
              return;

            case 4:
              initMergeObjects(cx, scope);
              return;

            case 5:
              initIsArray(cx, scope);
              return;
          }
          initMain(cx, scope);
        }

    private final void initMain(Context cx, Scriptable scope)
        {
          initScriptFunction(cx, scope);
        }

    private final void initIsIOS(Context cx, Scriptable scope)
        {
          initScriptFunction(cx, scope);
        }

    private final void initIsAndroid(Context cx, Scriptable scope)
        {
          initScriptFunction(cx, scope);
        }

    private final void initIsSimulator(Context cx, Scriptable scope)
        {
          initScriptFunction(cx, scope);
        }

    private final void initMergeObjects(Context cx, Scriptable scope)
        {
          initScriptFunction(cx, scope);
        }

    /**
     * Besides the usual function setup, prepares the regular expression that `isArray` needs
     * before it can be called.
     */
    private final void initIsArray(Context cx, Scriptable scope)
        {
          initScriptFunction(cx, scope);
          RegExpProxy re = ScriptRuntime.checkRegExpProxy(cx);
          // the compiled pattern is shared by all instances
          synchronized (Foundation_Foundation.class) {
            // Only the first `isArray` instance compiles the pattern; later instances reuse it.
            if (!regExpInitDone) {
              arrayRegExpSource = re.compileRegExp(cx, "^function Array\\(\\)", "");
              regExpInitDone = true;
            }
          }
          regExps = new Object[1];
          // Each instance wraps the shared compiled pattern as a RegExp object in its own scope.
          regExps[0] = re.wrapRegExp(cx, scope, arrayRegExpSource);
        }

    /**
     * Hands a main-script instance to `TiScriptRunner` for standalone execution.
     */
    public static void main(String[] args)
        {
          TiScriptRunner.main(new Foundation_Foundation(), args);
        }

    /**
     * Outside any top-level call, `doTopCall` first establishes one and re-enters this method.
     * Only then does the switch send control to the body chosen by `id`.
     */
    public final Object call(Context cx, Scriptable scope, Scriptable js_this, Object[] args)
        {
          Object result;
          if (!ScriptRuntime.hasTopCall(cx)) {
            result = ScriptRuntime.doTopCall(this, cx, scope, js_this, args);
          } else {
            switch (id) {
              case 1:
                result = isIOS(this, cx, scope, js_this, args);
                break;

              case 2:
                result = isAndroid(this, cx, scope, js_this, args);
                break;

              case 3:
                result = isSimulator(this, cx, scope, js_this, args);
                break;

              case 4:
                result = mergeObjects(this, cx, scope, js_this, args);
                break;

              case 5:
                result = isArray(this, cx, scope, js_this, args);
                break;
              default:
                result = runScript(this, cx, scope, js_this, args);
            }

          }
          return result;
        }

    /**
     * Runs as a script, with the scope also used as `this` and no arguments; `runScript` does not
     * read `args`.
     */
    public final Object exec(Context cx, Scriptable scope)
        {
          return call(cx, scope, scope, null);
        }

    /**
     * Selects a different slice of source text per id.
     */
    public String getEncodedSource()
        {
          String result;
          switch (id) {
            case 1:
              result = (""
                        ).substring(197, 259);
              break;

            case 2:
              result = (""
                        ).substring(273, 339);
              break;

            case 3:
              result = (""
                        ).substring(355, 451);
              break;

            case 4:
              result = (""
                        ).substring(677, 851);
              break;

            case 5:
              result = (""
                        ).substring(877, 985);
              break;

            default:
              result = (""
                        ).substring(0, 1281);
          }
          return result;
        }

    /**
     * Every id, including the default, yields the same name.
     */
    public String getFunctionName()
        {
          String result;
          switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
              result = ""
            ;
          }
          return result;
        }

    /**
     * 0 is Rhino's `Context.VERSION_DEFAULT`.
     */
    public int getLanguageVersion()
        {
          return 0;
        }

    /**
     * Counts parameters plus named locals: 2 for the main script (`Foundation`, `app`), 3 for the
     * merger and 1 for `isArray`.
     */
    public int getParamAndVarCount()
        {
          int count;
          switch (id) {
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
              count = 3;
              break;

            case 5:
              count = 1;
              break;
            default:
              count = 2;
          }
          return count;
        }

    /**
     * Only `isArray` declares a parameter; the merger reads its inputs through `arguments`, so it
     * reports 0.
     */
    public int getParamCount()
        {
          int count;
          switch (id) {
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
              count = 0;
              break;

            case 5:
              count = 1;
              break;
            default:
              count = 0;
          }
          return count;
        }

    /**
     * Returns false for every id and index, so no parameter or variable is treated as const.
     */
    public boolean getParamOrVarConst(int index)
        {
          switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
              switch (index) {
                case 0:
                case 1:
              }

          }
          return false;
        }

    /**
     * For the merger, index 1 names the loop counter and index 2 names `key`, while index 0 and
     * any other index give "base". For the main script, index 1 gives "app" and every other index
     * gives "Foundation".
     */
    public String getParamOrVarName(int index)
        {
          String result;
          switch (id) {
            case 1:
              // The three platform detectors have no parameters or locals, so they have no names.
              result = null;
              break;

            case 2:
              result = null;
              break;

            case 3:
              result = null;
              break;

            case 4:
              switch (index) {
                default:
                  result = "base";
                  break;

                case 1:
                  result = "";
                  break;

                case 2:
                  result = "key";
              }

              break;

            case 5:
              switch (index) {
                default:
                  result = "value";
              }

              break;
            default:
              switch (index) {
                default:
                  result = "Foundation";
                  break;

                case 1:
                  result = "app";
              }

          }
          return result;
        }
}
