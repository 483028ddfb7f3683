/*
 * Stand-in for ImagePicker (com.github.dhaval2404:imagepicker), which Maven Central does not
 * serve. It starts the system's image pick in place of the library's chooser, crop and
 * compression; the picked image comes back as the data Uri of the fragment's onActivityResult.
 */
package com.github.dhaval2404.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.github.dhaval2404.imagepicker.listener.DismissListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImagePicker {

    /** The result code of a failed pick; getError gives its message. */
    public static final int RESULT_ERROR = 64;

    private static final String EXTRA_ERROR = "extra.error";

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    /** The error message a failed pick returned. */
    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error!";
    }

    /** Collects the pick's options; start launches it. */
    public static class Builder {

        private final Fragment fragment;
        private Function1<? super ImageProvider, Unit> interceptor;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSize) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public Builder setImageProviderInterceptor(Function1<? super ImageProvider, Unit> interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        /** There is no chooser dialog here, so the listener is never told of a dismissal. */
        public Builder setDismissListener(DismissListener listener) {
            return this;
        }

        /** Opens the system's image pick for the fragment, which gets the result under requestCode. */
        public void start(int requestCode) {
            if (interceptor != null) {
                interceptor.invoke(ImageProvider.GALLERY);
            }
            fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
        }
    }
}
