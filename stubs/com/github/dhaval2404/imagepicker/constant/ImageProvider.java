/*
 * Stand-in for ImagePicker's image source (com.github.dhaval2404:imagepicker, not served by Maven
 * Central); the stand-in picks from the gallery only.
 */
package com.github.dhaval2404.imagepicker.constant;

public enum ImageProvider {
    GALLERY
}
