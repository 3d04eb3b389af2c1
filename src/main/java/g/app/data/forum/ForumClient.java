/*
 * Reads and writes a forum over HTTP. getTopics and getTopic fetch JSON that Gson turns into Topic
 * objects, and send posts a text body to an action path under a link. All three go through
 * request, which joins baseUrl with the path, requires status 200 and returns the body as UTF-8
 * text, so every call blocks on the network.
 */
package g.app.data.forum;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Talks to the forum at baseUrl: GET /topics, GET {topic link}, POST {link}/title|report|confirm
 * with the text as body. The base URL is the "Url" of the Forum module's JsonData.
 */
public class ForumClient {
    public final String baseUrl;

    public ForumClient(String baseUrl) {
        // One trailing slash is removed so paths starting with "/" join without a doubled slash.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public static ForumClient fromModuleData(String jsonData) {
        // Expects a JSON object with a string field Url; other input makes Gson throw.
        return new ForumClient(JsonParser.parseString(jsonData).getAsJsonObject().get("Url").getAsString());
    }

    public List<Topic> getTopics() throws IOException {
        // The TypeToken keeps the List element type, which a plain List.class would lose, so each
        // element becomes a Topic.
        return new Gson().fromJson(request("GET", "/topics", null), new TypeToken<List<Topic>>() {}.getType());
    }

    public Topic getTopic(String link) throws IOException {
        return new Gson().fromJson(request("GET", link, null), Topic.class);
    }

    public void send(String link, String action, String text) throws IOException {
        // A null text becomes an empty body, so the POST is still written with a Content-Type.
        request("POST", link + "/" + action, text == null ? "" : text);
    }

    private String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Any status other than 200, including 201 or 204, fails with the method, path and
            // code in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + path + ": " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Stops when read returns -1 at end of stream.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
