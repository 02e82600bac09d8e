// Stand-in for the Maps SDK's BitmapDescriptor: a marker image (a bitmap, or the default marker with a hue); transient so Gson skips it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final transient Bitmap bitmap;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
