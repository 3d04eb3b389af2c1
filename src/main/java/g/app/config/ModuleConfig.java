package g.app.config;

/**
 * How a module's screen is shown: as a whole screen opened from the module list, or as a page of
 * the home tabs.
 */
public class ModuleConfig {
    public enum DisplayMode {
        MODULE,
        TAB
    }
}
