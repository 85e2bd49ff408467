package nl.bravobit.ffmpeg;

/**
 * Replacement for the FFmpeg Android library's callback (not served): every callback does nothing
 * until overridden. FFmpeg.execute calls them on the main thread.
 */
public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    /** One line that ffmpeg printed. */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with status 0; message is all that it printed. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited with another status, could not start, or was quit. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
