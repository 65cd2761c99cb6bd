// Stand-in for an Audience Network internal (com.facebook.ads, not served): loads an image behind the ad.
package com.facebook.ads.rewardedvideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image on a worker thread, blurs it (scaled down by the radius and back up) and puts it on the
 * view: as the image of an ImageView, else as the background. A failed download leaves the view as it was.
 */
public class BlurredBackgroundLoader {

    private final View target;
    private final int radius;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BlurredBackgroundLoader(View target, int radius) {
        this.target = target;
        this.radius = radius;
    }

    public void load(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap image;
                try (InputStream in = new URL(url).openStream()) {
                    image = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    return;
                }
                if (image == null) {
                    return;
                }
                final Bitmap shown = radius > 1 ? blur(image, radius) : image;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (target instanceof ImageView) {
                            ((ImageView) target).setImageBitmap(shown);
                        } else {
                            target.setBackground(new BitmapDrawable(target.getResources(), shown));
                        }
                    }
                });
            }
        }, "ad-image-loader").start();
    }

    private static Bitmap blur(Bitmap image, int radius) {
        int w = Math.max(1, image.getWidth() / radius);
        int h = Math.max(1, image.getHeight() / radius);
        Bitmap small = Bitmap.createScaledBitmap(image, w, h, true);
        return Bitmap.createScaledBitmap(small, image.getWidth(), image.getHeight(), true);
    }
}
