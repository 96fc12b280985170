/*
 * Builds and starts a city-guide app's main screen by driving a JavaScript runtime from Java. The
 * default instance (functionId 0) is the top-level script, and instances with ids 1 and 2 are
 * event handlers. `call` routes each invocation to one of three bodies by functionId. The
 * top-level body sets the status bar style, loads helper scripts with Ti.include, and builds a tab
 * group from five tab descriptors. It then registers the two handlers on Ti.App and opens a first
 * window. The handlers resolve names through the scope they were created in, so they read and
 * update the script-level variables (tabgroup, firstTime, emailDialog) that the top-level body
 * bound.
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

/**
 * One class serves as both the top-level script and its two event handlers. The private functionId
 * field chooses which body `call` runs, and the metadata getters answer for the same body.
 */
public class app
    extends NativeFunction
    implements Script
{
    /**
     * Top-level body: runs once per launch, and returns whatever the opened window's `open` call
     * returns.
     */
    private static Object runScript(app script, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Sets up the script's top-level scope before any global name below is bound or read.
        ScriptRuntime.initScript(script, thisObj, context, scope, false);
        
        // Looks up Titanium.UI.iPhone.setStatusBarStyle together with its receiver, then calls it
        // with Titanium.UI.iPhone.StatusBar.OPAQUE_BLACK as the only argument.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Titanium"), "UI", context, scope), "iPhone", context, scope), "setStatusBarStyle", context, scope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Titanium"), "UI", context, scope), "iPhone", context, scope), "StatusBar", context, scope), "OPAQUE_BLACK", context, scope), context, scope);
        
        // The includes run in order before any global they might define is read. TabGroup,
        // Foundation and app.CitySelectionWindow are all used further down, so moving a use above
        // these calls would make its lookup fail.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "TabGroup.js", context, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Foundation/Foundation.js", context, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Modules/Settings.js", context, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Modules/Ad.js", context, scope);
        
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Modules/WebView.js", context, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Modules/XML.js", context, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Contrib/Latlong.js", context, scope);
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Modules/Directions.js", context, scope);
        
        // Android-only include. The same Foundation.Platform.isAndroid test chooses the start
        // window at the end of this method.
        if(ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Foundation"), "Platform", context, scope), "isAndroid", context, scope))) {
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Views/ItemMapTab.js", context, scope);
        }
            
        // Included on every platform, although only the non-Android branch below opens
        // app.CitySelectionWindow.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "Ti"), "include", context, scope), ScriptRuntime.lastStoredScriptable(context), "Modules/CitySelectionWindow.js", context, scope);
        
        // Binds `items` to five tab descriptors, each with a title, icon and view url. The four
        // point-of-interest tabs share one view url and differ only in a nested data object whose
        // title and category match the tab title. The zero flag arrays mark each property as a
        // plain value, not a getter or setter.
        ScriptRuntime.setName(ScriptRuntime.bind(context, scope, "items"), OptRuntime.newArrayLiteral(new Object[] {
            ScriptRuntime.newObjectLiteral(new Object[] {
                "title",
                "icon",
                "url"
            }, new Object[] {
                "Guide",
					"images/Guide.png",
					"Views/HomeTab.js"
            }, new int[] {
                0, 0, 
                0
            }, context, scope),
            ScriptRuntime.newObjectLiteral(new Object[] {
                    "title",
                    "icon",
					"url",
                    "data"
                }, new Object[] {
					"Stay",
					"images/Stay.png",
					"Views/POITableViewTab.js",
					ScriptRuntime.newObjectLiteral(new Object[] {
						"title",
						"category"
					}, new Object[] {
							"Stay",
							"Stay"
					},
					new int[] {
						0, 0
					}, context, scope)
                },
                new int[] {
                    0, 0, 0, 0
                },
                context, scope),
            ScriptRuntime.newObjectLiteral(new Object[] {
                "title",
                "icon",
				"url",
				"data"
            }, new Object[] {
                "Eat",
					"images/Eat.png",
					"Views/POITableViewTab.js",
					ScriptRuntime.newObjectLiteral(new Object[] {
						"title",
						"category"
					}, new Object[] {
							"Eat",
							"Eat"
					},
					new int[] {
						0, 0
					}, context, scope)
            },
            new int[] {
                0, 0, 0, 0
            }, context, scope),
            ScriptRuntime.newObjectLiteral(new Object[] {
                "title",
                "icon",
				"url",
				"data"
            }, new Object[] {
                "Go",
					"images/Go.png",
					"Views/POITableViewTab.js",
					ScriptRuntime.newObjectLiteral(new Object[] {
						"title",
						"category"
					}, new Object[] {
							"Go",
							"Go"
					},
					new int[] {
						0, 0
					}, context, scope)
            },
            new int[] {
                0, 0, 0, 0
            }, context, scope),
            ScriptRuntime.newObjectLiteral(new Object[] {
                "title",
                "icon",
				"url",
				"data"
            }, new Object[] {
                "Hot Tips",
					"images/HotTip.png",
					"Views/POITableViewTab.js",
					ScriptRuntime.newObjectLiteral(new Object[] {
						"title",
						"category"
					}, new Object[] {
							"Hot Tips",
							"Hot Tips"
					},
					new int[] {
						0, 0
					}, context, scope)
            },
            new int[] {
                0, 0, 0, 0
            }, context, scope)
        }, null, 0, context, scope), context, scope, "items");
        
        // Creates the tab group through TabGroup.createTabGroup with a black background, strip and
        // selected-tab images, and portrait as the only orientation. The result is bound to the
        // script-level name `tabgroup`, which onCityChange later opens.
        ScriptRuntime.setName(ScriptRuntime.bind(context, scope, "tabgroup"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "TabGroup"), "createTabGroup", context, scope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[] {
            "backgroundColor",
            "tabStripBackgroundImage",
            "tabSelectedBackgroundImage",
            "tabLabelColor",
            "tabLabelSelectedColor",
            "orientationModes"
        }, new Object[] {
            "#000",
                "images/TabBarBackground.png",
                "images/TabSelectedBackground.png",
                "",
                "",
                OptRuntime.newArrayLiteral(new Object[] {
                    ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Ti"), "UI", context, scope), "PORTRAIT", context, scope)
                }, null, 0, context, scope)
        }, new int[] {
            0, 0, 0, 0, 0, 
            0
        }, context, scope), context, scope), context, scope, "tabgroup");
        // Stores Foundation on TabGroup.data so that code which holds TabGroup can reach it; the
        // next line does the same for `app`.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "TabGroup"), "data", context, scope), "foundation", ScriptRuntime.name(context, scope, "Foundation"), context);
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "TabGroup"), "data", context, scope), "app", ScriptRuntime.name(context, scope, "app"), context);
        
        // A for-in loop over the keys of `items`, so `i` takes the indices 0 to 4. Each pass
        // builds one tab from items[i] and adds it, which leaves the tabs in array order: Guide,
        // Stay, Eat, Go, Hot Tips.
        for(Object enumeration = ScriptRuntime.enumInit(ScriptRuntime.name(context, scope, "items"), context, 0); ScriptRuntime.toBoolean(ScriptRuntime.enumNext(enumeration)); ) {
            ScriptRuntime.setName(ScriptRuntime.bind(context, scope, "i"), ScriptRuntime.enumId(enumeration, context), context, scope, "i");
            ScriptRuntime.setName(ScriptRuntime.bind(context, scope, "tab"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "TabGroup"), "createTab", context, scope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectElem(ScriptRuntime.name(context, scope, "items"), ScriptRuntime.name(context, scope, "i"), context, scope), context, scope), context, scope, "tab");
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, scope, "tabgroup"), "addTab", context, scope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.name(context, scope, "tab"), context, scope);
        }
        
        // The tab group is not opened here. onCityChange opens it on the first cityChange event
        // and then clears this flag.
        ScriptRuntime.setName(ScriptRuntime.bind(context, scope, "firstTime"), Boolean.TRUE, context, scope, "firstTime");
        
        // The method and its receiver are taken first and kept in locals because
        // lastStoredScriptable only holds the receiver of the most recent lookup.
        Callable cityChangeAdd = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Ti"), "App", context, scope), "addEventListener", context, scope);
        Scriptable cityChangeTarget = ScriptRuntime.lastStoredScriptable(context);
        // The handler is a new instance of this class with functionId 1 and the current scope as
        // its parent scope. Through that scope, onCityChange finds tabgroup, firstTime and
        // TabGroup.
        app cityChangeHandler = new app(scope, context, 1);
        cityChangeHandler.parentScript = script;
        
        // Registers onCityChange for the application-wide "cityChange" event.
        OptRuntime.call2(cityChangeAdd, cityChangeTarget, "cityChange", cityChangeHandler, context, scope);
        
        // Starts the shared email dialog as null. onUrlClick creates it lazily on the first email
        // click and reuses it afterwards.
        ScriptRuntime.setName(ScriptRuntime.bind(context, scope, "emailDialog"), null, context, scope, "emailDialog");
        Callable urlClickAdd = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Ti"), "App", context, scope), "addEventListener", context, scope);
        Scriptable urlClickTarget = ScriptRuntime.lastStoredScriptable(context);
        // Second handler instance, functionId 2, registered below for "urlclick" in the same way
        // as the first.
        app urlClickHandler = new app(scope, context, 2);
        urlClickHandler.parentScript = script;
        OptRuntime.call2(urlClickAdd, urlClickTarget, "urlclick", urlClickHandler, context, scope);
        
        // On non-Android platforms the city selection window is initialised and opened, and its
        // open result is returned.
        if(!ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Foundation"), "Platform", context, scope), "isAndroid", context, scope))) {
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "app"), "CitySelectionWindow", context, scope), "init", context, scope);
            return OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "app"), "CitySelectionWindow", context, scope), "open", context, scope);
        } else {
            // On Android a black window loading Start.js is created instead, with `app` passed to
            // it as a property, and then opened.
            ScriptRuntime.setName(ScriptRuntime.bind(context, scope, "blackBackground"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Ti"), "UI", context, scope), "createWindow", context, scope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[] {
                "backgroundColor",
                    "url",
                    "app"
            }, new Object[] {
                "#000",
                    "Start.js",
                    ScriptRuntime.name(context, scope, "app")
            }, new int[] {
                0, 0, 
                0
            }, context, scope), context, scope), context, scope, "blackBackground");
            
            return OptRuntime.callProp0(ScriptRuntime.name(context, scope, "blackBackground"), "open", context, scope);
        }
    }
    
    /**
     * Handles cityChange: records the chosen city and opens the tab group on the first event only.
     * Later events update only TabGroup.data.currentCity.
     */
    private static Object onCityChange(app script, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // Names are resolved through the scope given at construction, not the caller's scope, so
        // that the script-level variables are found.
        Scriptable parentScope = script.getParentScope();
        
        // If the event fires with no arguments, padArguments fills the slot with undefined, so `e`
        // is always defined. Reading `city` from undefined would still throw.
        Object e = (args.length < 1) ? ScriptRuntime.padArguments(args, 1)[0] : args[0];
        
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "TabGroup"), "data", context, parentScope), "currentCity", ScriptRuntime.getObjectProp(e, "city", context, parentScope), context);
        
        // firstTime is true only until the first event. For example, with two cityChange events,
        // the first opens tabgroup and sets firstTime to false, and the second skips this block.
        if(ScriptRuntime.toBoolean(ScriptRuntime.name(context, parentScope, "firstTime"))) {
            OptRuntime.callProp0(ScriptRuntime.name(context, parentScope, "tabgroup"), "open", context, parentScope);
            
            ScriptRuntime.setName(ScriptRuntime.bind(context, parentScope, "firstTime"), Boolean.FALSE, context, parentScope, "firstTime");
            
        }
        
        return Undefined.instance;
    }
    
    /**
     * Handles urlclick: opens e.url in the system handler when it is truthy. Otherwise, if e.email
     * is truthy, it opens an email dialog addressed to it. When neither is set it does nothing.
     */
    private static Object onUrlClick(app script, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        Scriptable parentScope = script.getParentScope();
        
        Object e = (args.length < 1) ? ScriptRuntime.padArguments(args, 1)[0] : args[0];
        if(!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(e, "url", context))) {
            if(ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(e, "email", context))) {
                // Creates the dialog only when none exists yet, so repeated email clicks reuse one
                // dialog and just update its recipients.
                Object emailDialog = ScriptRuntime.name(context, parentScope, "emailDialog");
                if(emailDialog == null || emailDialog == Undefined.instance) {
                    ScriptRuntime.setName(ScriptRuntime.bind(context, parentScope, "emailDialog"), OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Ti"), "UI", context, parentScope), "createEmailDialog", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[] {
                        "barColor"
                    }, new Object[] {
                        ""
                    }, new int[] {
                        0
                    }, context, parentScope), context, parentScope), context, parentScope, "emailDialog");
                }
                
                // Sets the single recipient to e.email with the first "mailto:" removed by the
                // JavaScript string replace. For example, "mailto:someone" becomes "someone", and
                // a value without the prefix is used unchanged.
                ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "emailDialog"), "toRecipients", OptRuntime.newArrayLiteral(new Object[] {
                    OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(e, "email", context, parentScope), "replace", context, parentScope), ScriptRuntime.lastStoredScriptable(context), "mailto:", "", context, parentScope)
                }, null, 0, context, parentScope), context);
                OptRuntime.callProp0(ScriptRuntime.name(context, parentScope, "emailDialog"), "open", context, parentScope);
            }
                
        } else {
            // The url branch takes priority: when both url and email are present, only the url is
            // opened.
            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Ti"), "Platform", context, parentScope), "openURL", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(e, "url", context, parentScope), context, parentScope);
        }
                
        // Returns false to the event dispatcher on every path.
        return Boolean.FALSE;
    }
    
    /**
     * Builds the top-level script instance; functionId 0 falls through to runScript in `call`.
     */
    public app()
    {
        this.functionId = 0;
    }
    
    /**
     * Builds a handler instance. The id chooses the body `call` will run and is stored before the
     * function object is initialised against the given scope.
     */
    public app(Scriptable scope, Context cx, int id)
    {
        this.functionId = id;
        switch(id) {
            case 1:
                initCityChangeFunction(cx, scope);
                break;
            case 2:
                initUrlClickFunction(cx, scope);
                break;
            // Ids other than 1 and 2 get the same initialisation as id 1, but `call` will route
            // them to runScript.
            default:
                initCityChangeFunction(cx, scope);
        }
    }
    
    /**
     * Both init helpers do the same thing: initScriptFunction ties the new function object to the
     * scope given to the constructor, which getParentScope later returns.
     */
    private final void initCityChangeFunction(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }
    
    private final void initUrlClickFunction(Context context, Scriptable scope)
    {
        initScriptFunction(context, scope);
    }
    
    /**
     * Entry point that hands a new top-level instance and the program arguments to TiScriptRunner.
     */
    public static void main(String[] argv)
    {
        TiScriptRunner.main(new app(), argv);
    }
    
    @Override
    public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args)
    {
        // If no top-level call is active on this context, doTopCall sets one up and re-enters
        // `call`. The functionId dispatch below therefore always runs inside a top call.
        if(!ScriptRuntime.hasTopCall(context))
            return ScriptRuntime.doTopCall(this, context, scope, thisObj, args);
        // Ids 1 and 2 run the handlers; every other id runs the top-level body.
        switch(functionId) {
            case 1:
                return onCityChange(this, context, scope, thisObj, args);
            case 2:
                return onUrlClick(this, context, scope, thisObj, args);
        }
        return runScript(this, context, scope, thisObj, args);
    }
    
    @Override
    public final Object exec(Context context, Scriptable scope)
    {
        // Running as a script uses the scope both as scope and as `this`, with null arguments.
        return call(context, scope, scope, null);
    }
    
    @Override
    public String getEncodedSource()
    {
        String source = "";
        switch(functionId) {
            case 1:
                return source.substring(1587, 1695);
            case 2:
                return source.substring(1758, 2031);
        }
        return source.substring(0, 2289);
    }
    
    @Override
    public String getFunctionName()
    {
        // The empty switch means every functionId returns the same name.
        switch(functionId) {}
        return "";
    }
    
    @Override
    public int getLanguageVersion()
    {
        return 0;
    }
    
    @Override
    public int getParamAndVarCount()
    {
        // Each handler has one slot (its parameter `e`). The top-level body has seven, matching
        // the seven names in getParamOrVarName.
        switch(functionId) {
            case 1:
                return 1;
            case 2:
                return 1;
        }
        return 7;
    }
    
    @Override
    public int getParamCount()
    {
        // Only the handlers take a parameter.
        switch(functionId) {
            case 1:
                return 1;
            case 2:
                return 1;
        }
        return 0;
    }
    
    @Override
    public boolean getParamOrVarConst(int index)
    {
        // The answer is false for every functionId and every index.
        switch(functionId) {
            case 1:
            case 2:
                return false;
        }
        switch(index) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                return false;
            case 3:
                return false;
            case 4:
                return false;
            case 5:
                return false;
            case 6:
                return false;
        }
        return false;
    }
    
    @Override
    public String getParamOrVarName(int index)
    {
        // Both handlers name their only slot `e`. For the top-level body, indices 0 to 6 map to
        // its script variables in order.
        switch(functionId) {
            case 1:
                return "e";
            case 2:
                return "e";
        }
        switch(index) {
            case 0:
                return "items";
            case 1:
                return "tabgroup";
            case 2:
                return "i";
            case 3:
                return "tab";
            case 4:
                return "firstTime";
            case 5:
                return "emailDialog";
            case 6:
                return "blackBackground";
        }
        // Indices outside 0 to 6 fall back to the name at index 0.
        return "items";
    }
    
    /**
     * Set once in the constructor: 0 for the top-level script, 1 for onCityChange, 2 for
     * onUrlClick.
     */
    private int functionId;
    /**
     * Assigned the top-level script instance for each handler created in runScript.
     */
    private app parentScript;
}
