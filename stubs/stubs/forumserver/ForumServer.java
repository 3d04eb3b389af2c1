/*
 * Stands in for the forum server the Forum module points at. JDK HttpServer on 127.0.0.1, port 0.
 * Own data, changes kept in memory:
 * GET /topics (topic list), GET /topics/N (the topic with its posts),
 * POST /topics/N/title (body: new title), POST {topic or post link}/report (body: text),
 * POST /topics/N/confirm.
 */
package stubs.forumserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ForumServer {
    public static class Post {
        public String link;
        public String author;
        public String text;

        Post(String link, String author, String text) {
            this.link = link;
            this.author = author;
            this.text = text;
        }
    }

    public static class Topic {
        public String title;
        public String link;
        public String author;
        public boolean confirmed;
        public List<Post> posts;

        Topic(String title, String link, String author, List<Post> posts) {
            this.title = title;
            this.link = link;
            this.author = author;
            this.posts = posts;
        }
    }

    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<String, List<String>> reports = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public ForumServer() {
        addTopic("1", "Welcome to the fans forum", "admin", "Say hello here.", "Hello from Lima!");
        addTopic("2", "Next concert dates", "lucia", "Does anyone know the dates?", "March, I think.");
    }

    private void addTopic(String id, String title, String author, String... texts) {
        String link = "/topics/" + id;
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) {
            posts.add(new Post(link + "/posts/" + (i + 1), i == 0 ? author : "guest", texts[i]));
        }
        topics.put(link, new Topic(title, link, author, posts));
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String answer = null;
        if (exchange.getRequestMethod().equals("GET")) {
            if (path.equals("/topics")) {
                List<Topic> list = new ArrayList<>();
                for (Topic topic : topics.values()) {
                    list.add(new Topic(topic.title, topic.link, topic.author, null));
                    list.get(list.size() - 1).confirmed = topic.confirmed;
                }
                answer = gson.toJson(list);
            } else if (topics.containsKey(path)) {
                answer = gson.toJson(topics.get(path));
            }
        } else {
            String link = path.substring(0, path.lastIndexOf('/'));
            String action = path.substring(path.lastIndexOf('/') + 1);
            Topic topic = topics.get(link);
            if (action.equals("title") && topic != null && !body.isEmpty()) {
                topic.title = body;
                answer = "{}";
            } else if (action.equals("confirm") && topic != null) {
                topic.confirmed = true;
                answer = "{}";
            } else if (action.equals("report") && !body.isEmpty()) {
                reports.computeIfAbsent(link, k -> new ArrayList<>()).add(body);
                answer = "{}";
            }
        }
        byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
