/*
 * Shows the device's .opus files in a list, lets the user choose one through a file chooser or
 * tick several in the list, asks for bitrate, frequency and channel in a settings dialog, and
 * queues the resulting Conversion jobs for a background service. onCreate builds the screen and
 * then either asks for storage permission (API 23 and up) or scans at once, and every scan result
 * reaches the list through FileUtility's cache. The selection_mode field is the state the methods
 * share: updateListMode sets it from the items' CHOICE flags, onCreateOptionsMenu reads it to swap
 * the menu, and selectAudioSetting reads it to choose between the ticked items and a single picked
 * path. Search filters the master cached list by file name and swaps the adapter's contents.
 */
package opus.converter.to.mp3;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import opus.converter.to.mp3.adapter.OpusListAdapter;
import opus.converter.to.mp3.cache.ConversionList;
import opus.converter.to.mp3.cache.MasterFileItemList;
import opus.converter.to.mp3.model.Conversion;
import opus.converter.to.mp3.model.FileItem;
import opus.converter.to.mp3.revenue.Revenue;
import opus.converter.to.mp3.service.ConvertFileService;
import opus.converter.to.mp3.utility.DialogUtility;
import opus.converter.to.mp3.utility.FFmpegUtility;
import opus.converter.to.mp3.utility.FileUtility;
import opus.converter.to.mp3.utility.MenuOptionsUtility;
import opus.converter.to.mp3.utility.PreferenceUtility;
import opus.converter.to.mp3.utility.ServiceUtility;

public class OpusListActivity extends AppCompatActivity {

    public static final String SAVE_FILE_EXTENTION = "mp3";
    /**
     * Extension handed to FileUtility.scanStorage as the type to scan for; pickFile checks the
     * ".opus" suffix with its own literal.
     */
    protected static final String FILE_EXTENTION = "opus";
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    protected static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    /**
     * Every adapter set on this list is an OpusListAdapter, which the casts in updateListMode,
     * clearSelection and selectAudioSetting depend on.
     */
    RecyclerView rv = null;
    /**
     * Holds the settings dialog last created by selectAudioSetting; its positive button reads the
     * spinners through this field, so it must point at the dialog on screen.
     */
    Dialog dialog = null;
    /**
     * Set from a submitted search and reset to empty when the search view closes.
     */
    String query = "";
    /**
     * Stays null until the end of onCreate, which is why the menu and lifecycle methods check it
     * before use.
     */
    Revenue revenue = null;
    /**
     * True while at least one list item is ticked; it decides the action bar colour, the buttons
     * shown, the menu items and where selectAudioSetting takes its input files from.
     */
    boolean selection_mode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opus_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // When FFmpeg is not supported, a dialog that cannot be cancelled offers only a button
        // that finishes the activity; the setup below still runs behind it.
        if (!FFmpegUtility.isFfmpegSupported(this)) {
            String message = getString(R.string.prompt_device_not_supported);
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            OpusListActivity.this.finish();
                        }
                    })
                    .create()
                    .show();
        }

        //initialization of views and others.
        rv = findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        // Tells the RecyclerView that changes to the items do not change its own size.
        rv.setHasFixedSize(true);

        final Button conversions = findViewById(R.id.conversions);
        conversions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Each button hides for 50 ms before acting; an invisible view gets no touches, so
                // a second tap in that window is ignored and the blink shows that the tap was
                // taken.
                v.setVisibility(View.INVISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        startActivity(new Intent(OpusListActivity.this, ConverterActivity.class));
                    }
                }, 50);
            }
        });

        final Button picker = findViewById(R.id.file_picker);
        picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        pickFile();
                    }
                }, 50);
            }
        });

        final Button convert = findViewById(R.id.convert);
        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setVisibility(View.INVISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(View.VISIBLE);
                        // Passes null because this button only shows in selection mode, where the
                        // input paths come from the ticked items and not from this argument.
                        selectAudioSetting(null);
                    }
                }, 50);
            }
        });

        //check the system environment, if storage permissions access are required or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        } else {
            scanStorage();
        }

        //set up ads
        revenue = new Revenue(OpusListActivity.this, findViewById(R.id.ad_layout));
        revenue.setAdSpace(findViewById(R.id.ad_space));
        revenue.initialize();
    }

    //scanning storage for *.opus files.
    public void scanStorage() {
        // FileUtility gets the loading and no-media views to update while it scans; the adapter is
        // then filled from the cached file paths.
        FileUtility.scanStorage(this, rv,
                findViewById(R.id.loading),
                findViewById(R.id.no_media),
                this.FILE_EXTENTION);
        rv.setAdapter(new OpusListAdapter(OpusListActivity.this,
                FileUtility.getFileItems(FileUtility.getCachedFiles(OpusListActivity.this))));
    }

    //file selection dialog
    public void pickFile() {
        new ChooserDialog(this)
                .withFilter(false, false, new String[] {})
                .withStringResources(getString(R.string.file_picker), getString(R.string.okay), getString(R.string.cancel))
                .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String s, File file) {
                        // The match ignores case, so "Song.OPUS" is accepted while "song.opus.txt"
                        // is rejected with an error dialog.
                        if(s.toLowerCase(Locale.getDefault()).endsWith(".opus"))
                            selectAudioSetting(s);
                        else
                            DialogUtility.showDialog(OpusListActivity.this, getString(R.string.prompt_wrong_file));
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.cancel();
                    }
                })
                .build()
                .show();
    }

    //switch to selection mode when at least one file is selected, otherwise back to normal mode.
    public void updateListMode() {
        // Counts the ticked items; for example 2 ticked gives selection mode with the title "2
        // files selected", and 1 gives "1 file selected".
        int count = 0;

        ArrayList<FileItem> files = ((OpusListAdapter)rv.getAdapter()).getFileItems();
        for (int i = 0; i< files.size(); i ++) {
            if (files.get(i).CHOICE)
                count++;
        }

        if (count > 0) {
            selection_mode = true;

            Button conversions = findViewById(R.id.conversions);
            conversions.setVisibility(View.GONE);

            Button picker = findViewById(R.id.file_picker);
            picker.setVisibility(View.GONE);

            Button convert = findViewById(R.id.convert);
            convert.setVisibility(View.VISIBLE);

            // An orange action bar marks selection mode; the else branch puts back the theme's
            // primary colour.
            ColorDrawable cd = new ColorDrawable(Color.parseColor("#ef6c00"));
            getSupportActionBar().setBackgroundDrawable(cd);

            getSupportActionBar().setTitle((count == 1) ? count + " file selected" : count + " files selected");
        } else {
            selection_mode = false;

            Button conversions = findViewById(R.id.conversions);
            conversions.setVisibility(View.VISIBLE);

            Button picker = findViewById(R.id.file_picker);
            picker.setVisibility(View.VISIBLE);

            Button convert = findViewById(R.id.convert);
            convert.setVisibility(View.GONE);

            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            getSupportActionBar().setBackgroundDrawable(cd);

            getSupportActionBar().setTitle(this.getString(R.string.app_name));
        }
        // Makes the system call onCreateOptionsMenu again so the menu matches the new
        // selection_mode.
        invalidateOptionsMenu();
    }

    //whether files are in selection mode
    public boolean getSelectionMode() {
        return this.selection_mode;
    }

    /**
     * Leaves selection mode without counting ticks, for the cancel menu item and before a
     * conversion starts.
     */
    private void clearSelection() {
        selection_mode = false;
        //leave selection mode and reset the action bar, list and buttons.
        ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
        getSupportActionBar().setBackgroundDrawable(cd);

        getSupportActionBar().setTitle(this.getString(R.string.app_name));
        invalidateOptionsMenu();

        // Rebuilds the adapter list from the cached paths instead of clearing each item's flag;
        // this also replaces any filtered search results with the full list.
        OpusListAdapter adapter = (OpusListAdapter)rv.getAdapter();
        adapter.setFiles(FileUtility.getFileItems(FileUtility.getCachedFiles(this)));
        adapter.notifyDataSetChanged();

        Button conversions = findViewById(R.id.conversions);
        conversions.setVisibility(View.VISIBLE);

        Button picker = findViewById(R.id.file_picker);
        picker.setVisibility(View.VISIBLE);

        Button convert = findViewById(R.id.convert);
        convert.setVisibility(View.GONE);
    }

    //show configuration dialog, once audio file has been selected.
    public void selectAudioSetting(final String input_file) {
        // Filled only in selection mode; in single-file mode the input_file argument is used
        // instead.
        final ArrayList<String> input_files = new ArrayList<>();
        if (selection_mode) {
            ArrayList<FileItem> files = ((OpusListAdapter)rv.getAdapter()).getFileItems();
            for (int i = 0; i< files.size(); i++) {
                if (files.get(i).CHOICE) {
                    input_files.add(files.get(i).INPUT_FILE_PATH);
                }
            }
        }

        // The settings layout is inflated into a fresh LinearLayout that becomes the dialog's
        // custom view.
        LinearLayout layout = new LinearLayout(this);
        View.inflate(this, R.layout.dialog_conversion_settings, layout);

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        // The batch title is used only when more than one item is ticked; one ticked item gets the
        // same title as a single picked file.
        if (selection_mode) {
            if (input_files.size() > 1) {
                builder.setTitle(getString(R.string.batch_conversion_setting));
            } else {
                builder.setTitle(getString(R.string.conversion_setting));
            }
        } else {
            builder.setTitle(getString(R.string.conversion_setting));
        }
        builder.setView(layout)
        .setPositiveButton(R.string.convert, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // All jobs in a batch share the bitrate, frequency and channel read from the same
                // three spinners.
                ArrayList<Conversion> convert = new ArrayList<>();
                if (selection_mode) {
                    for (int i = 0; i < input_files.size(); i++) {
                        Conversion conv = new Conversion();
                        conv.INPUT_FILE_PATH = input_files.get(i);
                        conv.FILE_NAME = getFileName(input_files.get(i));
                        // The output goes into FileUtility.STORAGE under the derived name, for
                        // example STORAGE + "/" + "voice.mp3".
                        conv.OUTPUT_FILE_PATH = FileUtility.STORAGE + "/" + conv.FILE_NAME;
                        conv.AUDIO_BITRATE = ((Spinner)OpusListActivity.this.dialog.findViewById(R.id.bitrate)).getSelectedItem().toString();
                        conv.SAMPLING_RATE = ((Spinner)OpusListActivity.this.dialog.findViewById(R.id.frequency)).getSelectedItem().toString();
                        conv.AUDIO_CHANNEL = ((Spinner)OpusListActivity.this.dialog.findViewById(R.id.channel)).getSelectedItem().toString();

                        convert.add(conv);
                    }
                    convertAudio(convert);
                } else {
                    Conversion conv = new Conversion();
                    conv.INPUT_FILE_PATH = input_file;
                    conv.FILE_NAME = getFileName(input_file);
                    conv.OUTPUT_FILE_PATH = FileUtility.STORAGE + "/" + conv.FILE_NAME;
                    conv.AUDIO_BITRATE = ((Spinner)OpusListActivity.this.dialog.findViewById(R.id.bitrate)).getSelectedItem().toString();
                    conv.SAMPLING_RATE = ((Spinner)OpusListActivity.this.dialog.findViewById(R.id.frequency)).getSelectedItem().toString();
                    conv.AUDIO_CHANNEL = ((Spinner)OpusListActivity.this.dialog.findViewById(R.id.channel)).getSelectedItem().toString();

                    convert.add(conv);
                    convertAudio(convert);
                }
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        // The dialog is stored in the field before it is shown so the positive button can reach
        // its spinners later.
        dialog = builder.create();
        // The name label is looked up only after show(), because the custom view's children are
        // found through the dialog only once it is shown.
        dialog.show();

        if (selection_mode) {
            if (input_files.size() > 1) {
                ((TextView)dialog.findViewById(R.id.name)).setText(input_files.size() + " files selected.");
            } else {
                ((TextView)dialog.findViewById(R.id.name)).setText(input_files.get(0));
            }
        } else {
            ((TextView)dialog.findViewById(R.id.name)).setText(input_file);
        }
    }

    //audio conversion process
    public void convertAudio(ArrayList<Conversion> convert) {
        // Clearing the selection first is fine because the job list was already built from the
        // ticked items.
        clearSelection();
        // Jobs are appended to the shared singleton list, so any jobs already queued stay in
        // place.
        ConversionList.instance().conversion_list.addAll(convert);
        // Stores the converting flag under the key "CONVERTING" before the service is checked or
        // started.
        PreferenceUtility.saveBooleanPrefrence(OpusListActivity.this, "CONVERTING", true);
        // The service is started only when it is not already running, so a running service is not
        // started a second time.
        if (!ServiceUtility.isServiceRunning(OpusListActivity.this, opus.converter.to.mp3.service.ConvertFileService.class)) {
            ServiceUtility.startService(OpusListActivity.this, opus.converter.to.mp3.service.ConvertFileService.class);
        }
        // Opens the conversion progress screen right after queuing.
        startActivity(new Intent(OpusListActivity.this, ConverterActivity.class));
    }

    //extracting file name from file path
    private String getFileName(String input_file) {
        // Default name, returned unchanged when the path has no "/" in it.
        String output_file = "opus_converter_to_mp3.mp3";

        if (input_file.contains("/")) {
            // For "/sdcard/a/voice.note.opus" this takes "voice.note.opus", then the branch below
            // cuts at the last dot to "voice.note" and passes it to FileUtility.getFileName with
            // ".mp3".
            output_file = input_file.substring(input_file.lastIndexOf("/") + 1);

            if (output_file.contains(".")) {
                output_file = FileUtility.getFileName(output_file.substring(0, output_file.lastIndexOf(".")), ".mp3");
            } else {
                output_file = FileUtility.getFileName(output_file, ".mp3");
            }
        }

        return output_file;
    }

    //helper method to search for files
    public static ArrayList<FileItem> filterFilesByName(String query) {
        // Searches the master list and not the adapter's contents, so each keystroke filters the
        // full set; the match is a case-insensitive substring test on the part after the last "/",
        // and an empty query matches every file.
        ArrayList<FileItem> results = new ArrayList<>();

        for (int i=0; i< MasterFileItemList.instance().files.size(); i++) {
            FileItem file = MasterFileItemList.instance().files.get(i);
            String input = file.INPUT_FILE_PATH;
            String filename = input.substring(input.lastIndexOf("/") + 1);
            if (filename.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                results.add(file);
            }
        }

        return results;
    }

    //checking permissions for accessing the storage.
    //for Marshmallow and up version.
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {
        // If permission was already granted the scan starts now; otherwise the answer comes back
        // through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            scanStorage();
        }
    }

    //menu options in action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Runs again after each invalidateOptionsMenu, so visibility and the search listeners are
        // set up fresh each time.
        getMenuInflater().inflate(R.menu.file_list_menu, menu);

        // In selection mode only the cancel item is shown; in normal mode it is the only item
        // hidden.
        if (selection_mode) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_refresh).setVisible(false);
            menu.findItem(R.id.remove_ads).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_rate_us).setVisible(false);
            menu.findItem(R.id.action_more_apps).setVisible(false);
            menu.findItem(R.id.action_privacy_policy).setVisible(false);
            menu.findItem(R.id.action_exit).setVisible(false);
            menu.findItem(R.id.action_cancel).setVisible(true);
        } else {
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.action_refresh).setVisible(true);
            menu.findItem(R.id.remove_ads).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_rate_us).setVisible(true);
            menu.findItem(R.id.action_more_apps).setVisible(true);
            menu.findItem(R.id.action_privacy_policy).setVisible(true);
            menu.findItem(R.id.action_exit).setVisible(true);
            menu.findItem(R.id.action_cancel).setVisible(false);
        }

        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search runs an empty query, which matches every file and so restores
                // the full list.
                query = "";
                myActionMenuItem.collapseActionView();
                ArrayList<FileItem> results = filterFilesByName(query);
                // The no-media view is shown whenever the filter leaves nothing to list.
                if (results.size() > 0)
                    findViewById(R.id.no_media).setVisibility(View.GONE);
                else
                    findViewById(R.id.no_media).setVisibility(View.VISIBLE);
                if (rv.getAdapter() != null) {
                    OpusListAdapter adapter = (OpusListAdapter)(rv.getAdapter());
                    adapter.setFiles(results);
                    adapter.notifyDataSetChanged();
                } else {
                    rv.setAdapter(new OpusListAdapter(OpusListActivity.this, results));
                }
                // Returning false lets the SearchView carry on with its own close handling.
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // The query is only stored here; filtering already happened as the text changed.
                query = s;
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every change, so the list follows the typed text letter by letter.
                ArrayList<FileItem> results = filterFilesByName(s);
                if (results.size() > 0)
                    findViewById(R.id.no_media).setVisibility(View.GONE);
                else
                    findViewById(R.id.no_media).setVisibility(View.VISIBLE);
                if (rv.getAdapter() != null) {
                    OpusListAdapter adapter = (OpusListAdapter)(rv.getAdapter());
                    adapter.setFiles(results);
                    adapter.notifyDataSetChanged();
                } else {
                    rv.setAdapter(new OpusListAdapter(OpusListActivity.this, results));
                }
                return false;
            }
        });

        // Lets the ads class adjust the menu items once ads are set up.
        if(revenue != null) {
            Revenue.manageMenuList(this, menu);
        }

        return true;
    }

    //behaviour of options in option menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Consumed here because the search item's action view handles expanding itself.
            return true;
        }

        if (id == R.id.action_cancel) {
            clearSelection();
            return true;
        }

        if (id == R.id.action_refresh) {
            Toast.makeText(OpusListActivity.this, getString(R.string.prompt_scanning_folder), Toast.LENGTH_SHORT).show();
            // Swaps in an empty list so the old results vanish before scanStorage fills the list
            // again.
            ArrayList<String> list = new ArrayList<>();
            rv.setAdapter(new OpusListAdapter(OpusListActivity.this, FileUtility.getFileItems(list)));
            scanStorage();
            return true;
        }

        if (id == R.id.remove_ads) {
            // Does nothing if ads have not been set up.
            if(revenue != null)
                revenue.removeAds();
            return true;
        }

        if (id == R.id.action_share) {
            MenuOptionsUtility.shareApp(OpusListActivity.this);
            return true;
        }

        if (id == R.id.action_rate_us) {
            MenuOptionsUtility.rateUs(OpusListActivity.this);
            return true;
        }

        if (id == R.id.action_more_apps) {
            MenuOptionsUtility.moreApps(OpusListActivity.this);
            return true;
        }

        if (id == R.id.action_privacy_policy) {
            MenuOptionsUtility.showPrivacyPolicy(OpusListActivity.this);
            return true;
        }

        if (id == R.id.action_exit) {
            // Finishes only this activity.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //forward lifecycle events to the ads
    @Override
    public void onStart() {
        // Each lifecycle callback calls super first and then forwards the same event to the ads
        // object if it exists.
        super.onStart();
        if(revenue != null)
            revenue.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(revenue != null)
            revenue.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(revenue != null)
            revenue.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(revenue != null)
            revenue.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(revenue != null)
            revenue.onDestroy();
    }

    //actions on permission requests
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the storage request code is handled; other codes fall through with no action.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                boolean granted = true;
                // All results must be PERMISSION_GRANTED to scan; any denial finishes the
                // activity, since the screen cannot list files without storage access.
                for (int each: grantResults)
                    granted &= each == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    scanStorage();
                } else {
                    finish();
                }
            }
        }
    }
}
