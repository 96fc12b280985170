package com.jalbelix.citybreaks.js;
import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Each helper is a static method taking the function object as self. Foundation, Ti and app are
 * resolved by name in the parent scope at every call, so replacing those globals affects later
 * calls.
 */
public class Foundation_UI extends NativeFunction implements Script {
    private Foundation_UI dcpInstance;
    private static boolean regexInitDone;
    private Object[] regexes;
    private static Object regexCache;
    private int scriptId;

    // Create a window from its name and options and register it in Foundation.Windows.
    private static Object createWindowEntry(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable bindingsObj, Object[] args) {
        // Globals are looked up in this function's parent scope, not in thisObj.
        Scriptable scope = self.getParentScope();
        // Use provided arguments, padding if necessary.
        Object[] callArgs = args;
        // padArguments fills missing slots with undefined, so indexes 0 and 1 can be read safely.
        if (args.length < 2)
            callArgs = ScriptRuntime.padArguments(args, 2);
        Object windowName = callArgs[0];
        Object windowOptions = callArgs[1];
        Object urlParam = Undefined.instance;
        // Any falsy options, including null, 0 and "", are replaced by an empty object.
        if (!ScriptRuntime.toBoolean(windowOptions)) {
            // Create a new object if windowOptions is falsey, using newObjectLiteral.
            windowOptions = ScriptRuntime.newObjectLiteral(
                ScriptRuntime.emptyArgs,
                ScriptRuntime.emptyArgs,
                new int[0],
                cx,
                scope
            );
        }

        // Determine the URL for the window.
        Object urlValue = "";
        // Read viewless without a missing-property warning.
        Object viewless = ScriptRuntime.getObjectPropNoWarn(windowOptions, "viewless", cx);
        // When viewless is truthy in the options, no file lookup happens and the url stays the
        // empty string until it is deleted below.
        if (!ScriptRuntime.toBoolean(viewless)) {
            // Get the file property from windowOptions.
            Object fileValue = ScriptRuntime.getObjectProp(windowOptions, "file", cx, scope);
            if (!ScriptRuntime.toBoolean(fileValue)) {
                // Build file name if not provided.
                // Get Foundation's UI helper and invoke toCamelCase on the window name.
                Object uiHelper = ScriptRuntime.getObjectProp(
                    ScriptRuntime.name(cx, scope, "Foundation"), "UI", cx, scope);
                Callable camelCaseFn = ScriptRuntime.getPropFunctionAndThis(uiHelper, "toCamelCase", cx, scope);
                // Read the stored this right after getPropFunctionAndThis. It holds the object
                // toCamelCase was looked up on, and the next lookup that stores a this replaces
                // it.
                Scriptable windowKey = ScriptRuntime.lastStoredScriptable(cx);
                Object camelString = OptRuntime.call1(camelCaseFn, windowKey, windowName, cx, scope);
                // Append ".js" using ScriptRuntime.add.
                fileValue = ScriptRuntime.add(camelString, ".js");
            }
            // Get a file handle using Ti.Filesystem.getFile.
            Object tiObj = ScriptRuntime.name(cx, scope, "Ti");
            Object fsHelper = ScriptRuntime.getObjectProp(tiObj, "Filesystem", cx, scope);
            Callable getFileFn = ScriptRuntime.getPropFunctionAndThis(fsHelper, "getFile", cx, scope);
            Scriptable getFileThis = ScriptRuntime.lastStoredScriptable(cx);
            // Build file path: resourcesDirectory + "/" + platformDir + "/Views/" + fileValue
            Object pathExpr = ScriptRuntime.add(
                ScriptRuntime.add(
                    ScriptRuntime.add(
                        ScriptRuntime.add(
                            ScriptRuntime.getObjectProp(
                                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Ti"), "Filesystem", cx, scope),
                                "resourcesDirectory", cx, scope
                            ),
                            "/"
                        ),
                        ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "platformDir", cx, scope),
                        cx
                    ),
                    "/Views/"
                ),
                fileValue,
                cx
            );
            // Example: resourcesDirectory "R", platformDir "iphone" and file "Home.js" give
            // "R/iphone/Views/Home.js".
            Object fileHandle = OptRuntime.call1(getFileFn, getFileThis, pathExpr, cx, scope);
            // Check if file exists.
            Object fileExists = OptRuntime.callProp0(fileHandle, "exists", cx, scope);
            // A missing file falls back to a path under Foundation.prefix, so prefix "P/" and
            // "Home.js" give "P/Views/Home.js". An existing file is used by its nativePath.
            if (!ScriptRuntime.toBoolean(fileExists)) {
                // Build URL relative to Foundation's Views folder.
                urlValue = ScriptRuntime.add(
                    ScriptRuntime.add(
                        ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "prefix", cx, scope),
                        "Views/"
                    ),
                    fileValue,
                    cx
                );
            } else {
                // If the file exists, get its native path.
                urlValue = ScriptRuntime.getObjectProp(fileHandle, "nativePath", cx, scope);
            }
        }
        
        // Create window config object with default title, backgroundColor, and url.
        Scriptable defaultConfig = ScriptRuntime.newObjectLiteral(
            new Object[]{"title", "backgroundColor", "url"},
            new Object[]{windowName, "#fff", urlValue},
            new int[]{0, 0, 0},
            cx,
            scope
        );
        // Store default config in Foundation.UI.windowConfig[windowName]
        Object uiHelper2 = ScriptRuntime.getObjectProp(
            ScriptRuntime.name(cx, scope, "Foundation"), "UI", cx, scope);
        Object windowConfigTable = ScriptRuntime.getObjectProp(uiHelper2, "windowConfig", cx, scope);
        // This is stored before the merge, so the entry is the defaultConfig object itself, not
        // the augment result.
        ScriptRuntime.setObjectElem(windowConfigTable, windowName, defaultConfig, cx);
                
        // Merge with the window template and user-provided windowOptions using augment.
        Object windowConfig = defaultConfig;
        // windowOptions is always an object here, because a falsy argument was replaced by an
        // empty literal above, so augment always runs. augment receives the default config, then
        // the window template, then the caller's options.
        if (ScriptRuntime.toBoolean(windowOptions)) {
            Callable augFn = ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.name(cx, scope, "Foundation"), "augment", cx, scope);
            Scriptable augThis = ScriptRuntime.lastStoredScriptable(cx);
            Object[] args1 = new Object[3];
			args1[0] = defaultConfig;
			args1[1] = ScriptRuntime.getObjectProp(uiHelper2, "windowTemplate", cx, scope);
			args1[2] = windowOptions;
			
			windowConfig = OptRuntime.callN(
                augFn,
                augThis,
                args1,
                cx,
                scope
            );
        }
                
        // Remove the URL from the config if viewless is set
        Object viewlessValue = ScriptRuntime.getObjectPropNoWarn(windowConfig, "viewless", cx);
        
        // viewless is read from the merged config, so the template can set it as well as the
        // options. When it is true, the url is removed both from the config passed to createWindow
        // and from the entry stored in Foundation.UI.windowConfig.
        if (ScriptRuntime.toBoolean(viewlessValue)) {
            ScriptRuntime.delete(windowConfig, "url", cx);
            ScriptRuntime.delete(ScriptRuntime.getObjectElem(
                ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, scope, "Foundation"), "UI", cx, scope), "windowConfig", cx, scope), windowName, cx, scope), "url", cx);
        }    
        
        // Create a new window via Ti.UI.createWindow.
        Object tiObj = ScriptRuntime.name(cx, scope, "Ti");
        Object uiObj = ScriptRuntime.getObjectProp(tiObj, "UI", cx, scope);
        Callable createWindowFn = ScriptRuntime.getPropFunctionAndThis(uiObj, "createWindow", cx, scope);
        Object newWindow = OptRuntime.call1(createWindowFn, ScriptRuntime.lastStoredScriptable(cx), windowConfig, cx, scope);
        // Store the window in Foundation.Windows[windowName].
        Object windowsTable = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Windows", cx, scope);
        // The window is stored first and then read back for each property below, so the table
        // entry is what gets app, id, foundation and f.
        ScriptRuntime.setObjectElem(windowsTable, windowName, newWindow, cx);
        // Attach the app property.
        Object winNew = ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope);
        ScriptRuntime.setObjectProp(winNew, "app", ScriptRuntime.name(cx, scope, "app"), cx);
        // Set the id property.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope), "id", windowName, cx);
        // Add a shortcut property "f" pointing to Foundation.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope),
                                    "f",
                                    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope), "foundation", ScriptRuntime.name(cx, scope, "Foundation"), cx),
                                    cx);
                                            
		// Returns whatever Foundation.Windows holds under the name at return time.
		return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, scope, "Foundation"), "Windows", cx, scope), windowName, cx, scope);                                
	}    

	// Helper function: perform a replacement on a string.
	// It calls s.replace(this.regexes[0], <new Foundation_UI callback>)
	// and copies the instance's dcpInstance to the new function.
    private static Object replaceCallback(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable scope, Object[] args) {
        // The activation scope is where s is looked up below, and it becomes the parent scope of
        // the callback created here.
        Scriptable functionScope = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, functionScope);
        // regexes must already hold at least one entry, or reading regexes[0] fails with a Java
        // exception before replace runs.
        try {
            // Activation scope of this call.
            Scriptable receiver = functionScope;
            // Get the string function: s.replace
            Object sVal = ScriptRuntime.name(cx, receiver, "s");
            Callable fGetter = ScriptRuntime.getPropFunctionAndThis(sVal, "replace", cx, receiver);
            Scriptable fHolder = ScriptRuntime.lastStoredScriptable(cx);
            // Get the regex from this.regexes[0]
            Object regex = self.regexes[0];
            // Instantiate the replacement callback function
            Foundation_UI newFn = new Foundation_UI(receiver, cx, 3);
            // Set the dcpInstance of the new function to self's dcpInstance
            newFn.dcpInstance = self.dcpInstance;
            // Calls s.replace(regexes[0], callback) with this bound to s. The callback is a new
            // Foundation_UI on every call and shares this function's dcpInstance.
            Object result = OptRuntime.call2(fGetter, fHolder, regex, newFn, cx, receiver);
            return result;
        } finally {
            // Leaving the activation in finally keeps the context's activation stack balanced even
            // when replace throws.
            ScriptRuntime.exitActivationFunction(cx);
        }
    }
	
	// Helper function: normalize key (converts text to uppercase and removes a space).
    private static Object normalizeKey(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable scope, Object[] args) {
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        // Padding turns a missing argument into undefined, and calling toUpperCase on undefined
        // throws a TypeError.
        if (args.length < 1) {
            cur_args = ScriptRuntime.padArguments(args, 1);
            }           
        Object text = cur_args[0];
        // Call toUpperCase() directly on text via OptRuntime.callProp0(text,...)
        Object upper = OptRuntime.callProp0(text, "toUpperCase", cx, fScope);
        // Get the replace function from upper (the uppercase text)
        Callable replaceFn = ScriptRuntime.getPropFunctionAndThis(upper, "replace", cx, fScope);
        Scriptable replaceScope = ScriptRuntime.lastStoredScriptable(cx);
        // Invoke replace on "upper" using " " as pattern and "" as replacement.
		Object result = OptRuntime.call2(replaceFn, replaceScope, " ", "", cx, fScope);
        return result;
    }

	// Get window entry: Foundation.Windows[windowName] or with config
    private static Object getWindowEntry(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable scope, Object[] args) {
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        if (args.length < 2) {
        	cur_args = ScriptRuntime.padArguments(args, 2);
        	}
        Object windowName = cur_args[0];
        Object includeConfig = cur_args[1];
        Object fObj = ScriptRuntime.name(cx, fScope, "Foundation");
        Object windowsTable = ScriptRuntime.getObjectProp(fObj, "Windows", cx, fScope);
        Object winEntry = ScriptRuntime.getObjectElem(windowsTable, windowName, cx, fScope);
        // A falsy entry, including one for a name never stored, gives null rather than undefined.
        if (!ScriptRuntime.toBoolean(winEntry))
            return null;
        if (ScriptRuntime.toBoolean(includeConfig)) {
            Object configTable = ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope),
                "windowConfig", cx, fScope);
            // configEntry is whatever windowConfig holds under the name, and it is undefined when
            // nothing was stored there.
            Object configEntry = ScriptRuntime.getObjectElem(configTable, windowName, cx, fScope);
            // Create new object with keys "win" and "config".
            return ScriptRuntime.newObjectLiteral(
                new Object[]{"win", "config"},
                new Object[]{winEntry, configEntry},
                new int[]{0, 0},
                cx, fScope
            );
        } else {
            return winEntry;
        }
    }

	// Get window template: Foundation.UI.windowTemplate
    private static Object getWindowTemplate(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable scope, Object[] args) {
		Scriptable bindingsObj_ = self.getParentScope();
        Object fObj = ScriptRuntime.name(cx, bindingsObj_, "Foundation");
        Object uiObj = ScriptRuntime.getObjectProp(fObj, "UI", cx, bindingsObj_);
        Object template = ScriptRuntime.getObjectProp(uiObj, "windowTemplate", cx, bindingsObj_);
        return template;
    }

    // Set window template: copy its properties onto every window, then store it in Foundation.UI.windowTemplate
    private static Object setWindowTemplate(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable scope, Object[] args) {
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        if (args.length < 1) {
            cur_args = ScriptRuntime.padArguments(args, 1);
            }
        Object template = cur_args[0];
        Object iterator = Undefined.instance;
        Object iterator1 = ScriptRuntime.enumInit(
            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope), cx, ScriptRuntime.ENUMERATE_KEYS);
        // Every enumerable key of the template is copied onto every window in Foundation.Windows,
        // and the template is enumerated again for each window. With no windows nothing is copied,
        // but the template is still stored.
        while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(iterator1))) {
           Object winId = ScriptRuntime.enumId(iterator1, cx);
           Object iterator2 = ScriptRuntime.enumInit(template, cx, ScriptRuntime.ENUMERATE_KEYS);
           while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(iterator2))) {
                 Object propId = ScriptRuntime.enumId(iterator2, cx);
                 ScriptRuntime.setObjectElem(
                     ScriptRuntime.getObjectElem(
                         ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope),
                         winId, cx, fScope),
                         propId,
                         ScriptRuntime.getObjectElem(template, propId, cx, fScope),
                     cx);
                 }
             }
        // The template is stored only after the copy loop. Windows created afterwards by
        // createWindowEntry receive it through augment rather than through this loop.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope), "windowTemplate", template, cx);
        return Undefined.instance;
    }
    
    // Create a window, store it in Foundation.Windows and open it with winObj.open(window, options).
    private static Object openWindow(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable scope, Object[] args) {
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        if (args.length < 4) {
        	cur_args = ScriptRuntime.padArguments(args, 4);
        	}
        Object name = cur_args[0];
        Object winObj = cur_args[1];
        Object parent = cur_args[2];
        Object options = cur_args[3];
        // Any falsy parent, such as 0 or "", is passed on as null.
        if (!ScriptRuntime.toBoolean(parent)) {
            parent = null;
        }
        // The default { animated: true } applies only when options is falsy; a caller's object is
        // passed through unchanged.
        if (!ScriptRuntime.toBoolean(options)) {
            // Create new options object with { animated: true }
            options = ScriptRuntime.newObjectLiteral(
                new Object[]{"animated"},
                new Object[]{Boolean.TRUE},
                new int[]{0},
                cx, fScope
            );
        }
        Object newWindow = null;
        // Java evaluates call arguments left to right, so getPropFunctionAndThis runs before
        // lastStoredScriptable in the next argument and the this it stores is the one read. Moving
        // the lookup out of the argument list must keep that order.
        newWindow = OptRuntime.call2(
                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope), 
                                                     "createWindow", cx, fScope),
                ScriptRuntime.lastStoredScriptable(cx),
                name,
                !ScriptRuntime.toBoolean(parent) ? null : parent,
                cx, fScope
            );
        // Whatever createWindow stored under the name is overwritten with its return value before
        // the window is opened.
        ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope),
        								name, newWindow, cx);
		// open is called on winObj with the stored window and the options. A padded undefined
		// winObj has no open and throws.
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(winObj, "open", cx, fScope), ScriptRuntime.lastStoredScriptable(cx)
						 , ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope),
																					name, cx, fScope), options, cx, fScope);
		return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope)
		                                                               , name, cx, fScope);
	}
	
    // Create (or retrieve) a tab entry in Foundation.Tabs.
    private static Object createTabEntry(Foundation_UI self, Context cx, Scriptable thisObj, Scriptable scope, Object[] args) {
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        if (args.length < 3) {
        	cur_args = ScriptRuntime.padArguments(args, 3);
        	}
        Object name = cur_args[0];
        Object options = cur_args[1];
        Object parent = cur_args[2];
        if (!ScriptRuntime.toBoolean(options)) {
            options = ScriptRuntime.newObjectLiteral(
                ScriptRuntime.emptyArgs,
                ScriptRuntime.emptyArgs,
                new int[0],
                cx, fScope
                );
            }
        if (!ScriptRuntime.toBoolean(parent))
            parent = null;
        Object fObj = ScriptRuntime.name(cx, fScope, "Foundation");
        // Only a Java null value triggers createTabGroup. A missing property reads back as
        // Undefined.instance, which is not null.
        if (ScriptRuntime.getObjectProp(fObj, "currentTabGroup", cx, fScope) == null) {
            OptRuntime.callProp0(ScriptRuntime.getObjectProp(fObj, "UI", cx, fScope), "createTabGroup", cx, fScope);
        }
        // If name is a string and not already a window, create a window.
        if (ScriptRuntime.eq(ScriptRuntime.typeof(name), "string")) {
            Object windowsTable = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope);
            Object winEntry = ScriptRuntime.getObjectElem(windowsTable, name, cx, fScope);
            if (!ScriptRuntime.toBoolean(winEntry)) {
                OptRuntime.call2(
                    ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope), 
                                                        "createWindow", cx, fScope),
                    ScriptRuntime.lastStoredScriptable(cx),
                    name,
                    !ScriptRuntime.toBoolean(parent) ? null : parent,
                    cx, fScope
                    );
                }
            }
        // Create default config.
        Scriptable config = ScriptRuntime.newObjectLiteral(
            new Object[]{"title", "backgroundColor"},
            new Object[]{name, "#444"},
            new int[]{0, 0},
            cx, fScope
            );
        // If options.icon is not provided, try to load an icon from resources.
        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(options, "icon", cx))) {
            Object fsObj = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Ti"), "Filesystem", cx, fScope);
            // Example: resourcesDirectory "R" and a camel-cased name "Home" give
            // "R/images/Home.png".
            Object defaultIconExpr = ScriptRuntime.add(
                ScriptRuntime.add(
                    ScriptRuntime.add(
                        ScriptRuntime.getObjectProp(fsObj, "resourcesDirectory", cx, fScope),
                        "/images/"),
                        OptRuntime.call1(
                            ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(fObj, "UI", cx, fScope), "toCamelCase", cx, fScope),
                            ScriptRuntime.lastStoredScriptable(cx),
                            name,
                            cx, fScope
                        ),
                    cx
                    ),
                ".png");
            Object defaultIcon = OptRuntime.call1(
                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Ti"), "Filesystem", cx, fScope),
                                                        "getFile", cx, fScope),
                ScriptRuntime.lastStoredScriptable(cx),
                defaultIconExpr,
                cx, fScope
                );
            // When that file is absent, the icon becomes Foundation.prefix +
            // "images/FoundationGenericIcon.png", otherwise its nativePath is used. An icon given
            // in options takes precedence over both.
            if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(defaultIcon, "exists", cx, fScope))) {
                defaultIcon = ScriptRuntime.add(ScriptRuntime.getObjectProp(fObj, "prefix", cx, fScope), "images/FoundationGenericIcon.png");
                ScriptRuntime.setObjectProp((Object) config, "icon", defaultIcon, cx);
            } else {
                ScriptRuntime.setObjectProp((Object) config, "icon", ScriptRuntime.getObjectProp(defaultIcon, "nativePath", cx, fScope), cx);
            }
        } else {
            ScriptRuntime.setObjectProp((Object) config, "icon", ScriptRuntime.getObjectProp(options, "icon", cx, fScope), cx);
            }
        // Use Foundation.augment to merge config with options.
        Object augmentedTab = OptRuntime.call2(
        ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(cx, fScope, "Foundation"), "augment", cx, fScope),
            ScriptRuntime.lastStoredScriptable(cx),
            config,
            options,
            cx, fScope
            );
        // Ensure tab.window is set.
        Object existingWindow = ScriptRuntime.getObjectProp(augmentedTab, "window", cx, fScope);
        // augment receives config first and options second. A truthy window in the result is kept,
        // otherwise the window stored under the tab name is used.
        ScriptRuntime.setObjectProp(augmentedTab, "window",
            !ScriptRuntime.toBoolean(existingWindow) ?
                ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope), name, cx, fScope)
                : existingWindow,
            cx
            );
        // Create the tab via Ti.UI.createTab.
        Object tabEntry = OptRuntime.call1(
            ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Ti"), "UI", cx, fScope), "createTab", cx, fScope),
            ScriptRuntime.lastStoredScriptable(cx),
            augmentedTab,
            cx, fScope
            );
        // Store the tab in Foundation.Tabs.
        ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Tabs", cx, fScope), name, tabEntry, cx);
        // Set id and mainWindowId properties.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Tabs", cx, fScope), name, cx, fScope),
                                    "id", name, cx);
        // mainWindowId is the tab name, the same key the window was stored under in
        // Foundation.Windows.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Tabs", cx, fScope), name, cx, fScope),
                                    "mainWindowId", name, cx);
        // Add the tab to the current tab group.
        OptRuntime.call1(
            ScriptRuntime.getPropFunctionAndThis(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope),
            										"tabGroup", cx, fScope), "addTab", cx, fScope),
            ScriptRuntime.lastStoredScriptable(cx),
            ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Tabs", cx, fScope), name, cx, fScope),
            cx, fScope
            );
        // The tab was added to the group returned by calling Foundation.UI.tabGroup(), not to
        // currentTabGroup. The result is read back from Foundation.Tabs.
        return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Tabs", cx, fScope), name, cx, fScope);
    }
}
