/*
 * Starts the app against the local server from Servers, with the maps and ad hosts rerouted to it,
 * and checks the walking route and the banner both with the server up and with it unreachable or
 * offline.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import servers.Servers;

public class ServersTest extends Device
{
    private HttpServer server;
    private String hosts;

    @Before
    public void serve() throws Exception
    {
        server = Servers.start(0);
        int port = server.getAddress().getPort();
        // The same rerouting as in JobsTest, kept to pass to each start in the tests.
        hosts = "ti.hosts=maps.googleapis.com=localhost:" + port + ",adserver.adtech.de=localhost:" + port;
    }

    @After
    public void halt()
    {
        server.stop(0);
    }

    private String route()
    {
        // Asks for the route from the device position to fixed coordinates; the success callback
        // reads the first leg of the first route from this.responseJSON, and the extra object
        // reaches both callbacks as data, which is why 'Vatican' appears in either log.
        eval("app.Directions.getDistance({latitude: 41.8962, longitude: 12.4823}, {latitude: 41.9065, longitude: 12.4536},"
            + " function (data) { var leg = this.responseJSON.routes[0].legs[0]; Ti.API.info(data.place + ' ' + leg.distance.text + ' ' + leg.duration.text); },"
            + " function (data) { Ti.API.info(data.place + ' no route'); }, {place: 'Vatican'})");
        return type("wait 0");
    }

    @Test
    public void getDistanceAnswersTheWalkingRouteOrTheError()
    {
        start(new app(), hosts);
        printed();
        // With the server up, the route answer gives 2.6 km and 32 mins.
        assertTrue(route().startsWith("Ti.API.info Vatican 2.6 km 32 mins\n"));
        // Once the server is stopped the request fails, so the error callback logs instead.
        server.stop(0);
        assertTrue(route().startsWith("Ti.API.info Vatican no route\n"));
    }

    @Test
    public void aTabShowsTheServedBannerOnlineAndTheLogoOffline()
    {
        start(new app(), hosts);
        printed();
        tapOn("images/Overlay.png");
        tapOn("title=\"Stay\"");
        // Splitting at "[1]" keeps only the text printed before the new screen, which is the
        // openURL line.
        assertEquals("openURL http://publisher.example/citybreaks\n", tapOn("image=\"http://adserver.adtech.de/banner/citybreaks-320x50.png\"").split("\\[1\\]")[0]);
        // A new start with ti.online=false shows the brand logo instead of the served banner, and
        // tapping it opens the bare publisher address.
        start(new app(), hosts, "ti.online=false");
        printed();
        tapOn("images/Overlay.png");
        tapOn("title=\"Stay\"");
        assertEquals("openURL http://publisher.example\n", tapOn("image=\"../images/brand-logo-310.png\"").split("\\[1\\]")[0]);
    }
}
