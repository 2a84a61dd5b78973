// Stand-in for the hunt server at http://treasure-trail.example/xml/live/ that Home downloads
// updates from. Serves a folder (stubs/server/live holds two hunts and one image):
//   GET /xml/live/huntsplusimages.php  one line per file, "filename:lastupdate:free:type", where
//                                      lastupdate is the file's modification time in epoch
//                                      seconds, free is 1 when the name is listed in the folder's
//                                      free.txt (else 0), and type is "hunt" for a .xml file and
//                                      "image" for anything else
//   GET /xml/live/<filename>           that file
// The app reaches it as its HTTP proxy (JVM properties http.proxyHost=127.0.0.1,
// http.proxyPort=<port>), so request targets come absolute (http://treasure-trail.example/...);
// plain paths work too.
// Run: java stubs/server/HuntServer.java stubs/server/live 8080
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HuntServer {
    static final String PREFIX = "/xml/live/";
    static final String LISTING = "huntsplusimages.php";
    static final String FREE_LIST = "free.txt";

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java HuntServer.java <folder> <port>");
            System.exit(2);
        }
        Path dir = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = Integer.parseInt(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dir);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Hunt server serving " + dir + " on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (!exchange.getRequestMethod().equals("GET")) {
            send(exchange, 405, "text/plain", "GET only\n".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals(LISTING)) {
            send(exchange, 200, "text/plain; charset=utf-8", listing(dir).getBytes(StandardCharsets.UTF_8));
        } else if (servable(dir, name)) {
            send(exchange, 200, contentType(name), Files.readAllBytes(dir.resolve(name)));
        } else {
            send(exchange, 404, "text/plain", ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A plain file directly in the folder, not the free list, hidden or named with ':'. */
    static boolean servable(Path dir, String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.contains(":")
                && !name.startsWith(".") && !name.equals(FREE_LIST) && Files.isRegularFile(dir.resolve(name));
    }

    static String listing(Path dir) throws IOException {
        Path freeFile = dir.resolve(FREE_LIST);
        Set<String> free = Files.exists(freeFile)
                ? Files.readAllLines(freeFile, StandardCharsets.UTF_8).stream().map(String::trim).collect(Collectors.toSet())
                : Set.of();
        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) {
            files = s.filter(p -> servable(dir, p.getFileName().toString())).sorted().collect(Collectors.toList());
        }
        StringBuilder out = new StringBuilder();
        for (Path f : files) {
            String name = f.getFileName().toString();
            long lastUpdate = Files.getLastModifiedTime(f).toMillis() / 1000L;
            out.append(name).append(':').append(lastUpdate).append(':')
                    .append(free.contains(name) ? "1" : "0").append(':')
                    .append(name.toLowerCase().endsWith(".xml") ? "hunt" : "image").append('\n');
        }
        return out.toString();
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
