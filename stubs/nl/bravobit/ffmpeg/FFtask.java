package nl.bravobit.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the FFmpeg Android library's running command (not served): one ffmpeg process.
 * Its output is handed on line by line; progress lines end in a carriage return, so both line
 * endings split it.
 */
public class FFtask implements Runnable {

    private final List<String> command = new ArrayList<>();
    private final ExecuteBinaryResponseHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean quit = false;
    private volatile Process process = null;

    FFtask(String binary, String[] arguments, ExecuteBinaryResponseHandler handler) {
        command.add(binary);
        command.addAll(Arrays.asList(arguments));
        this.handler = handler;
    }

    /**
     * Ends ffmpeg; the command then reports a failure.
     */
    public void sendQuitSignal() {
        quit = true;
        if (process != null) {
            process.destroy();
        }
    }

    @Override
    public void run() {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        StringBuilder output = new StringBuilder();
        boolean success = false;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            if (quit) {
                process.destroy();
            }
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    progress(line.toString());
                    output.append(line).append('\n');
                    line.setLength(0);
                }
            }
            if (line.length() > 0) {
                progress(line.toString());
                output.append(line).append('\n');
            }
            success = process.waitFor() == 0 && !quit;
        } catch (IOException e) {
            output.append(e.getMessage());
        } catch (InterruptedException e) {
            process.destroy();
        }
        final String message = output.toString();
        final boolean succeeded = success;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            }
        });
    }

    private void progress(final String line) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onProgress(line);
            }
        });
    }
}
