// Stand-in for Google's Directions API (maps.googleapis.com/maps/api/directions), which can't be had here (README).
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Google's Directions web service: an HTTP server on 127.0.0.1 answering
 * GET ...?origin=lat,lng&destination=lat,lng[&mode=driving|walking|bicycling|transit] with a
 * route computed from the request: the straight path between the two points in STEPS steps,
 * each with its encoded polyline (Google's encoded-polyline algorithm), great-circle distance
 * and the duration at the mode's speed, in the JSON shape the Directions API answers with.
 * The app is pointed at it through the system property maps.directions.url.
 */
public final class DirectionsServer {

    static final int STEPS = 3;
    private static final double EARTH_RADIUS_M = 6371008.8;

    private final HttpServer server;
    private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    private DirectionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/directions/json", this::exchange);
        server.start();
    }

    public static DirectionsServer start(int port) {
        try {
            return new DirectionsServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Directions server could not start: " + e, e);
        }
    }

    /** The URL to give the app as maps.directions.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/json";
    }

    /** The query of each request, in order. */
    public List<Map<String, String>> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        // Only origin, destination and mode change the answer. Any other parameter, such as key,
        // waypoints, alternatives, language or units, is recorded in requests and otherwise
        // ignored.
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        requests.add(query);
        byte[] body = route(query).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to one request: status OK with one route, or INVALID_REQUEST with none. */
    static String route(Map<String, String> query) {
        // Origin and destination are read only as "lat,lng". A place name or address gives
        // INVALID_REQUEST here, whereas Google geocodes it.
        double[] from = point(query.get("origin"));
        double[] to = point(query.get("destination"));
        if (from == null || to == null) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        String mode = query.getOrDefault("mode", "driving").toLowerCase(Locale.ROOT);
        // Each mode gets one fixed speed, and any unknown mode is timed at the driving speed.
        // Google times the actual route instead.
        double speed = speed(mode);
        StringBuilder steps = new StringBuilder();
        double totalMetres = 0;
        long totalSeconds = 0;
        // Each step is a straight segment covering an equal third of the line between the two
        // points, with its length measured as great-circle distance. Google's steps follow the
        // road network.
        for (int i = 0; i < STEPS; i++) {
            double[] a = along(from, to, (double) i / STEPS);
            double[] b = along(from, to, (double) (i + 1) / STEPS);
            double metres = distance(a, b);
            long seconds = Math.round(metres / speed);
            totalMetres += metres;
            totalSeconds += seconds;
            steps.append(i == 0 ? "" : ",").append('{')
                    .append("\"distance\":").append(distance(metres)).append(',')
                    .append("\"duration\":").append(duration(seconds)).append(',')
                    .append("\"start_location\":").append(location(a)).append(',')
                    .append("\"end_location\":").append(location(b)).append(',')
                    .append("\"html_instructions\":\"Head on for ").append(distanceText(metres)).append("\",")
                    .append("\"polyline\":{\"points\":\"").append(json(encode(a, b))).append("\"},")
                    .append("\"travel_mode\":\"").append(mode.toUpperCase(Locale.ROOT)).append("\"}");
        }
        // Here geocoded_waypoints is always empty, summary is blank and warnings is empty, and
        // there is exactly one route with one leg. Google fills these fields from the route it
        // found.
        return "{\"status\":\"OK\",\"geocoded_waypoints\":[],\"routes\":[{"
                + "\"summary\":\"\",\"bounds\":{\"northeast\":" + location(new double[] {
                        Math.max(from[0], to[0]), Math.max(from[1], to[1])})
                + ",\"southwest\":" + location(new double[] {Math.min(from[0], to[0]), Math.min(from[1], to[1])})
                + "},\"legs\":[{\"distance\":" + distance(totalMetres) + ",\"duration\":" + duration(totalSeconds)
                + ",\"start_location\":" + location(from) + ",\"end_location\":" + location(to)
                + ",\"steps\":[" + steps + "]}],"
                + "\"overview_polyline\":{\"points\":\"" + json(encode(from, to)) + "\"},"
                + "\"warnings\":[],\"waypoint_order\":[]}]}";
    }

    /** "lat,lng" as two numbers, or null. */
    private static double[] point(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        try {
            return parts.length == 2
                    ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())}
                    : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Metres per second by travel mode. */
    private static double speed(String mode) {
        switch (mode) {
            case "walking": return 5 / 3.6;
            case "bicycling": return 15 / 3.6;
            case "transit": return 25 / 3.6;
            default: return 40 / 3.6;
        }
    }

    private static double[] along(double[] from, double[] to, double f) {
        return new double[] {from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f};
    }

    /** Great-circle (haversine) distance in metres. */
    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String distance(double metres) {
        return "{\"text\":\"" + distanceText(metres) + "\",\"value\":" + Math.round(metres) + "}";
    }

    /** As Google writes it in metric: "350 m", "2.4 km", "15 km". */
    static String distanceText(double metres) {
        if (metres < 1000) {
            return Math.round(metres) + " m";
        }
        return metres < 10000 ? String.format(Locale.ROOT, "%.1f km", metres / 1000)
                : Math.round(metres / 1000) + " km";
    }

    private static String duration(long seconds) {
        return "{\"text\":\"" + durationText(seconds) + "\",\"value\":" + seconds + "}";
    }

    /** As Google writes it: "1 min", "12 mins", "1 hour 5 mins", "2 hours 1 min" (at least 1 min). */
    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String mins = minutes + (minutes == 1 ? " min" : " mins");
        if (hours == 0) {
            return mins;
        }
        String h = hours + (hours == 1 ? " hour" : " hours");
        return minutes == 0 ? h : h + " " + mins;
    }

    private static String location(double[] p) {
        return String.format(Locale.ROOT, "{\"lat\":%.7f,\"lng\":%.7f}", p[0], p[1]);
    }

    /** Google's encoded-polyline algorithm: each point as its difference from the last, in 1e-5 degrees. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
