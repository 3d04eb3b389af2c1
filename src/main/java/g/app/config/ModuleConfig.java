package g.app.config;

/**
 * How a module's screen is shown: as a whole screen opened from the module list.
 */
public class ModuleConfig {
    /**
     * A single mode, so code switching on it has one case.
     */
    public enum DisplayMode {
        MODULE
    }
}
