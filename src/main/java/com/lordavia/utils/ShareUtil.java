package com.lordavia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {

    /**
     * Offers the image to the apps that take an ACTION_SEND of an image, in a chooser titled title.
     */
    public static void shareImage(Uri imageUri, String title, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
