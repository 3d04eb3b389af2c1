package app.common.core;

import android.content.Context;

/**
 * A module's display name: a name that names a string resource gives that string, any other name itself.
 */
public final class ModuleNameFormatter {

    private ModuleNameFormatter() {
    }

    public static String format(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }
}
