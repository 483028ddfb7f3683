package callbacks;

import android.app.Dialog;

/**
 * Told what happens to a DialogHelper dialog. Every method does nothing unless overridden; the
 * positive button calls onConfirm, the negative button onCancel.
 */
public abstract class DialogCallback {

    public DialogCallback() {
    }

    public void onConfirm(Dialog dialog) {
    }

    public void onCancel(Dialog dialog) {
    }

    public void onDismiss(Dialog dialog) {
    }

    public void onCreated(Dialog dialog) {
    }
}
