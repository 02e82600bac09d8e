// Stand-in for material-intro's IntroActivity: shows the added slides one at a time with a next button.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.heinrichreimersoftware.materialintro.slide.Slide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    public static final int BUTTON_NEXT_FUNCTION_NEXT = 1;
    public static final int BUTTON_NEXT_FUNCTION_NEXT_FINISH = 2;

    private final List<Slide> slides = new ArrayList<>();
    private FrameLayout slideContainer;
    private Button buttonNext;
    private boolean buttonNextVisible = true;
    private int buttonNextFunction = BUTTON_NEXT_FUNCTION_NEXT_FINISH;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set here, while the activity still has its own theme; subclasses add
        // slides afterwards, so the first slide is shown in onPostCreate.
        FrameLayout root = new FrameLayout(this);
        slideContainer = new FrameLayout(this);
        root.addView(slideContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        buttonNext = new Button(this);
        // Material-intro shows an arrow image button here, not a text button.
        buttonNext.setText("Siguiente");
        buttonNext.setContentDescription("next");
        buttonNext.setOnClickListener(view -> next());
        root.addView(buttonNext, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showSlide(0);
    }

    public void addSlide(Slide slide) {
        slides.add(slide);
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNextVisible = visible;
    }

    public void setButtonNextFunction(int function) {
        buttonNextFunction = function;
    }

    /**
     * Slides change only through this button, while material-intro's activity also lets the user
     * swipe between them.
     */
    private void next() {
        if (position < slides.size() - 1) {
            showSlide(position + 1);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showSlide(int index) {
        position = index;
        slideContainer.removeAllViews();
        if (index < slides.size()) {
            slideContainer.addView(slides.get(index).createView(this));
        }
        boolean last = index >= slides.size() - 1;
        boolean shown = buttonNextVisible && (!last || buttonNextFunction == BUTTON_NEXT_FUNCTION_NEXT_FINISH);
        buttonNext.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
