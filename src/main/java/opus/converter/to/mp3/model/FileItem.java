package opus.converter.to.mp3.model;

/**
 * A scanned .opus file in the list, with whether it is checked for a batch conversion.
 */
public class FileItem {
    public int ID_ = 0;
    public String INPUT_FILE_PATH = "";
    /**
     * Written in place by the list's check box; a new item starts unchecked.
     */
    public boolean CHOICE = false;
}
