/*
 * Tests Foundation.Request.json against a local HttpServer that logs each request as "method query
 * Authorization [body]" in asked. The path picks the answer: /jsonp returns a call of
 * Foundation.Request.callback, /bad returns text that is not JSON, and any other path returns
 * {"ok": 1}. The JavaScript helper ask builds the request for a path, type and options, logs
 * onload with this.responseJSON or logs onerror, and sends the data.
 */
package com.jalbelix.citybreaks.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RequestTest extends Device
{
    private HttpServer server;
    /**
     * Holds one entry per request the server received, in the order they came.
     */
    private final List<String> asked = new ArrayList<>();

    @Before
    public void serve() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing query or header is written as "null" by string concatenation, and the body
            // is added only when there is one.
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("Authorization") + (sent.isEmpty() ? "" : " " + sent));
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.equals("/jsonp") ? "Foundation.Request.callback({\"ok\": 2})" : path.equals("/bad") ? "<html>" : "{\"ok\": 1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The server must be listening before the script starts, because its port goes into the
        // ask function's URL.
        start(new Foundation_Foundation());
        eval("var answer = function () { Ti.API.info('onload ' + JSON.stringify(this.responseJSON)); };"
            + "function ask(path, type, options, data) { var r = Foundation.Request.json('http://localhost:" + server.getAddress().getPort() + "' + path, type, options);"
            + " r.onload = answer; r.onerror = function () { Ti.API.info('onerror'); }; r.send(data); }");
        // Drains the start-up output so each test reads only its request's log.
        printed();
    }

    @After
    public void halt()
    {
        server.stop(0);
    }

    @Test
    public void getSendsItsDataAsAQueryStringWithBasicAuthentication()
    {
        eval("ask('/json', 'GET', {authentication: true, user: 'u', pass: 'p'}, {city: 'Rome', n: 2})");
        // The onload line appears only after a "wait 0", which runs what is due without moving the
        // clock; the empty screen line is removed.
        assertEquals("Ti.API.info onload {\"ok\":1}\n", type("wait 0").replace("(no window)\n", ""));
        // The data becomes the query "city=Rome&n=2", and "dTpw" is the Base64 of "u:p" (bytes
        // 0x75 0x3A 0x70).
        assertEquals("[GET city=Rome&n=2 Basic dTpw]", asked.toString());
    }

    @Test
    public void aJsonpAnswerIsEvaluatedThroughTheCallbackName()
    {
        eval("ask('/jsonp', 'GET', {jsonpCallback: true})");
        assertEquals("Ti.API.info onload {\"ok\":2}\n", type("wait 0").replace("(no window)\n", ""));
        // The callback parameter carries the full JavaScript name that the answer calls, and with
        // no authentication the header is null.
        assertEquals("[GET callback=Foundation.Request.callback null]", asked.toString());
    }

    @Test
    public void postSendsItsDataAsFormFields()
    {
        eval("ask('/json', 'POST', null, {city: 'Rome', n: 2})");
        assertEquals("Ti.API.info onload {\"ok\":1}\n", type("wait 0").replace("(no window)\n", ""));
        // A POST has no query, so it logs null, and the same data travels in the body as form
        // fields.
        assertEquals("[POST null null city=Rome&n=2]", asked.toString());
    }

    @Test
    public void aBadAnswerGoesToTheErrorLogAndTheCallerGetsNoJson()
    {
        eval("ask('/bad')");
        String out = type("wait 0");
        assertTrue(out, out.startsWith("Ti.API.error [Foundation.Request.json] Exception while parsing JSON response: SyntaxError"));
        // The parse error is logged through Ti.API.error, yet onload still runs, with responseJSON
        // set to null.
        assertTrue(out, out.contains("Ti.API.info onload null\n"));
    }

    @Test
    public void aFailedRequestReachesOnerror()
    {
        // Stopping the server first makes the connection fail, so only onerror is logged.
        server.stop(0);
        eval("ask('/json')");
        assertEquals("Ti.API.info onerror\n", type("wait 0").replace("(no window)\n", ""));
    }
}
