package com.meltario.freeway.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows an activity's dialogs, each under a numeric id: a later dialog with the same id replaces
 * the earlier one, and dismissDialog(id) closes it. None of them closes on back or outside touches.
 */
public class DialogHelper {

    /**
     * Told of a dialog button's click.
     */
    public interface DialogClickListener {
        void onClick(View view);
    }

    /**
     * Handed the content view and the dialog right after it is shown.
     */
    public interface ViewCaptureListener {
        void dialogView(View layout, Dialog dialog);
    }

    private final Activity activity;

    private final Map<Integer, Dialog> dialogs = new HashMap<>();

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    private Dialog create(View layout, String title, CharSequence message) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        return dialog;
    }

    private void show(int id, Dialog dialog) {
        if (activity.isFinishing()) {
            return;
        }
        dismissDialog(id);
        dialogs.put(id, dialog);
        dialog.show();
    }

    /**
     * The OK button calls the listener, when there is one, then dismisses the dialog.
     */
    public void showOkDialog(String title, CharSequence message, int id, DialogClickListener listener,
                             ViewCaptureListener viewListener) {
        View layout = View.inflate(activity, R.layout.dialogwithok, null);
        Dialog dialog = create(layout, title, message);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new IndexedClickListener(this, listener, id));
        show(id, dialog);
        if (viewListener != null) {
            viewListener.dialogView(layout, dialog);
        }
    }

    public void showOkDialog(String title, CharSequence message, int id, DialogClickListener listener) {
        showOkDialog(title, message, id, listener, null);
    }

    public void showOkDialog(String title, CharSequence message, int id) {
        showOkDialog(title, message, id, null, null);
    }

    /**
     * A button whose text is null is hidden. A click only calls that button's listener; the
     * listener dismisses the dialog itself when it should close.
     */
    public void showTwoButtonDialog(String title, String message, String positiveText,
                                    DialogClickListener positiveListener, String negativeText,
                                    DialogClickListener negativeListener, int id) {
        Dialog dialog = create(View.inflate(activity, R.layout.dialog_with_two_button, null), title, message);
        setButton((Button) dialog.findViewById(R.id.btn_positive), positiveText, positiveListener);
        setButton((Button) dialog.findViewById(R.id.btn_negative), negativeText, negativeListener);
        show(id, dialog);
    }

    private void setButton(Button button, String text, DialogClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        if (listener != null) {
            button.setOnClickListener(new ClickListenerDelegate(this, listener));
        }
    }

    public void showProgressDialog(String title, String message, int id) {
        show(id, create(View.inflate(activity, R.layout.custom_progress_dialog, null), title, message));
    }

    /**
     * The listener is handed the message TextView, so the caller can change the text later.
     */
    public void showProgressDialog(String title, String message, int id, DialogClickListener listener) {
        Dialog dialog = create(View.inflate(activity, R.layout.custom_progress_dialog, null), title, message);
        show(id, dialog);
        listener.onClick(dialog.findViewById(R.id.message));
    }

    public void showProgressDialog(String title, String message, int id, ViewCaptureListener listener) {
        View layout = View.inflate(activity, R.layout.custom_progress_dialog, null);
        Dialog dialog = create(layout, title, message);
        show(id, dialog);
        listener.dialogView(layout, dialog);
    }

    public boolean isDialogShowing(int id) {
        Dialog dialog = dialogs.get(id);
        return dialog != null && dialog.isShowing();
    }

    /**
     * Does nothing when no dialog with this id is open.
     */
    public void dismissDialog(int id) {
        Dialog dialog = dialogs.remove(id);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
