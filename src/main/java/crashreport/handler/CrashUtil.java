/*
 * Appends crash stack traces to crashes/crash.log in the app's files directory. init must run
 * first to set crashDir; logException then creates the folder on demand and writes a timestamp
 * line followed by the trace.
 */
package crashreport.handler;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes crash stack traces to a log file under the app's files.
 */
public final class CrashUtil {

    public static final String CRASH_LOG = "crash.log";

    public static File crashDir;

    private CrashUtil() {
    }

    public static void init(Context context) {
        crashDir = new File(context.getFilesDir(), "crashes");
    }

    public static File getCrashLog() {
        return new File(crashDir, CRASH_LOG);
    }

    public static void logException(Throwable throwable) {
        // Before init, or when the folder cannot be made, the crash is dropped without writing.
        if (crashDir == null || (!crashDir.isDirectory() && !crashDir.mkdirs())) {
            return;
        }
        // FileWriter opens in append mode, so earlier crashes stay in the file.
        try (PrintWriter writer = new PrintWriter(new FileWriter(getCrashLog(), true))) {
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            throwable.printStackTrace(writer);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
