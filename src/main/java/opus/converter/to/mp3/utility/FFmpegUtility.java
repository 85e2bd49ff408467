package opus.converter.to.mp3.utility;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import nl.bravobit.ffmpeg.FFmpeg;

public class FFmpegUtility {

    /**
     * Method to check whether FFMPEG is supported or not
     *
     * @param context : Context
     */
    public static boolean isFfmpegSupported(Context context) {
        // Delegates to the library's own device check; no binary is loaded or run here.
        if (FFmpeg.getInstance(context).isSupported()) {
            return true;
        }
        return false;
    }

    /**
     * Method to convert time to milliseconds
     *
     * @param inputTime : eg "05:26:33.10"
     */
    public static long convertTimeToMillisecond(String inputTime) {
        // Any parse failure, including null or a mismatched pattern, gives 0 rather than an
        // exception.
        try {
            SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss.SS");
            // GMT stops the device time zone from shifting the result, so the parsed date's epoch
            // value equals the duration.
            parser.setTimeZone(TimeZone.getTimeZone("GMT"));
            // "SS" takes the fraction as plain milliseconds: "05:26:33.10" gives 18000000 +
            // 1560000 + 33000 + 10 = 19593010.
            return parser.parse(inputTime).getTime();
        }catch (Exception e){
            return 0;
        }
    }

    /**
     * Method to convert milliseconds to time
     *
     * @param milliseconds : long milliseconds
     */
    public static String millisecondToTime(long milliseconds) {
        // Hours are not capped at 24 and the millisecond part is dropped, e.g. 19593010 gives
        // "05:26:33".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
    }
}
