/*
 * Robolectric tests of the main list screen. Each test starts from the same storage fixture and
 * launches through Robo.launch, which grants the storage permission and waits until loading ends.
 * It then drives rows, the toolbar menu, the search view and dialogs, and uses Robo.waitFor to run
 * the main looper before asserting. The conversion queue is a shared singleton, so the setup
 * empties it first. Several tests rely on the fixture giving row 0 as Beat.opus and row 1 as
 * talk.opus.
 */
package opus.converter.to.mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import opus.converter.to.mp3.cache.ConversionList;
import opus.converter.to.mp3.model.Conversion;
import opus.converter.to.mp3.service.ConvertFileService;
import opus.converter.to.mp3.utility.FileUtility;
import opus.converter.to.mp3.utility.PreferenceUtility;

@RunWith(RobolectricTestRunner.class)
public class OpusListActivityTest {

    /**
     * Root of the emulated external storage, read again before every test.
     */
    File storage;

    /**
     * Two real one-second opus files in different folders, plus an empty mp3 that the list must
     * leave out and the picker must reject.
     */
    @Before
    public void files() throws Exception {
        // Earlier tests may have queued conversions here; the conversion test counts exactly two
        // entries.
        ConversionList.instance().conversion_list.clear();
        storage = Environment.getExternalStorageDirectory();
        Robo.opus(new File(storage, "Podcasts/talk.opus"), 1);
        Robo.opus(new File(storage, "Music/Beat.opus"), 1);
        // Only its existence matters: it is the non-opus file for the scan and the picker tests.
        new File(storage, "song.mp3").createNewFile();
    }

    @Test
    public void scanListsTheOpusFilesSortedAndCachesThem() throws Exception {
        // names sharing a first letter, which the file system lists in its own order
        for (String name : new String[] {"bird.opus", "bass.opus", "blue.opus"}) {
            // These are empty files, yet the expected list includes them, so the scan is expected
            // to go by the .opus name alone.
            new File(storage, "Music/" + name).createNewFile();
        }
        OpusListActivity activity = Robo.launch();

        // The order ignores case and folder: bass < Beat < bird < blue < talk. A case-sensitive
        // sort would put Beat first, because 'B' comes before 'b'.
        assertEquals(Arrays.asList("bass.opus", "Beat.opus", "bird.opus", "blue.opus", "talk.opus"), Robo.shown((RecyclerView) activity.findViewById(R.id.rv)));
        assertEquals(View.GONE, activity.findViewById(R.id.no_media).getVisibility());
        // The cache holds full paths in the same sorted order as the rows.
        assertEquals(Arrays.asList(storage + "/Music/bass.opus", storage + "/Music/Beat.opus", storage + "/Music/bird.opus",
                storage + "/Music/blue.opus", storage + "/Podcasts/talk.opus"), FileUtility.getCachedFiles(activity));
    }

    @Test
    public void refreshRescansAndShowsNoMediaWhenNoneIsLeft() throws Exception {
        final OpusListActivity activity = Robo.launch();
        new File(storage, "Music/Beat.opus").delete();
        new File(storage, "Podcasts/talk.opus").delete();

        // Fires the activity's menu handler as a tap on Refresh would; the rescan then finishes on
        // its own, hence the wait below.
        menu(activity).performIdentifierAction(R.id.action_refresh, 0);
        Robo.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.no_media).getVisibility() == View.VISIBLE;
            }
        });
        // The adapter is checked too, so a visible no_media label over stale rows would still
        // fail.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void searchNarrowsTheListAndClosingItBringsEveryFileBack() throws Exception {
        OpusListActivity activity = Robo.launch();
        RecyclerView rv = activity.findViewById(R.id.rv);
        SearchView search = (SearchView) menu(activity).findItem(R.id.action_search).getActionView();

        // "TAL" finds talk.opus, so the filter ignores case. With submit false, filtering has to
        // follow the text change alone.
        search.setQuery("TAL", false);
        Robo.waitFor(Robo.TRUE);
        assertEquals(Arrays.asList("talk.opus"), Robo.shown(rv));

        search.setQuery("nothing", false);
        Robo.waitFor(Robo.TRUE);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_media).getVisibility());

        // SearchView treats setIconified(true) as a close tap. The first call clears the non-empty
        // query, and the second collapses the view; only then must the full list come back.
        search.setIconified(true);
        search.setIconified(true);
        Robo.waitFor(Robo.TRUE);
        assertEquals(Arrays.asList("Beat.opus", "talk.opus"), Robo.shown(rv));
        assertEquals(View.GONE, activity.findViewById(R.id.no_media).getVisibility());
    }

    @Test
    public void selectingTwoShowsTheCountAndOnlyCancelWhichClearsIt() throws Exception {
        OpusListActivity activity = Robo.launch();
        RecyclerView rv = activity.findViewById(R.id.rv);

        // A tap on the checkbox enters selection mode. A later tap on a whole row then checks it
        // instead of opening its settings, as tappingAFileOpensItsSettings shows outside that
        // mode.
        rv.getChildAt(0).findViewById(R.id.choice).performClick();
        // in selection mode a tap on a row checks it
        rv.getChildAt(1).performClick();
        Robo.waitFor(Robo.TRUE);
        assertTrue(activity.getSelectionMode());
        // With a selection, the title shows the count in place of the app name.
        assertEquals("2 files selected", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.convert).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.conversions).getVisibility());
        Menu menu = menu(activity);
        // In selection mode every menu item but Cancel is hidden: visibility must equal "is
        // Cancel".
        for (int i = 0; i < menu.size(); i++) {
            assertEquals(menu.getItem(i).getItemId() == R.id.action_cancel, menu.getItem(i).isVisible());
        }

        // Cancel leaves selection mode, restores the title, hides Convert and unchecks the rows.
        menu.performIdentifierAction(R.id.action_cancel, 0);
        Robo.waitFor(Robo.TRUE);
        assertFalse(activity.getSelectionMode());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.convert).getVisibility());
        assertFalse(((android.widget.CheckBox) rv.getChildAt(0).findViewById(R.id.choice)).isChecked());
    }

    @Test
    public void convertingASelectionQueuesEachFileWithTheSettingsAndStartsTheService() throws Exception {
        OpusListActivity activity = Robo.launch();
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Two checked rows followed by Convert open one settings dialog for the whole selection.
        rv.getChildAt(0).findViewById(R.id.choice).performClick();
        rv.getChildAt(1).findViewById(R.id.choice).performClick();
        activity.findViewById(R.id.convert).performClick();
        Robo.waitFor(Robo.TRUE);

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // For a selection the dialog names the count, with a full stop, in place of a path.
        assertEquals("2 files selected.", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.bitrate)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.frequency)).setSelection(3);
        ((Spinner) dialog.findViewById(R.id.channel)).setSelection(1);
        // The spinner positions chosen above (3, 3, 1) come out as 128 kbps, 44100 Hz and Mono in
        // the asserts below. Position 1 of the channels array is Mono, as the settings test
        // confirms.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.waitFor(Robo.TRUE);

        // One Conversion per checked file, in list order, so Beat.opus comes first.
        assertEquals(2, ConversionList.instance().conversion_list.size());
        Conversion first = ConversionList.instance().conversion_list.get(0);
        assertEquals(storage + "/Music/Beat.opus", first.INPUT_FILE_PATH);
        // The output goes to FileUtility.STORAGE, not beside the input, and the .opus name becomes
        // .mp3.
        assertEquals(FileUtility.STORAGE + "/Beat.mp3", first.OUTPUT_FILE_PATH);
        assertEquals("128 kbps", first.AUDIO_BITRATE);
        assertEquals("44100 Hz", first.SAMPLING_RATE);
        assertEquals("Mono", first.AUDIO_CHANNEL);
        // The CONVERTING preference is set before the service starts.
        assertTrue(PreferenceUtility.getBooleanPrefrence(activity, ConvertFileService.CONVERTING, false));
        // The getNextStarted* calls take intents off Robolectric's queues, so each is read once:
        // the service first, then the converter screen.
        assertEquals(ConvertFileService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(ConverterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.getSelectionMode());
    }

    @Test
    public void tappingAFileOpensItsSettings() throws Exception {
        OpusListActivity activity = Robo.launch();
        ((RecyclerView) activity.findViewById(R.id.rv)).getChildAt(1).performClick();
        Robo.waitFor(Robo.TRUE);

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 is talk.opus. A single file shows its full path, while a selection shows a count.
        assertEquals(storage + "/Podcasts/talk.opus", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        // Pins the channel order that gives spinner position 1 as Mono in the conversion test.
        assertArrayEquals(new String[] {"default", "Mono", "Stereo"}, activity.getResources().getStringArray(R.array.channels));
    }

    @Test
    public void thePickerOpensTheSettingsForAnOpusFileAndWarnsForAnother() throws Exception {
        OpusListActivity activity = Robo.launch();

        // Opens the Music folder, then taps Beat.opus, and gets the path the settings dialog
        // shows.
        assertEquals(storage + "/Music/Beat.opus", pick(activity, "Music/", "Beat.opus"));

        // song.mp3 sits in the storage root and must be listed for the tap to happen. Picking it
        // gives a warning dialog instead of the settings dialog.
        pick(activity, "song.mp3");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.prompt_wrong_file), message.getText().toString());
    }

    @Test
    public void menuItemsStartTheirIntentsAndExitFinishes() throws Exception {
        OpusListActivity activity = Robo.launch();
        Menu menu = menu(activity);

        menu.performIdentifierAction(R.id.action_share, 0);
        // Share starts a chooser whose EXTRA_INTENT holds the actual SEND intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=opus.converter.to.mp3"));
        menu.performIdentifierAction(R.id.action_rate_us, 0);
        assertEquals("market://details?id=opus.converter.to.mp3", shadowOf(activity).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.action_more_apps, 0);
        assertEquals(activity.getString(R.string.store_developer_url), shadowOf(activity).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.action_privacy_policy, 0);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), policy.getDataString());

        // Exit must finish the activity itself, not start anything.
        menu.performIdentifierAction(R.id.action_exit, 0);
        assertTrue(activity.isFinishing());
    }

    /** Opens the file picker and taps the entries named; gives the settings dialog's name text. */
    private String pick(OpusListActivity activity, String... entries) throws Exception {
        // Taps the file picker button, which shows the chooser dialog; the entries are then tapped
        // in order.
        activity.findViewById(R.id.file_picker).performClick();
        Robo.waitFor(Robo.TRUE);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser's content view is the ListView it was built with, so entries can be found by
        // their labels.
        ListView list = (ListView) shadowOf(chooser).getView();
        for (String entry : entries) {
            for (int i = 0; i < list.getCount(); i++) {
                // Labels are compared as shown: folders carry a trailing "/", and the parent is
                // "..".
                if (list.getItemAtPosition(i).equals(entry)) {
                    // Tapping a folder relists the same ListView, so the next entry is looked up
                    // in that folder's contents. The break keeps it to one tap per entry.
                    shadowOf(list).performItemClick(i);
                    break;
                }
            }
        }
        Robo.waitFor(Robo.TRUE);
        // After a wrong file the latest dialog is the warning, which has no R.id.name view, so
        // null is returned.
        TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.name);
        return name == null ? null : name.getText().toString();
    }

    /**
     * The activity's menu lives on its Toolbar; RevenueTest reuses this to reach Remove Ads.
     */
    static Menu menu(OpusListActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
