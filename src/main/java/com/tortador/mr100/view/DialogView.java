/*
 * Holds at most one cancellable progress dialog per instance and shows toasts; a new
 * showLoadingDialog replaces any open dialog, and backing out of it is passed on to the optional
 * CancelListener.
 */
package com.tortador.mr100.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * The waiting dialog of the camera settings screens, and short notices.
 */
public class DialogView {

    public interface CancelListener {
        void onCancel(DialogInterface dialog);
    }

    private final Context context;
    private ProgressDialog loadingDialog;

    public DialogView(Context context) {
        this.context = context;
    }

    /**
     * Shows message with a spinner; backing out of it goes to listener.
     */
    public void showLoadingDialog(String message, final CancelListener listener) {
        // Closing the old dialog first keeps repeated calls from stacking spinners.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With a null listener, cancelling only closes the dialog.
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            }
        });
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second dismiss call do nothing.
            loadingDialog = null;
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
