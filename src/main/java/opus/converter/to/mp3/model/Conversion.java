package opus.converter.to.mp3.model;

/**
 * One conversion: the settings of a queued file (input, output and the FFmpeg options, each
 * "default" until chosen) and, once converted, the result kept in the saved list under the TAG_*
 * keys.
 */
public class Conversion {

    public static final String TAG_CONVERSIONS = "TAG_CONVERSIONS";
    public static final String TAG_CONVERSIONS_SIZE = "TAG_CONVERSIONS_SIZE";
    public static final String TAG_CONVERTED_FILE_PATH = "TAG_CONVERTED_FILE_PATH";
    public static final String TAG_CONVERTED_FILE_NAME = "TAG_CONVERTED_FILE_NAME";
    public static final String TAG_CONVERTED_FILE_DURATION = "TAG_CONVERTED_FILE_DURATION";
    public static final String TAG_CONVERTED_FILE_SIZE = "TAG_CONVERTED_FILE_SIZE";

    /**
     * These fields start empty or "default", not null, so text views and paths built from unset
     * fields get no null.
     */
    public String INPUT_FILE_PATH = "";
    public String OUTPUT_FILE_PATH = "";
    public String FILE_NAME = "";
    public String AUDIO_BITRATE = "default";
    public String SAMPLING_RATE = "default";
    public String AUDIO_CHANNEL = "default";

    /**
     * Empty until the file is converted; these four go to and from the saved list.
     */
    public String CONVERTED_FILE_PATH = "";
    public String CONVERTED_FILE_NAME = "";
    public String CONVERTED_FILE_DURATION = "";
    public String CONVERTED_FILE_SIZE = "";
}
