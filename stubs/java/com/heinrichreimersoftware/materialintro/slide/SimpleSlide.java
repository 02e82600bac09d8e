// Stand-in for material-intro's SimpleSlide: title, description, image and background colour.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

public class SimpleSlide implements Slide {

    private final CharSequence title;
    private final CharSequence description;
    private final int imageRes;
    private final int backgroundRes;

    private SimpleSlide(Builder builder) {
        title = builder.title;
        description = builder.description;
        imageRes = builder.imageRes;
        backgroundRes = builder.backgroundRes;
    }

    @Override
    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding * 3);
        if (imageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imageRes);
            image.setAdjustViewBounds(true);
            layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
        }
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, padding, 0, padding / 2);
        layout.addView(titleView);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descriptionView.setGravity(Gravity.CENTER);
        layout.addView(descriptionView);
        if (backgroundRes != 0) {
            int background = ContextCompat.getColor(context, backgroundRes);
            layout.setBackgroundColor(background);
            // Dark text on a light background, light text on a dark one: whichever contrasts more.
            int textColor = ColorUtils.calculateLuminance(background) > 0.179 ? Color.BLACK : Color.WHITE;
            titleView.setTextColor(textColor);
            descriptionView.setTextColor(textColor);
        }
        return layout;
    }

    public static class Builder {

        private CharSequence title;
        private CharSequence description;
        private int imageRes;
        private int backgroundRes;

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder description(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder image(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }

        public Builder background(int backgroundRes) {
            this.backgroundRes = backgroundRes;
            return this;
        }

        /**
         * Material-intro's build() throws IllegalArgumentException when no background was set, but
         * this stub builds anyway and leaves the slide uncoloured.
         */
        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
