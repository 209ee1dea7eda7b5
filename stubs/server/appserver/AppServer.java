package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's own server, on 127.0.0.1. POST /ComPublic/app/info answers with the data file
 * ({Code, Msg, Data: {App, Ad, Cover, Tab}}, read anew for each request); any other path is a file
 * under the www folder (tab pages, icons, cover and ad images).
 * Run: java stubs/server/appserver/AppServer.java [port] [data file] [www folder]
 */
public class AppServer {

    /** The body of the last app info request. */
    public static volatile String lastInfoRequest;

    public static HttpServer start(int port, final Path dataFile, final Path www) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Path file = www.resolve(path.substring(1)).normalize();
                if (path.equals("/ComPublic/app/info") && exchange.getRequestMethod().equals("POST")) {
                    lastInfoRequest = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    send(exchange, 200, "application/json; charset=utf-8", Files.readAllBytes(dataFile));
                } else if (file.startsWith(www) && Files.isRegularFile(file)) {
                    String type = Files.probeContentType(file);
                    send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data/app.json");
        Path www = Paths.get(args.length > 2 ? args[2] : "stubs/server/www").toAbsolutePath().normalize();
        start(port, data, www);
        System.out.println("app server on http://127.0.0.1:" + port + " with " + data);
    }
}
