package com.solrazo.cycle.android.libcommon.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * A map marker image: the URL of a park's icon and the bitmap loaded from it.
 */
public class GCViewModelBean extends GCBaseBean {
    private String img;
    private transient volatile Bitmap loadedImg;
    private transient volatile boolean loading;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * The image, or null until it has loaded. The first call starts the download in the
     * background; a failed download is tried again on a later call.
     */
    public Bitmap getLoadedImg() {
        if (loadedImg == null && !loading && img != null) {
            loading = true;
            final String url = img;
            new Thread(() -> {
                try (InputStream in = new URL(url).openStream()) {
                    loadedImg = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loading = false;
            }).start();
        }
        return loadedImg;
    }
}
