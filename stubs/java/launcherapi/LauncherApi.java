package launcherapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Stand-in for EliteLauncher's API, on 127.0.0.1: the players route answers the rows of the
 * data folder's players.json whose uuid was asked; any other path serves that file of the folder.
 * Usage: {@code LauncherApi <port, 0 for any> <data folder>}.
 */
public final class LauncherApi {
    private LauncherApi() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Launcher API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                boolean players = path.equals("/v1/cosmetics/players");
                Path file = data.resolve(players ? "players.json" : path.substring(1));
                if (!Files.isRegularFile(file)) {
                    send(exchange, 404, new byte[0]);
                } else if (players) {
                    List<String> asked = List.of(exchange.getRequestURI().getQuery().replaceFirst("^uuids=", "").split(","));
                    JsonArray rows = new JsonArray();
                    JsonParser.parseString(Files.readString(file)).getAsJsonArray().forEach(row -> {
                        if (asked.contains(row.getAsJsonObject().get("uuid").getAsString())) {
                            rows.add(row);
                        }
                    });
                    send(exchange, 200, rows.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, Files.readAllBytes(file));
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
