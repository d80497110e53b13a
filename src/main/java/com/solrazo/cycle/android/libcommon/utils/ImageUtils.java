package com.solrazo.cycle.android.libcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

    /** How far a photo is shrunk before upload: its longest side and its JPEG quality. */
    public enum CompressPreset {
        BiG(1280, 80);

        final int maxSide;
        final int quality;

        CompressPreset(int maxSide, int quality) {
            this.maxSide = maxSide;
            this.quality = quality;
        }
    }

    /**
     * Opens the camera to take a photo into a file of the app's cache, which the result of
     * requestCode then finds filled. The camera writes it through the app's FileProvider,
     * authority "<package>.fileprovider".
     */
    public static File captureImage(Activity activity, int requestCode, String fileName) {
        File file = new File(activity.getCacheDir(), fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    /** Decodes the image at path, sampled down by powers of two while it stays at least width x height. */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the image at path as a JPEG of the preset's size and quality into the app's cache and
     * returns that file; null when the image can't be read or written.
     */
    public static File compressImage(Context context, String path, CompressPreset preset) {
        Bitmap bitmap = decodeSampledBitmap(path, preset.maxSide, preset.maxSide);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) preset.maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File file = new File(context.getCacheDir(), "compressed_" + new File(path).getName());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, preset.quality, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
