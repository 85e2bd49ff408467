package opus.converter.to.mp3.utility;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import opus.converter.to.mp3.R;

public class DialogUtility {

    /**
     * Shows a message with an OK button that closes it.
     */
    public static void showDialog(Context context, String message) {
        // A null listener is enough, because the dialog dismisses itself once the button is
        // pressed.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.okay, null)
                .show();
    }
}
