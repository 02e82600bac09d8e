// Stand-in for StfalconImageViewer: shows the first image in a full-screen dialog.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.stfalcon.imageviewer.loader.ImageLoader;

public class StfalconImageViewer<T> {

    private final Dialog dialog;

    private StfalconImageViewer(Builder<T> builder) {
        ImageView imageView = new ImageView(builder.context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dialog = new Dialog(builder.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(imageView);
        // Only the first image is loaded, while StfalconImageViewer lets the user swipe through
        // all of them.
        if (builder.images.length > 0) {
            builder.imageLoader.loadImage(imageView, builder.images[0]);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder<T> {

        private final Context context;
        private final T[] images;
        private final ImageLoader<T> imageLoader;

        public Builder(Context context, T[] images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.dialog.show();
            return viewer;
        }
    }
}
