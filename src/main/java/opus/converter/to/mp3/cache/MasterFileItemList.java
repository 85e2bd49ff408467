package opus.converter.to.mp3.cache;

import java.util.ArrayList;

import opus.converter.to.mp3.model.FileItem;

/**
 * Every scanned file as a list item; searches run over it.
 */
public class MasterFileItemList {
    private static MasterFileItemList instance = null;

    public ArrayList<FileItem> files = new ArrayList<>();

    /**
     * One list for the process, made on the first call; synchronized so racing first calls share
     * it.
     */
    public static synchronized MasterFileItemList instance() {
        if (instance == null) {
            instance = new MasterFileItemList();
        }
        return instance;
    }
}
