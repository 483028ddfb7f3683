package callbacks;

import android.app.Dialog;

/**
 * Told what happens to a DialogHelper dialog. Every method does nothing unless overridden; the
 * positive button calls each of the positive names, the negative button each of the negative ones.
 */
public abstract class DialogCallback {

    public DialogCallback() {
    }

    public void onPositiveClick(Dialog dialog) {
    }

    public void onConfirm(Dialog dialog) {
    }

    public void onPositive(Dialog dialog) {
    }

    public void onButtonClick(Dialog dialog) {
    }

    public void onNegativeClick(Dialog dialog) {
    }

    public void onCancel(Dialog dialog) {
    }

    public void onNegative(Dialog dialog) {
    }

    public void onDismiss(Dialog dialog) {
    }

    public void onCreated(Dialog dialog) {
    }
}
