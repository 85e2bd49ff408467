/*
 * Shows the saved list of converted files and, while a conversion service runs, a progress panel
 * with the pending batch taken from the shared ConversionList. While the activity is resumed, a
 * receiver handles "conversion.broadcast" intents and updates the panel, the batch list and the
 * saved list for each status. Saved conversions live in preferences as one flat JSON dictionary
 * with keys made from an index and a tag, plus a separate count; getConvertedFiles and
 * saveConvertedFiles read and write that store. Stopping clears the shared list, resets the
 * "CONVERTING" preference and stops the service. Lifecycle calls are passed on to Revenue for ads.
 */
package opus.converter.to.mp3;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ramijemli.percentagechartview.PercentageChartView;

import eu.quavevik.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import opus.converter.to.mp3.adapter.ConversionsAdapter;
import opus.converter.to.mp3.adapter.ExpandableListAdapter;
import opus.converter.to.mp3.cache.ConversionList;
import opus.converter.to.mp3.model.Conversion;
import opus.converter.to.mp3.revenue.Revenue;
import opus.converter.to.mp3.service.ConvertFileService;
import opus.converter.to.mp3.utility.DialogUtility;
import opus.converter.to.mp3.utility.FFmpegUtility;
import opus.converter.to.mp3.utility.FileUtility;
import opus.converter.to.mp3.utility.PreferenceUtility;
import opus.converter.to.mp3.utility.ServiceUtility;
import opus.converter.to.mp3.utility.SortUtility;

public class ConverterActivity extends AppCompatActivity {
    //ADMOB
    Revenue revenue = null;

    //CONTENT
    RecyclerView rv = null;

    //DIALOG
    Dialog alertDialog = null;
    //list
    ExpandableListAdapter expandableListAdapter = null;
    //CONVERTER SERVICE
    private BroadcastReceiver converter_receiver = new BroadcastReceiver() {
        // Each status is tested on its own, so a single intent runs only the branch whose string
        // matches.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("conversion.broadcast")) {
                String CONVERSION_STATUS = intent.getStringExtra("BROADCAST_CONVERSION_STATUS");
                //========= CONVERTING
                if (CONVERSION_STATUS.equals("STATUS_CONVERTING")) {
                    String SELECTED_FILE_PATH = intent.getStringExtra("BROADCAST_SELECTED_FILE_PATH");
                    String OUTPUT_FILE_PATH = intent.getStringExtra("BROADCAST_OUTPUT_FILE_PATH");
                    String FILE_NAME = intent.getStringExtra("BROADCAST_FILE_NAME");
                    String DURATION = intent.getStringExtra("BROADCAST_DURATION");
                    String CONVERSION_TIME = intent.getStringExtra("BROADCAST_CONVERSION_TIME");
                    String CONVERSION_SIZE = intent.getStringExtra("BROADCAST_CONVERSION_SIZE");
                    //show converting view
                    ((TextView) findViewById(R.id.file_name)).setText(FILE_NAME);
                    ((TextView) findViewById(R.id.file_path)).setText(OUTPUT_FILE_PATH);
                    ((TextView) findViewById(R.id.file_size)).setText(FileUtility.getFileSize(OUTPUT_FILE_PATH));
                    // make sure numbers are numbers
                    if (CONVERSION_TIME.matches("\\d+(?:\\.\\d+)?") && DURATION.matches("\\d+(?:\\.\\d+)?")) {
                        ((TextView) findViewById(R.id.file_length)).setText(FFmpegUtility.millisecondToTime(Long.parseLong(CONVERSION_TIME)));
                        // Progress is conversion time over duration: 30000 of 120000 gives 25.
                        // Values outside 0..100 are dropped, e.g. 150 when time passes duration. A
                        // zero duration gives Integer.MAX_VALUE, which is dropped, or 0 when time
                        // is also zero.
                        int percentage = (int) (((double) Long.parseLong(CONVERSION_TIME) / Long.parseLong(DURATION)) * 100);
                        if (percentage >= 0 && percentage <= 100) {
                            ((PercentageChartView) findViewById(R.id.chart)).setProgress(percentage, true);
                        }
                    }
                    // Every progress update shows the panel again and rebuilds the batch header,
                    // so its count follows the shared list as items leave it.
                    showConverter(View.VISIBLE);
                    reloadBatchFiles();

                }
                //========= CONVERTING SUCCESS
                if (CONVERSION_STATUS.equals("STATUS_SUCCESS")) {
                    Toast.makeText(context, getString(R.string.prompt_conversion_successful), Toast.LENGTH_SHORT).show();
                    // The panel stays up while batch items remain, since the next file continues.
                    if (ConversionList.instance().conversion_list.size() <= 0) {
                        showConverter(View.GONE);
                    }
                    // The stop-confirmation dialog is closed because the conversion it asked about
                    // has ended.
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    // Rebuilds from preferences so the new file appears.
                    refreshConversionList();
                }
                //========= CONVERTING STOPPED
                if (CONVERSION_STATUS.equals("STATUS_STOPPED")) {
                    // On stop, the partial output file is deleted.
                    showConverter(View.GONE);
                    String OUTPUT_FILE_PATH = intent.getStringExtra("BROADCAST_OUTPUT_FILE_PATH");
                    FileUtility.deleteFile(OUTPUT_FILE_PATH);
                }
                //========= CONVERTING FAILED
                if (CONVERSION_STATUS.equals("STATUS_FAIL")) {
                    showConverter(View.GONE);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    DialogUtility.showDialog(ConverterActivity.this, getString(R.string.prompt_conversion_failed));
                    String OUTPUT_FILE_PATH = intent.getStringExtra("BROADCAST_OUTPUT_FILE_PATH");
                    FileUtility.deleteFile(OUTPUT_FILE_PATH);
                }
            }
        }
    };

    /**
     * The receiver is not registered here; onResume registers it and onPause removes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_list);
        //TOOLBAR
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_files));
        //STOP BUTTON
        findViewById(R.id.stop_conversion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The button is hidden for 50 ms, so it can't be tapped again before the
                // confirmation opens.
                view.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                        // Passing false keeps the activity open after a confirmed stop.
                        onBackTapped(false);
                    }
                }, 50);
            }
        });
        //RECYCLER VIEW
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);

        refreshConversionList();

        revenue = new Revenue(this, findViewById(R.id.ad_layout));
        revenue.initializeAdmobSDK(false);
        revenue.setAdSpace(findViewById(R.id.ad_space));
        revenue.initialize();

    }

    /**
     * Shows the pending batch as one expandable group; an empty shared list only hides the view
     * and leaves the adapter as it is.
     */
    public void reloadBatchFiles() {
        if (ConversionList.instance().conversion_list.size() <= 0) {
            findViewById(R.id.batch_files).setVisibility(View.GONE);
            return;
        }
        //listDataHeader
        List<String> listDataHeader = new ArrayList<>();
        // Header is the string resource plus the item count, e.g. three items give "... (3)".
        listDataHeader.add(getString(R.string.batch_files) + " (" + ConversionList.instance().conversion_list.size() + ")");
        ((ExpandableListView) findViewById(R.id.batch_files)).setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(final ExpandableListView listView, final View v, final int groupPosition, final long id) {
                listView.smoothScrollToPosition(groupPosition);
                // The check runs before the list toggles the group, because returning false lets
                // the default handling follow: an expanded group gets arrow_up just before it
                // collapses.
                if (listView.isGroupExpanded(groupPosition)) {
                    ((ImageView) v.findViewById(R.id.expandable_icon)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
                } else {
                    ((ImageView) v.findViewById(R.id.expandable_icon)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                }
                return false;
            }
        });

        // The adapter is made once, and only then is group 0 expanded; later calls pass new data
        // and notify instead.
        if (expandableListAdapter == null) {
            //create list
            expandableListAdapter = new ExpandableListAdapter(this, listDataHeader, ConversionList.instance().conversion_list);
            ((ExpandableListView) findViewById(R.id.batch_files)).setAdapter(expandableListAdapter);
            ((ExpandableListView) findViewById(R.id.batch_files)).expandGroup(0);
        } else {
            //update list
            expandableListAdapter.setData(listDataHeader, ConversionList.instance().conversion_list);
            expandableListAdapter.notifyDataSetChanged();
        }
    }

    //LOAD CONVERTED FILES FUCNTION

    public void refreshConversionList() {
        ArrayList<Conversion> CONVERSIONSLIST = getConvertedFiles(this);
        CONVERSIONSLIST = SortUtility.reverseConversions(CONVERSIONSLIST);
        // Shows the empty-state view when no saved file still exists.
        if (CONVERSIONSLIST.size() > 0) {
            findViewById(R.id.no_media).setVisibility(View.GONE);
        } else {
            findViewById(R.id.no_media).setVisibility(View.VISIBLE);
        }

        // A new adapter is set on every refresh, so the whole list is rebuilt.
        ConversionsAdapter conversionsAdapter = new ConversionsAdapter(ConverterActivity.this, CONVERSIONSLIST);
        rv.setAdapter(conversionsAdapter);

    }

    /**
     * [START] JSON FUNCTION
     */

    public void deleteSavedConversion(String converted_file_path) {
        // The list is read through getConvertedFiles, so entries whose files are gone are also
        // dropped when it is saved again.
        ArrayList<Conversion> CONVERSIONS_LIST = getConvertedFiles(ConverterActivity.this);
        // delete from list
        for (int i = 0; i < CONVERSIONS_LIST.size(); i++) {
            if (CONVERSIONS_LIST.get(i).CONVERTED_FILE_PATH.equals(converted_file_path)) {
                // i-- makes the loop check the same index again, since the next item has moved
                // into it; matches at 2 and 3 are both removed.
                CONVERSIONS_LIST.remove(i--);
            }
        }
        // Saving rewrites the count and all keys, so indices run from 0 again with no gaps.
        saveConvertedFiles(this, CONVERSIONS_LIST);
    }

    /**
     * Reads keys "0_<tag>" up to count-1 from the stored JSON; with no JSON it returns an empty
     * list. Entries whose file no longer exists are skipped, so the result may be shorter than the
     * stored count.
     */
    public static ArrayList<Conversion> getConvertedFiles(Context context) {
        ArrayList<Conversion> CONVERSIONSLIST = new ArrayList<>();

        // init the json
        String jsonArray = PreferenceUtility.getStringPrefrence(context, Conversion.TAG_CONVERSIONS, null);
        // The count is stored apart from the JSON, and the loop relies on it rather than on the
        // keys present.
        int objectcount = PreferenceUtility.getIntegerPrefrence(context, Conversion.TAG_CONVERSIONS_SIZE, 0);

        if (jsonArray != null) {
            JSON jsonContainerObj = new JSON(jsonArray);

            for (int i = 0; i < objectcount; i++) {
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = jsonContainerObj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_PATH).stringValue();
                conversion.CONVERTED_FILE_NAME = jsonContainerObj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_NAME).stringValue();
                conversion.CONVERTED_FILE_DURATION = jsonContainerObj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_DURATION).stringValue();
                conversion.CONVERTED_FILE_SIZE = jsonContainerObj.key(i + "_" + Conversion.TAG_CONVERTED_FILE_SIZE).stringValue();

                if (new File(conversion.CONVERTED_FILE_PATH).exists()) {
                    CONVERSIONSLIST.add(conversion);
                }
            }
        }
        return CONVERSIONSLIST;
    }

    /**
     * The count is written first, then all entries as one JSON dictionary, replacing the earlier
     * one; an empty list stores count 0.
     */
    public static void saveConvertedFiles(Context context, ArrayList<Conversion> CONVERSIONSLIST) {
        PreferenceUtility.saveIntegerPrefrence(context, Conversion.TAG_CONVERSIONS_SIZE, CONVERSIONSLIST.size());
        ArrayList<String> JSONDICTONARY = new ArrayList<>();
        for (int i = 0; i < CONVERSIONSLIST.size(); i++) {
            JSONDICTONARY.add(i + "_" + Conversion.TAG_CONVERTED_FILE_PATH);
            JSONDICTONARY.add(CONVERSIONSLIST.get(i).CONVERTED_FILE_PATH);
            JSONDICTONARY.add(i + "_" + Conversion.TAG_CONVERTED_FILE_NAME);
            JSONDICTONARY.add(CONVERSIONSLIST.get(i).CONVERTED_FILE_NAME);
            JSONDICTONARY.add(i + "_" + Conversion.TAG_CONVERTED_FILE_DURATION);
            JSONDICTONARY.add(CONVERSIONSLIST.get(i).CONVERTED_FILE_DURATION);
            JSONDICTONARY.add(i + "_" + Conversion.TAG_CONVERTED_FILE_SIZE);
            JSONDICTONARY.add(CONVERSIONSLIST.get(i).CONVERTED_FILE_SIZE);

        }
        // Strings alternate between key and value, four pairs per entry: two entries give 16
        // strings, from 0_path to 1_size.
        String[] items = JSONDICTONARY.toArray(new String[]{});
        JSON json = JSON.create(JSON.dic(items));
        PreferenceUtility.saveStringPrefrence(context, Conversion.TAG_CONVERSIONS, json.toString());
    }
    /** [END] JSON FUNCTION */

    private void showConverter(int visibility) {
        // The null check covers a layout without the panel.
        if (findViewById(R.id.converter) != null) {
            findViewById(R.id.converter).setVisibility(visibility);
        }
    }

    private void stopConversion() {
        // The shared batch is cleared first, so stale items are not shown after the stop.
        ConversionList.instance().conversion_list.clear();
        PreferenceUtility.saveBooleanPrefrence(ConverterActivity.this, "CONVERTING", false);
        ServiceUtility.stopService(ConverterActivity.this, ConvertFileService.class);
        showConverter(View.GONE);
    }

    /**
     * Asks for confirmation only when the preference and a running service both say a conversion
     * is active; otherwise it finishes at once and shows an interstitial.
     */
    private void onBackTapped(final boolean exit) {
        if (PreferenceUtility.getBooleanPrefrence(ConverterActivity.this, "CONVERTING", false)
                && ServiceUtility.isServiceRunning(ConverterActivity.this, ConvertFileService.class)) {

            // confirm user before stopping
            AlertDialog.Builder builder = new AlertDialog.Builder(ConverterActivity.this);
            builder.setMessage(getString(R.string.prompt_discard_changes));
            builder.setPositiveButton(getString(R.string.prompt_yes_discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                        // Cleared so the receiver does not dismiss a dialog that is already
                        // closed.
                        alertDialog = null;
                    }

                    stopConversion();

                    // With exit false the activity stays open.
                    if (exit) {
                        finish();
                    }
                    if (revenue != null) {
                        revenue.onShowInterstitial();
                    }

                }
            });
            builder.setNegativeButton(getString(R.string.prompt_no_convert), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                        alertDialog = null;
                    }
                }
            });
            // Kept in a field so the receiver can close it when the conversion succeeds or fails.
            alertDialog = builder.create();
            alertDialog.show();

        } else {
            finish();
            if (revenue != null) {
                revenue.onShowInterstitial();
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated; true still lets the options menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement

        if (id == android.R.id.home) {
            if (revenue != null) {
                revenue.onShowInterstitial();
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only calls super, so the back key leaves without the stop confirmation, which only the
        // stop button reaches.
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (revenue != null) {
            revenue.onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (revenue != null) {
            revenue.onPause();
        }
        // Pairs with the registration in onResume.
        unregisterReceiver(converter_receiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (revenue != null) {
            revenue.onResume();
        }
        // Only senders holding this permission reach the receiver.
        registerReceiver(converter_receiver, new IntentFilter("conversion.broadcast"), "opus.converter.to.mp3.permission.CONVERSION_BROADCAST", null);
        // A leftover "CONVERTING" flag with no running service hides the panel.
        if (PreferenceUtility.getBooleanPrefrence(ConverterActivity.this, "CONVERTING", false) && ServiceUtility.isServiceRunning(ConverterActivity.this, ConvertFileService.class)) {
            showConverter(View.VISIBLE);
        } else {
            showConverter(View.GONE);
        }
        // Refreshes on every resume so that files finished while paused appear.
        refreshConversionList();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (revenue != null) {
            revenue.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (revenue != null) {
            revenue.onDestroy();
        }

    }

}
