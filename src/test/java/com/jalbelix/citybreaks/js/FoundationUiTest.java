/*
 * Every test gets a fresh Foundation_Foundation through load(), with UI bound to Foundation.UI and
 * the start-up output discarded. The tests then read results either as joined eval strings or from
 * the text that the "show", "menu" and "tap" commands print.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Foundation.UI's calls that the app's jobs don't reach, through Foundation/Foundation.js as the runner includes it. */
public class FoundationUiTest extends Device
{
    @Before
    public void load()
    {
        start(new Foundation_Foundation());
        eval("var UI = Foundation.UI");
        // Drains the start-up screen so each test sees only its own output.
        printed();
    }

    @Test
    public void theWindowTemplateReachesOldAndNewWindowsAndOpenWindowOpensInTheTab()
    {
        eval("var first = UI.createWindow('First', {viewless: true}); UI.setWindowTemplate({backgroundColor: '#123'});"
            + "var second = UI.createWindow('Second page', {title: 'Two'})");
        // The window made before setWindowTemplate still gets #123, so the template also reaches
        // windows that already exist; the viewless window has no url, and the name 'Second page'
        // becomes the url '/Views/SecondPage.js' and the id 'Second page'.
        assertEquals("#123 undefined | #123 Two /Views/SecondPage.js Second page", eval("[first.backgroundColor, typeof first.url, '|', second.backgroundColor, second.title, second.url, second.id].join(' ')"));
        // Passing true to getWindow returns a wrapper whose config holds the url, not the window
        // itself.
        assertEquals("true /Views/SecondPage.js #123", eval("[UI.getWindow('Second page') === second, UI.getWindow('Second page', true).config.url, UI.getWindowTemplate().backgroundColor].join(' ')"));
        eval("var group = Ti.UI.createTabGroup(); var tab = Ti.UI.createTab({title: 'T', window: first}); group.addTab(tab); group.open();"
            + "UI.openWindow('Third', tab, {viewless: true, title: 'Three'})");
        // The "show" screen shows the window opened in the tab, carrying the template colour and
        // the viewless flag.
        assertTrue(type("show").contains("Window title=\"Three\" backgroundColor=\"#123\" viewless=true"));
    }

    @Test
    public void createTabMakesItsWindowAndJoinsTheCurrentTabGroup()
    {
        eval("var home = UI.createWindow('Home', {viewless: true}); var tab = UI.createTab('Home', {title: 'Start'}); UI.createTab('Other')");
        // createTab('Home') reuses the window already named Home and gets the default icon;
        // createTab('Other') with no such window creates one whose url comes from the name, and
        // both tabs join group 0.
        assertEquals("0 2 true /images/FoundationGenericIcon.png Home Home /Views/Other.js", eval("[Foundation.currentTabGroup, UI.tabGroup().tabs.length, tab.window === home, tab.icon, tab.id, tab.mainWindowId, Foundation.Windows.Other.url].join(' ')"));
    }

    @Test
    public void openTabGroupClosesTheCurrentGroupAndOpensTheOtherAFalsyIdMeaningTheCurrent()
    {
        eval("var one = UI.createTabGroup({}); var two = UI.createTabGroup('two');"
            + "one.addTab(Ti.UI.createTab({title: 'One', window: UI.createWindow('A', {viewless: true})}));"
            + "two.addTab(Ti.UI.createTab({title: 'Two', window: UI.createWindow('B', {viewless: true})}));"
            + "one.open()");
        // The group made from an object gets the id 0, and the one made with a name is found under
        // that name.
        assertEquals("0 true true", eval("[Foundation.currentTabGroup, UI.tabGroup() === one, UI.tabGroup('two') === two].join(' ')"));
        eval("UI.openTabGroup('two')");
        // After openTabGroup('two') the screen lists group two's tab as the active one.
        assertTrue(type("show").startsWith("[1] TabGroup \n  [2] Tab (active) title=\"Two\""));
        assertEquals("two", eval("Foundation.currentTabGroup"));
        eval("UI.openTabGroup(0)");
        // Opening with 0 means the current group, which is now 'two', so the screen stays the
        // same.
        assertTrue(type("show").startsWith("[1] TabGroup \n  [2] Tab (active) title=\"Two\""));
    }

    @Test
    public void createMenuFillsTheAndroidMenuWithTheItemsForAndroid()
    {
        eval("Ti.App.addEventListener(UI.Event.MENU_AVAILABLE, function () { Ti.API.info('menu ready ' + UI.menuButtons.length); });"
            + "UI.createMenu([{title: 'Refresh', callback: function () { Ti.API.info('refreshed'); }}, {title: 'Share', platforms: ['iphone']}, {title: 'Both', platforms: ['iphone', 'android']},"
            + " {title: 'Off', enabled: false, callback: function () { Ti.API.info('off'); }}])");
        // 'Share' is listed for iphone only and is left out, so the three items that remain are
        // numbered 1 to 3.
        String items = "Menu\n  [1] MenuItem title=\"Refresh\"\n  [2] MenuItem title=\"Both\" platforms=[\"iphone\",\"android\"]\n  [3] MenuItem title=\"Off\" enabled=false\n";
        String menu = type("menu");
        // The MENU_AVAILABLE listener runs before the menu is shown and already counts three
        // buttons after the filtering.
        assertTrue(menu, menu.startsWith("Ti.API.info menu ready 3\n(no window)\n" + items));
        assertEquals("Ti.API.info refreshed\n", type("tap 1").replace("(no window)\n", ""));
        // Both outputs come back together; once the listing that "menu" prints is removed, only
        // the bare screen from "tap 3" is left, so the disabled item's callback logged nothing.
        assertEquals("(no window)\n", type("menu", "tap 3").replace("(no window)\n" + items, ""));
        assertEquals("true", eval("UI.getMenu() !== null"));
    }
}
