package com.app.android.jpjsapp;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * 压缩图片: decodes the picture at path and writes it as a JPEG at quality to the app's cache,
     * in a file named after id. Returns that file's path, or "" where the picture can't be read.
     */
    public static String compressImage(String path, int quality, String id, Application application) {
        try (FileInputStream in = new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return "";
            }
            File file = new File(application.getCacheDir(), "compress_" + id + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return file.getPath();
        } catch (IOException e) {
            LogUtils.e("compressImage " + path, e);
            return "";
        }
    }
}
