package g.app.data.forum;

/**
 * One post of a topic (Gson); link is its path on the forum.
 */
public class Post {
    /**
     * Named as the JSON keys Gson fills them from.
     */
    public String link;
    public String author;
    public String text;
}
