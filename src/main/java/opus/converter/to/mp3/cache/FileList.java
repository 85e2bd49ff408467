package opus.converter.to.mp3.cache;

import java.util.ArrayList;

/**
 * The paths found by the last storage scan, sorted.
 */
public class FileList {
    private static FileList instance = null;

    public ArrayList<String> file_list = new ArrayList<>();

    /**
     * Synchronized so first calls from two threads still share one list.
     */
    public static synchronized FileList instance() {
        if (instance == null) {
            instance = new FileList();
        }
        return instance;
    }
}
