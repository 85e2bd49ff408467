/*
 * Runs audio conversions in a foreground service, taking Conversion jobs one at a time from the
 * shared ConversionList queue and running FFmpeg on each. onStartCommand posts the foreground
 * notice and calls startConverter, which pops the head job, resets the per-file fields and hands
 * it to convertFile. The FFmpeg callbacks parse its log into duration, elapsed time and size. Each
 * callback goes through broadcast(), which sends a CONVERSION_BROADCAST intent, updates notice 1
 * and stops the service once the CONVERTING preference is false. That preference is the shared
 * running flag: it must be true at start, stopping clears it, and onFinish chains to the next job.
 */
package opus.converter.to.mp3.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

import opus.converter.to.mp3.ConverterActivity;
import opus.converter.to.mp3.R;
import opus.converter.to.mp3.cache.ConversionList;
import opus.converter.to.mp3.model.Conversion;
import opus.converter.to.mp3.utility.FFmpegUtility;
import opus.converter.to.mp3.utility.FileUtility;
import opus.converter.to.mp3.utility.PreferenceUtility;

public class ConvertFileService extends Service {

    /**
     * Action and extra keys of the progress intent; every broadcast carries all seven extras as
     * strings.
     */
    public static final String CONVERSION_BROADCAST = "conversion.broadcast";
    public static final String BROADCAST_CONVERSION_STATUS = "BROADCAST_CONVERSION_STATUS";
    public static final String BROADCAST_SELECTED_FILE_PATH = "BROADCAST_SELECTED_FILE_PATH";
    public static final String BROADCAST_OUTPUT_FILE_PATH = "BROADCAST_OUTPUT_FILE_PATH";
    public static final String BROADCAST_FILE_NAME = "BROADCAST_FILE_NAME";
    public static final String BROADCAST_DURATION = "BROADCAST_DURATION";
    public static final String BROADCAST_CONVERSION_TIME = "BROADCAST_CONVERSION_TIME";
    public static final String BROADCAST_CONVERSION_SIZE = "BROADCAST_CONVERSION_SIZE";

    /**
     * Values of the status extra: onStart sends STARTED, each log line CONVERTING, the outcome
     * SUCCESS, FAIL or STOPPED, and onFinish FINISH.
     */
    public static final String STATUS_CONVERTING = "STATUS_CONVERTING";
    public static final String STATUS_STARTED = "STATUS_STARTED";
    public static final String STATUS_SUCCESS = "STATUS_SUCCESS";
    public static final String STATUS_FAIL = "STATUS_FAIL";
    public static final String STATUS_STOPPED = "STATUS_STOPPED";
    public static final String STATUS_FINISH = "STATUS_FINISH";

    /**
     * Per-conversion state read by the FFmpeg callbacks and set again for each file in
     * startConverter. DURATION and CONVERSION_DURATION are millisecond strings; their starting
     * values give a 100/1 ratio that broadcast() clamps to 0% until real values arrive.
     */
    String FILE_PATH = "";
    String OUTPUT_FILE_PATH = "";
    String FILE_NAME = "FILE_NAME";
    String DURATION = "1";
    String CONVERSION_DURATION = "100";
    String SIZE = "";

    /**
     * task is the running FFmpeg job, which broadcast() asks to quit once the running flag is
     * cleared.
     */
    FFmpeg ffmpeg = null;
    FFtask task = null;
    /**
     * Both are created anew for each file in convertFile and stay null before the first one, so
     * broadcast() leaves the notice alone until then.
     */
    NotificationManager mNotifyManager = null;
    NotificationCompat.Builder mBuilder = null;

    /**
     * Channel ids: the first holds the foreground notice, the second the per-file progress notice.
     * Both post under id 1, so the progress notice replaces the foreground one.
     */
    String FOREGROUND_SERVICE_CHANNEL = "foreground_service_channel";
    String CONVERSION_CHANNEL = "conversion_channel";

    // running status of conversion
    public static final String CONVERTING = "CONVERTING";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android 8 and later need a channel before a notification can be posted on it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel serviceChannel = new NotificationChannel(
                        FOREGROUND_SERVICE_CHANNEL,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(serviceChannel);
            }
        }

        Intent notificationIntent = new Intent(this, ConverterActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notice reopens ConverterActivity and clears activities above it;
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FOREGROUND_SERVICE_CHANNEL)
                .setContentText(getResources().getString(R.string.prompt_conversion_in_progress))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);
        Notification notification = builder.build();

        // Uses id 1, the same id the conversion notices use, so later updates overwrite this one.
        startForeground(1, notification);
        startConverter();

        // START_STICKY asks the system to recreate the service after it is killed; startConverter
        // then stops it at once if the flag or the queue says nothing is to run.
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks for onRebind when clients bind again.
        return true;
    }

    /**
     * Removes the progress notice and clears the running flag, so the app sees conversion as
     * stopped once the service is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }

        PreferenceUtility.saveBooleanPrefrence(ConvertFileService.this, ConvertFileService.CONVERTING, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients get progress only through broadcasts.
        return null;
    }

    /**
     * On Android 8 and later the foreground state is dropped, and its notice removed, before the
     * service stops itself.
     */
    private void stopService() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            stopForeground(true);
            stopSelf();
        } else {
            stopSelf();
        }
    }

    /**
     * Called from every FFmpeg callback. Besides sending the intent, it turns the status into the
     * notice's text and progress bar, and it ends the service when the flag is cleared.
     */
    private void broadcast(String broadcastConversionStatus, String broadcastSelectedFilePath, String broadcastOutputFilePath, String broadcastFileName, String broadcastDuration, String broadcastConversionTime, String broadcastConversionSize) {
        Intent intent = new Intent();
        intent.setAction(CONVERSION_BROADCAST);
        intent.putExtra(BROADCAST_CONVERSION_STATUS, broadcastConversionStatus);
        intent.putExtra(BROADCAST_SELECTED_FILE_PATH, broadcastSelectedFilePath);
        intent.putExtra(BROADCAST_OUTPUT_FILE_PATH, broadcastOutputFilePath);
        intent.putExtra(BROADCAST_FILE_NAME, broadcastFileName);
        intent.putExtra(BROADCAST_DURATION, broadcastDuration);
        intent.putExtra(BROADCAST_CONVERSION_TIME, broadcastConversionTime);
        intent.putExtra(BROADCAST_CONVERSION_SIZE, broadcastConversionSize);
        sendBroadcast(intent);

        if (mBuilder != null && mNotifyManager != null) {
            // Progress is elapsed over total times 100, truncated: 30000 over 120000 gives 25. The
            // starting pair 100 over 1 gives 10000, which the range check turns into 0, as it does
            // any negative result.
            int progress = 0;
            if (broadcastConversionTime.matches("\\d+(?:\\.\\d+)?") && broadcastDuration.matches("\\d+(?:\\.\\d+)?")) {
                progress = (int) (((double) Long.parseLong(broadcastConversionTime) / Long.parseLong(broadcastDuration)) * 100);

                if (progress < 0 || progress > 100) {
                    progress = 0;
                }
            }

            Intent notificationIntent = new Intent(this, ConverterActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            mBuilder.setContentIntent(pendingNotificationIntent);

            // A stop cancels the notice and deletes the partly written output file; STARTED and
            // FINISH leave the notice unchanged.
            if (broadcastConversionStatus.equals(STATUS_STOPPED)) {
                mNotifyManager.cancel(1);
                FileUtility.deleteFile(OUTPUT_FILE_PATH);
            } else if (broadcastConversionStatus.equals(STATUS_FAIL)) {
                mBuilder.setAutoCancel(true);
                mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentText(getText(R.string.prompt_conversion_failed));
                mNotifyManager.notify(1, mBuilder.build());
            } else if (broadcastConversionStatus.equals(STATUS_SUCCESS)) {
                mBuilder.setAutoCancel(true);
                mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentText(getText(R.string.prompt_conversion_successful));
                mNotifyManager.notify(1, mBuilder.build());
            } else if (broadcastConversionStatus.equals(STATUS_CONVERTING)) {
                // Shows the bar and the percentage as text, for example (25%).
                mBuilder.setProgress(100, progress, false);
                mBuilder.setContentText("(" + progress + "%)");
                mNotifyManager.notify(1, mBuilder.build());
            }
        }

        // stop the service once conversion is no longer flagged as running
        if (!PreferenceUtility.getBooleanPrefrence(ConvertFileService.this, ConvertFileService.CONVERTING, false)) {
            // The quit signal ends the FFmpeg process when the flag was cleared elsewhere by a
            // stop request; after a failure onFailure has already cleared it, so the service stops
            // here too.
            task.sendQuitSignal();

            stopService();
        }
    }

    /**
     * Runs once per start and again from onFinish, taking conversions off the head of the shared
     * queue until it is empty or the running flag is cleared by a stop or a failure.
     */
    private void startConverter() {
        // stop the service once conversion is no longer flagged as running
        if (!PreferenceUtility.getBooleanPrefrence(ConvertFileService.this, ConvertFileService.CONVERTING, false)) {
            stopService();
            return;
        }

        // An empty queue ends the run; clearing the flag lets the app see that nothing is
        // converting any more.
        if (ConversionList.instance().conversion_list.size() <= 0) {
            PreferenceUtility.saveBooleanPrefrence(this, ConvertFileService.CONVERTING, false);
            stopService();
            return;
        }

        PreferenceUtility.saveBooleanPrefrence(this, ConvertFileService.CONVERTING, true);

        // The head job is removed before it runs, so the next call from onFinish moves on to the
        // following job.
        Conversion conversion = ConversionList.instance().conversion_list.get(0);
        ConversionList.instance().conversion_list.remove(0);

        FILE_PATH = conversion.INPUT_FILE_PATH;
        OUTPUT_FILE_PATH = conversion.OUTPUT_FILE_PATH;
        FILE_NAME = conversion.FILE_NAME;
        // Resets the per-file values, so a file whose log lacks a duration or time line shows 0%
        // instead of the previous file's figures.
        DURATION = "1";
        CONVERSION_DURATION = "100";
        SIZE = "";

        convertFile(conversion);
    }

    /**
     * Relies on the fields set by startConverter, because the callbacks read the file name and
     * paths from them rather than from conversion.
     */
    public void convertFile(Conversion conversion) {
        mNotifyManager = (NotificationManager) ConvertFileService.this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fresh builder per file, so the title and text of the previous file do not carry over.
        mBuilder = new NotificationCompat.Builder(this, CONVERSION_CHANNEL);

        // create ffmpeg command
        List<String> cmdList = new ArrayList<>();
        // -y lets FFmpeg overwrite an existing output file instead of stopping to ask.
        cmdList.add("-y");
        cmdList.add("-i");
        cmdList.add(conversion.INPUT_FILE_PATH);

        // Options left at default are omitted so FFmpeg keeps its own choice; a bitrate of 128kbps
        // becomes -ab 128k.
        if (!conversion.AUDIO_BITRATE.equalsIgnoreCase("default")) {
            cmdList.add("-ab");
            cmdList.add(conversion.AUDIO_BITRATE.replace("kbps", "k").trim());
        }

        // A rate of 44100 Hz becomes -ar 44100.
        if (!conversion.SAMPLING_RATE.equalsIgnoreCase("default")) {
            cmdList.add("-ar");
            cmdList.add(conversion.SAMPLING_RATE.replace("Hz", "").trim());
        }

        // Mono gives -ac 1; any other value that is not default gives -ac 2.
        if (!conversion.AUDIO_CHANNEL.equalsIgnoreCase("default")) {
            cmdList.add("-ac");
            if (conversion.AUDIO_CHANNEL.equalsIgnoreCase("Mono")) {
                cmdList.add("1");
            } else {
                cmdList.add("2");
            }
        }

        // The output path goes last, where FFmpeg expects it, and its extension picks the output
        // format.
        cmdList.add(conversion.OUTPUT_FILE_PATH);

        String[] command = new String[cmdList.size()];
        command = cmdList.toArray(command);

        ffmpeg = FFmpeg.getInstance(this);
        task = ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

            @Override
            public void onStart() {
                Intent notificationIntent = new Intent(ConvertFileService.this, ConverterActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(ConvertFileService.this, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                mBuilder.setContentTitle(FILE_NAME)
                        .setContentText(getString(R.string.prompt_conversion_in_progress))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(false)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(contentIntent);

                // oreo notification channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is set up again for every file and takes the current file name
                    // as its visible name.
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel notificationChannel = new NotificationChannel(CONVERSION_CHANNEL, FILE_NAME, importance);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                    mNotifyManager.createNotificationChannel(notificationChannel);
                }

                // Posts under id 1, replacing the foreground notice with this file's notice.
                mNotifyManager.notify(1, mBuilder.build());
                broadcast(STATUS_STARTED, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, DURATION, CONVERSION_DURATION, SIZE);
            }

            @Override
            public void onProgress(String message) {
                // FFmpeg logs the input length like Duration: 00:02:00.00, start: 0.000000. The
                // text between the first colon and the first comma, here 00:02:00.00 with a
                // leading space, becomes DURATION in milliseconds.
                if (message.toLowerCase(Locale.getDefault()).contains("duration: ") && message.contains(":") && message.contains(",")) {
                    message = message.trim();
                    String duration = message.substring(message.indexOf(":") + 1, message.indexOf(","));
                    DURATION = String.valueOf(FFmpegUtility.convertTimeToMillisecond(duration));
                }
                // Progress lines look like size=  512kB time=00:00:30.00 bitrate=..., so the time
                // is the text after time= up to bitrate and the size is the text after size= up to
                // time: here 00:00:30.00 and 512kB, spaces included.
                if (message.contains("time") && message.contains("bitrate")) {
                    message = message.trim();
                    String duration = message.substring(message.indexOf("time=") + 5, message.indexOf("bitrate"));
                    CONVERSION_DURATION = String.valueOf(FFmpegUtility.convertTimeToMillisecond(duration));
                }
                if (message.contains("size") && message.contains("time")) {
                    message = message.trim();
                    SIZE = message.substring(message.indexOf("size=") + 5, message.indexOf("time"));
                }

                // Sent for every log line, matched or not, so the notice and listeners always get
                // the latest values.
                broadcast(STATUS_CONVERTING, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, DURATION, CONVERSION_DURATION, SIZE);
            }

            @Override
            public void onFailure(String message) {
                // a cleared conversion flag means the conversion was stopped rather than failed
                if (!PreferenceUtility.getBooleanPrefrence(ConvertFileService.this, ConvertFileService.CONVERTING, false)) {
                    broadcast(STATUS_STOPPED, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, DURATION, CONVERSION_DURATION, SIZE);
                } else {
                    // Clearing the flag makes the broadcast below quit FFmpeg and stop the
                    // service, and the startConverter call in onFinish then finds the flag false
                    // and does not start another job.
                    PreferenceUtility.saveBooleanPrefrence(ConvertFileService.this, ConvertFileService.CONVERTING, false);

                    broadcast(STATUS_FAIL, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, DURATION, CONVERSION_DURATION, SIZE);
                }
            }

            @Override
            public void onSuccess(String message) {
                // A new record is stored rather than the queued job; its duration is filled only
                // when DURATION holds a number.
                Conversion conversion = new Conversion();
                conversion.CONVERTED_FILE_PATH = OUTPUT_FILE_PATH;
                conversion.CONVERTED_FILE_NAME = FILE_NAME;

                if (DURATION.matches("\\d+(?:\\.\\d+)?")) {
                    conversion.CONVERTED_FILE_DURATION = FFmpegUtility.millisecondToTime(Long.parseLong(DURATION));
                }

                conversion.CONVERTED_FILE_SIZE = SIZE;
                // Appends this record to the stored list of converted files and saves the whole
                // list back.
                ArrayList<Conversion> converted_list = ConverterActivity.getConvertedFiles(ConvertFileService.this);
                converted_list.add(conversion);
                ConverterActivity.saveConvertedFiles(ConvertFileService.this, converted_list);

                broadcast(STATUS_SUCCESS, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, DURATION, CONVERSION_DURATION, SIZE);
            }

            @Override
            public void onFinish() {
                // FINISH is sent before startConverter, so listeners hear the end of this file
                // before the next file's STARTED.
                broadcast(STATUS_FINISH, FILE_PATH, OUTPUT_FILE_PATH, FILE_NAME, DURATION, CONVERSION_DURATION, SIZE);
                // Moves on to the next queued conversion after a success; a failure or stop has
                // cleared the running flag, which ends the run.
                startConverter();
            }
        });
    }
}
