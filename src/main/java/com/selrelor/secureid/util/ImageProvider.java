package com.selrelor.secureid.util;

import android.net.Uri;

import androidx.core.content.FileProvider;

public class ImageProvider extends FileProvider {

    /**
     * Every URI served by this provider is reported as an image type, whatever the file holds.
     */
    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
