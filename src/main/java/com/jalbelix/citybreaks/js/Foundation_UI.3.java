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

/**
 * Each instance is either the top-level script (functionId 0) or one of the functions it defines;
 * call() picks the body by functionId, and the constructor picks the matching setup.
 */
public class Foundation_UI extends NativeFunction implements Script
{
	/**
	 * Compiled once for the whole process and shared by every instance; initRegExps guards it with
	 * regexInitDone.
	 */
	private static Object camelCaseRegex;
	private static boolean regexInitDone;
	private Foundation_UI enclosingUi;
	private Object[] regExps;
	/**
	 * 0 runs the script body; 1 to 15 select one function. Any value not listed in call() also
	 * runs the script body.
	 */
	private int functionId;

	/**
	 * Adds a menu item for each entry of the outer items object that passes the platform filter,
	 * then announces that the menu is ready.
	 */
	private static Object callPopulateMenu(Foundation_UI ui, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable _thisParentScope = ui.getParentScope();
		Object event;
		Object v;
		Object enumeration;
		int tmpArgLength = 1;
		
		// Padding makes args[0] exist; a call with no arguments gets undefined as event.
		if ( args.length < tmpArgLength )
		{
			args = ScriptRuntime.padArguments(args, tmpArgLength);
		}
		
		event = args[ 0 ];
		// Foundation.UI.menu now holds this event's menu, replacing any earlier one.
		ScriptRuntime.setObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "menu", ScriptRuntime.getObjectProp(event, "menu", context, _thisParentScope), context);
		
		// A for-in over the keys of items. items is looked up by name in the enclosing scope on
		// every use, not held locally.
		enumeration = ScriptRuntime.enumInit(ScriptRuntime.name(context, _thisParentScope, "items"), context, 0);
		while ( ScriptRuntime.toBoolean(ScriptRuntime.enumNext(enumeration)) )
		{
			// An item with a truthy platforms passes only if platforms ==
			// Foundation.Platform.ANDROID. Loose equality turns an array into its joined string,
			// so an array passes only when that string matches the value.
			v = ScriptRuntime.enumId(enumeration, context);
			
			// items without platforms, or meant for Android, get a menu button
			if ( !ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context))
					|| ( ( !ScriptRuntime.toBoolean(OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "isArray", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context, _thisParentScope) ), context, _thisParentScope))
					|| !ScriptRuntime.eq(OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context, _thisParentScope) ), "indexOf", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "Platform", context, _thisParentScope), "ANDROID", context, _thisParentScope) ), context, _thisParentScope), OptRuntime.minusOneObj ) )
					&& ScriptRuntime.eq(( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "platforms", context, _thisParentScope) ), ( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "Platform", context, _thisParentScope), "ANDROID", context, _thisParentScope) )) ) )
			{
				Object menuItem;
				menuItem = OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis((ScriptRuntime.getObjectProp(event, "menu", context, _thisParentScope)), "add", context, _thisParentScope) ) , ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope) ), context, _thisParentScope);
				if ( ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "image", context)) )
				{
					OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(menuItem, "setIcon", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "image", context, _thisParentScope) ), context, _thisParentScope);
				}
				if ( ScriptRuntime.toBoolean(ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "callback", context)) )
				{
					OptRuntime.call2(( ScriptRuntime.getPropFunctionAndThis(menuItem, "addEventListener", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), "click", ( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "callback", context, _thisParentScope) ), context, _thisParentScope);
				}
				// Only an explicit false disables the item (=== false). A missing enabled, or 0 or
				// null, leaves the item's default.
				if (!ScriptRuntime.eq(ScriptRuntime.typeof(( ScriptRuntime.getObjectPropNoWarn((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "enabled", context) )), "undefined" ))
				{
					if ( ScriptRuntime.shallowEq(( ScriptRuntime.getObjectProp((ScriptRuntime.getObjectElem(ScriptRuntime.name(context, _thisParentScope, "items"), v, context, _thisParentScope)), "enabled", context, _thisParentScope) ), Boolean.FALSE) )
					{
						ScriptRuntime.setObjectProp(menuItem, "enabled", Boolean.FALSE, context);
					}
				}
				// menuButtons only grows here. Calling this again appends more buttons without
				// removing earlier ones.
				OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "menuButtons", context, _thisParentScope) ), "push", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( menuItem ), context, _thisParentScope);
			}
		}
		// Fired after the loop, so listeners see every button already in menuButtons. The caller
		// gets null, not undefined.
		OptRuntime.call1(( ScriptRuntime.getPropFunctionAndThis(( ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Ti"), "App", context, _thisParentScope) ), "fireEvent", context, _thisParentScope) ), ( ScriptRuntime.lastStoredScriptable(context) ), ( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "Event", context, _thisParentScope), "MENU_AVAILABLE", context, _thisParentScope) ), context, _thisParentScope);
		return null;
	}

	/**
	 * Runs the callback stored under the chosen option's index. Picking the cancel option does
	 * nothing.
	 */
	private static Object callOptionDialogClick(Foundation_UI ui, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		Scriptable _thisParentScope = ui.getParentScope();
		Object event;
		int tmpArgLength = 1;
		
		if ( args.length < tmpArgLength )
		{
			args = ScriptRuntime.padArguments(args, tmpArgLength);
		}
		
		event = args[ 0 ];
		// Loose equality, so an index and a cancel value of different types that convert to the
		// same value still count as cancel.
		if (ScriptRuntime.eq(( ScriptRuntime.getObjectProp(event, "index", context, _thisParentScope) ), ( ScriptRuntime.getObjectProp(event, "cancel", context, _thisParentScope) )) ) return Undefined.instance; 
		if ( ScriptRuntime.toBoolean(ScriptRuntime.getObjectElem(ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "callbacks", context, _thisParentScope), ScriptRuntime.getObjectProp(event, "index", context, _thisParentScope), context, _thisParentScope)) )
		{
			// The callback gets no arguments, and its this is the callbacks array.
			OptRuntime.call0(( ScriptRuntime.getElemFunctionAndThis(( ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(context, _thisParentScope, "Foundation"), "UI", context, _thisParentScope), "callbacks", context, _thisParentScope) ), ( ScriptRuntime.getObjectProp(event, "index", context, _thisParentScope) ), context) ), ( ScriptRuntime.lastStoredScriptable(context) ), context, _thisParentScope);
		}
		return Undefined.instance;
	}

	/**
	 * Script body: replaces Foundation.UI with a new object. Any properties set on an earlier
	 * Foundation.UI are lost.
	 */
	private static Object callScript(Foundation_UI ui, Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		ScriptRuntime.initScript(ui, thisObj, context, scope, false);
		
		// Ids 3, 14 and 15 are not attached to Foundation.UI here.
		Object foundation = ScriptRuntime.name(context, scope, "Foundation");
		// each function of Foundation.UI is an instance of this class with its own id
		Foundation_UI createWindow = new Foundation_UI(scope, context, 1);
		createWindow.enclosingUi = ui;
		Foundation_UI toCamelCase = new Foundation_UI(scope, context, 2);
		toCamelCase.enclosingUi = ui;
		Foundation_UI getWindow = new Foundation_UI(scope, context, 4);
		getWindow.enclosingUi = ui;
		Foundation_UI getWindowTemplate = new Foundation_UI(scope, context, 5);
		getWindowTemplate.enclosingUi = ui;
		Foundation_UI setWindowTemplate = new Foundation_UI(scope, context, 6);
		setWindowTemplate.enclosingUi = ui;
		Foundation_UI openWindow = new Foundation_UI(scope, context, 7);
		openWindow.enclosingUi = ui;
		Foundation_UI createTab = new Foundation_UI(scope, context, 8);
		createTab.enclosingUi = ui;
		Foundation_UI tabGroup = new Foundation_UI(scope, context, 9);
		tabGroup.enclosingUi = ui;
		Foundation_UI openTabGroup = new Foundation_UI(scope, context, 10);
		openTabGroup.enclosingUi = ui;
		Foundation_UI createTabGroup = new Foundation_UI(scope, context, 11);
		createTabGroup.enclosingUi = ui;
		Foundation_UI getMenu = new Foundation_UI(scope, context, 12);
		getMenu.enclosingUi = ui;
		Foundation_UI createMenu = new Foundation_UI(scope, context, 13);
		createMenu.enclosingUi = ui;
		// Names and values pair up by position, so both arrays must keep the same order and
		// length. The all-zero int array makes each one a plain data property. menu starts as null
		// and menuButtons as an empty array. GENERIC_ICON is Foundation.prefix joined with the
		// icon path.
		return ScriptRuntime.setObjectProp(foundation, "UI", ScriptRuntime.newObjectLiteral(new Object[] { "windowConfig", "windowTemplate", "Event", "menu", "menuButtons", "GENERIC_ICON", "createWindow", "toCamelCase", "getWindow", "getWindowTemplate", "setWindowTemplate", "openWindow", "createTab", "tabGroup", "openTabGroup", "createTabGroup", "getMenu", "createMenu" }, 
																							new Object[] { ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, scope), ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], context, scope), ScriptRuntime.newObjectLiteral(new Object[] { "MENU_AVAILABLE" }, new Object[] { "Foundation.UI.menuavailable" }, new int[] { 0 }, context, scope), null, OptRuntime.newArrayLiteral(ScriptRuntime.emptyArgs, null, 0, context, scope), ScriptRuntime.add((ScriptRuntime.getObjectProp(ScriptRuntime.name(context, scope, "Foundation"), "prefix", context, scope)), "images/FoundationGenericIcon.png"), createWindow, toCamelCase, getWindow, getWindowTemplate, setWindowTemplate, openWindow, createTab, tabGroup, openTabGroup, createTabGroup, getMenu, createMenu }, 
																							new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, context, scope), context);
	}

	/**
	 * Used for the top-level script, as in main().
	 */
	public Foundation_UI()
	{
		functionId = 0;
	}

	public Foundation_UI(Scriptable scope, Context context, int __index)
	{
		functionId = __index;
		// Ids 0 and 1 and any unknown id fall through to initVariant1.
		switch ( __index )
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
	 * Each toCamelCase instance wraps the shared compiled regex into its own RegExp for this
	 * scope. With the g flag, the wrapper keeps its own lastIndex.
	 */
	private final void initVariant2(Context context, Scriptable scope)
	{
		initScriptFunction(context, scope);
		Object[] regExpArray = new Object[1];
		RegExpProxy proxy;
		proxy = ScriptRuntime.checkRegExpProxy(context);
		initRegExps(proxy, context);
		regExpArray[ 0 ] = ( proxy.wrapRegExp(context, scope, camelCaseRegex) );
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
	 * synchronized so that instances built on different threads compile the pattern only once.
	 */
	private static synchronized void initRegExps(RegExpProxy proxy, Context context)
	{
		if ( !regexInitDone )
		{
			// Matches a space followed by one letter, in any case, at every position. For example,
			// in "tab group" it matches " g".
			camelCaseRegex = proxy.compileRegExp(context, "(\\ [a-z])", "ig");
			regexInitDone = true;
		}
	}

	public static void main(String[] args)
	{
		TiScriptRunner.main(new Foundation_UI(), args);
	}

	@Override
	public final Object call(Context context, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		// Rhino needs a top call on the context. doTopCall sets one up and calls back into this
		// method, which then reaches the switch.
		if ( !ScriptRuntime.hasTopCall(context) )
		{
			return ( ScriptRuntime.doTopCall(this, context, scope, thisObj, args) );
		}
		switch ( functionId )
		{
			case 1:
				return callCreateWindow(this, context, scope, thisObj, args);
			case 2:
				return callToCamelCase(this, context, scope, thisObj, args);
			case 3:
				return callToCamelCaseReplacer(this, context, scope, thisObj, args);
			case 4:
				return callGetWindow(this, context, scope, thisObj, args);
			case 5:
				return callGetWindowTemplate(this, context, scope, thisObj, args);
			case 6:
				return callSetWindowTemplate(this, context, scope, thisObj, args);
			case 7:
				return callOpenWindow(this, context, scope, thisObj, args);
			case 8:
				return callCreateTab(this, context, scope, thisObj, args);
			case 9:
				return callTabGroup(this, context, scope, thisObj, args);
			case 10:
				return callOpenTabGroup(this, context, scope, thisObj, args);
			case 11:
				return callCreateTabGroup(this, context, scope, thisObj, args);
			case 12:
				return callGetMenu(this, context, scope, thisObj, args);
			case 13:
				return callCreateMenu(this, context, scope, thisObj, args);
			case 14:
				return callPopulateMenu(this, context, scope, thisObj, args);
			case 15:
				return callOptionDialogClick(this, context, scope, thisObj, args);
			default:
				return callScript(this, context, scope, thisObj, args);
		}
	}

	@Override
	public final Object exec(Context context, Scriptable scope)
	{
		// The scope doubles as this. args is null, which the script body does not read.
		return ( call(context, scope, scope, null) );
	}

}
