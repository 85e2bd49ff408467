/*
 * Tests ConverterActivity from a fixed start: two saved converted files on disk, one queued
 * conversion, CONVERTING true and the service listed as running in the ActivityManager shadow. The
 * tests send the broadcasts ConvertFileService would send, built by progress and status. They then
 * wait with Robo.waitFor and inspect the converted list, the conversion panel, the batch list,
 * toasts and dialogs. The first test also drives the Mp3PlayerActivity opened from a row.
 */
package opus.converter.to.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import opus.converter.to.mp3.cache.ConversionList;
import opus.converter.to.mp3.model.Conversion;
import opus.converter.to.mp3.service.ConvertFileService;
import opus.converter.to.mp3.utility.FileUtility;
import opus.converter.to.mp3.utility.PreferenceUtility;

// a phone's height, so the list shows below the conversion panel
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {

    Application app;
    ArrayList<Conversion> converted = new ArrayList<>();

    @Before
    public void twoConvertedAndOneConverting() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new File(FileUtility.STORAGE).mkdirs();
        // Both files are created empty on disk, so the delete later has a real file to remove.
        for (String name : new String[] {"first.mp3", "second.mp3"}) {
            Conversion conversion = new Conversion();
            conversion.CONVERTED_FILE_NAME = name;
            conversion.CONVERTED_FILE_PATH = FileUtility.STORAGE + "/" + name;
            new File(conversion.CONVERTED_FILE_PATH).createNewFile();
            converted.add(conversion);
        }
        // They are saved in the order first, second; the list is expected to show them the other
        // way round.
        ConverterActivity.saveConvertedFiles(app, converted);
        Conversion queued = new Conversion();
        queued.FILE_NAME = "third.mp3";
        queued.OUTPUT_FILE_PATH = FileUtility.STORAGE + "/third.mp3";
        ConversionList.instance().conversion_list.clear();
        ConversionList.instance().conversion_list.add(queued);
        // Together with the running-service entry below, this sets up the state the app has while
        // a conversion runs.
        PreferenceUtility.saveBooleanPrefrence(app, ConvertFileService.CONVERTING, true);
        // the service runs
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, ConvertFileService.class);
        // setServices makes getRunningServices report ConvertFileService.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
    }

    @Test
    public void showsTheFilesAndTheProgressPlaysOneAndDeletesAnother() throws Exception {
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Saved first, second; shown second, first: the newest entry is on top.
        assertEquals(Arrays.asList("second.mp3", "first.mp3"), Robo.shown(rv));

        app.sendBroadcast(progress());
        Robo.waitFor(Robo.TRUE);
        // The progress broadcast shows the conversion panel with the file name and the converted
        // time: 5000 of 10000 ms shows as 00:00:05.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.converter).getVisibility());
        assertEquals("third.mp3", ((TextView) activity.findViewById(R.id.file_name)).getText().toString());
        assertEquals("00:00:05", ((TextView) activity.findViewById(R.id.file_length)).getText().toString());
        ExpandableListView batch = activity.findViewById(R.id.batch_files);
        // The header count is the queue size: one item here, third.mp3.
        assertEquals(app.getString(R.string.batch_files) + " (1)", batch.getExpandableListAdapter().getGroup(0));
        assertTrue(batch.isGroupExpanded(0));

        // Row 0 is second.mp3, so the player is expected to open that file.
        rv.getChildAt(0).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Mp3PlayerActivity.class.getName(), play.getComponent().getClassName());
        ActivityController<Mp3PlayerActivity> playing = Robolectric.buildActivity(Mp3PlayerActivity.class, play).setup();
        Mp3PlayerActivity player = playing.get();
        assertEquals("second.mp3", player.getSupportActionBar().getSubtitle());
        VideoView video = player.findViewById(R.id.video);
        assertEquals(FileUtility.STORAGE + "/second.mp3", shadowOf(video).getVideoURIString());
        // prepared, as the VideoView hands its controller the player on a device
        player.mc.setMediaPlayer(video);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(player.mc.isShowing());
        // back leaves the player, and the controller goes with it
        player.mc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.mc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        // Running the rest of the lifecycle must leave the controller hidden.
        playing.pause().stop().destroy();
        assertFalse(player.mc.isShowing());

        // Row 1 is first.mp3; its delete should remove the file, the saved entry and the row.
        rv.getChildAt(1).findViewById(R.id.delete).performClick();
        Robo.waitFor(Robo.TRUE);
        assertFalse(new File(FileUtility.STORAGE + "/first.mp3").exists());
        assertEquals(Arrays.asList("second.mp3"), Robo.shown(rv));
        assertEquals(1, ConverterActivity.getConvertedFiles(app).size());
    }

    @Test
    public void theBatchListKeepsItsRowsUntilTheNextProgress() throws Exception {
        Conversion fourth = new Conversion();
        fourth.FILE_NAME = "fourth.mp3";
        ConversionList.instance().conversion_list.add(fourth);
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        app.sendBroadcast(progress());
        Robo.waitFor(Robo.TRUE);
        ExpandableListView batch = activity.findViewById(R.id.batch_files);
        // Both queued items show as rows, taken from the adapter's copy of the queue at this
        // progress.
        assertEquals(Arrays.asList("third.mp3", "fourth.mp3"), rows(batch));

        // the service takes the head off the queue, and a layout pass comes before its next broadcast
        ConversionList.instance().conversion_list.remove(0);
        // invalidateViews rebuilds the rows from the adapter's copy, which still holds third.mp3,
        // because only setData replaces that copy.
        batch.invalidateViews();
        Robo.waitFor(Robo.TRUE);
        assertEquals(Arrays.asList("third.mp3", "fourth.mp3"), rows(batch));

        app.sendBroadcast(progress());
        Robo.waitFor(Robo.TRUE);
        // The next progress hands the adapter the current queue, so third.mp3 is gone.
        assertEquals(Arrays.asList("fourth.mp3"), rows(batch));
    }

    @Test
    public void successShowsTheToastAndTheNewFile() throws Exception {
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        Conversion third = new Conversion();
        third.CONVERTED_FILE_NAME = "third.mp3";
        third.CONVERTED_FILE_PATH = FileUtility.STORAGE + "/third.mp3";
        new File(third.CONVERTED_FILE_PATH).createNewFile();
        converted.add(third);
        // Saved as the service would on success: third is appended after first and second, and is
        // expected at the top.
        ConverterActivity.saveConvertedFiles(app, converted);
        // the service took it off the queue
        ConversionList.instance().conversion_list.clear();

        app.sendBroadcast(status(ConvertFileService.STATUS_SUCCESS));
        Robo.waitFor(Robo.TRUE);
        assertEquals(app.getString(R.string.prompt_conversion_successful), ShadowToast.getTextOfLatestToast());
        // With the queue empty, success hides the panel.
        assertEquals(View.GONE, activity.findViewById(R.id.converter).getVisibility());
        assertEquals(Arrays.asList("third.mp3", "second.mp3", "first.mp3"), Robo.shown((RecyclerView) activity.findViewById(R.id.rv)));
    }

    @Test
    public void failureShowsTheDialogAndDeletesTheOutput() throws Exception {
        Robolectric.buildActivity(ConverterActivity.class).setup();
        // An output file for third.mp3 exists before the fail broadcast, and the test expects it
        // to be gone afterwards.
        new File(FileUtility.STORAGE + "/third.mp3").createNewFile();

        app.sendBroadcast(status(ConvertFileService.STATUS_FAIL));
        Robo.waitFor(Robo.TRUE);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.prompt_conversion_failed), message.getText().toString());
        assertFalse(new File(FileUtility.STORAGE + "/third.mp3").exists());
    }

    @Test
    public void stopAsksFirstThenEndsTheConversion() throws Exception {
        ConverterActivity activity = Robolectric.buildActivity(ConverterActivity.class).setup().get();
        activity.findViewById(R.id.stop_conversion).performClick();
        Robo.waitFor(Robo.TRUE);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.prompt_discard_changes), message.getText().toString());
        // Until the user confirms, the queue is untouched.
        assertEquals(1, ConversionList.instance().conversion_list.size());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.waitFor(Robo.TRUE);
        assertTrue(ConversionList.instance().conversion_list.isEmpty());
        // Confirming empties the queue, clears CONVERTING, stops the service and hides the panel.
        assertFalse(PreferenceUtility.getBooleanPrefrence(app, ConvertFileService.CONVERTING, true));
        assertEquals(ConvertFileService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.converter).getVisibility());
    }

    /** The file names of the batch list's child rows. */
    private List<String> rows(ExpandableListView batch) {
        List<String> names = new ArrayList<>();
        // Index 0 is the group header view, so child rows start at 1; this assumes the group is
        // expanded and is the first visible row.
        for (int i = 1; i < batch.getChildCount(); i++) {
            names.add(((TextView) batch.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Half of a ten-second file converted. */
    private Intent progress() {
        return status(ConvertFileService.STATUS_CONVERTING)
                .putExtra(ConvertFileService.BROADCAST_DURATION, "10000")
                .putExtra(ConvertFileService.BROADCAST_CONVERSION_TIME, "5000");
    }

    /**
     * Every status broadcast names third.mp3 and its output path in STORAGE, matching the item
     * queued in setup.
     */
    private Intent status(String status) {
        return new Intent(ConvertFileService.CONVERSION_BROADCAST)
                .putExtra(ConvertFileService.BROADCAST_CONVERSION_STATUS, status)
                .putExtra(ConvertFileService.BROADCAST_FILE_NAME, "third.mp3")
                .putExtra(ConvertFileService.BROADCAST_OUTPUT_FILE_PATH, FileUtility.STORAGE + "/third.mp3");
    }
}
