/*
 * Draws a colour swatch: a 1-pixel grey border, then a white left half and a light grey right
 * half, with the colour painted over the inner area. A fully opaque colour covers the two halves,
 * while a partly transparent one lets them show through.
 */
package com.dorlavan.shared_lib.colorpickerdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one colour inside a grey border, over a white and grey check so a transparent colour can
 * still be told apart.
 */
public class ColorPickerPanelView extends View {
    /**
     * Black is shown until setColor is called.
     */
    private int color = Color.BLACK;
    private final Paint paint = new Paint();

    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable so the view takes clicks even without a listener set in code.
        setClickable(true);
    }

    public void setColor(int color) {
        this.color = color;
        // Asks for a redraw so the new colour appears.
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, w, h, paint);
        paint.setColor(Color.WHITE);
        // The halves start 1 pixel inside, which leaves the grey border showing.
        canvas.drawRect(1, 1, w / 2, h - 1, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(w / 2, 1, w - 1, h - 1, paint);
        paint.setColor(color);
        canvas.drawRect(1, 1, w - 1, h - 1, paint);
    }
}
