// Stand-in for the app's server, the connecteur: a small local HTTP server, not the real one.
// Run from the project root: java stubs/connecteur/Connecteur.java [port]   (default 8888, on 127.0.0.1)
// It serves the files of stubs/connecteur/www/ under /connecteur/, with {connecteur} replaced by its own
// base address, adds the headers of www/headers.properties and a stats token to every answer,
// and prints each request (path, _tok, imnet-* headers): the stats hits.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * main loads the header file and draws one token per run, and every answer shares both. answer
 * maps an empty path to index.html and answers 404 in plain text for anything that is not a
 * regular file inside www, or that names headers.properties. A found file whose type cannot be
 * guessed from its name is sent as JSON.
 */
public class Connecteur {

    static final Path WWW = Paths.get("stubs/connecteur/www");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
        String base = "http://127.0.0.1:" + port + "/connecteur/";
        String token = UUID.randomUUID().toString().replace("-", "");
        Properties headers = new Properties();
        try (InputStream in = new FileInputStream(WWW.resolve("headers.properties").toFile())) {
            headers.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/connecteur/", exchange -> answer(exchange, base, token, headers));
        server.start();
        System.out.println("connecteur: " + base);
    }

    static void answer(HttpExchange exchange, String base, String token, Properties headers) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring("/connecteur/".length());
        Path file = WWW.resolve(name.isEmpty() ? "index.html" : name).normalize();
        boolean found = file.startsWith(WWW) && Files.isRegularFile(file) && !name.equals("headers.properties");
        StringBuilder hit = new StringBuilder(exchange.getRequestMethod() + " /connecteur/" + name);
        if (query != null && query.contains("_tok="))
            hit.append(" _tok=").append(query.split("_tok=")[1].split("&")[0]);
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
            if (h.getKey().toLowerCase().startsWith("imnet-") || h.getKey().equalsIgnoreCase("User-Agent"))
                hit.append(' ').append(h.getKey().toLowerCase()).append('=').append(String.join(",", h.getValue()));
        System.out.println(hit + " -> " + (found ? 200 : 404));

        for (String key : headers.stringPropertyNames())
            exchange.getResponseHeaders().set(key, headers.getProperty(key).replace("{connecteur}", base));
        exchange.getResponseHeaders().set("imnet-stats-token", token);
        byte[] body = found ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{connecteur}", base)
                .getBytes(StandardCharsets.UTF_8) : "Not found".getBytes(StandardCharsets.UTF_8);
        String type = URLConnection.guessContentTypeFromName(file.toString());
        if (!found)
            type = "text/plain";
        else if (type == null)
            type = "application/json";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
