package lib.core.player;

/**
 * The id of the feed item the player holds, or -1 when it holds none (or a plain file).
 */
public class PlayerState {
    /**
     * Static, so every caller shares it. -1 is the only value meaning nothing is held.
     */
    public static long activeItemId = -1;
}
