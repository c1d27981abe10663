/*
 * Stand-in for the game's online score server (the real one is not available):
 * a plain HTTP server on this machine, scores kept in memory until it stops.
 * Run: java stubs/ScoreServer.java [port]   (default 8765; the JAD's Score-Server points here)
 *
 * GET /scores?r=100&name=N            -> a registration code for player N
 * GET /scores?r=101&code=C            -> the player id for a code asked for before (404 if unknown)
 * GET /scores?r=200&id=P&s=S&v=V      -> keeps V as P's score in section S if better; answers as r=302
 * GET /scores?r=302&id=P&s=S          -> section S's ranking: "rank name score" lines, the top five,
 *                                        then "-" and the five around player P
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private final java.util.Random random = new java.util.Random();
    private final Map<String, String> pending = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<Integer, Map<String, Integer>> sections = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        ScoreServer scores = new ScoreServer();
        server.createContext("/scores", scores::handle);
        server.start();
        System.out.println("score server on http://localhost:" + port + "/scores");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String answer = answer(q);
        byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(Map<String, String> q) {
        String request = q.getOrDefault("r", "");
        String id = q.getOrDefault("id", "");
        switch (request) {
            case "100": {
                String code = String.valueOf(100000 + random.nextInt(900000));
                String name = q.getOrDefault("name", "").trim();
                pending.put(code, name.isEmpty() ? "PLAYER" : name);
                return code;
            }
            case "101": {
                String name = pending.remove(q.getOrDefault("code", ""));
                if (name == null) {
                    return null;
                }
                String player = "P" + (names.size() + 1);
                names.put(player, name);
                return player;
            }
            case "200": {
                if (!names.containsKey(id)) {
                    return null;
                }
                int value = Integer.parseInt(q.getOrDefault("v", "0"));
                sections.computeIfAbsent(section(q), k -> new HashMap<>()).merge(id, value, Math::max);
                return ranking(section(q), id);
            }
            case "302":
                return ranking(section(q), id);
            default:
                return null;
        }
    }

    private static int section(Map<String, String> q) {
        return Integer.parseInt(q.getOrDefault("s", "0"));
    }

    private String ranking(int section, String player) {
        List<Map.Entry<String, Integer>> rows = new ArrayList<>(sections.getOrDefault(section, new HashMap<>()).entrySet());
        rows.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder out = new StringBuilder();
        int mine = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getKey().equals(player)) {
                mine = i;
            }
        }
        rows(out, rows, 0, 5);
        out.append("-\n");
        rows(out, rows, Math.max(0, mine - 2), 5);
        return out.toString();
    }

    private void rows(StringBuilder out, List<Map.Entry<String, Integer>> rows, int from, int count) {
        for (int i = from; i < rows.size() && i < from + count; i++) {
            out.append(i + 1).append(' ').append(names.get(rows.get(i).getKey())).append(' ').append(rows.get(i).getValue()).append('\n');
        }
    }
}
