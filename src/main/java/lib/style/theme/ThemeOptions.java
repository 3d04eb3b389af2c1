/*
 * Holds the Theme enum with its two values, Light and Dark.
 */
package lib.style.theme;

public class ThemeOptions {
    public enum Theme { Light, Dark }
}
