/*
 * Stand-in for ImagePicker's chooser-dismissal listener (com.github.dhaval2404:imagepicker, not
 * served by Maven Central).
 */
package com.github.dhaval2404.imagepicker.listener;

public interface DismissListener {

    void onDismiss();
}
