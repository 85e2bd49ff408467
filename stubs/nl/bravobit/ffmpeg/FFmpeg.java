package nl.bravobit.ffmpeg;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Replacement for the FFmpeg Android library (not served): runs the machine's own ffmpeg binary,
 * "ffmpeg" on the PATH unless the system property ffmpeg.binary names another.
 */
public class FFmpeg {

    private final String binary;

    private FFmpeg(String binary) {
        this.binary = binary;
    }

    public static FFmpeg getInstance(Context context) {
        // A new object on each call, unlike the library, which keeps one instance.
        return new FFmpeg(System.getProperty("ffmpeg.binary", "ffmpeg"));
    }

    /**
     * True when the binary runs here: "ffmpeg -version" starts and exits with status 0.
     */
    public boolean isSupported() {
        try {
            Process process = new ProcessBuilder(binary, "-version").redirectErrorStream(true)
                    .redirectOutput(new File("/dev/null")).start();
            return process.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Runs ffmpeg with the arguments in the background. The callbacks arrive on the main thread,
     * after this has returned the task.
     */
    public FFtask execute(String[] command, ExecuteBinaryResponseHandler handler) {
        FFtask task = new FFtask(binary, command, handler);
        new Thread(task, "ffmpeg").start();
        return task;
    }
}
