/*
 * Replacement servers for the two outside services the app calls, on one port of this machine
 * (setting servers.port, default 8765); the start script points their host names here:
 * - the directions service (Modules/Directions.js): GET /maps/api/directions/json?origin=lat,lon
 *   &destination=lat,lon answers one walking route, its distance (great circle) and duration (at
 *   5 km/h) computed from the two points; a request it can't read answers INVALID_REQUEST;
 * - the ad service (Modules/Ad.js): a plain stand-in, not an ad server, that answers any other
 *   request with one fixed banner.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Servers
{
    public static void main(String[] args) throws IOException
    {
        start(Integer.getInteger("servers.port", 8765));
    }

    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/maps/api/directions/json", exchange -> answer(exchange, directions(query(exchange))));
        server.createContext("/", exchange -> answer(exchange, "{\"BannerAdServingtemplate\": {\"Banner\": {"
            + "\"Media\": {\"URL\": \"http://adserver.adtech.de/banner/citybreaks-320x50.png\"},"
            + " \"ClickThrough\": {\"URL\": \"http://publisher.example/citybreaks\"}, \"width\": 320, \"height\": 50}}}"));
        server.start();
        return server;
    }

    static String directions(Map<String, String> query)
    {
        // Only "lat,lon" pairs are read here, while the public directions service also takes
        // addresses and place names, which this stub answers with INVALID_REQUEST; parameters such
        // as mode and key are ignored.
        double[] from = point(query.get("origin")), to = point(query.get("destination"));
        if (from == null || to == null)
            return "{\"status\": \"INVALID_REQUEST\", \"routes\": []}";
        double dLat = Math.toRadians(to[0] - from[0]), dLon = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLon / 2), 2);
        long metres = Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
        long seconds = Math.round(metres / (5000.0 / 3600));
        String distance = metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
        String duration = Math.max(1, Math.round(seconds / 60.0)) + " mins";
        String leg = String.format(Locale.ROOT, "{\"distance\": {\"text\": \"%s\", \"value\": %d}, \"duration\": {\"text\": \"%s\", \"value\": %d},"
            + " \"start_location\": {\"lat\": %s, \"lng\": %s}, \"end_location\": {\"lat\": %s, \"lng\": %s}",
            distance, metres, duration, seconds, from[0], from[1], to[0], to[1]);
        // The single step repeats the leg. It lacks the html_instructions and polyline fields that
        // steps from the public service carry, and the route lacks overview_polyline.
        return "{\"status\": \"OK\", \"routes\": [{\"summary\": \"walking\", \"legs\": [" + leg + ", \"steps\": [" + leg
            + ", \"travel_mode\": \"WALKING\"}]}]}]}";
    }

    private static double[] point(String text)
    {
        try {
            String[] parts = text.split(",");
            double[] point = {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
            return parts.length == 2 && Math.abs(point[0]) <= 90 && Math.abs(point[1]) <= 180 ? point : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> query(HttpExchange exchange)
    {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException
    {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
