/*
 * Defines the app.Ad object for a Titanium app as Rhino script functions held in one class, where
 * each instance runs the body chosen by its functionId. Running the top-level script fills app.Ad
 * with settings and four functions. get calls create, which builds a bar view and calls
 * fetchRemote with a callback. fetchRemote either hands back a bundled logo when offline or
 * fetches JSON over HTTP and passes the parsed banner to that callback, which places an image view
 * in the bar and calls animate. Nested functions take the creating function's activation as their
 * parent scope, so names such as callback, e, ad, win and animateElement resolve through that
 * chain after the creator has returned, while the metadata getters tell Rhino how to count and
 * name each function's parameters and variables.
 */
package com.jalbelix.citybreaks.js;

import org.appcelerator.titanium.TiScriptRunner;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

public class Modules_Ad extends NativeFunction implements Script
{
    /**
     * Horizontal margin of the bar, published as app.Ad.margin and used for the bar's left and
     * right in create.
     */
    private static Integer MARGIN = new Integer(8);

    /**
     * Five units: the bar's bottom offset in create's config, and app.Ad.innerMargin on platforms
     * other than Android.
     */
    private static Integer SMALL_MARGIN = new Integer(5);

    /**
     * Width reported for the bundled logo when the device is offline.
     */
    private static Integer LOGO_WIDTH = new Integer(310);

    /**
     * Thirty units: the bar height in create's config and the height reported for the offline
     * logo.
     */
    private static Integer BAR_HEIGHT = new Integer(30);

    /**
     * Width used when the banner JSON has no truthy width, so a missing width or a width of 0 both
     * fall back to it.
     */
    private static Integer DEFAULT_WIDTH = new Integer(320);

    /**
     * Height used when the banner JSON has no truthy height.
     */
    private static Integer DEFAULT_HEIGHT = new Integer(50);

    /**
     * Multiplier for innerMargin when sizing the image on Android, covering the inset on both the
     * left and the right.
     */
    private static Integer MARGIN_FACTOR = new Integer(2);

    /**
     * Starting bottom offset that get passes while app.Ad.runOnceAnimationDone is falsy; animate
     * later moves bottom to 0.
     */
    private static Integer HIDDEN_BOTTOM = new Integer(-80);

    /**
     * Length of the slide-in animation in milliseconds, as Titanium animations take it.
     */
    private static Integer ANIMATION_DURATION = new Integer(2000);

    /**
     * Milliseconds the slide-in waits before it starts.
     */
    private static Integer ANIMATION_DELAY = new Integer(1000);

    /**
     * Top-level script instance passed down the chain: runScript sets it to itself on each closure
     * it makes, and nested closures copy it from the function that creates them.
     */
    private Modules_Ad enclosing;

    /**
     * Chooses the body that call dispatches to and the metadata that getParamCount,
     * getParamAndVarCount and getParamOrVarName report; 0 is the top-level script.
     */
    private int functionId;

    /**
     * Body of app.Ad.fetchRemote(callback). It resolves callback and req in its own activation.
     * Offline, it calls callback once with the logo object. Online, callback runs later from the
     * onload handler, and only if the response holds a banner.
     */
    private static Object fetchRemote(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        // The activation binds the arguments to the names from getParamOrVarName, with callback at
        // 0 and req at 1, sized by getParamCount and getParamAndVarCount; the onload closure reads
        // callback through this scope.
        Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        // Entered here and exited in the finally block even when a Titanium call throws, so the
        // context's activation stack stays balanced.
        ScriptRuntime.enterActivationFunction(ctx, activation);
        try {
            // Ti.Network.online is tested as a JavaScript truthy value, so undefined counts as
            // offline.
            if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectProp(
                    ScriptRuntime.name(ctx, activation, "Ti"), "Network", ctx, activation), "online", ctx))) {
                // Offline: hand the bundled logo to the callback instead of an ad
                OptRuntime.callName(new Object[] {
                                        ScriptRuntime.newObjectLiteral(
                                            new Object[] { "image", "onclick", "width", "height" },
                                            new Object[] {
                                                ScriptRuntime.add(
                                                    ScriptRuntime.getObjectProp(
                                                        ScriptRuntime.getObjectProp(
                                                            ScriptRuntime.name(ctx, activation, "app"),
                                                            "Ad", ctx, activation),
                                                        "prefix", ctx, activation),
                                                    "images/brand-logo-310.png"),
                                                "http://publisher.example",
                                                LOGO_WIDTH,
                                                BAR_HEIGHT },
                                            new int[] { 0, 0, 0, 0 },
                                            ctx, activation) },
                                    "callback", ctx, activation);
            } else {
                // Creates the HTTP client and stores it in the activation's req variable; the
                // following steps read it back by name.
                ScriptRuntime.setName(ScriptRuntime.bind(ctx, activation, "req"),
                                      OptRuntime.callProp0(ScriptRuntime.getObjectProp(
                                                               ScriptRuntime.name(ctx, activation, "Ti"),
                                                               "Network", ctx, activation),
                                                           "createHTTPClient", ctx, activation),
                                      ctx, activation, "req");
                // getPropFunctionAndThis records req as the pending this, which
                // lastStoredScriptable returns, so open runs as a method of req with GET and
                // app.Ad.AD_URL.
                OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(ctx, activation, "req"),
                                                                      "open", ctx, activation),
                                 ScriptRuntime.lastStoredScriptable(ctx),
                                 "GET",
                                 ScriptRuntime.getObjectProp(
                                     ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, activation, "app"),
                                                                 "Ad", ctx, activation),
                                     "AD_URL", ctx, activation),
                                 ctx, activation);
                Object req = ScriptRuntime.name(ctx, activation, "req");
                // The onload closure (id 2) takes this activation as its parent scope, which is
                // how onFetchLoad still finds callback after fetchRemote has returned.
                Modules_Ad onload = new Modules_Ad(activation, ctx, 2);
                onload.enclosing = self.enclosing;
                // onload is attached before send, so the handler is in place by the time a
                // response can arrive.
                ScriptRuntime.setObjectProp(req, "onload", onload, ctx);
                OptRuntime.callProp0(ScriptRuntime.name(ctx, activation, "req"), "send", ctx, activation);
            }
            return Undefined.instance;
        }
        finally {
            ScriptRuntime.exitActivationFunction(ctx);
        }
    }

    /**
     * Handles the HTTP response without an activation of its own: names resolve in the parent
     * fetchRemote activation, and thisObj is the client whose responseText is parsed.
     */
    private static Object onFetchLoad(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        Scriptable parent = self.getParentScope();
        // JSON.parse is looked up by name and called with JSON as its this, on the responseText
        // read from thisObj.
        Object response =
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(ctx, parent, "JSON"),
                                                                  "parse", ctx, parent),
                             ScriptRuntime.lastStoredScriptable(ctx),
                             ScriptRuntime.getObjectProp(thisObj, "responseText", ctx),
                             ctx, parent);
        // Only a response where both BannerAdServingtemplate and its Banner are truthy reaches
        // callback; otherwise the handler returns without calling it, and no image view is
        // created.
        if (ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(response, "BannerAdServingtemplate", ctx, parent))
                && ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(
                       ScriptRuntime.getObjectProp(response, "BannerAdServingtemplate", ctx, parent),
                       "Banner", ctx, parent))) {
            Object[] callArgs = new Object[1];
            Object[] keys = { "image", "onclick", "width", "height" };
            Object[] values = new Object[4];
            // image comes from Banner.Media.URL and onclick from Banner.ClickThrough.URL, the same
            // keys the offline logo object uses.
            values[0] =
                ScriptRuntime.getObjectProp(
                    ScriptRuntime.getObjectProp(
                        ScriptRuntime.getObjectProp(
                            ScriptRuntime.getObjectProp(response, "BannerAdServingtemplate", ctx, parent),
                            "Banner", ctx, parent),
                        "Media", ctx, parent),
                    "URL", ctx, parent);
            values[1] =
                ScriptRuntime.getObjectProp(
                    ScriptRuntime.getObjectProp(
                        ScriptRuntime.getObjectProp(
                            ScriptRuntime.getObjectProp(response, "BannerAdServingtemplate", ctx, parent),
                            "Banner", ctx, parent),
                        "ClickThrough", ctx, parent),
                    "URL", ctx, parent);
            Object width =
                ScriptRuntime.getObjectProp(
                    ScriptRuntime.getObjectProp(
                        ScriptRuntime.getObjectProp(response, "BannerAdServingtemplate", ctx, parent),
                        "Banner", ctx, parent),
                    "width", ctx, parent);
            // A falsy width falls back: a Banner with width 0 or no width yields 320, while a
            // width of 300 is kept as 300.
            values[2] = !ScriptRuntime.toBoolean(width) ? DEFAULT_WIDTH : width;
            Object height =
                ScriptRuntime.getObjectProp(
                    ScriptRuntime.getObjectProp(
                        ScriptRuntime.getObjectProp(response, "BannerAdServingtemplate", ctx, parent),
                        "Banner", ctx, parent),
                    "height", ctx, parent);
            // Height uses the same fallback, so a missing height or a height of 0 gives 50.
            values[3] = !ScriptRuntime.toBoolean(height) ? DEFAULT_HEIGHT : height;
            callArgs[0] = ScriptRuntime.newObjectLiteral(keys, values, new int[] { 0, 0, 0, 0 }, ctx, parent);
            // callback resolves in the fetchRemote activation, so this calls the function passed
            // to that fetchRemote call.
            OptRuntime.callName(callArgs, "callback", ctx, parent);
        }
        return Undefined.instance;
    }

    /**
     * Body of app.Ad.create(params, win, animateElement). It merges layout defaults with params
     * and creates the container view as ad. It then asks fetchRemote for content, passing a
     * callback whose scope is this activation.
     */
    private static Object create(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(ctx, activation);
        try {
            // A falsy params, such as undefined or null, is replaced by an empty object literal,
            // so the merge below always receives an object.
            Scriptable paramsBinding = ScriptRuntime.bind(ctx, activation, "params");
            Object params = ScriptRuntime.name(ctx, activation, "params");
            ScriptRuntime.setName(paramsBinding,
                                  !ScriptRuntime.toBoolean(params)
                                      ? ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs,
                                                                       ScriptRuntime.emptyArgs,
                                                                       new int[0], ctx, activation)
                                      : params,
                                  ctx, activation, "params");
            // Default bar layout: height 30, left and right set to app.Ad.margin (8), bottom 5,
            // and centred text.
            ScriptRuntime.setName(ScriptRuntime.bind(ctx, activation, "config"),
                                  ScriptRuntime.newObjectLiteral(
                                      new Object[] { "backgroundColor", "height", "left", "right", "bottom",
                                                     "textAlign" },
                                      new Object[] {
                                          "",
                                          BAR_HEIGHT,
                                          ScriptRuntime.getObjectProp(
                                              ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, activation, "app"),
                                                                          "Ad", ctx, activation),
                                              "margin", ctx, activation),
                                          ScriptRuntime.getObjectProp(
                                              ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, activation, "app"),
                                                                          "Ad", ctx, activation),
                                              "margin", ctx, activation),
                                          SMALL_MARGIN,
                                          ScriptRuntime.getObjectProp(
                                              ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, activation, "Ti"),
                                                                          "UI", ctx, activation),
                                              "TEXT_ALIGNMENT_CENTER", ctx, activation) },
                                      new int[] { 0, 0, 0, 0, 0, 0 }, ctx, activation),
                                  ctx, activation, "config");
            // Foundation.augment receives config first and params second; its return value
            // replaces params and is the object the view is created from.
            ScriptRuntime.setName(ScriptRuntime.bind(ctx, activation, "params"),
                                  OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(
                                                       ScriptRuntime.name(ctx, activation, "Foundation"),
                                                       "augment", ctx, activation),
                                                   ScriptRuntime.lastStoredScriptable(ctx),
                                                   ScriptRuntime.name(ctx, activation, "config"),
                                                   ScriptRuntime.name(ctx, activation, "params"),
                                                   ctx, activation),
                                  ctx, activation, "params");
            // ad is stored in this activation so onAdFetched, whose scope chains to it, can add
            // the image and pass ad on to animate.
            ScriptRuntime.setName(ScriptRuntime.bind(ctx, activation, "ad"),
                                  OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                                       ScriptRuntime.getObjectProp(
                                                           ScriptRuntime.name(ctx, activation, "Ti"),
                                                           "UI", ctx, activation),
                                                       "createView", ctx, activation),
                                                   ScriptRuntime.lastStoredScriptable(ctx),
                                                   ScriptRuntime.name(ctx, activation, "params"),
                                                   ctx, activation),
                                  ctx, activation, "ad");
            // fetchRemote is fetched with app.Ad as its this, so it runs as a method of app.Ad.
            Callable fetchRemote =
                ScriptRuntime.getPropFunctionAndThis(
                    ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, activation, "app"), "Ad", ctx, activation),
                    "fetchRemote", ctx, activation);
            Scriptable fetchRemoteThis = ScriptRuntime.lastStoredScriptable(ctx);
            // The callback (id 4) takes this activation as its parent scope, which gives it ad,
            // win and animateElement when it runs.
            Modules_Ad onAdFetched = new Modules_Ad(activation, ctx, 4);
            onAdFetched.enclosing = self.enclosing;
            OptRuntime.call1(fetchRemote, fetchRemoteThis, onAdFetched, ctx, activation);
            return Undefined.instance;
        }
        finally {
            ScriptRuntime.exitActivationFunction(ctx);
        }
    }

    /**
     * Callback given to fetchRemote. It binds its argument as e, builds the image view adView from
     * e and wires its click. It then sets the container height, adds the image and hands the
     * container to animate.
     */
    private static Object onAdFetched(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(ctx, activation);
        try {
            // The image is inset by app.Ad.innerMargin on each side, which is 0 on Android and 5
            // elsewhere.
            ScriptRuntime.setName(ScriptRuntime.bind(ctx, activation, "adView"),
                                  OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                                       ScriptRuntime.getObjectProp(
                                                           ScriptRuntime.name(ctx, activation, "Ti"),
                                                           "UI", ctx, activation),
                                                       "createImageView", ctx, activation),
                                                   ScriptRuntime.lastStoredScriptable(ctx),
                                                   ScriptRuntime.newObjectLiteral(
                                                       new Object[] { "image", "left", "right" },
                                                       new Object[] {
                                                           ScriptRuntime.getObjectProp(
                                                               ScriptRuntime.name(ctx, activation, "e"),
                                                               "image", ctx, activation),
                                                           ScriptRuntime.getObjectProp(
                                                               ScriptRuntime.getObjectProp(
                                                                   ScriptRuntime.name(ctx, activation, "app"),
                                                                   "Ad", ctx, activation),
                                                               "innerMargin", ctx, activation),
                                                           ScriptRuntime.getObjectProp(
                                                               ScriptRuntime.getObjectProp(
                                                                   ScriptRuntime.name(ctx, activation, "app"),
                                                                   "Ad", ctx, activation),
                                                               "innerMargin", ctx, activation) },
                                                       new int[] { 0, 0, 0 }, ctx, activation),
                                                   ctx, activation),
                                  ctx, activation, "adView");
            Callable addEventListener =
                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(ctx, activation, "adView"),
                                                     "addEventListener", ctx, activation);
            Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(ctx);
            // The click handler (id 5) takes this activation as its parent scope, so it reads this
            // call's e.
            Modules_Ad onClick = new Modules_Ad(activation, ctx, 5);
            onClick.enclosing = self.enclosing;
            OptRuntime.call2(addEventListener, listenerThis, "click", onClick, ctx, activation);
            // The container takes its height from e: 30 for the offline logo, or the banner
            // height, which is 50 when the JSON gave none.
            ScriptRuntime.setObjectProp(ScriptRuntime.name(ctx, activation, "ad"), "height",
                                        ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, activation, "e"),
                                                                    "height", ctx, activation),
                                        ctx);
            // Worked Android example: with e.width 320 and innerMargin 0, the image width is 320 -
            // 0 * 2 = 320; other platforms set no explicit width here.
            if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(
                                                                 ScriptRuntime.name(ctx, activation, "Foundation"),
                                                                 "Platform", ctx, activation),
                                                             "isAndroid", ctx, activation))) {
                // On Android the image is sized explicitly: full width minus the inner margin on both sides
                ScriptRuntime.setObjectProp(ScriptRuntime.name(ctx, activation, "adView"), "width",
                                            OptRuntime.wrapDouble(
                                                ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(
                                                    ScriptRuntime.name(ctx, activation, "e"),
                                                    "width", ctx, activation))
                                                - ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(
                                                      ScriptRuntime.getObjectProp(
                                                          ScriptRuntime.name(ctx, activation, "app"),
                                                          "Ad", ctx, activation),
                                                      "innerMargin", ctx, activation))
                                                  * ScriptRuntime.toNumber(MARGIN_FACTOR)),
                                            ctx);
            }
            // The image is added to ad before app.Ad.animate is called with ad, win and
            // animateElement, all three resolved from create's activation.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(ctx, activation, "ad"),
                                                                  "add", ctx, activation),
                             ScriptRuntime.lastStoredScriptable(ctx),
                             ScriptRuntime.name(ctx, activation, "adView"),
                             ctx, activation);
            OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(
                                 ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, activation, "app"),
                                                             "Ad", ctx, activation),
                                 "animate", ctx, activation),
                             ScriptRuntime.lastStoredScriptable(ctx),
                             new Object[] { ScriptRuntime.name(ctx, activation, "ad"),
                                            ScriptRuntime.name(ctx, activation, "win"),
                                            ScriptRuntime.name(ctx, activation, "animateElement") },
                             ctx, activation);
            return Undefined.instance;
        }
        finally {
            ScriptRuntime.exitActivationFunction(ctx);
        }
    }

    /**
     * Click handler that calls Ti.Platform.openURL with e.onclick, where e is the object passed to
     * the onAdFetched call that registered it: the fixed onclick of the offline logo, or the
     * banner's ClickThrough URL.
     */
    private static Object onAdClick(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        Scriptable parent = self.getParentScope();
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                             ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, parent, "Ti"),
                                                         "Platform", ctx, parent),
                             "openURL", ctx, parent),
                         ScriptRuntime.lastStoredScriptable(ctx),
                         ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, parent, "e"), "onclick", ctx, parent),
                         ctx, parent);
        return Undefined.instance;
    }

    /**
     * Body of app.Ad.get(win, animateElement). It has no activation, reads its arguments by
     * position and leaves the rest of the work to create.
     */
    private static Object get(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        Scriptable parent = self.getParentScope();
        Object[] padded;
        // padArguments fills missing positions with undefined, so a call such as get(win) still
        // has two slots to read.
        if (args.length < 2) {
            padded = ScriptRuntime.padArguments(args, 2);
        } else {
            padded = args;
        }
        Object win = padded[0];
        Object animateElement = padded[1];
        // Any falsy animateElement becomes null, so create and animate receive one uniform value
        // for the case with no element.
        animateElement = !ScriptRuntime.toBoolean(animateElement) ? null : animateElement;
        // bottom is 0 once app.Ad.runOnceAnimationDone is truthy and -80 otherwise; runScript
        // starts it as false, so a first call passes -80.
        OptRuntime.callN(ScriptRuntime.getPropFunctionAndThis(
                             ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, parent, "app"), "Ad", ctx, parent),
                             "create", ctx, parent),
                         ScriptRuntime.lastStoredScriptable(ctx),
                         new Object[] {
                             ScriptRuntime.newObjectLiteral(
                                 new Object[] { "bottom" },
                                 new Object[] {
                                     ScriptRuntime.toBoolean(ScriptRuntime.getObjectProp(
                                         ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, parent, "app"),
                                                                     "Ad", ctx, parent),
                                         "runOnceAnimationDone", ctx, parent))
                                         ? (Object) OptRuntime.zeroObj : HIDDEN_BOTTOM },
                                 new int[] { 0 }, ctx, parent),
                             win,
                             animateElement },
                         ctx, parent);
        return Undefined.instance;
    }

    /**
     * Body of app.Ad.animate, with win and animateElement among its parameters and animation as a
     * local. It builds a 2000 ms animation with a 1000 ms delay that ends at bottom 0. It hooks
     * the complete event when asked, then starts the animation and adds a view to win.
     */
    private static Object animate(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(ctx, activation);
        try {
            ScriptRuntime.setName(ScriptRuntime.bind(ctx, activation, "animation"),
                                  OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(
                                                       ScriptRuntime.getObjectProp(
                                                           ScriptRuntime.name(ctx, activation, "Ti"),
                                                           "UI", ctx, activation),
                                                       "createAnimation", ctx, activation),
                                                   ScriptRuntime.lastStoredScriptable(ctx),
                                                   ScriptRuntime.newObjectLiteral(
                                                       new Object[] { "duration", "delay" },
                                                       new Object[] { ANIMATION_DURATION, ANIMATION_DELAY },
                                                       new int[] { 0, 0 }, ctx, activation),
                                                   ctx, activation),
                                  ctx, activation, "animation");
            // The animation's end state sets only bottom; other layout properties are left as they
            // were.
            ScriptRuntime.setObjectProp(ScriptRuntime.name(ctx, activation, "animation"), "bottom",
                                        OptRuntime.zeroObj, ctx);
            // The complete listener is registered only for a truthy animateElement, and before the
            // animation is started below.
            if (ScriptRuntime.toBoolean(ScriptRuntime.name(ctx, activation, "animateElement"))) {
                Callable addEventListener =
                    ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(ctx, activation, "animation"),
                                                         "addEventListener", ctx, activation);
                Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(ctx);
                // Closure with id 8 that takes this activation as its parent scope, so on
                // completion it reads this call's animateElement.
                Modules_Ad onComplete = new Modules_Ad(activation, ctx, 8);
                onComplete.enclosing = self.enclosing;
                OptRuntime.call2(addEventListener, listenerThis, "complete", onComplete, ctx, activation);
            }
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(ctx, activation, ""),
                                                                  "animate", ctx, activation),
                             ScriptRuntime.lastStoredScriptable(ctx),
                             ScriptRuntime.name(ctx, activation, "animation"),
                             ctx, activation);
            // win resolves in this activation, so it is the window that was passed to animate.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(ctx, activation, "win"),
                                                                  "add", ctx, activation),
                             ScriptRuntime.lastStoredScriptable(ctx),
                             ScriptRuntime.name(ctx, activation, ""),
                             ctx, activation);
            return Undefined.instance;
        }
        finally {
            ScriptRuntime.exitActivationFunction(ctx);
        }
    }

    /**
     * Handler for the animation's complete event. It runs in animate's activation and sets
     * animateElement.bottom to the height of a view looked up in that scope.
     */
    private static Object onAnimationComplete(Modules_Ad self, Context ctx,
                                Scriptable outerScope, Scriptable thisObj,
                                Object[] args)
    {
        Scriptable parent = self.getParentScope();
        ScriptRuntime.setObjectProp(ScriptRuntime.name(ctx, parent, "animateElement"), "bottom",
                                    ScriptRuntime.getObjectProp(ScriptRuntime.name(ctx, parent, ""),
                                                                "height", ctx, parent),
                                    ctx);
        return Undefined.instance;
    }

    /**
     * Top-level body: after initScript, it builds the app.Ad object, assigns it to the existing
     * global app, and returns the assigned value.
     */
    private static Object runScript(Modules_Ad self, Context ctx,
                                     Scriptable scriptTopLevel,
                                     Scriptable thisObj, Object[] args)
    {
        ScriptRuntime.initScript(self, thisObj, ctx, scriptTopLevel, false);
        // app, and Foundation below, must already exist in the top-level scope, because
        // ScriptRuntime.name throws a ReferenceError for an unknown name.
        Object app = ScriptRuntime.name(ctx, scriptTopLevel, "app");
        Object[] keys = { "runOnceAnimationDone", "prefix", "margin", "innerMargin", "AD_URL", "fetchRemote",
                          "create", "get", "animate" };
        Object[] values = new Object[9];
        // runOnceAnimationDone starts as false, which makes get pass the hidden bottom offset of
        // -80.
        values[0] = Boolean.FALSE;
        // Image path prefix: "../" on Android, which fetchRemote prepends to the offline logo
        // path.
        values[1] =
            ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(
                                                             ScriptRuntime.name(ctx, scriptTopLevel, "Foundation"),
                                                             "Platform", ctx, scriptTopLevel),
                                                         "isAndroid", ctx, scriptTopLevel))
                ? "../" : "";
        values[2] = MARGIN;
        // innerMargin is 0 on Android and 5 elsewhere; onAdFetched uses it for the image inset
        // and, on Android, for the image width.
        values[3] =
            ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(
                                                             ScriptRuntime.name(ctx, scriptTopLevel, "Foundation"),
                                                             "Platform", ctx, scriptTopLevel),
                                                         "isAndroid", ctx, scriptTopLevel))
                ? (Object) OptRuntime.zeroObj : SMALL_MARGIN;
        // Request URL for the GET that fetchRemote sends when the device is online.
        values[4] =
            "http://adserver.adtech.de/?adrawdata/3.0/NETWORK_ID/PLACEMENT_ID/0/3055/header=yes;cookie=no;adct=204;grp=[group];";
        // Each function is bound to the top-level scope with its own id; ids 1, 3, 6 and 7 select
        // fetchRemote, create, get and animate in call.
        Modules_Ad fetchRemote = new Modules_Ad(scriptTopLevel, ctx, 1);
        fetchRemote.enclosing = self;
        values[5] = fetchRemote;
        Modules_Ad create = new Modules_Ad(scriptTopLevel, ctx, 3);
        create.enclosing = self;
        values[6] = create;
        Modules_Ad get = new Modules_Ad(scriptTopLevel, ctx, 6);
        get.enclosing = self;
        values[7] = get;
        Modules_Ad animate = new Modules_Ad(scriptTopLevel, ctx, 7);
        animate.enclosing = self;
        values[8] = animate;
        // The nine keys and nine values line up by index, and an int array entry of 0 makes each
        // property a plain value rather than a getter or setter.
        return
            ScriptRuntime.setObjectProp(app, "Ad",
                                        ScriptRuntime.newObjectLiteral(keys, values,
                                                                       new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                                                                       ctx, scriptTopLevel),
                                        ctx);
    }

    /**
     * Registers this instance as a script function in the given scope; init1 through init8 all do
     * exactly the same.
     */
    private final void init1(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    private final void init2(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    private final void init3(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    private final void init4(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    private final void init5(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    private final void init6(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    private final void init7(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    private final void init8(Context ctx, Scriptable scope)
    {
        initScriptFunction(ctx, scope);
    }

    /**
     * Top-level instance with functionId 0 and no scope set up; main uses it, and it becomes the
     * enclosing object of the closures that runScript creates.
     */
    public Modules_Ad()
    {
        functionId = 0;
    }

    /**
     * Closure constructor: it records id and then sets the function up in scope; any id outside 2
     * to 8, including 1, goes through init1.
     */
    public Modules_Ad(Scriptable scope, Context ctx, int id)
    {
        functionId = id;
        switch (id) {
            case 2 :
                init2(ctx, scope);
                return;

            case 3 :
                init3(ctx, scope);
                return;

            case 4 :
                init4(ctx, scope);
                return;

            case 5 :
                init5(ctx, scope);
                return;

            case 6 :
                init6(ctx, scope);
                return;

            case 7 :
                init7(ctx, scope);
                return;

            case 8 :
                init8(ctx, scope);
                return;

            default :
                init1(ctx, scope);
                return;
        }
    }

    /**
     * Entry point that hands a top-level instance and the command-line arguments to
     * TiScriptRunner.main.
     */
    public static void main(String[] args)
    {
        TiScriptRunner.main(new Modules_Ad(), args);
    }

    /**
     * Every invocation arrives here: with no top-level call active, doTopCall sets one up and
     * calls back into this method. Then functionId picks the body, and 0 or any unknown id runs
     * the top-level script.
     */
    @Override
    public final Object call(Context ctx, Scriptable scope, Scriptable thisObj,
                             Object[] args)
    {
        if (!ScriptRuntime.hasTopCall(ctx))
            return ScriptRuntime.doTopCall(this, ctx, scope, thisObj, args);
        switch (functionId) {
            case 1 :
                return fetchRemote(this, ctx, scope, thisObj, args);

            case 2 :
                return onFetchLoad(this, ctx, scope, thisObj, args);

            case 3 :
                return create(this, ctx, scope, thisObj, args);

            case 4 :
                return onAdFetched(this, ctx, scope, thisObj, args);

            case 5 :
                return onAdClick(this, ctx, scope, thisObj, args);

            case 6 :
                return get(this, ctx, scope, thisObj, args);

            case 7 :
                return animate(this, ctx, scope, thisObj, args);

            case 8 :
                return onAnimationComplete(this, ctx, scope, thisObj, args);

            default :
                return runScript(this, ctx, scope, thisObj, args);
        }
    }

    /**
     * Runs the script with scope as both the scope and the this object and with no arguments,
     * which runScript does not read.
     */
    @Override
    public final Object exec(Context ctx, Scriptable scope)
    {
        return call(ctx, scope, scope, null);
    }

    @Override
    public String getEncodedSource()
    {
        String result;
        switch (functionId) {
            case 1 :
                result =
                    ""
                        .substring(297, 1038);
                break;
            case 2 :
                result =
                    ""
                        .substring(441, 877);
                break;
            case 3 :
                result =
                    ""
                        .substring(1049, 1827);
                break;
            case 4 :
                result =
                    ""
                        .substring(1390, 1822);
                break;
            case 5 :
                result =
                    ""
                        .substring(1562, 1611);
                break;
            case 6 :
                result =
                    ""
                        .substring(1835, 2000);
                break;
            case 7 :
                result =
                    ""
                        .substring(2012, 2309);
                break;
            case 8 :
                result =
                    ""
                        .substring(2206, 2254);
                break;
            default :
                result =
                    ""
                        .substring(0, 2313);
        }
        return result;
    }

    @Override
    public String getFunctionName()
    {
        return "";
    }

    /**
     * 0 is Rhino's default language version.
     */
    @Override
    public int getLanguageVersion()
    {
        return 0;
    }

    /**
     * Parameters plus local variables per function, which createFunctionActivation uses to size
     * the activation: create (id 3) has params, win and animateElement plus config and ad, giving
     * 5.
     */
    @Override
    public int getParamAndVarCount()
    {
        int result;
        switch (functionId) {
            case 0 :
                result = 0;
                break;
            case 1 :
                result = 2;
                break;
            case 2 :
                result = 1;
                break;
            case 3 :
                result = 5;
                break;
            case 4 :
                result = 2;
                break;
            case 5 :
                result = 0;
                break;
            case 6 :
                result = 2;
                break;
            case 7 :
                result = 4;
                break;
            case 8 :
                result = 0;
                break;
            default :
                result = 0;
        }
        return result;
    }

    /**
     * Declared parameter count per function: for fetchRemote (id 1) it is 1, so the first argument
     * binds to callback and req stays a local.
     */
    @Override
    public int getParamCount()
    {
        int result;
        switch (functionId) {
            case 0 :
                result = 0;
                break;
            case 1 :
                result = 1;
                break;
            case 2 :
                result = 0;
                break;
            case 3 :
                result = 3;
                break;
            case 4 :
                result = 1;
                break;
            case 5 :
                result = 0;
                break;
            case 6 :
                result = 2;
                break;
            case 7 :
                result = 3;
                break;
            case 8 :
                result = 0;
                break;
            default :
                result = 0;
        }
        return result;
    }

    /**
     * Returns false for every index of every function, so no parameter or variable is treated as
     * const.
     */
    @Override
    public boolean getParamOrVarConst(int index)
    {
        switch (functionId) {
            case 1 :
                switch (index) {
                }
                break;
            case 3 :
                switch (index) {
                }
                break;
            case 4 :
                switch (index) {
                }
                break;
            case 6 :
                switch (index) {
                }
                break;
            case 7 :
                switch (index) {
                }
                break;
        }
        return false;
    }

    /**
     * Names each activation slot, parameters first and then variables, with index 0 falling to the
     * default branch; for example create gives params, win, animateElement, config and ad for
     * indices 0 to 4.
     */
    @Override
    public String getParamOrVarName(int index)
    {
        String result;
        switch (functionId) {
            case 0 :
                result = null;
                break;
            case 1 :
                switch (index) {
                    case 1 : result = "req"; break;
                    default : result = "callback"; break;
                }
                break;
            case 2 :
                result = "response";
                break;
            case 3 :
                switch (index) {
                    case 1 : result = "win"; break;
                    case 2 : result = "animateElement"; break;
                    case 3 : result = "config"; break;
                    case 4 : result = "ad"; break;
                    default : result = "params"; break;
                }
                break;
            case 4 :
                switch (index) {
                    case 1 : result = "adView"; break;
                    default : result = "e"; break;
                }
                break;
            case 5 :
                result = null;
                break;
            case 6 :
                switch (index) {
                    case 1 : result = "animateElement"; break;
                    default : result = "win"; break;
                }
                break;
            case 7 :
                switch (index) {
                    case 1 : result = "win"; break;
                    case 2 : result = "animateElement"; break;
                    case 3 : result = "animation"; break;
                    default : result = ""; break;
                }
                break;
            case 8 :
                result = null;
                break;
            default :
                result = null;
        }
        return result;
    }
}
