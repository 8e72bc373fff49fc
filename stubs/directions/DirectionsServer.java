// Stand-in for the Google Directions web service (JSON), which cannot be reached here: a plain HTTP
// server on loopback that answers what DrivingDirectionsGoogleKML(GM).parseResponseJson reads.
// Each route is computed from the request's own origin and destination: an L, first north/south
// along the origin's meridian, then east/west along the destination's parallel, with a turn
// between the two steps. Start it with DirectionsServer.start(port) (0 picks a free port), or
// `java -cp target/classes directions.DirectionsServer 8090`, and point the app at it with the
// system property argps.directions.url=http://127.0.0.1:<port>/directions/json?
package directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DirectionsServer {
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double DRIVING_SPEED = 50 / 3.6; // m/s
    private static final double WALKING_SPEED = 5 / 3.6;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", DirectionsServer::handle);
        server.start();
        return server;
    }

    /** The URL the app's argps.directions.url setting takes for this server. */
    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/directions/json?";
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("-Dargps.directions.url=" + baseUrl(server));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        // Only origin, destination and mode are read. The key, avoid, language and units
        // parameters of the real Directions service change nothing here, and any mode other than
        // walking is treated as driving.
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        int status = 200;
        String body;
        try {
            double[] from = point(query.get("origin"));
            double[] to = point(query.get("destination"));
            body = route(from, to, "walking".equals(query.get("mode")));
        } catch (RuntimeException e) {
            // A missing or unparsable point answers HTTP 400, whereas the Google service reports
            // INVALID_REQUEST in the JSON status with HTTP 200.
            status = 400;
            body = "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] point(String latLon) {
        String[] parts = latLon.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    static String route(double[] from, double[] to, boolean walking) {
        double[] corner = {to[0], from[1]};
        boolean north = to[0] >= from[0];
        boolean east = to[1] >= from[1];
        StringBuilder steps = new StringBuilder();
        long total = 0;
        total += step(steps, from, corner, "Head <b>" + (north ? "north" : "south") + "</b>", null);
        String side = north == east ? "right" : "left";
        total += step(steps, corner, to, "Turn <b>" + side + "</b> toward <b>" + (east ? "east" : "west") + "</b>",
                "turn-" + side);
        long seconds = Math.round(total / (walking ? WALKING_SPEED : DRIVING_SPEED));
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String duration = minutes >= 60 ? (minutes / 60) + " hours " + (minutes % 60) + " mins" : minutes + " mins";
        return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
                + "\"distance\":{\"value\":" + total + ",\"text\":\"" + String.format(Locale.US, "%.1f km", total / 1000.0) + "\"},"
                + "\"duration\":{\"value\":" + seconds + ",\"text\":\"" + duration + "\"},"
                + "\"start_location\":" + latLng(from) + ",\"end_location\":" + latLng(to) + ","
                + "\"steps\":[" + steps + "]}]}]}";
    }

    /** Appends one straight step from a to b, drawn with its midpoint, and returns its length in metres. */
    private static long step(StringBuilder steps, double[] a, double[] b, String instructions, String maneuver) {
        long metres = Math.round(distance(a, b));
        double[] middle = {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2};
        if (steps.length() > 0) steps.append(',');
        steps.append("{\"distance\":{\"value\":").append(metres).append(",\"text\":\"").append(metres).append(" m\"},")
                .append("\"duration\":{\"value\":").append(Math.round(metres / DRIVING_SPEED)).append("},")
                .append("\"html_instructions\":\"").append(instructions).append("\",")
                .append("\"start_location\":").append(latLng(a)).append(",\"end_location\":").append(latLng(b)).append(',')
                .append("\"polyline\":{\"points\":\"").append(encode(a, middle, b).replace("\\", "\\\\")).append("\"}");
        if (maneuver != null) steps.append(",\"maneuver\":\"").append(maneuver).append('"');
        steps.append('}');
        return metres;
    }

    private static String latLng(double[] p) {
        return String.format(Locale.US, "{\"lat\":%.6f,\"lng\":%.6f}", p[0], p[1]);
    }

    /** The encoded polyline format: deltas of 1e-5 degrees in 5-bit chunks offset by 63. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
