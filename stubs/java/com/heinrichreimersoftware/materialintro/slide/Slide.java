// Stand-in for material-intro's Slide: a page of the intro that builds its own view.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.View;

public interface Slide {
    View createView(Context context);
}
