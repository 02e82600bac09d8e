/*
 * Resolves an HTML img source name to a drawable resource, looking in the app's package first and
 * then in the platform's, and scales it to the given line height. When neither package has it,
 * getDrawable returns null. Width scales by the same factor, so a 20×10 image at height 40 becomes
 * 80×40.
 */
package dorneza.com.visorcatastro.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class ImageGetter implements Html.ImageGetter {

    private Context context;
    private final int lineHeight;

    public ImageGetter(Context context, int lineHeight) {
        this.context = context;
        this.lineHeight = lineHeight;
    }

    @Override
    public Drawable getDrawable(String source) {
        int resourceId = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        if (resourceId == 0) {
            resourceId = context.getResources().getIdentifier(source, "drawable", "android");
        }
        if (resourceId == 0) {
            return null;
        } else {
            Drawable image = context.getResources().getDrawable(resourceId);
            double scale =  (double)(lineHeight)/image.getIntrinsicHeight();
            image.setBounds(0, 0,
                    (int)(image.getIntrinsicWidth()*scale),
                    lineHeight);
            return image;
        }
    }
}
