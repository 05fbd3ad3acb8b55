package com.cydanix.iphone8.ultin;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Picks an image from the gallery and crops it square, both as results of the given fragment.
 */
public class PickCrop {

    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The crop is written to a new file of the app's own, whose uri is returned so the caller can
     * load it once the crop result arrives.
     */
    public static Uri performCropImage(Fragment fragment, int requestCode, Uri source) {
        File file = new File(fragment.getContext().getExternalFilesDir(null), "avatar_" + System.currentTimeMillis() + ".png");
        Uri output = Uri.fromFile(file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "PNG");
        fragment.startActivityForResult(intent, requestCode);
        return output;
    }
}
