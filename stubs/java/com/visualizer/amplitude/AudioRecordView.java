// Stand-in for the amplitude AudioRecordView: draws bars of the most recent recording levels.
package com.visualizer.amplitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;
import java.util.Iterator;

public class AudioRecordView extends View {

    private static final float MAX_AMPLITUDE = 32767f;

    private final ArrayDeque<Integer> amplitudes = new ArrayDeque<>();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barWidth;
    private final float barSpace;

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barWidth = 3 * density;
        barSpace = 2 * density;
        // Bar colour, width and spacing are fixed here and attrs is not read, while the library's
        // view takes such settings from its styled XML attributes.
        barPaint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void update(int amplitude) {
        amplitudes.addLast(Math.max(0, amplitude));
        int maxBars = getWidth() > 0 ? (int) (getWidth() / (barWidth + barSpace)) + 1 : 200;
        while (amplitudes.size() > maxBars) {
            amplitudes.removeFirst();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float x = getWidth() - barWidth / 2;
        for (Iterator<Integer> levels = amplitudes.descendingIterator(); levels.hasNext() && x > 0; x -= barWidth + barSpace) {
            float half = Math.max(barWidth / 2, Math.min(1f, levels.next() / MAX_AMPLITUDE) * centerY);
            canvas.drawLine(x, centerY - half, x, centerY + half, barPaint);
        }
    }
}
