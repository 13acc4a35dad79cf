package kr.co.tordetor.threelinediary.common;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blurs the image: a box blur, run a few times, on a copy scaled down by SAMPLING.
 */
public class GlideBlurTransformation extends BitmapTransformation {
    private static final String ID = "kr.co.tordetor.threelinediary.common.GlideBlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    private static final int SAMPLING = 4;
    private static final int RADIUS = 3;
    private static final int PASSES = 3;

    public GlideBlurTransformation(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        final int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        final int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        final Bitmap scaled = Bitmap.createScaledBitmap(toTransform, width, height, true);
        final int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != toTransform) {
            scaled.recycle();
        }

        for (int i = 0; i < PASSES; i++) {
            blur(pixels, width, height, true);
            blur(pixels, width, height, false);
        }

        final Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Replaces each pixel by the mean of the pixels up to RADIUS away along rows or columns.
     */
    private static void blur(int[] pixels, int width, int height, boolean horizontal) {
        final int[] out = new int[pixels.length];
        final int length = horizontal ? width : height;
        final int lines = horizontal ? height : width;
        final int step = horizontal ? 1 : width;
        for (int line = 0; line < lines; line++) {
            final int base = horizontal ? line * width : line;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++, n++) {
                    final int color = pixels[base + k * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        System.arraycopy(out, 0, pixels, 0, pixels.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideBlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
