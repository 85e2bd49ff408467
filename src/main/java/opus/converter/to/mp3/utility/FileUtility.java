/*
 * Finds files with a given suffix anywhere under external storage on a background task, then sorts
 * them by name, stores them in the FileList singleton, saves them to preferences and hands them to
 * the list adapter. The saved cache is a JSON object mapping "0" to "n-1" to paths, plus a
 * separate count, which getCachedFiles reads back, keeping only paths that still exist. It also
 * formats byte counts as KB or MB, reads total RAM, deletes files and picks an unused output name
 * in the Music directory.
 */
package opus.converter.to.mp3.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.quavevik.JSON;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import opus.converter.to.mp3.OpusListActivity;
import opus.converter.to.mp3.adapter.OpusListAdapter;
import opus.converter.to.mp3.cache.FileList;
import opus.converter.to.mp3.cache.MasterFileItemList;
import opus.converter.to.mp3.model.FileItem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class FileUtility {

    /**
     * Preference key holding the JSON object of cached paths; written in cacheFiles and read in
     * getCachedFiles.
     */
    protected final static String CACHE_FILES = "CACHE_FILES";
    /**
     * Preference key holding how many paths were cached; getCachedFiles reads only keys "0" up to
     * this count minus one, so both keys must be written together.
     */
    protected final static String CACHE_NUMBER_OF_FILES = "CACHE_NUMBER_OF_FILES";
    /**
     * Absolute path of the public Music directory, evaluated once when the class loads;
     * getFileName checks for name collisions here.
     */
    public final static String STORAGE = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();

    /**
     * Method to scan storage for files with the given suffix
     */
    public static void scanStorage(OpusListActivity context,
                                   RecyclerView rv,
                                   ProgressBar loading,
                                   TextView no_media,
                                   String suffix) {
        // Returns at once; the results reach the RecyclerView later, from onPostExecute on the UI
        // thread.
        new ScanStorage(context, rv, loading, no_media, suffix).execute();
    }

    /**
     * Method to return scanned cached files
     */
    public static ArrayList<String> getCachedFiles(Context context) {
        ArrayList<String> cached_files = new ArrayList<>();
        String files = PreferenceUtility.getStringPrefrence(context, FileUtility.CACHE_FILES, null);
        int number_of_cached_files = PreferenceUtility.getIntegerPrefrence(context, FileUtility.CACHE_NUMBER_OF_FILES, 0);
        // With no cached JSON the result is an empty list, whatever count is stored.
        if (files != null) {
            JSON cached_files_json = new JSON(files);
            for (int count = 0; count < number_of_cached_files; count++) {
                String cached_file = cached_files_json.key("" + count).stringValue();
                // Paths deleted since the last scan are dropped, so the result can be shorter than
                // the stored count.
                if (new File(cached_file).exists()) {
                    cached_files.add(cached_file);
                }
            }
        }
        return cached_files;
    }

    /**
     * Method to cache scanned files
     */
    private static void cacheFiles(Context context, ArrayList<String> scanned_files) {
        PreferenceUtility.saveIntegerPrefrence(context, FileUtility.CACHE_NUMBER_OF_FILES, scanned_files.size());
        ArrayList<String> cache_arrays = new ArrayList<>();
        // Builds a flat array of alternating keys and values, e.g. ["0", "/a.opus", "1",
        // "/b.opus"], which JSON.dic turns into the dictionary that getCachedFiles reads back by
        // index.
        for (int count = 0; count < scanned_files.size(); count++) {
            cache_arrays.add("" + count);
            cache_arrays.add(scanned_files.get(count));
        }
        JSON dic = JSON.create(JSON.dic(cache_arrays.toArray(new String[cache_arrays.size()])));
        PreferenceUtility.saveStringPrefrence(context, FileUtility.CACHE_FILES, dic.toString());
    }

    /**
     * Method to get RAM size in Megabite
     *
     * @param context : Context
     */
    public static long getRamSizeInMB(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        // totalMem / 1024 is integer division, and the later double division and cast truncate;
        // e.g. 3,000,000,000 bytes gives 2929687 KB, then 2861.02, returned as 2861.
        return (long) (mi.totalMem / 1024 / 1024.0);
    }

    /**
     * Method to get memory size
     */
    public static String getMemorySize(long size) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        // Integer division drops the remainder before the unit is chosen; e.g. 3,500,000 bytes
        // becomes 3417 KB, which is at least 1024, so 3417 / 1024.0 is formatted as "3.34MB" with
        // at most two fraction digits.
        size = size / 1024;
        if (size >= 1024) {
            return "" + decimalFormat.format(size / 1024.0) + "MB";
        } else {
            return "" + decimalFormat.format(size) + "KB";
        }
    }

    /**
     * Method to get file size
     */
    public static String getFileSize(String file_path) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        // Same rounding as getMemorySize; a file that does not exist has length 0 and so yields
        // "0KB".
        long file_size = new File(file_path).length() / 1024;
        if (file_size >= 1024) {
            return "" + decimalFormat.format(file_size / 1024.0) + "MB";
        } else {
            return "" + decimalFormat.format(file_size) + "KB";
        }
    }

    /**
     * Method to delete file
     *
     * @param file_path : complete file path
     */
    public static boolean deleteFile(String file_path) {
        try {
            // Returns false when the file is absent or an exception is thrown, and true only when
            // the delete succeeds.
            if (new File(file_path).exists()) {
                return new File(file_path).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Method to return a file name not yet used in STORAGE
     *
     * @param name : base file name
     * @param file_extension : file extension
     */
    public static String getFileName(String name, String file_extension) {
        String file_name = name;
        int count = 1;
        // Tries the bare name first, then appends (1), (2) and so on; e.g. for "song" and ".mp3",
        // with song.mp3 and song(1).mp3 present, it returns "song(2).mp3". Only the name is
        // returned, not the full path.
        while ((new File(FileUtility.STORAGE + "/" + file_name + file_extension)).exists()) {
            file_name = name + "(" + (count++) + ")";
        }
        return file_name + file_extension;
    }

    /**
     * Method to get file items
     *
     * @param selected_files : Selected file paths
     */
    public static ArrayList<FileItem> getFileItems(ArrayList<String> selected_files) {
        // The shared MasterFileItemList is emptied and refilled, so earlier items are discarded
        // and the returned list is that shared instance; each item's ID_ is its position and
        // CHOICE starts false.
        MasterFileItemList.instance().files.clear();
        ArrayList<FileItem> file_items = new ArrayList<>();
        for (int i = 0; i < selected_files.size(); i++) {
            FileItem item = new FileItem();
            item.ID_ = i;
            item.INPUT_FILE_PATH = selected_files.get(i);
            item.CHOICE = false;
            MasterFileItemList.instance().files.add(item);
        }

        return MasterFileItemList.instance().files;
    }

    /**
     * AsyncTask to scan the storage for files with the given suffix
     */
    public static class ScanStorage extends AsyncTask<String, Integer, String> {

        OpusListActivity context = null;
        RecyclerView rv = null;
        ProgressBar loading = null;
        TextView no_media = null;
        String suffix = null;
        /**
         * Filled on the background thread and read in onPostExecute, which runs only after
         * doInBackground completes.
         */
        ArrayList<String> files = new ArrayList<>();
        public ScanStorage(OpusListActivity context, RecyclerView rv, ProgressBar loading, TextView no_media, String suffix) {
            this.context = context;
            this.rv = rv;
            this.loading = loading;
            this.no_media = no_media;
            this.suffix = suffix;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the scan starts, showing the progress bar and hiding
            // the empty message.
            loading.setVisibility(View.VISIBLE);
            no_media.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Walks the whole external storage tree, descending into every directory because
            // TrueFileFilter accepts all of them, and keeps files whose names end with the suffix;
            // the task's string arguments are not used.
            Iterator<File> file_iterator = FileUtils.iterateFiles(Environment.getExternalStorageDirectory(),
                    FileFilterUtils.suffixFileFilter(suffix),
                    TrueFileFilter.INSTANCE);
            while (file_iterator.hasNext()) {
                files.add(file_iterator.next().getAbsolutePath());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);
            loading.setVisibility(View.GONE);
            // Visibility is set from the list size; an empty scan still runs every step below and
            // caches a count of zero.
            if (files.size() > 0) {
                no_media.setVisibility(View.GONE);
            } else {
                no_media.setVisibility(View.VISIBLE);
            }

            files = SortUtility.sortFilesByName(files);
            // The sorted list is stored in the FileList singleton and cached before the adapter is
            // updated.
            FileList.instance().file_list = files;

            //Cache files
            FileUtility.cacheFiles(context, files);

            // An existing adapter is cast to OpusListAdapter, given the new items and told to
            // redraw; otherwise a new adapter is created with them.
            if (rv.getAdapter() != null) {
                ((OpusListAdapter) rv.getAdapter()).setFiles(FileUtility.getFileItems(files));
                rv.getAdapter().notifyDataSetChanged();
            } else {
                rv.setAdapter(new OpusListAdapter(context, FileUtility.getFileItems(files)));
            }
            // Runs once the adapter holds the new items.
            context.updateListMode();
        }
    }
}
