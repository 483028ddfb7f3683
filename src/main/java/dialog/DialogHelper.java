/*
 * Wraps AlertDialog.Builder behind chained setters that only store fields. show reads them all
 * once, so changes made after show do not reach the dialog on screen. The created Dialog is kept
 * in a field that both the button listeners and dismiss read.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import callbacks.DialogCallback;
import config.AppConstants;

/**
 * Builds a dialog and, once shown, stands for it. The setters return this; show builds the
 * dialog, shows it and tells the callback it was created.
 */
public class DialogHelper {

    private final Context context;
    /**
     * STANDARD by default, so a bare show gets both buttons.
     */
    private DialogType type = DialogType.STANDARD;
    private String title;
    private String message;
    private int icon;
    private String positiveText;
    private String negativeText;
    /**
     * false keeps back presses and outside taps from closing the dialog.
     */
    private boolean cancelable = true;
    private Dialog dialog;

    public DialogHelper(Context context) {
        this.context = context;
    }

    public static DialogHelper with(Context context) {
        return new DialogHelper(context);
    }

    public DialogHelper setType(DialogType type) {
        this.type = type;
        return this;
    }

    public DialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogHelper setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public DialogHelper setPositiveText(String text) {
        this.positiveText = text;
        return this;
    }

    public DialogHelper setNegativeText(String text) {
        this.negativeText = text;
        return this;
    }

    public DialogHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Builds and shows the dialog; the callback hears of its buttons and its dismissal. */
    public DialogHelper show(DialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelable);
        // A progress dialog uses only its message, which defaults to PLEASE_WAIT, and a spinner;
        // title, icon and button texts are ignored.
        if (type == DialogType.PROGRESS) {
            builder.setMessage(message != null ? message : AppConstants.PLEASE_WAIT)
                    .setView(new ProgressBar(context));
        } else {
            builder.setTitle(title).setMessage(message)
                    .setPositiveButton(positiveText != null ? positiveText : context.getString(android.R.string.ok),
                            (d, which) -> {
                                callback.onConfirm(dialog);
                            });
            // A confirmation (STANDARD, IOS) always offers the negative button.
            if (negativeText != null || type == DialogType.STANDARD || type == DialogType.IOS) {
                builder.setNegativeButton(negativeText != null ? negativeText : context.getString(android.R.string.cancel),
                        (d, which) -> {
                            callback.onCancel(dialog);
                        });
            }
            // 0 is the field's default, so an icon is set only after setIcon with a nonzero id.
            if (icon != 0) {
                builder.setIcon(icon);
            }
        }
        // Fires on every close, also after a button press, so onConfirm or onCancel is followed by
        // onDismiss.
        builder.setOnDismissListener(d -> callback.onDismiss(dialog));
        dialog = builder.create();
        dialog.show();
        // Runs after show, so the callback gets a dialog already on screen; a null callback throws
        // here.
        callback.onCreated(dialog);
        return this;
    }

    /** Closes the dialog if it is showing. */
    public void dismiss() {
        // Does nothing before show or once the dialog is closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
