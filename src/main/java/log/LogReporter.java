package log;

import android.util.Log;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps reports (e.g. uncaught exceptions) in files/logs/report.log.
 */
public class LogReporter {

    public static final String TAG = "LogReporter";

    private static LogReporter instance;

    public static synchronized LogReporter getInstance() {
        if (instance == null) instance = new LogReporter();
        return instance;
    }

    public File getLogFile() {
        return new File(new File(Utils.getApp().getFilesDir(), "logs"), "report.log");
    }

    public synchronized void report(String tag, String message, int level, String stack) {
        File file = getLogFile();
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " [" + level + "] " + tag + ": " + message + "\n" + stack + "\n");
        } catch (IOException e) {
            Log.e(TAG, "report failed", e);
        }
    }
}
