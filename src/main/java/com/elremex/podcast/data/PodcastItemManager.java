/*
 * Pairs an ImageView with a Bitmap so the image shows whichever one is set first. Each setter
 * stores its value and, when the other half is already present, pushes the bitmap into the view.
 */
package com.elremex.podcast.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class PodcastItemManager {

    private ImageView icon;

    private Bitmap iconBitmap;
    private final int id;

    public PodcastItemManager(int id) {
        this.id = id;
    }

    public final ImageView getIcon() {
        return this.icon;
    }

    public final Bitmap getIconBitmap() {
        return this.iconBitmap;
    }

    public final int getId() {
        return this.id;
    }

    public final void setIcon(ImageView imageView) {
        this.icon = imageView;
        Bitmap bitmap = this.iconBitmap;
        if (bitmap == null || imageView == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Unlike setIcon, a null bitmap is still passed to a view that is present, which clears the
     * image shown there.
     */
    public final void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
        ImageView imageView = this.icon;
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
