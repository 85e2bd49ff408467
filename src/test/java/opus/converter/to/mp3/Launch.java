package opus.converter.to.mp3;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import opus.converter.to.mp3.adapter.OpusListAdapter;
import opus.converter.to.mp3.model.FileItem;

/**
 * The start (README): places the .opus files of the folder -Dfolder names in the emulated external
 * storage, opens OpusListActivity from the launcher, grants the storage permission and prints what
 * the screen lists. Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Defaults to the working directory. TrueFileFilter as the folder filter makes listFiles
        // search subfolders too.
        File folder = new File(System.getProperty("folder", "."));
        for (File opus : FileUtils.listFiles(folder, FileFilterUtils.suffixFileFilter(".opus"), TrueFileFilter.INSTANCE)) {
            // Every match lands flat in the storage root, so a later file with the same name
            // overwrites an earlier one from another subfolder.
            FileUtils.copyFileToDirectory(opus, Environment.getExternalStorageDirectory());
        }
        OpusListActivity activity = Robo.launch();
        StringBuilder screen = new StringBuilder("\n== " + activity.getSupportActionBar().getTitle() + " ==\n");
        // every row of the list, those below the fold too
        for (FileItem file : ((OpusListAdapter) ((RecyclerView) activity.findViewById(R.id.rv)).getAdapter()).getFileItems()) {
            screen.append("[ ] ").append(new File(file.INPUT_FILE_PATH).getName()).append('\n');
        }
        TextView no_media = activity.findViewById(R.id.no_media);
        // The no-media text only shows when the scan found no file, so it is printed only then.
        if (no_media.getVisibility() == View.VISIBLE) {
            screen.append(no_media.getText()).append('\n');
        }
        System.out.println(screen);
    }
}
