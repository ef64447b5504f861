/*
 * Blurs a bitmap into a new BitmapDrawable. The source is re-encoded as JPEG and decoded with the
 * caller's inSampleSize, so the blur runs on a smaller, separate copy and the caller's bitmap is
 * not modified. A horizontal pass writes each row's blurred channels into the r, g and b arrays. A
 * vertical pass then reads those arrays and writes blurred pixels back into pix, keeping each
 * pixel's alpha. Both passes share the 17-entry circular stack, the division table and vmin.
 */
package com.elremex.podcast.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageBlurrer {
    // Stack blur with radius 8 applied to a downsampled JPEG copy of the bitmap
    public static Drawable stackBlur(Bitmap src, Context context, int sampleSize) {
        int i = 0;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The decoded bitmap must be mutable for the final setPixels call, which throws on an
            // immutable bitmap.
            options.inMutable = true;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        src.compress(compressFormat, 100, outputStream);
        // JPEG round trip at quality 100, then decoding with inSampleSize; sampleSize 4 turns 800
        // by 600 into 200 by 150, which cuts the pixel work by 16.
        src = BitmapFactory.decodeStream(new ByteArrayInputStream(outputStream.toByteArray()), null, options);
        int w;
        w = src.getWidth();
        int h = src.getHeight();
        int wh = w * h;
        int[] pix = new int[wh];
        src.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        // div is 9, the centre weight; the 17 taps are weighted 1 up to 9 and back to 1, and those
        // weights sum to 81, which is divsum.
        int div = (17 + 1) >> 1;
        int divsum = div * div;
        // Sized for the longer side, because the row pass stores column indices in it and the
        // column pass stores row offsets.
        int[] vmin = new int[Math.max(w, h)];
        // Lookup table dividing a weighted channel sum by the kernel weight
        int[] dv = new int[divsum * 256];
        // The largest possible sum is 255 times 81, which is 20655, below the table size of 20736,
        // so dv[sum] stays in bounds and equals sum / 81.
        for (i = 0; i < divsum * 256; i++) {
            dv[i] = i / divsum;
        }

        // Circular window of 17 RGB entries, one for each tap from -8 to +8.
        int[][] stack = new int[17][3];
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < h; y++) {
            int rbs;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // Fills the window for the row's first pixel. Taps left of the edge reuse column 0,
            // and each tap is weighted 9 minus its distance from the centre. The centre and left
            // half go into the out sums, the right half into the in sums.
            for (i = -8; i <= 8; i++) {
                // On a 5-pixel row, i = -8 reads column 0 and i = 8 reads column 4.
                int index = Math.min(wm, Math.max(i, 0)) + yi;
                int[] sir = stack[i + 8];
                int[] pixelEntry = sir;

                int index2 = pix[index];
                pixelEntry[0] = (index2 & 16711680) >> 16;
                pixelEntry[1] = (index2 & 65280) >> 8;
                pixelEntry[2] = index2 & 255;
                rbs = (8 + 1) - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            // stackpointer marks the centre slot; at each step, the slot 8 behind it holds the
            // pixel leaving the window and is refilled with the pixel entering on the right.
            int stackpointer = 8;
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Subtracting the out sum now and adding the in sum below shifts every weight by
                // one position, so the weighted sum moves one pixel right without re-adding all 17
                // taps.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] stackpointer1 = stack[((stackpointer - 8) + 17) % 17];
                routsum -= stackpointer1[0];
                goutsum -= stackpointer1[1];
                boutsum -= stackpointer1[2];
                if (y == 0) {
                    // Computed once on the first row and reused for the others: x + 9 clamped to
                    // the last column, so for w = 100 and x = 95 the entering pixel is column 99.
                    vmin[x] = Math.min((x + 8) + 1, wm);
                }
                int p = pix[yw + vmin[x]];
                int[] nextEntry = stackpointer1;
                nextEntry[0] = (p & 16711680) >> 16;
                nextEntry[1] = (p & 65280) >> 8;
                nextEntry[2] = p & 255;
                rinsum += stackpointer1[0];
                ginsum += stackpointer1[1];
                binsum += stackpointer1[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // Advancing the pointer moves the new centre entry from the in sums to the out
                // sums.
                stackpointer = (stackpointer + 1) % 17;
                int[] sir2 = stack[stackpointer % 17];
                routsum += sir2[0];
                goutsum += sir2[1];
                boutsum += sir2[2];
                rinsum -= sir2[0];
                ginsum -= sir2[1];
                binsum -= sir2[2];
                yi++;
            }
            yw += w;
        }
        for (int x = 0; x < w; x++) {
            int rbs;
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // Starts 8 rows above the top; max(0, yp) maps those taps to row 0.
            int yp = -8 * w;
            for (i = -8; i <= 8; i++) {
                yi = Math.max(0, yp) + x;
                int[] sir3 = stack[i + 8];
                int[] columnEntry = sir3;

                columnEntry[0] = r[yi];
                columnEntry[1] = g[yi];
                columnEntry[2] = b[yi];
                rbs = (8 + 1) - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir3[0];
                    ginsum += sir3[1];
                    binsum += sir3[2];
                } else {
                    routsum += sir3[0];
                    goutsum += sir3[1];
                    boutsum += sir3[2];
                }
                // Stops advancing at the last row, so short images repeat it: with h = 5, the taps
                // for i = 4 through 8 all read row 4.
                if (i < hm) {
                    yp += w;
                }
            }
            int min = 8 + 1;
            yi = x;
            int stackpointer = 8;
            for (int y = 0; y < h; y++) {
                // Keeps the alpha byte of the downsampled pixel and replaces its colour channels
                // with the averaged values.
                pix[yi] = ((pix[yi] & -16777216) | (dv[rsum] << 16)) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int[] stackpointer1 = stack[((stackpointer - 8) + 17) % 17];
                routsum -= stackpointer1[0];
                goutsum -= stackpointer1[1];
                boutsum -= stackpointer1[2];
                if (x == 0) {
                    // Row offset of the pixel entering below: clamped to the last row, multiplied
                    // by w, stored on the first column and reused for all the others.
                    vmin[y] = Math.min(y + min, hm) * w;
                }
                int p = x + vmin[y];
                int[] nextColumnEntry = stackpointer1;
                nextColumnEntry[0] = r[p];
                nextColumnEntry[1] = g[p];
                nextColumnEntry[2] = b[p];
                rinsum += stackpointer1[0];
                ginsum += stackpointer1[1];
                binsum += stackpointer1[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer = (stackpointer + 1) % 17;
                int[] sir4 = stack[stackpointer];
                routsum += sir4[0];
                goutsum += sir4[1];
                boutsum += sir4[2];
                rinsum -= sir4[0];
                ginsum -= sir4[1];
                binsum -= sir4[2];
                yi += w;
            }
        }
        src.setPixels(pix, 0, w, 0, 0, w, h);
        // Wraps the blurred, downsampled copy with the context's resources, so the drawable takes
        // that display density.
        return new BitmapDrawable(context.getResources(), src);
    }

    /**
     * Gives the same result as stackBlur by forwarding its arguments unchanged.
     */
    public static Drawable blurBitmap(Bitmap src, Context context, int sampleSize) {
        return stackBlur(src, context, sampleSize);
    }
}
