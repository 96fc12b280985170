/*
 * Builds the Foundation.UI namespace of window, tab, tab group and menu helpers for a Titanium app
 * running on Rhino. Running the script (functionId 0) creates one function object per helper and
 * assigns an object literal holding them and their shared state to Foundation.UI. Later JavaScript
 * calls on those objects come back through call(), which routes by functionId to a static helper.
 * The helpers share state only through globals looked up at call time: Foundation.Windows,
 * Foundation.Tabs, Foundation.TabGroups, Foundation.currentTabGroup and the windowConfig,
 * windowTemplate, menu, menuButtons and callbacks members of Foundation.UI. The script must run
 * after Foundation exists, because it reads Foundation and Foundation.prefix at once, and before
 * any helper is called.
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
 * Each helper is a static method taking the function object as self. Foundation, Ti and app are
 * resolved by name in the parent scope at every call, so replacing those globals affects later
 * calls.
 *
 * Each instance is either the top-level script (functionId 0) or one of the functions it defines;
 * call() picks the body by functionId, and the constructor picks the matching setup.
 *
 * Function metadata overrides (name, language version, parameter and variable counts,
 * constness and names), which are selected by the numeric id field.
 */
public class Foundation_UI extends NativeFunction implements Script {
    /**
     * Static flag guarding the one-time compile of camelCaseRegex. It is read and set only inside
     * the class-locked initRegExps, so instances built at the same moment still compile the
     * pattern once.
     */
    private static boolean regexInitDone;

    // Create a window from its name and options and register it in Foundation.Windows.
    private static Object createWindowEntry(Foundation_UI self, Context cx, Scriptable callerScope, Scriptable thisObj, Object[] args) {
        // Names are resolved in the function's parent scope, which is the scope the script ran in,
        // not in the caller's scope. A caller that shadows Foundation or Ti locally therefore has
        // no effect here.
        Scriptable scope = self.getParentScope();
        // Use provided arguments, padding if necessary.
        Object[] callArgs = args;
        // padArguments fills missing slots with undefined, so indexes 0 and 1 are always in range.
        // For example createWindow("Home") gives windowName "Home" and windowOptions undefined.
        if (args.length < 2)
            callArgs = ScriptRuntime.padArguments(args, 2);
        // The name is used unchanged as the title, as the key in Foundation.UI.windowConfig and
        // Foundation.Windows, and as the id. Two calls with the same name replace the earlier
        // entries.
        Object windowName = callArgs[0];
        Object windowOptions = callArgs[1];
        // Any falsy options value (undefined, null, 0, false, "") is replaced by a fresh empty
        // object, so the property reads below never run on a primitive. Because of this
        // replacement, windowOptions is always an object by the time of the check before the
        // merge, so the augment branch runs on every call.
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
        // A truthy viewless in the caller's options skips the whole file lookup, and urlValue
        // keeps its initial value. The url key is then dropped again after the merge if the merged
        // config is also viewless.
        if (!ScriptRuntime.toBoolean(viewless)) {
            // Get the file property from windowOptions.
            Object fileValue = ScriptRuntime.getObjectProp(windowOptions, "file", cx, scope);
            // When no file is given, the view file name is derived from the window name. For
            // example "city list" goes through Foundation.UI.toCamelCase to "cityList", and adding
            // ".js" gives "cityList.js".
            if (!ScriptRuntime.toBoolean(fileValue)) {
                // Build file name if not provided.
                // Get Foundation's UI helper and invoke toCamelCase on the window name.
                Object uiHelper = ScriptRuntime.getObjectProp(
                    ScriptRuntime.name(cx, scope, "Foundation"), "UI", cx, scope);
                // toCamelCase is fetched from the live Foundation.UI object on every call, so if
                // Foundation.UI.toCamelCase has been replaced, the replacement is the one used.
                Callable camelCaseFn = ScriptRuntime.getPropFunctionAndThis(uiHelper, "toCamelCase", cx, scope);
                // getPropFunctionAndThis leaves the receiver in the Context, and
                // lastStoredScriptable returns it and clears it. It must be read straight after
                // the lookup, before any other lookup overwrites it, so that toCamelCase runs with
                // Foundation.UI as this.
                Scriptable windowKey = ScriptRuntime.lastStoredScriptable(cx);
                Object camelString = OptRuntime.call1(camelCaseFn, windowKey, windowName, cx, scope);
                // Append ".js" using ScriptRuntime.add.
                fileValue = ScriptRuntime.add(camelString, ".js");
            }
            // Get a file handle using Ti.Filesystem.getFile.
            Object tiObj = ScriptRuntime.name(cx, scope, "Ti");
            // Ti is resolved by name here and again while the path is built, so both lookups see
            // the same global only if nothing reassigns it in between.
            Object fsHelper = ScriptRuntime.getObjectProp(tiObj, "Filesystem", cx, scope);
            Callable getFileFn = ScriptRuntime.getPropFunctionAndThis(fsHelper, "getFile", cx, scope);
            // Holds Ti.Filesystem as the receiver for the getFile call; it is read right after the
            // lookup for the same reason as the receiver of toCamelCase.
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
            // The path passed to getFile is resourcesDirectory + "/" + Foundation.platformDir +
            // "/Views/" + file. For example, with resourcesDirectory "R", platformDir "android"
            // and file "cityList.js", the path is "R/android/Views/cityList.js".
            Object fileHandle = OptRuntime.call1(getFileFn, getFileThis, pathExpr, cx, scope);
            // Check if file exists.
            Object fileExists = OptRuntime.callProp0(fileHandle, "exists", cx, scope);
            // If the platform-specific view file is missing, the url falls back to
            // Foundation.prefix + "Views/" + file, and that fallback is not checked for existence.
            // If the file exists, the url is the file's nativePath, so a found file always wins
            // over the fallback.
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
        Object ui = ScriptRuntime.getObjectProp(
            ScriptRuntime.name(cx, scope, "Foundation"), "UI", cx, scope);
        Object windowConfigTable = ScriptRuntime.getObjectProp(ui, "windowConfig", cx, scope);
        // The entry is written before the merge, so Foundation.UI.windowConfig[name] receives the
        // object holding the defaults built just above: title = name, backgroundColor "#fff", and
        // the url. If viewless is set, this entry is looked up again by name below and its url is
        // removed.
        ScriptRuntime.setObjectElem(windowConfigTable, windowName, defaultConfig, cx);
                
        // Merge with the window template and user-provided windowOptions using augment.
        Object windowConfig = defaultConfig;
        // windowOptions was forced to an object earlier, so this test is always true and the merge
        // result becomes the config passed to createWindow.
        if (ScriptRuntime.toBoolean(windowOptions)) {
            Callable augFn = ScriptRuntime.getPropFunctionAndThis(
                ScriptRuntime.name(cx, scope, "Foundation"), "augment", cx, scope);
            Scriptable augThis = ScriptRuntime.lastStoredScriptable(cx);
            Object[] augmentArgs = new Object[3];
			augmentArgs[0] = defaultConfig;
			augmentArgs[1] = ScriptRuntime.getObjectProp(ui, "windowTemplate", cx, scope);
			augmentArgs[2] = windowOptions;
			
			// Foundation.augment is called with the defaults, then Foundation.UI.windowTemplate,
			// then the caller's options, in that order. It is called with Foundation as this, and
			// its return value, not defaultConfig, is used from here on.
			windowConfig = OptRuntime.callN(
                augFn,
                augThis,
                augmentArgs,
                cx,
                scope
            );
        }
                
        // Remove the URL from the config if viewless is set
        Object viewlessValue = ScriptRuntime.getObjectPropNoWarn(windowConfig, "viewless", cx);
        
        // viewless is read again, now from the merged config, so a viewless flag that comes from
        // windowTemplate also counts here even though the caller's options lacked it. In that case
        // url is deleted both from the merged object and from the stored windowConfig entry.
        if (ScriptRuntime.toBoolean(viewlessValue)) {
            ScriptRuntime.delete(windowConfig, "url", cx);
            // The stored entry is found again through Foundation.UI.windowConfig[name] rather than
            // through defaultConfig, so the delete hits whatever object is stored under that name
            // at this moment.
            ScriptRuntime.delete(ScriptRuntime.getObjectElem(
                ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, scope, "Foundation"), "UI", cx, scope), "windowConfig", cx, scope), windowName, cx, scope), "url", cx);
        }    
        
        // Create a new window via Ti.UI.createWindow.
        Object tiObj = ScriptRuntime.name(cx, scope, "Ti");
        Object uiObj = ScriptRuntime.getObjectProp(tiObj, "UI", cx, scope);
        Callable createWindowFn = ScriptRuntime.getPropFunctionAndThis(uiObj, "createWindow", cx, scope);
        // Ti.UI.createWindow receives the merged config. Its result overwrites any window already
        // stored under the same name in Foundation.Windows on the next step.
        Object newWindow = OptRuntime.call1(createWindowFn, ScriptRuntime.lastStoredScriptable(cx), windowConfig, cx, scope);
        // Store the window in Foundation.Windows[windowName].
        Object windowsTable = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Foundation"), "Windows", cx, scope);
        // Foundation.Windows is read once into windowsTable, and every later property write goes
        // through windowsTable[name], so all of them act on the window just stored.
        ScriptRuntime.setObjectElem(windowsTable, windowName, newWindow, cx);
        // Attach the app property.
        Object winNew = ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope);
        // The window gets app (the global app), id (the name), foundation and f. setObjectProp
        // returns the value it assigned, so the nested call that sets foundation also supplies the
        // value for f, and both end up referencing the same Foundation object.
        ScriptRuntime.setObjectProp(winNew, "app", ScriptRuntime.name(cx, scope, "app"), cx);
        // Set the id property.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope), "id", windowName, cx);
        // Add a shortcut property "f" pointing to Foundation.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope),
                                    "f",
                                    ScriptRuntime.setObjectProp(ScriptRuntime.getObjectElem(windowsTable, windowName, cx, scope), "foundation", ScriptRuntime.name(cx, scope, "Foundation"), cx),
                                    cx);
                                            
		// The return value is read back from Foundation.Windows by name after all property writes,
		// rather than taken from newWindow.
		return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(
                ScriptRuntime.name(cx, scope, "Foundation"), "Windows", cx, scope), windowName, cx, scope);                                
	}    

	// Helper function: perform a replacement on a string.
	// It calls s.replace(this.regExps[0], <new Foundation_UI callback>)
	// and copies the instance's directCallParent to the new function.
    private static Object replaceCallback(Foundation_UI self, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // The activation object makes the declared parameter s a scope name; getParamOrVarName
        // gives "s" for function 2. That is why the body can resolve s by name instead of reading
        // args directly.
        Scriptable functionScope = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        // Entering the activation must be paired with exitActivationFunction; the finally block
        // below provides this pairing.
        ScriptRuntime.enterActivationFunction(cx, functionScope);
        // regExps must already hold at least one entry, or reading regExps[0] fails with a Java
        // exception before replace runs.
        try {
            // Activation scope of this call.
            Scriptable receiver = functionScope;
            // Get the string function: s.replace
            Object sVal = ScriptRuntime.name(cx, receiver, "s");
            // replace is looked up on s itself with s as this. A value of s that has no replace
            // method fails here, before the regex is read.
            Callable fGetter = ScriptRuntime.getPropFunctionAndThis(sVal, "replace", cx, receiver);
            Scriptable fHolder = ScriptRuntime.lastStoredScriptable(cx);
            // Get the regex from this.regExps[0]
            Object regex = self.regExps[0];
            // Instantiate the replacement callback function
            Foundation_UI newFn = new Foundation_UI(receiver, cx, 3);
            // Set the directCallParent of the new function to self's directCallParent
            newFn.directCallParent = self.directCallParent;
            // Calls s.replace(regExps[0], callback) with this bound to s. The callback is a new
            // Foundation_UI on every call and shares this function's directCallParent.
            Object result = OptRuntime.call2(fGetter, fHolder, regex, newFn, cx, receiver);
            // Example: for s "city breaks list", the regex (a space followed by a letter, flags i
            // and g) matches " b" and " l". Each match is passed to normalizeKey, which turns it
            // into "B" and "L", so the result is "cityBreaksList". The first character is never
            // changed.
            return result;
        } finally {
            // Running in finally restores the previous activation even when replace or the
            // callback throws.
            ScriptRuntime.exitActivationFunction(cx);
        }
    }
	
	// Helper function: normalize key (converts text to uppercase and removes a space).
    private static Object normalizeKey(Foundation_UI self, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Function 3 is always created with the toCamelCase activation as its parent scope, so
        // names would resolve there. This body only uses its argument and method lookups on
        // strings.
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        // The replace callback receives the match first, so text is the matched space and letter;
        // replace's extra arguments, such as the offset and whole string, are ignored. Called with
        // no argument, text is undefined and the toUpperCase lookup below raises a script error.
        if (args.length < 1) {
            cur_args = ScriptRuntime.padArguments(args, 1);
            }           
        // Example: the match " b" becomes " B" after toUpperCase, and replacing " " with "" gives
        // "B". A string pattern replaces only the first space, which is enough because a match
        // holds exactly one.
        Object text = cur_args[0];
        // Call toUpperCase() directly on text via OptRuntime.callProp0(text,...)
        Object upper = OptRuntime.callProp0(text, "toUpperCase", cx, fScope);
        // Get the replace function from upper (the uppercase text)
        Callable replaceFn = ScriptRuntime.getPropFunctionAndThis(upper, "replace", cx, fScope);
        Scriptable replaceScope = ScriptRuntime.lastStoredScriptable(cx);
        // Invoke replace on "upper" using " " as pattern and "" as replacement.
		Object result = OptRuntime.call2(replaceFn, replaceScope, " ", "", cx, fScope);
        // The returned string is what String.replace puts in place of the match.
        return result;
    }

	// Get window entry: Foundation.Windows[windowName] or with config
    private static Object getWindowEntry(Foundation_UI self, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // Foundation.Windows and Foundation.UI.windowConfig are looked up separately at call time,
        // so the two tables can come from different Foundation states only if Foundation is
        // reassigned between the reads.
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        // Missing arguments become undefined. Called as getWindow("Home"), includeConfig is
        // undefined, which counts as false, so the window alone is returned.
        if (args.length < 2) {
        	cur_args = ScriptRuntime.padArguments(args, 2);
        	}
        Object windowName = cur_args[0];
        Object includeConfig = cur_args[1];
        Object fObj = ScriptRuntime.name(cx, fScope, "Foundation");
        Object windowsTable = ScriptRuntime.getObjectProp(fObj, "Windows", cx, fScope);
        Object winEntry = ScriptRuntime.getObjectElem(windowsTable, windowName, cx, fScope);
        // An unknown name, or any falsy stored value, returns Java null, which a script sees as
        // null rather than undefined.
        if (!ScriptRuntime.toBoolean(winEntry))
            return null;
        // With a truthy second argument the result is a new object, for example { win: <window>,
        // config: windowConfig["Home"] }. The config is read as stored and may be undefined for a
        // window that was put into Foundation.Windows without going through createWindow.
        if (ScriptRuntime.toBoolean(includeConfig)) {
            Object configTable = ScriptRuntime.getObjectProp(
                ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope),
                "windowConfig", cx, fScope);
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
    private static Object getWindowTemplate(Foundation_UI self, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		Scriptable fScope = self.getParentScope();
        Object fObj = ScriptRuntime.name(cx, fScope, "Foundation");
        Object uiObj = ScriptRuntime.getObjectProp(fObj, "UI", cx, fScope);
        // The stored template object is returned itself, not a copy. Changing its properties
        // changes what later createWindow merges receive, but already-created windows are
        // untouched.
        Object template = ScriptRuntime.getObjectProp(uiObj, "windowTemplate", cx, fScope);
        return template;
    }

    // Set window template: copy its properties onto every window, then store it in Foundation.UI.windowTemplate
    private static Object setWindowTemplate(Foundation_UI self, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // This runs in two phases. First every property of the new template is copied onto every
        // window already in Foundation.Windows, then the template is stored for windows created
        // later.
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        if (args.length < 1) {
            cur_args = ScriptRuntime.padArguments(args, 1);
            }
        Object template = cur_args[0];
        // ENUMERATE_KEYS walks the same keys a for-in loop would, which are the window names
        // stored as properties of Foundation.Windows.
        Object windowIds = ScriptRuntime.enumInit(
            ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope), cx, ScriptRuntime.ENUMERATE_KEYS);
        while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(windowIds))) {
           Object winId = ScriptRuntime.enumId(windowIds, cx);
           // The template's keys are enumerated again for each window. Example: with two windows
           // and the template {backgroundColor: "#000", modal: true}, four property writes happen.
           Object templateKeys = ScriptRuntime.enumInit(template, cx, ScriptRuntime.ENUMERATE_KEYS);
           while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(templateKeys))) {
                 Object propId = ScriptRuntime.enumId(templateKeys, cx);
                 // Each window is looked up again as Foundation.Windows[winId] for every property,
                 // and the value is read from template[propId] at that moment.
                 ScriptRuntime.setObjectElem(
                     ScriptRuntime.getObjectElem(
                         ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope),
                         winId, cx, fScope),
                         propId,
                         ScriptRuntime.getObjectElem(template, propId, cx, fScope),
                     cx);
                 }
             }
        // The template is stored only after the copy loop, so during the loop
        // Foundation.UI.windowTemplate still holds the previous template.
        ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope), "windowTemplate", template, cx);
        return Undefined.instance;
    }
    
    // Create a window, store it in Foundation.Windows and open it with winObj.open(window, options).
    private static Object openWindow(Foundation_UI self, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // The arguments are name, the object whose open method is called, the createWindow options
        // and the open options, in that order; getParamOrVarName labels them name, context,
        // windowOptions and options.
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        if (args.length < 4) {
        	cur_args = ScriptRuntime.padArguments(args, 4);
        	}
        Object name = cur_args[0];
        Object winObj = cur_args[1];
        Object parent = cur_args[2];
        Object options = cur_args[3];
        // Any falsy value in the third argument is turned into null before it is passed to
        // createWindow as its options. createWindow then replaces it with an empty object.
        if (!ScriptRuntime.toBoolean(parent)) {
            parent = null;
        }
        // With no open options given, the window is opened with { animated: true }. An explicit
        // falsy value such as false is also replaced by this default.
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
        // Foundation.UI.createWindow is called with Foundation.UI as this, the name, and the
        // window options. It already stores its result in Foundation.Windows[name], runs the
        // view-file lookup, and attaches app, id and foundation.
        newWindow = OptRuntime.call2(
                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "UI", cx, fScope), 
                                                     "createWindow", cx, fScope),
                ScriptRuntime.lastStoredScriptable(cx),
                name,
                !ScriptRuntime.toBoolean(parent) ? null : parent,
                cx, fScope
            );
        // The value returned by createWindow is written to Foundation.Windows[name] again at this
        // point.
        ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope),
        								name, newWindow, cx);
		// The second argument must have an open method; it is called with that object as this, the
		// stored window and the open options. A falsy or method-less second argument throws here,
		// after the window has already been created and stored.
		OptRuntime.call2(ScriptRuntime.getPropFunctionAndThis(winObj, "open", cx, fScope), ScriptRuntime.lastStoredScriptable(cx)
						 , ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope),
																					name, cx, fScope), options, cx, fScope);
		// The returned window is read back from Foundation.Windows by name.
		return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Windows", cx, fScope)
		                                                               , name, cx, fScope);
	}
	
    // Create (or retrieve) a tab entry in Foundation.Tabs.
    private static Object createTabEntry(Foundation_UI self, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
        // The arguments are name, the tab options and the window options. Missing arguments become
        // undefined before the defaults below are applied.
        Scriptable fScope = self.getParentScope();
        Object[] cur_args = args;
        if (args.length < 3) {
        	cur_args = ScriptRuntime.padArguments(args, 3);
        	}
        Object name = cur_args[0];
        Object options = cur_args[1];
        Object parent = cur_args[2];
        // Falsy tab options become an empty object, so the icon and window reads below never run
        // on a primitive.
        if (!ScriptRuntime.toBoolean(options)) {
            options = ScriptRuntime.newObjectLiteral(
                ScriptRuntime.emptyArgs,
                ScriptRuntime.emptyArgs,
                new int[0],
                cx, fScope
                );
            }
        // Falsy window options become null; when a window is created below, createWindow turns
        // that null into an empty object.
        if (!ScriptRuntime.toBoolean(parent))
            parent = null;
        Object fObj = ScriptRuntime.name(cx, fScope, "Foundation");
        // The comparison is with Java null, so a tab group is created only when
        // Foundation.currentTabGroup holds null. Undefined is a distinct Rhino value and does not
        // trigger it. Foundation.UI.createTabGroup() with no arguments takes its id from the
        // counter, and that group becomes the current one if currentTabGroup is still null.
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
            // Without an icon option, the icon path is resourcesDirectory + "/images/" +
            // toCamelCase(name) + ".png". Example: "city list" gives ".../images/cityList.png".
            // toCamelCase is called on the Foundation.UI object read through fObj, the Foundation
            // captured earlier in this call.
            Object fsObj = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Ti"), "Filesystem", cx, fScope);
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
            // getFile is looked up on Ti.Filesystem again, and its receiver is taken right after
            // the lookup. defaultIcon first holds the file object and is then reused for the
            // fallback string.
            Object defaultIcon = OptRuntime.call1(
                ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Ti"), "Filesystem", cx, fScope),
                                                        "getFile", cx, fScope),
                ScriptRuntime.lastStoredScriptable(cx),
                defaultIconExpr,
                cx, fScope
                );
            // If the derived image does not exist, the icon falls back to Foundation.prefix +
            // "images/FoundationGenericIcon.png", the same value built as
            // Foundation.UI.GENERIC_ICON. If it exists, the file's nativePath is used.
            if (!ScriptRuntime.toBoolean(OptRuntime.callProp0(defaultIcon, "exists", cx, fScope))) {
                defaultIcon = ScriptRuntime.add(ScriptRuntime.getObjectProp(fObj, "prefix", cx, fScope), "images/FoundationGenericIcon.png");
                ScriptRuntime.setObjectProp(config, "icon", defaultIcon, cx);
            } else {
                ScriptRuntime.setObjectProp(config, "icon", ScriptRuntime.getObjectProp(defaultIcon, "nativePath", cx, fScope), cx);
            }
        } else {
            // An explicit icon option is copied into config unchanged and skips the file lookup;
            // the merge below would carry the same value from options anyway.
            ScriptRuntime.setObjectProp(config, "icon", ScriptRuntime.getObjectProp(options, "icon", cx, fScope), cx);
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
        // The merge is Foundation.augment(config, options), with the defaults title = name,
        // backgroundColor "#444" and the icon. If the merged object has no truthy window property,
        // the tab's window is Foundation.Windows[name]. That is the window created above for a
        // string name, or whatever is stored under that key otherwise.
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
        // Before this point the tab is created with Ti.UI.createTab and stored as
        // Foundation.Tabs[name], overwriting any tab with the same name. Its id is set, and here
        // mainWindowId is set; both equal the name. Each write reads Foundation.Tabs[name] again.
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
        // Just before this, the tab is added with addTab to the group returned by
        // Foundation.UI.tabGroup() with no argument, which is the group named by
        // Foundation.currentTabGroup. The tab is then returned from Foundation.Tabs.
        return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, fScope, "Foundation"), "Tabs", cx, fScope), name, cx, fScope);
    }
    // Top-level script object, handed on to every nested function instance
    private Foundation_UI directCallParent;

    // Foundation.TabGroups[groupId || Foundation.currentTabGroup]
    private static Object getTabGroup(Foundation_UI self, Context context, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // Only the first argument is read; missing arguments become undefined through
        // padArguments.
        Scriptable parentScope = self.getParentScope();
        Object groupId;
        if (args.length < 1)
            groupId = ScriptRuntime.padArguments(args, 1)[0];
        else
            groupId = args[0];
        // Any falsy id falls back to Foundation.currentTabGroup. A group registered under the
        // numeric id 0 is therefore returned only when it is also the current group:
        // getTabGroup(0) reads TabGroups[currentTabGroup].
        Object targetGroup = ScriptRuntime.toBoolean(groupId) ? groupId : ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope);
        // The result is a plain lookup of Foundation.TabGroups under the chosen id and is
        // undefined for an unknown id.
        return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), targetGroup, context, parentScope);
    }

    // Closes the current tab group, opens the requested one and makes it current
    private static Object openTabGroup(Foundation_UI self, Context context, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        Object groupId;
        if (args.length < 1)
            groupId = ScriptRuntime.padArguments(args, 1)[0];
        else
            groupId = args[0];
        Object targetGroup = ScriptRuntime.toBoolean(groupId) ? groupId : ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope);
        // The current group is closed before Foundation.currentTabGroup changes, so the group
        // closed is the old one. If the requested group is already current, it is closed and then
        // reopened. If TabGroups has no entry for the current id, calling close on undefined
        // throws and nothing is opened.
        OptRuntime.callProp0(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope), context, parentScope), "close", context, parentScope);
        // The target group's open method is called with Ti.UI.currentWindow as its argument and
        // the group as this.
        OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), targetGroup, context, parentScope), "open", context, parentScope), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Ti"), "UI", context, parentScope), "currentWindow", context, parentScope), context, parentScope);
        // The new id is recorded only after open returns, so a throwing open leaves
        // currentTabGroup pointing at the group that was just closed.
        ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", targetGroup, context);
        return Undefined.instance;
    }

    // Creates a tab group; the first argument is either its id or its properties
    private static Object createTabGroup(Foundation_UI self, Context context, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        Object idOrProperties;
        Object properties;
        // Both arguments are padded to undefined when missing. The first is either an id or a
        // properties object, and the second holds properties used only when the first is an id.
        if (args.length < 2)
        {
            Object padded[] = ScriptRuntime.padArguments(args, 2);
            idOrProperties = padded[0];
            properties = padded[1];
        } else
        {
            idOrProperties = args[0];
            properties = args[1];
        }
        // Falsy properties become an empty object. This default is used only on the id branch,
        // because an object first argument supplies its own properties.
        Object defaultedProperties = ScriptRuntime.toBoolean(properties) ? properties : ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, parentScope);
        Object groupId;
        Object groupProperties;
        // instanceof is checked against the global Object, so plain objects and arrays take this
        // branch while primitive strings and numbers do not. Example:
        // createTabGroup({tabsBackgroundColor: "#000"}) takes its id from the counter and uses the
        // object as the properties.
        if (ScriptRuntime.instanceOf(idOrProperties, ScriptRuntime.name(context, parentScope, "Object"), context))
        {
            groupId = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, parentScope);
            // The counter is read into groupId first and then stepped with propIncrDecr mask 2, a
            // post-increment. With tabGroupCounter 0, this group gets id 0 and the counter becomes
            // 1.
            ScriptRuntime.propIncrDecr(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, 2);
            groupProperties = idOrProperties;
        } else
        {
            groupId = idOrProperties;
            // A falsy id (undefined, null, 0, "") also takes the next counter value.
            // createTabGroup(0) therefore registers under the counter value, not under 0.
            if (!ScriptRuntime.toBoolean(idOrProperties))
            {
                groupId = ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, parentScope);
                ScriptRuntime.propIncrDecr(ScriptRuntime.name(context, parentScope, "Foundation"), "tabGroupCounter", context, 2);
            }
            groupProperties = defaultedProperties;
        }
        // Ti.UI.createTabGroup(properties) is stored as Foundation.TabGroups[id]; an existing
        // group with the same id is overwritten without being closed.
        ScriptRuntime.setObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), groupId, OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Ti"), "UI", context, parentScope), "createTabGroup", context, parentScope), ScriptRuntime.lastStoredScriptable(context), groupProperties, context, parentScope), context);
        // Only a stored null (compared as Java null) makes the new group current. This is how the
        // first group created after Foundation.currentTabGroup starts as null becomes current,
        // while later groups leave it unchanged.
        if (ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", context, parentScope) == null)
            ScriptRuntime.setObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "currentTabGroup", groupId, context);
        // The group is returned as read back from Foundation.TabGroups.
        return ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "TabGroups", context, parentScope), groupId, context, parentScope);
    }

    /**
     * Returns Foundation.UI.menu as it is at call time. It is null until createMenu builds the iOS
     * option dialog or the Android options-menu handler stores the platform's menu.
     */
    private static Object getMenu(Foundation_UI self, Context context, Scriptable scope, Scriptable thisObj, Object args[])
    {
        Scriptable parentScope = self.getParentScope();
        return ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, parentScope, "Foundation"), "UI", context, parentScope), "menu", context, parentScope);
    }

    // Android: hooks onCreateOptionsMenu on the current activity; iOS: builds an option dialog from the items
    private static Object createMenu(Foundation_UI self, Context context, Scriptable scope, Scriptable thisObj, Object args[])
    {
        // The activation holds items plus the locals activity, titles and i, matching
        // getParamOrVarName for function 13. The handlers created below use it as their parent
        // scope, so they resolve the same items later.
        Scriptable activation = ScriptRuntime.createFunctionActivation(self, self.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(context, activation);
        try
        {
            Object emptyArgs[] = ScriptRuntime.emptyArgs;
            // Foundation.Platform.isAndroid() is tested first, so a platform object where both
            // checks return true takes only the Android path.
            if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "isAndroid", context, activation)))
            {
                // activity is stored as a local in the activation and then read back by name, so
                // the handler is attached to the activity current at the time of this call.
                ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "activity"), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "Android", context, activation), "currentActivity", context, activation), context, activation, "activity");
                Object activity = ScriptRuntime.name(context, activation, "activity");
                // Function 14 is created with this activation as its parent scope; when the
                // activity later calls onCreateOptionsMenu, the handler reads items from this
                // call. On Android nothing is built now and the method returns undefined.
                Foundation_UI optionsMenuHandler = new Foundation_UI(activation, context, 14);
                optionsMenuHandler.directCallParent = self.directCallParent;
                ScriptRuntime.setObjectProp(activity, "onCreateOptionsMenu", optionsMenuHandler, context);
            } else
            if (ScriptRuntime.toBoolean(OptRuntime.callProp0(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "isIOS", context, activation)))
            {
                // Each iOS call resets titles and Foundation.UI.callbacks to new empty arrays, so
                // the dialog from a previous call loses its callbacks list.
                ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "titles"), OptRuntime.newArrayLiteral(emptyArgs, null, 0, context, activation), context, activation, "titles");
                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "callbacks", OptRuntime.newArrayLiteral(emptyArgs, null, 0, context, activation), context);
                // Enumeration mode 0 walks keys as a for-in loop does. For an array of items these
                // are the index strings, plus any other enumerable properties.
                Object itemsEnum = ScriptRuntime.enumInit(ScriptRuntime.name(context, activation, "items"), context, 0);
                while (ScriptRuntime.toBoolean(ScriptRuntime.enumNext(itemsEnum)))
                {
                    ScriptRuntime.setName(ScriptRuntime.bind(context, activation, "i"), ScriptRuntime.enumId(itemsEnum, context), context, activation, "i");
                    // Skip items that are disabled
                    if (ScriptRuntime.eq(ScriptRuntime.typeof(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "enabled", context)), "undefined") || !ScriptRuntime.shallowEq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "enabled", context, activation), Boolean.valueOf(false)))
                    {
                        // Keep items without platforms, or whose platforms (array or single value) include iOS
                        if (!ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context)) || (!ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "Foundation"), "isArray", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), context, activation)) || !ScriptRuntime.eq(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), "indexOf", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "IOS", context, activation), context, activation), OptRuntime.minusOneObj)) && (ScriptRuntime.toBoolean(OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "Foundation"), "isArray", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), context, activation)) || ScriptRuntime.eq(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "platforms", context, activation), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "Platform", context, activation), "IOS", context, activation))))
                        {
                            // titles and callbacks are pushed together, so dialog option k and
                            // Foundation.UI.callbacks[k] always belong to the same item. An item
                            // without a callback still pushes undefined to keep the indexes
                            // aligned.
                            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "titles"), "push", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "title", context, activation), context, activation);
                            OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "callbacks", context, activation), "push", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectElem(ScriptRuntime.name(context, activation, "items"), ScriptRuntime.name(context, activation, "i"), context, activation), "callback", context, activation), context, activation);
                        }
                    }
                }

                // "Cancel" is added last, with no matching callbacks entry, so its index is
                // titles.length - 1.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, activation, "titles"), "push", context, activation), ScriptRuntime.lastStoredScriptable(context), "Cancel", context, activation);
                // The cancel index is titles.length - 1. Example: two kept items give options
                // ["A", "B", "Cancel"] and cancel 2. The dialog from Ti.UI.createOptionDialog
                // becomes Foundation.UI.menu.
                ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "menu", OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "UI", context, activation), "createOptionDialog", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.newObjectLiteral(new Object[] {
                    "options", "cancel"
                }, new Object[] {
                    ScriptRuntime.name(context, activation, "titles"), OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "titles"), "length", context, activation)) - 1.0D)
                }, new int[] {
                    0, 0
                }, context, activation), context, activation), context);
                // Logs the same cancel index through Ti.API.info.
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "API", context, activation), "info", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.add("cancel: ", OptRuntime.wrapDouble(ScriptRuntime.toNumber(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "titles"), "length", context, activation)) - 1.0D)), context, activation);
                // addEventListener is looked up on the dialog just stored in Foundation.UI.menu,
                // and its receiver is read at once, before the click handler is built.
                Callable addEventListener = ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "menu", context, activation), "addEventListener", context, activation);
                Scriptable listenerThis = ScriptRuntime.lastStoredScriptable(context);
                Foundation_UI clickHandler = new Foundation_UI(activation, context, 15);
                clickHandler.directCallParent = self.directCallParent;
                // The click handler is function 15. It compares the event's index with the event's
                // cancel value and calls the callback at that index.
                OptRuntime.call2(addEventListener, listenerThis, "click", clickHandler, context, activation);
                // MENU_AVAILABLE is fired on Ti.App only after the dialog and its listener exist.
                // Its value is read from Foundation.UI.Event at call time, and callScript builds
                // it as "Foundation.UI.menuavailable".
                OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Ti"), "App", context, activation), "fireEvent", context, activation), ScriptRuntime.lastStoredScriptable(context), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "Event", context, activation), "MENU_AVAILABLE", context, activation), context, activation);
                return ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, activation, "Foundation"), "UI", context, activation), "menu", context, activation);
            }
            // Reached on Android, and when neither platform check is true; both cases return
            // undefined.
            return Undefined.instance;
        }
        finally
        {
            // Restores the previous activation on every exit, including the early return on iOS
            // and exceptions from platform calls.
            ScriptRuntime.exitActivationFunction(context);
        }
    }

	private static Object camelCaseRegex;
	private Object[] regExps;
	private int functionId;

	/**
	 * Android options-menu handler (function 14): it fills the platform menu passed in the event
	 * from the items captured by the createMenu call that created it.
	 */
	private static Object callPopulateMenu(Foundation_UI ui, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// The parent scope is the createMenu activation, so the name items below resolves to that
		// call's argument.
		Scriptable _thisParentScope = ui.getParentScope();
		Object event;
		Object v;
		Object enumeration;
		int tmpArgLength = 1;
		
		// With no event argument, event is undefined and reading event.menu below throws.
		if ( args.length < tmpArgLength )
		{
			args = ScriptRuntime.padArguments(args, tmpArgLength);
		}
		
		event = args[ 0 ];
		// Foundation.UI.menu is set to the platform menu object before items are added, so getMenu
		// returns it from this point on.
		ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "menu", ScriptRuntime.getObjectProp(event, "menu", context, _thisParentScope), context);
		
		// Enumeration mode 0 walks the keys of items as a for-in loop does; each key is stored in
		// v and used to read items[v] again for every check.
		enumeration = ScriptRuntime.enumInit(ScriptRuntime.name(context, _thisParentScope, "items"), context, 0);
		while ( ScriptRuntime.toBoolean(ScriptRuntime.enumNext(enumeration)) )
		{
			// An item with a truthy platforms passes if it is an array holding
			// Foundation.Platform.ANDROID, or equals that value.
			v = ScriptRuntime.enumId(enumeration, context);
			
			// items without platforms, or meant for Android, get a menu button
			if ( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context))
					|| ( ( !ScriptRuntime.toBoolean(OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "isArray", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context, _thisParentScope) ), context, _thisParentScope))
					|| !ScriptRuntime.eq(OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context, _thisParentScope) ), "indexOf", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "Platform", context, _thisParentScope), "ANDROID", context, _thisParentScope) ), context, _thisParentScope), OptRuntime.minusOneObj ) )
					&& ( ScriptRuntime.toBoolean(OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "isArray", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context, _thisParentScope) ), context, _thisParentScope))
					|| ScriptRuntime.eq(( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context, _thisParentScope) ), ( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "Platform", context, _thisParentScope), "ANDROID", context, _thisParentScope) )) ) ) )
			{
				Object menuItem;
				// The whole item object is passed to menu.add, and the menu item it returns is
				// configured by the steps that follow.
				menuItem = OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis((ScriptRuntime.getObjectProp(event, "menu", context, _thisParentScope)), "add", context, _thisParentScope) ) , ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope) ), context, _thisParentScope);
				// A truthy image on the item is applied with setIcon; otherwise the item has no
				// icon set here.
				if ( ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "image", context)) )
				{
					OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(menuItem, "setIcon", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "image", context, _thisParentScope) ), context, _thisParentScope);
				}
				// A truthy callback is registered as the menu item's click listener.
				if ( ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "callback", context)) )
				{
					OptRuntime.call2(( ScriptRuntime.getPropFunctionAndThis(menuItem, "addEventListener", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), "click", ( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "callback", context, _thisParentScope) ), context, _thisParentScope);
				}
				// Unlike the iOS path, items with enabled false are still added; they are only
				// switched off here. Only an enabled value that is exactly false (strict equality)
				// sets the menu item's enabled to false.
				if (!ScriptRuntime.eq(ScriptRuntime.typeof(( ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "enabled", context) )), "undefined" ))
				{
					if ( ScriptRuntime.shallowEq(( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "enabled", context, _thisParentScope) ), Boolean.FALSE) )
					{
						ScriptRuntime.setObjectProp(menuItem, "enabled", Boolean.FALSE, context);
					}
				}
				// Each added menu item is appended to Foundation.UI.menuButtons. Nothing in this
				// method clears that array, so every run appends again.
				OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "menuButtons", context, _thisParentScope) ), "push", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( menuItem ), context, _thisParentScope);
			}
		}
		// MENU_AVAILABLE is fired on Ti.App after all items have been added.
		OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(( ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Ti"), "App", context, _thisParentScope) ), "fireEvent", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "Event", context, _thisParentScope), "MENU_AVAILABLE", context, _thisParentScope) ), context, _thisParentScope);
		// Returns Java null, which a script sees as null.
		return null;
	}

	/**
	 * Click handler for the iOS option dialog (function 15): it maps the clicked index to the
	 * callback stored at the same position by createMenu.
	 */
	private static Object callOptionDialogClick(Foundation_UI ui, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable _thisParentScope = ui.getParentScope();
		Object event;
		int tmpArgLength = 1;
		
		// With no event argument, event is undefined and reading its index throws.
		if ( args.length < tmpArgLength )
		{
			args = ScriptRuntime.padArguments(args, tmpArgLength);
		}
		
		event = args[ 0 ];
		// Loose equality between index and cancel means the Cancel entry, which is last and has no
		// callback, returns without calling anything.
		if (ScriptRuntime.eq(( ScriptRuntime.getObjectProp(event, "index", context, _thisParentScope) ), ( ScriptRuntime.getObjectProp(event, "cancel", context, _thisParentScope) )) ) return Undefined.instance; 
		// Example: with options ["A", "B", "Cancel"], clicking index 1 calls
		// Foundation.UI.callbacks[1]. A falsy entry, such as an item without a callback, is
		// skipped.
		if ( ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "callbacks", context, _thisParentScope), ScriptRuntime.getObjectProp(event, "index", context, _thisParentScope), context, _thisParentScope)) )
		{
			// getElemFunctionAndThis uses the callbacks array as this, so the callback runs with
			// no arguments and this set to Foundation.UI.callbacks.
			OptRuntime.call0(( ScriptRuntime.getElemFunctionAndThis(( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "callbacks", context, _thisParentScope) ), ( ScriptRuntime.getObjectProp(event, "index", context, _thisParentScope) ), context) ), ( ScriptRuntime.lastStoredScriptable(context) ), context, _thisParentScope);
		}
		return Undefined.instance;
	}

	/**
	 * Top-level body (functionId 0): it builds the twelve helper function objects and installs
	 * them with their shared state as a new Foundation.UI.
	 */
	private static Object callScript(Foundation_UI ui, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// initScript sets up the script's top-level declarations in the given scope before the
		// body runs.
		ScriptRuntime.initScript(ui, thisObj, context, scope, false);
		
		// Foundation is read once. Foundation.UI is replaced as a whole below, so state held by an
		// earlier Foundation.UI (windowConfig, menu, callbacks and so on) is no longer reachable
		// through Foundation.UI.
		Object foundation = ScriptRuntime.name(context, scope, "Foundation");
		// each function of Foundation.UI is an instance of this class with its own id
		Foundation_UI createWindow = new Foundation_UI(scope, context, 1);
		createWindow.directCallParent = ui;
		Foundation_UI toCamelCase = new Foundation_UI(scope, context, 2);
		toCamelCase.directCallParent = ui;
		Foundation_UI getWindow = new Foundation_UI(scope, context, 4);
		getWindow.directCallParent = ui;
		Foundation_UI getWindowTemplate = new Foundation_UI(scope, context, 5);
		getWindowTemplate.directCallParent = ui;
		Foundation_UI setWindowTemplate = new Foundation_UI(scope, context, 6);
		setWindowTemplate.directCallParent = ui;
		Foundation_UI openWindow = new Foundation_UI(scope, context, 7);
		openWindow.directCallParent = ui;
		Foundation_UI createTab = new Foundation_UI(scope, context, 8);
		createTab.directCallParent = ui;
		Foundation_UI tabGroup = new Foundation_UI(scope, context, 9);
		tabGroup.directCallParent = ui;
		Foundation_UI openTabGroup = new Foundation_UI(scope, context, 10);
		openTabGroup.directCallParent = ui;
		Foundation_UI createTabGroup = new Foundation_UI(scope, context, 11);
		createTabGroup.directCallParent = ui;
		Foundation_UI getMenu = new Foundation_UI(scope, context, 12);
		getMenu.directCallParent = ui;
		Foundation_UI createMenu = new Foundation_UI(scope, context, 13);
		createMenu.directCallParent = ui;
		// The new Foundation.UI has empty windowConfig and windowTemplate objects,
		// Event.MENU_AVAILABLE, menu set to null, an empty menuButtons array, GENERIC_ICON built
		// from Foundation.prefix, and the twelve functions. The value returned is the one
		// setObjectProp assigned, which is the new Foundation.UI object.
		return ScriptRuntime.setObjectProp(foundation, "UI", ScriptRuntime.newObjectLiteral(new Object[] { "windowConfig", "windowTemplate", "Event", "menu", "menuButtons", "GENERIC_ICON", "createWindow", "toCamelCase", "getWindow", "getWindowTemplate", "setWindowTemplate", "openWindow", "createTab", "tabGroup", "openTabGroup", "createTabGroup", "getMenu", "createMenu" }, 
																							new Object[] { ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, scope), ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, scope), ScriptRuntime.newObjectLiteral(new Object[] { "MENU_AVAILABLE" }, new Object[] { "Foundation.UI.menuavailable" }, new int[] { 0 }, context, scope), null, OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, context, scope), ScriptRuntime.add((ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Foundation"), "prefix", context, scope)), "images/FoundationGenericIcon.png"), createWindow, toCamelCase, getWindow, getWindowTemplate, setWindowTemplate, openWindow, createTab, tabGroup, openTabGroup, createTabGroup, getMenu, createMenu }, 
																							new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, context, scope), context);
	}

	/**
	 * Top-level script instance with functionId 0. initScriptFunction is not called here; the
	 * scope is set up later by initScript when the script runs.
	 */
	public Foundation_UI()
	{
		functionId = 0;
	}

	/**
	 * Builds the function object for one id. The id is stored first, so call() and the metadata
	 * methods route correctly from the start.
	 */
	public Foundation_UI(Scriptable scope, Context context, int id)
	{
		functionId = id;
		// Only ids 2 to 15 have their own case. Id 1 and any id outside that range, including 0,
		// use initVariant1, which sets up a plain function.
		switch ( id )
		{
			case 2:
				initVariant2(context, scope);
				break;
			case 3:
				initVariant3(context, scope);
				break;
			case 4:
				initVariant4(context, scope);
				break;
			case 5:
				initVariant5(context, scope);
				break;
			case 6:
				initVariant6(context, scope);
				break;
			case 7:
				initVariant7(context, scope);
				break;
			case 8:
				initVariant8(context, scope);
				break;
			case 9:
				initVariant9(context, scope);
				break;
			case 10:
				initVariant10(context, scope);
				break;
			case 11:
				initVariant11(context, scope);
				break;
			case 12:
				initVariant12(context, scope);
				break;
			case 13:
				initVariant13(context, scope);
				break;
			case 14:
				initVariant14(context, scope);
				break;
			case 15:
				initVariant15(context, scope);
				break;
			default:
				initVariant1(context, scope);
				break;
		}
	}

	/**
	 * Like every variant except 2, this only calls initScriptFunction, which attaches the function
	 * to its parent scope and the function prototype.
	 */
	private final void initVariant1(Context context, Scriptable scope)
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

	private final void initVariant13(Context context, Scriptable scope)
	{
		initScriptFunction(context, scope);
	}

	private final void initVariant14(Context context, Scriptable scope)
	{
		initScriptFunction(context, scope);
	}

	private final void initVariant15(Context context, Scriptable scope)
	{
		initScriptFunction(context, scope);
	}

	/**
	 * Function 2 (toCamelCase) is the only variant with regular expressions: each instance gets
	 * its own script RegExp object, wrapped in the given scope from the single compiled pattern.
	 */
	private final void initVariant2(Context context, Scriptable scope)
	{
		initScriptFunction(context, scope);
		Object[] regExpArray = new Object[1];
		RegExpProxy proxy;
		proxy = ScriptRuntime.checkRegExpProxy(context);
		// The shared pattern must be compiled before wrapRegExp reads camelCaseRegex. initRegExps
		// does this once per class and does nothing on later calls.
		initRegExps(proxy, context);
		regExpArray[ 0 ] = ( proxy.wrapRegExp(context, scope, camelCaseRegex) );
		// replaceCallback reads regExps[0]; it is set only here, so only id 2 instances carry it.
		regExps = ( regExpArray );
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

	/**
	 * The lock makes the check and the compile atomic across threads. The pattern matches a space
	 * followed by one letter, and the flags i and g make it case-insensitive and replace every
	 * match: in "a b C", both " b" and " C" match.
	 */
	private static synchronized void initRegExps(RegExpProxy proxy, Context context)
	{
		if ( !regexInitDone )
		{
			camelCaseRegex = proxy.compileRegExp(context, "(\\ [a-z])", "ig");
			regexInitDone = true;
		}
	}

	/**
	 * Entry point: passes a top-level script instance (functionId 0) and the command-line
	 * arguments to TiScriptRunner.main.
	 */
	public static void main(String[] args)
	{
		TiScriptRunner.main(new Foundation_UI(), args);
	}

	/**
	 * Single entry for every function object. If no top-level call is active, doTopCall sets one
	 * up and calls back into this method; after that, functionId selects the helper.
	 */
	@Override
	public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		if ( !ScriptRuntime.hasTopCall(context) )
		{
			return ( ScriptRuntime.doTopCall(this, context, scope, thisObj, args) );
		}
		// Ids 1 to 15 map one to one to helpers. Any other id, including the script's 0, runs the
		// top-level script body.
		switch ( functionId )
		{
			case 1:
				return createWindowEntry(this, context, scope, thisObj, args);
			case 2:
				return replaceCallback(this, context, scope, thisObj, args);
			case 3:
				return normalizeKey(this, context, scope, thisObj, args);
			case 4:
				return getWindowEntry(this, context, scope, thisObj, args);
			case 5:
				return getWindowTemplate(this, context, scope, thisObj, args);
			case 6:
				return setWindowTemplate(this, context, scope, thisObj, args);
			case 7:
				return openWindow(this, context, scope, thisObj, args);
			case 8:
				return createTabEntry(this, context, scope, thisObj, args);
			case 9:
				return getTabGroup(this, context, scope, thisObj, args);
			case 10:
				return openTabGroup(this, context, scope, thisObj, args);
			case 11:
				return createTabGroup(this, context, scope, thisObj, args);
			case 12:
				return getMenu(this, context, scope, thisObj, args);
			case 13:
				return createMenu(this, context, scope, thisObj, args);
			case 14:
				return callPopulateMenu(this, context, scope, thisObj, args);
			case 15:
				return callOptionDialogClick(this, context, scope, thisObj, args);
			default:
				return callScript(this, context, scope, thisObj, args);
		}
	}

	/**
	 * Runs the script with the scope as this and no arguments; the top-level body never reads
	 * args.
	 */
	@Override
	public final Object exec(Context context, Scriptable scope)
	{
		return ( call(context, scope, scope, null) );
	}


	/**
	 * The switch has no cases, so every functionId reaches the single return below.
	 */
	@Override
	public String getFunctionName() {
		switch (functionId) {
		}
		return "";
	}

	/**
	 * Declared parameter count per id. Example: openWindow (7) declares 4 and getWindowTemplate
	 * (5) declares 0. Unknown ids, including 0, report 0.
	 */
	@Override
	public int getParamCount() {
		switch (functionId) {
		case 1:
				return 2;
		case 2:
				return 1;
		case 3:
				return 1;
		case 4:
				return 2;
		case 5:
				return 0;
		case 6:
				return 1;
		case 7:
				return 4;
		case 8:
				return 3;
		case 9:
				return 1;
		case 10:
				return 1;
		case 11:
				return 2;
		case 12:
				return 0;
		case 13:
				return 1;
		case 14:
				return 1;
		case 15:
				return 1;
		}
		return 0;
	}

	/**
	 * Parameters plus locals per id; these sizes describe the activation objects built for the
	 * toCamelCase and createMenu calls. Example: createTab (8) reports 6, for name, tabOptions,
	 * winOptions, win, options and icon.
	 */
	@Override
	public int getParamAndVarCount() {
		switch (functionId) {
		case 1:
				return 5;
		case 2:
				return 1;
		case 3:
				return 1;
		case 4:
				return 2;
		case 5:
				return 0;
		case 6:
				return 3;
		case 7:
				return 4;
		case 8:
				return 6;
		case 9:
				return 1;
		case 10:
				return 1;
		case 11:
				return 2;
		case 12:
				return 0;
		case 13:
				return 4;
		case 14:
				return 3;
		case 15:
				return 1;
		}
		return 0;
	}

	/**
	 * Index 0 and any index without its own case fall to default, so function 13 gives "items" for
	 * index 0 and "activity", "titles" and "i" for 1 to 3, the names createMenu resolves in its
	 * activation. Ids 5 and 12, which have no parameters, and ids outside 1 to 15 return null.
	 */
	@Override
	public String getParamOrVarName(int index) {
		switch (functionId) {
		case 1: {
			switch (index) {
			default: return "name";
			case 1: return "params";
			case 2: return "filename";
			case 3: return "f";
			case 4: return "config";
			}
		}
		case 2: {
			switch (index) {
			default: return "s";
			}
		}
		case 3: {
			switch (index) {
			default: return "$1";
			}
		}
		case 4: {
			switch (index) {
			default: return "name";
			case 1: return "withConfig";
			}
		}
		case 5: {
			switch (index) {
			}
			break;
		}
		case 6: {
			switch (index) {
			default: return "template";
			case 1: return "name";
			case 2: return "i";
			}
		}
		case 7: {
			switch (index) {
			default: return "name";
			case 1: return "context";
			case 2: return "windowOptions";
			case 3: return "options";
			}
		}
		case 8: {
			switch (index) {
			default: return "name";
			case 1: return "tabOptions";
			case 2: return "winOptions";
			case 3: return "win";
			case 4: return "options";
			case 5: return "icon";
			}
		}
		case 9: {
			switch (index) {
			default: return "tabGroupId";
			}
		}
		case 10: {
			switch (index) {
			default: return "tabGroupId";
			}
		}
		case 11: {
			switch (index) {
			default: return "tabGroupId";
			case 1: return "params";
			}
		}
		case 12: {
			switch (index) {
			}
			break;
		}
		case 13: {
			switch (index) {
			default: return "items";
			case 1: return "activity";
			case 2: return "titles";
			case 3: return "i";
			}
		}
		case 14: {
			switch (index) {
			default: return "e";
			case 1: return "i";
			case 2: return "button";
			}
		}
		case 15: {
			switch (index) {
			default: return "e";
			}
		}
		}
		return null;
	}

	/**
	 * Version 0 corresponds to Context.VERSION_DEFAULT, for every function id.
	 */
	@Override
	public int getLanguageVersion() {
		return 0;
	}

	/**
	 * The id cases hold empty switches that only break, so every parameter and variable of every
	 * id is reported as non-const.
	 */
	@Override
	public boolean getParamOrVarConst(int index) {
		switch (functionId) {
		case 1: {
			switch (index) {
			}
			break;
		}
		case 4: {
			switch (index) {
			}
			break;
		}
		case 6: {
			switch (index) {
			}
			break;
		}
		case 7: {
			switch (index) {
			}
			break;
		}
		case 8: {
			switch (index) {
			}
			break;
		}
		case 11: {
			switch (index) {
			}
			break;
		}
		case 13: {
			switch (index) {
			}
			break;
		}
		case 14: {
			switch (index) {
			}
			break;
		}
		}
		return false;
	}

}
