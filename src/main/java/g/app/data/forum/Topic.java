package g.app.data.forum;

import java.util.List;

/**
 * A forum topic as the forum sends it (Gson): link is its path on the forum; posts is filled
 * only when one topic is fetched.
 */
public class Topic {
    public String title;
    /**
     * Used as a path after ForumClient's base URL.
     */
    public String link;
    public String author;
    public boolean confirmed;
    public List<Post> posts;
}
