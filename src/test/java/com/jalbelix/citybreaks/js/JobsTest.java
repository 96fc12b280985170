/*
 * Each test starts the app against a local HTTP server from Servers, with two public host names
 * rerouted to that server and a fixed device position, then acts through the same tap, scroll,
 * link, back and wait commands a user would type. chooseRome() takes the app through start-up and
 * the first city, which every test from the third job on builds upon. Screens are checked by
 * substring, and eval reads storage and app objects to confirm what the screens imply.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import servers.Servers;

/** One test a job of the app (shared/jobs.md), typed as a user would from app.js's start. */
public class JobsTest extends Device
{
    private HttpServer server;

    @Before
    public void serve() throws Exception
    {
        // Port 0 lets the system pick a free port, which startApp reads back.
        server = Servers.start(0);
    }

    @After
    public void halt()
    {
        // A delay of 0 frees the port at once, before the next test starts its own server.
        server.stop(0);
    }

    private String startApp(String... more)
    {
        int port = server.getAddress().getPort();
        String[] settings = new String[more.length + 2];
        // With port 8080, requests to maps.googleapis.com and adserver.adtech.de go to
        // localhost:8080; the runner reads this setting on every request.
        settings[0] = "ti.hosts=maps.googleapis.com=localhost:" + port + ",adserver.adtech.de=localhost:" + port;
        // The device position that all the distance and map-region assertions below depend on.
        settings[1] = "ti.position=41.8962,12.4823";
        // Extra pairs such as "ti.online=false" follow the two fixed ones; since Device applies
        // the pairs in order, a later pair with the same name wins.
        System.arraycopy(more, 0, settings, 2, more.length);
        start(new app(), settings);
        // Returns the start-up screen and also records it as the last screen, so tapOn can find
        // views in it.
        return printed();
    }

    private String chooseRome(String... more)
    {
        startApp(more);
        // The chooser starts on its first page, Rome, so tapping the overlay image chooses Rome.
        return tapOn("images/Overlay.png");
    }

    @Test
    public void job1TheStartBuildsTheTabsAndOpensTheChooserOverTheBlackWindow()
    {
        assertTrue(startApp().startsWith("[1] Window barColor=\"#000\" modal=true navBarHidden=false title=\"Citybreaks\""));
        assertEquals("Guide,Stay,Eat,Go,Hot Tips", eval("tabgroup.tabs.map(function (t) { return t.title; })"));
        assertEquals("#000 Start.js true", eval("[blackBackground.backgroundColor, blackBackground.url, app.CitySelectionWindow.visible()].join(' ')"));
    }

    @Test
    public void job2TheChooserHasAPageACityAndDotsThatFollowTheSwipe()
    {
        String screen = startApp();
        // The active dot marks the page: view 12 is active on page 0.
        assertTrue(screen.contains("text=\"Rome\"") && screen.contains("[12] ImageView image=\"images/DotActive.png\""));
        screen = type("scroll " + number("ScrollableView") + " 1");
        // After scrolling to page 1 the active image moves to view 13.
        assertTrue(screen.contains("text=\"Lisbon\"") && screen.contains("[13] ImageView image=\"images/DotActive.png\""));
        // "back" on the chooser prints the same screen again, so it neither closes nor changes it.
        assertEquals(screen, type("back"));
    }

    @Test
    public void job3ChoosingACityLoadsItAndOpensTheTabGroup()
    {
        String screen = chooseRome();
        assertTrue(screen, screen.contains("[1] TabGroup") && screen.contains("[2] Tab (active) title=\"Guide\""));
        // LastCity is still null on the first choice, and the Rome guide holds two items.
        assertEquals("Rome null 2", eval("Foundation.Storage.get('CurrentCity') + ' ' + Foundation.Storage.get('LastCity') + ' ' + Foundation.Storage.get('Guide.guide').length"));
    }

    @Test
    public void job4TheGuideTabOpensItsItemsInDetailAndOnAMap()
    {
        String screen = chooseRome();
        assertTrue(screen.contains("Label text=\"Rome\"") && screen.contains("Label text=\"Getting around\""));
        screen = tapOn("text=\"A day in the old town\"");
        assertTrue(screen.contains("Window url=\"Detail.js\"") && screen.contains("Label text=\"Go\"") && screen.contains("title=\"Map\""));
        // The "shows:" line lists the item's category, name, place, city and text as the page
        // shows them.
        assertTrue(screen.contains("shows: Go A day in the old town Piazza Venezia Rome Walk from Piazza Venezia"));
        assertTrue(screen.contains("WebView html=\"<html><head><style type=\\\"text/css\\\">a {color:#990000;}</style></head><body><h4 "));
        screen = tapOn("title=\"Map\"");
        // The map region is centred on the item's coordinates, here the same as the device
        // position.
        assertTrue(screen.contains("MapView top=0 bottom=0 region={latitude:\"41.8962\",longitude:\"12.4823\""));
        assertTrue(screen.contains("Annotation title=\"A day in the old town\" subtitle=\"Go\""));
        type("back");
        // After the map is closed, Back on the page returns to the home tab's view.
        assertTrue(tapOn("title=\"Back\"").contains("url=\"Views/HomeTab.js\""));
    }

    @Test
    public void job5ACategoryTabListsItsPlacesWithDistancesOverTheBanner()
    {
        chooseRome();
        // The " icon" after the title picks the tab's line rather than a label or window titled
        // Stay.
        String screen = tapOn("title=\"Stay\" icon");
        assertTrue(screen.contains("[3] Tab (active) title=\"Stay\"") && screen.contains("Label text=\"Stay\""));
        // These distances are the ones DirectionsTest finds in storage for the same position.
        assertTrue(screen.contains("text=\"Hotel Artemide\"") && screen.contains("text=\"945 m\""));
        assertTrue(screen.contains("text=\"Hotel Campo de' Fiori\"") && screen.contains("text=\"878 m\""));
        assertTrue(screen.contains("ImageView image=\"http://adserver.adtech.de/banner/citybreaks-320x50.png\""));
    }

    @Test
    public void job6And7APlaceShowsItsPageThenItsMapAndBackClosesThem()
    {
        chooseRome();
        tapOn("title=\"Stay\" icon");
        String screen = tapOn("text=\"Hotel Artemide\"");
        assertTrue(screen.contains("shows: Stay Hotel Artemide Via Nazionale 22 Rome +39 06 489911 info@hotelartemide.it https://www.hotelartemide.it A quiet"));
        assertTrue(screen.contains("src=\\\"Guide/Rome/Places/1/image.jpg\\\"") && screen.contains("Button title=\"Back\" left=5 width=60 height=30 visible=true"));
        // The map button is found by its image name, since it has no title.
        screen = tapOn("Location.png");
        assertTrue(screen.contains("MapView visible=true selected=\"Hotel Artemide\" region={latitude:\"41.9003\",longitude:\"12.4923\""));
        screen = type("back");
        // The first back closes only the map and the page stays; the second closes the page.
        assertTrue(!screen.contains("MapView") && screen.contains("WebView"));
        assertFalse(type("back").contains("WebView"));
    }

    @Test
    public void job8ThePageLinksMailCallAndBrowse()
    {
        chooseRome();
        tapOn("title=\"Stay\" icon");
        tapOn("text=\"Hotel Artemide\"");
        String page = number("WebView");
        // "link <view> <n>" follows the page's nth link: 1 dials, 2 opens the mail dialog, 3 opens
        // the web address.
        assertTrue(type("link " + page + " 1").startsWith("openURL tel:+39 06 489911\n"));
        assertTrue(type("link " + page + " 2").startsWith("email dialog to info@hotelartemide.it\n"));
        assertTrue(type("link " + page + " 3").startsWith("openURL https://www.hotelartemide.it\n"));
        tapOn("title=\"Guide\" icon");
        // The stored guide item is changed before its page opens, so the page builds a mail link
        // from the new address.
        eval("Foundation.Storage.get('Guide.guide')[1].email = 'info@atac.roma.it'");
        tapOn("text=\"Getting around\"");
        page = number("WebView");
        type("link " + page + " 1");
        assertTrue(type("wait 100").startsWith("email dialog to info@atac.roma.it\n"));
        // The dialog appears within 100 ms on the runner's clock and does not come again in the
        // next 500 ms, so it opens only once.
        assertFalse(type("wait 500").contains("email dialog"));
        type("link " + page + " 2");
        assertTrue(type("wait 100").startsWith("openURL https://www.atac.roma.it\n"));
    }

    @Test
    public void job9ChangingTheCityRefreshesTheTabsAndClosesTheOpenPage()
    {
        chooseRome();
        tapOn("title=\"Stay\" icon");
        tapOn("text=\"Hotel Artemide\"");
        tapOn("title=\"Guide\" icon");
        tapOn("title=\"Back\"");
        type("scroll " + number("ScrollableView") + " 1");
        // Page 1 of the chooser is Lisbon, so this choice is a change of city.
        assertTrue(tapOn("images/Overlay.png").contains("Label text=\"Lisbon\""));
        String screen = tapOn("title=\"Stay\" icon");
        // The distance is still measured from the device position, which is far from Lisbon,
        // giving 1861.0 km; the Rome hotel page that was left open is gone.
        assertTrue(screen.contains("text=\"Memmo Alfama\"") && screen.contains("text=\"1861.0 km\"") && !screen.contains("WebView"));
        assertEquals("Rome Lisbon", eval("Foundation.Storage.get('LastCity') + ' ' + Foundation.Storage.get('CurrentCity')"));
    }

    @Test
    public void job10ATabChangeFiresChangeIndexAndHidesTheCategoryMap()
    {
        chooseRome();
        tapOn("title=\"Stay\" icon");
        tapOn("text=\"Hotel Artemide\"");
        tapOn("Location.png");
        // The listener is added only now, so the log holds just the next change: from index 1
        // (Stay) to 2 (Eat) in the tab order of the first job.
        eval("Ti.App.addEventListener('changeIndex', function (e) { Ti.API.info('changeIndex ' + e.previousIndex + ' ' + e.index); })");
        assertTrue(tapOn("title=\"Eat\" icon").startsWith("Ti.API.info changeIndex 1 2\n"));
        assertFalse(tapOn("title=\"Stay\" icon").contains("MapView"));
    }

    @Test
    public void job11NearbyPinsOpenThePlacePageWhoseMapMeButtonMapsIt()
    {
        chooseRome();
        tapOn("title=\"Nearby\"");
        // A wait of 1000 ms lets the nearby pins load before the screen is read.
        String screen = type("wait 1000");
        assertTrue(screen.contains("Annotation title=\"Hotel Artemide\" subtitle=\"Stay\" latitude=\"41.9003\" longitude=\"12.4923\" pincolor=\"purple\""));
        // The pin colour follows the category: purple for Stay, green for Hot Tips.
        assertTrue(screen.contains("Annotation title=\"Trevi Fountain at dawn\" subtitle=\"Hot Tips\" latitude=\"41.9009\" longitude=\"12.4833\" pincolor=\"green\""));
        screen = tapOn("Annotation title=\"Hotel Artemide\"");
        assertTrue(screen.contains("shows: Stay Hotel Artemide Via Nazionale 22 +39 06 489911") && screen.contains("Button title=\"Map me\""));
        screen = tapOn("title=\"Map me\"");
        assertTrue(screen.contains("url=\"/Views/ItemMap.js\"") && screen.contains("Annotation title=\"Hotel Artemide\" subtitle=\"Stay\""));
        type("back");
        // Opens an Eat page in the Stay tab and then fires cityChange, to show that a city change
        // closes such a page even when no tab was tapped.
        eval("app.WebView.open(tabgroup.tabs[1], Foundation.Storage.get('Guide.whereTo.Eat')[0], 'WhereTo', true); Ti.App.fireEvent('cityChange', {city: 'Rome'})");
        assertFalse(type("show").contains("WebView"));
        assertFalse(tapOn("title=\"Stay\" icon").contains("WhereTo"));
        // chooseRome starts a new app (start stops the old one) with the data connection off.
        chooseRome("ti.online=false");
        tapOn("title=\"Nearby\"");
        type("wait 1000");
        tapOn("Annotation title=\"Hotel Artemide\"");
        // Offline, "Map me" only raises the alert and opens no map.
        assertTrue(tapOn("title=\"Map me\"").startsWith("alert The data connection is not available."));
    }
}
