package opus.converter.to.mp3.cache;

import java.util.ArrayList;

import opus.converter.to.mp3.model.Conversion;

/**
 * The conversion queue, shared by the file list, which adds to it, and ConvertFileService, which
 * takes from its head.
 */
public class ConversionList {
    private static ConversionList instance = null;

    public ArrayList<Conversion> conversion_list = new ArrayList<>();

    /**
     * Synchronized so two first calls cannot make two queues; every later call returns the same
     * one.
     */
    public static synchronized ConversionList instance() {
        if (instance == null) {
            instance = new ConversionList();
        }
        return instance;
    }
}
