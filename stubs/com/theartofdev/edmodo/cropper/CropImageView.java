/*
 * Stand-in for the image cropper library's view: only the guideline option that the app passes.
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
