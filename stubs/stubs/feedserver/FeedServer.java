/*
 * Stand-in for the podcast and news feed hosts on the internet that the app's feeds point at:
 * a small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 and an ephemeral port
 * that serves RSS/Atom documents with enclosures and the media files they name. Its own files
 * are in stubs/stubs/feedserver/data (podcast.xml, atom.xml, media/episode.mp3); "{{base}}" in an
 * .xml file becomes the server's address. Tests can add generated feeds, malformed XML and
 * HTTP errors. Used by tests only.
 */
package stubs.feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedServer {
    /** The data folder, relative to the project folder tests run in. */
    public static final String DATA_DIR = "stubs/stubs/feedserver/data";

    private final File dataDir;
    private final Map<String, Response> responses = new ConcurrentHashMap<String, Response>();
    private HttpServer server;

    private static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public FeedServer() {
        this(new File(DATA_DIR));
    }

    public FeedServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public FeedServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://127.0.0.1:PORT + path (path starts with "/"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Serves at path an RSS feed of n items, newest first: guid "item-N", title "Item N",
     * link url("/items/N"), an audio/mpeg enclosure url("/media/episode.mp3?i=N").
     * Returns the feed's URL.
     */
    public String addFeed(String path, int n) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>Feed ")
                .append(path).append("</title>\n");
        long day = 24L * 3600 * 1000;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = n; i >= 1; i--) {
            xml.append("<item><title>Item ").append(i).append("</title><link>").append(url("/items/" + i))
                    .append("</link><guid>item-").append(i).append("</guid><pubDate>")
                    .append(format.format(new Date(1700000000000L + i * day)))
                    .append("</pubDate><enclosure url=\"").append(url("/media/episode.mp3?i=" + i))
                    .append("\" type=\"audio/mpeg\" length=\"2085\"/></item>\n");
        }
        xml.append("</channel></rss>\n");
        put(path, 200, "application/rss+xml", xml.toString().getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    /** Serves at path a document that is not well-formed XML. Returns its URL. */
    public String addMalformed(String path) {
        put(path, 200, "application/rss+xml",
                "<?xml version=\"1.0\"?><rss><channel><item><title>Broken</title><link>x</item></rss>".getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    /** Answers path with the HTTP status (e.g. 500) and a short text. Returns its URL. */
    public String addError(String path, int status) {
        put(path, status, "text/plain", ("Error " + status).getBytes(StandardCharsets.UTF_8));
        return url(path);
    }

    /** Serves body at path (replacing the data folder's file or an earlier put). */
    public void put(String path, int status, String contentType, byte[] body) {
        responses.put(path, new Response(status, contentType, body));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Response response = responses.get(exchange.getRequestURI().getPath());
            if (response == null) {
                response = fromFile(exchange.getRequestURI().getPath());
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Response fromFile(String path) throws IOException {
        File file = new File(dataDir, path);
        if (path.contains("..") || !file.isFile()) {
            return new Response(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String name = file.getName();
        if (name.endsWith(".xml")) {
            String base = url("");
            body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8);
            return new Response(200, name.startsWith("atom") ? "application/atom+xml" : "application/rss+xml", body);
        }
        return new Response(200, name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream", body);
    }
}
