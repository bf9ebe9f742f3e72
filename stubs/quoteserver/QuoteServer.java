// Stand-in for the two quote servers that Api.java names (an instrument-candles API and a Bitcoin history API),
// which can't be had here. It computes every answer from the request: count candles of the asked granularity on
// the granularity's UTC grid, ending with the current period, each price a walk around the instrument's level
// that depends on the instrument and the candle's time alone, so two calls agree.
// Run on its own: java stubs/quoteserver/QuoteServer.java [port]
package quoteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class QuoteServer {
    private static final Map<String, Double> LEVELS = Map.of(
            "EUR_USD", 1.08, "AUD_USD", 0.66, "EUR_GBP", 0.85, "EUR_JPY", 160.0, "GBP_USD", 1.27,
            "USD_CAD", 1.36, "USD_CHF", 0.88, "USD_JPY", 150.0, "USD_MXN", 17.2, "BITCOIN", 60000.0);
    private static final Map<String, Integer> MINUTES = Map.of("H1", 60, "M5", 5);

    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at port (0: any free port). */
    public QuoteServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v3/instruments/", this::candles);
        server.createContext("/Real/RestApi/Quotes/HistoryQuotes", this::bitcoin);
        server.start();
    }

    /** The base address to hand the app (ApiService's quotes.baseUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void candles(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = query(exchange);
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            answer(exchange, 401, "{\"errorMessage\":\"Authorization required\"}");
        } else if (path.length != 5 || !path[4].equals("candles") || !LEVELS.containsKey(path[3])
                || path[3].equals("BITCOIN") || !valid(query, "granularity")) {
            answer(exchange, 400, "{\"errorMessage\":\"Invalid instrument or query\"}");
        } else {
            answer(exchange, 200, "{\"candles\":[" + series(path[3], query, "granularity",
                    "{\"complete\":true,\"time\":\"%s\",\"mid\":{\"o\":%s,\"h\":%s,\"l\":%s,\"c\":%s}}") + "]}");
        }
    }

    private void bitcoin(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (!"BITCOIN".equals(query.get("symbol")) || !valid(query, "interval")) {
            answer(exchange, 400, "{\"Error\":\"Invalid symbol or query\"}");
        } else {
            answer(exchange, 200, "{\"Result\":{\"RateHistory\":[" + series("BITCOIN", query, "interval",
                    "{\"dt\":\"%s\",\"o\":%s,\"h\":%s,\"l\":%s,\"c\":%s}") + "]}}");
        }
    }

    private static boolean valid(Map<String, String> query, String granularity) {
        String count = query.getOrDefault("count", "");
        return count.matches("\\d{1,4}") && Integer.parseInt(count) > 0
                && MINUTES.containsKey(query.getOrDefault(granularity, "").toUpperCase(Locale.ROOT));
    }

    /** count candles as JSON objects in format, the last one starting in the current period. */
    private static String series(String instrument, Map<String, String> query, String granularity, String format) {
        long step = MINUTES.get(query.get(granularity).toUpperCase(Locale.ROOT)) * 60_000L;
        int count = Integer.parseInt(query.get("count"));
        long last = System.currentTimeMillis() / step * step;
        StringBuilder json = new StringBuilder();
        for (int i = count - 1; i >= 0; i--) {
            long time = last - i * step;
            double open = price(instrument, time), close = price(instrument, time + step);
            double spread = Math.abs(close - open) / 2 + LEVELS.get(instrument) * 0.0002;
            json.append(String.format(Locale.ROOT, format, Instant.ofEpochMilli(time),
                    round(open), round(Math.max(open, close) + spread), round(Math.min(open, close) - spread), round(close)));
            if (i > 0) json.append(',');
        }
        return json.toString();
    }

    /** The instrument's level moved by two slow waves and a small step that hashes the minute. */
    static double price(String instrument, long time) {
        double minutes = time / 60_000d;
        double phase = (instrument.hashCode() & 0xffff) / 1000d;
        long noise = Long.rotateLeft((long) minutes * 0x9E3779B97F4A7C15L ^ instrument.hashCode(), 17) * 0xBF58476D1CE4E5B9L;
        double move = 0.004 * Math.sin(minutes / 700 + phase) + 0.0015 * Math.sin(minutes / 55 + 2 * phase)
                + 0.0004 * ((noise >>> 11) / (double) (1L << 53) - 0.5);
        return LEVELS.get(instrument) * (1 + move);
    }

    private static String round(double value) {
        return String.format(Locale.ROOT, "%.5f", value);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        QuoteServer server = new QuoteServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Quote server at " + server.baseUrl());
    }
}
