/*
 * Drives ConvertFileService under Robolectric with inputs made by Robo.opus and checks the results
 * with the ffprobe tool. Each test fills the shared ConversionList through queue. It then starts
 * the service as the app does, by setting CONVERTING first, and waits on the queue, the CONVERTING
 * flag or the broadcast statuses. Finally it checks the mp3 files in FileUtility.STORAGE and the
 * saved list of converted files. The last test instead opens OpusListActivity with the
 * ffmpeg.binary property pointing at a file that does not exist.
 */
package opus.converter.to.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import opus.converter.to.mp3.cache.ConversionList;
import opus.converter.to.mp3.model.Conversion;
import opus.converter.to.mp3.service.ConvertFileService;
import opus.converter.to.mp3.utility.FileUtility;
import opus.converter.to.mp3.utility.PreferenceUtility;

@RunWith(RobolectricTestRunner.class)
public class ConvertFileServiceTest {

    Application app;
    File folder;

    @Before
    public void queue() {
        app = RuntimeEnvironment.getApplication();
        folder = new File(app.getExternalFilesDir(null), "in");
        new File(FileUtility.STORAGE).mkdirs();
        // The queue is a process-wide singleton, so it is emptied before each test.
        ConversionList.instance().conversion_list.clear();
    }

    @Test
    public void queuedFilesBecomeMp3sWithTheirSettings() throws Exception {
        // The settings "128 kbps", "44100 Hz" and "Mono" are expected back from probe as
        // "128000,44100,1", so these strings must reach the encoder as those values.
        queue(Robo.opus(new File(folder, "one.opus"), 2), "128 kbps", "44100 Hz", "Mono");
        queue(Robo.opus(new File(folder, "two.opus"), 2), "64 kbps", "22050 Hz", "Stereo");
        run();

        assertEquals("128000,44100,1", probe(FileUtility.STORAGE + "/one.mp3"));
        assertEquals("64000,22050,2", probe(FileUtility.STORAGE + "/two.mp3"));
        List<String> converted = new ArrayList<>();
        for (Conversion conversion : ConverterActivity.getConvertedFiles(app)) {
            converted.add(conversion.CONVERTED_FILE_NAME + " " + conversion.CONVERTED_FILE_DURATION);
        }
        // The saved order matches the queue order, and each duration is 00:00:02 for an input
        // built with 2.
        assertEquals(Arrays.asList("one.mp3 00:00:02", "two.mp3 00:00:02"), converted);
        // At least one progress broadcast was sent during the run.
        assertTrue(statuses().contains(ConvertFileService.STATUS_CONVERTING));
    }

    @Test
    public void aFileFfmpegCannotReadFailsAndTheRestStaysQueued() throws Exception {
        File bad = new File(folder, "bad.opus");
        bad.getParentFile().mkdirs();
        new FileWriter(bad).append("not audio").close();
        queue(bad, "default", "default", "default");
        queue(Robo.opus(new File(folder, "good.opus"), 1), "default", "default", "default");
        ServiceController<ConvertFileService> service = start();
        waitForFinish();

        assertTrue(statuses().contains(ConvertFileService.STATUS_FAIL));
        assertFalse(new File(FileUtility.STORAGE + "/bad.mp3").exists());
        // the failure ends the run; the next file waits for the next start
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The bad item was taken off the queue and good.mp3 is still waiting, with no output
        // written yet.
        assertEquals(1, ConversionList.instance().conversion_list.size());
        assertEquals("good.mp3", ConversionList.instance().conversion_list.get(0).FILE_NAME);
        assertFalse(new File(FileUtility.STORAGE + "/good.mp3").exists());
    }

    @Test
    public void clearingConvertingStopsTheRun() throws Exception {
        // The 600 given for this input, against 2 giving 00:00:02 above, makes the conversion long
        // enough for the stop to arrive while it runs.
        queue(Robo.opus(new File(folder, "long.opus"), 600), "default", "default", "default");
        queue(Robo.opus(new File(folder, "next.opus"), 1), "default", "default", "default");
        start();
        // what ConverterActivity's stop does
        ConversionList.instance().conversion_list.clear();
        // The queue is emptied so nothing follows, and CONVERTING is cleared to end the current
        // file; the checks expect neither mp3 and no saved entry.
        PreferenceUtility.saveBooleanPrefrence(app, ConvertFileService.CONVERTING, false);
        waitForFinish();

        assertTrue(statuses().contains(ConvertFileService.STATUS_STOPPED));
        assertFalse(new File(FileUtility.STORAGE + "/long.mp3").exists());
        assertFalse(new File(FileUtility.STORAGE + "/next.mp3").exists());
        assertEquals(0, ConverterActivity.getConvertedFiles(app).size());
    }

    @Test
    public void withoutFfmpegTheListSaysTheDeviceIsNotSupported() throws Exception {
        // System properties are shared across the whole JVM, hence the finally block that clears
        // this one for the tests that follow.
        System.setProperty("ffmpeg.binary", "/nonexistent/ffmpeg");
        try {
            OpusListActivity activity = Robolectric.buildActivity(OpusListActivity.class).setup().get();
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(activity.getString(R.string.prompt_device_not_supported), message.getText().toString());
        } finally {
            System.clearProperty("ffmpeg.binary");
        }
    }

    /**
     * Builds one Conversion as the file list would: "one.opus" becomes FILE_NAME "one.mp3" with
     * OUTPUT_FILE_PATH STORAGE + "/one.mp3".
     */
    private void queue(File input, String bitrate, String rate, String channel) {
        Conversion conversion = new Conversion();
        conversion.INPUT_FILE_PATH = input.getPath();
        conversion.FILE_NAME = input.getName().replace(".opus", ".mp3");
        conversion.OUTPUT_FILE_PATH = FileUtility.STORAGE + "/" + conversion.FILE_NAME;
        conversion.AUDIO_BITRATE = bitrate;
        conversion.SAMPLING_RATE = rate;
        conversion.AUDIO_CHANNEL = channel;
        ConversionList.instance().conversion_list.add(conversion);
    }

    /** Starts the service as OpusListActivity.convertAudio does. */
    private ServiceController<ConvertFileService> start() {
        PreferenceUtility.saveBooleanPrefrence(app, ConvertFileService.CONVERTING, true);
        // create() runs onCreate before startCommand delivers the start with no flags and start id
        // 1, as the system would.
        return Robolectric.buildService(ConvertFileService.class).create().startCommand(0, 1);
    }

    /** Starts the service and waits for the queue's end. */
    private void run() throws Exception {
        start();
        Robo.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The CONVERTING read defaults to true, so a missing flag counts as still running
                // and the wait goes on.
                return ConversionList.instance().conversion_list.isEmpty()
                        && !PreferenceUtility.getBooleanPrefrence(app, ConvertFileService.CONVERTING, true);
            }
        });
    }

    private void waitForFinish() throws Exception {
        Robo.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the failure test and the stop test end their wait on a STATUS_FINISH
                // broadcast.
                return statuses().contains(ConvertFileService.STATUS_FINISH);
            }
        });
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        // Reads the status from every broadcast the shadow application recorded; contains() then
        // checks only that a status appeared, not in what order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            statuses.add(intent.getStringExtra(ConvertFileService.BROADCAST_CONVERSION_STATUS));
        }
        return statuses;
    }

    /** bit rate, sampling rate and channels of the first stream */
    private static String probe(String file) throws Exception {
        // ffprobe must be on the PATH of the machine running the tests.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=bit_rate,sample_rate,channels", "-of", "csv=p=0", file).start();
        String[] fields = new Scanner(ffprobe.getInputStream()).nextLine().split(",");
        // Reorders a line such as "44100,1,128000" (sample rate, channels, bit rate) into
        // "128000,44100,1", the order of the settings passed to queue.
        return fields[2] + "," + fields[0] + "," + fields[1];
    }
}
