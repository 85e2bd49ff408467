package opus.converter.to.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the launcher start with the storage permission granted as a user grants it,
 * waiting on the main looper, the names a list shows, and .opus files made with ffmpeg.
 */
public class Robo {

    /**
     * waitFor(TRUE) never loops, so it only runs the looper for the closing 100 ms.
     */
    public static final Callable<Boolean> TRUE = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return true;
        }
    };

    public static OpusListActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), OpusListActivity.class);
        final OpusListActivity activity = Robolectric.buildActivity(OpusListActivity.class, launcher).setup().get();
        // the permission dialog's "Allow"
        int request = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The grant is made on the application too, so later permission checks also see it as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // The list is ready only once the loading view is hidden after the scan.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE;
            }
        });
        return activity;
    }

    /** Runs the main looper, frames included, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // After 60 seconds fail throws an AssertionError and ends the wait.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor moves the looper clock 20 ms and runs what falls due, frames included. The
            // sleep gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // After the condition holds, 100 ms more runs whatever it posted next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The file names (R.id.file_name) of the rows the list shows. */
    public static List<String> shown(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only the row views laid out, not all of the adapter's items.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    /** A sine tone of the given seconds encoded with libopus. */
    public static File opus(File file, int seconds) throws Exception {
        // ffmpeg must be on the PATH. "-y" overwrites an existing file, and a non-zero exit fails
        // the test. The tone is 440 Hz on two channels.
        file.getParentFile().mkdirs();
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=" + seconds, "-ac", "2", "-c:a", "libopus", file.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }
}
