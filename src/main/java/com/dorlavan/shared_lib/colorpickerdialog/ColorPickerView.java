/*
 * Colour picker that keeps the colour as HSV plus a separate alpha. updateRects splits the view
 * into a saturation/value square, a hue bar and an optional alpha bar. onDraw paints gradients and
 * white markers from the HSV and alpha values. On ACTION_DOWN, onTouchEvent picks the part that
 * was touched and keeps it in trackedRect. It then maps each position, clamped to 0..1, into the
 * matching value and tells the listener the new colour.
 */
package com.dorlavan.shared_lib.colorpickerdialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavan.shared_lib.AppUtils;

/**
 * Picks a colour by touch: a saturation/value square for the current hue, a hue bar at its right
 * and, when visible, an alpha slider below. A drag stays with the part where it started.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Hue runs from 0 to 360, and saturation and value from 0 to 1. Alpha is kept separately as 0
     * to 255.
     */
    private final float[] hsv = {0, 0, 0};
    private int alpha = 255;
    private boolean alphaSliderVisible = false;
    private OnColorChangedListener listener;

    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    /**
     * Compared by identity with the three rectangles to decide which value a drag changes.
     */
    private RectF trackedRect = null;
    private final Paint paint = new Paint();

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaSliderVisible = visible;
        // The height grows from 200 to 240 dp with the slider, so a new layout is requested. The
        // rectangles are recomputed from the current size so the next draw already uses the new
        // split.
        requestLayout();
        updateRects(getWidth(), getHeight());
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void setColor(int color, boolean callback) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
        // The listener is told only when asked to, so a colour set from code does not have to echo
        // back.
        if (callback && listener != null) {
            listener.onColorChanged(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 280 by 200 dp, or 240 dp high with the alpha slider. resolveSize
        // still follows exact and at-most limits from the parent.
        int width = resolveSize(AppUtils.dpToPx(getContext(), 280), widthMeasureSpec);
        int height = resolveSize(AppUtils.dpToPx(getContext(), alphaSliderVisible ? 240 : 200), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateRects(w, h);
    }

    private void updateRects(int w, int h) {
        int bar = AppUtils.dpToPx(getContext(), 30);
        int gap = AppUtils.dpToPx(getContext(), 10);
        // At density 1, with w 280 and h 240 and the slider shown, bar is 30 and gap 10. The
        // square is 0..240 by 0..200, the hue bar 250..280 by 0..200, and the alpha bar 0..280 by
        // 210..240. With the slider hidden, the alpha rectangle has zero height, so it never
        // contains a touch.
        int squareBottom = alphaSliderVisible ? h - bar - gap : h;
        squareRect.set(0, 0, w - bar - gap, squareBottom);
        hueRect.set(w - bar, 0, w, squareBottom);
        alphaRect.set(0, h - bar, w, alphaSliderVisible ? h : h - bar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1, 1});
        // The horizontal white-to-hue gradient gives saturation. The vertical transparent-to-black
        // gradient over it gives value.
        paint.setShader(new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(squareRect, paint);
        paint.setShader(new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(squareRect, paint);

        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{360 - i * 60, 1, 1});
        }
        paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);

        if (alphaSliderVisible) {
            int opaque = Color.HSVToColor(hsv);
            // The alpha bar fades from opaque on the left to fully transparent on the right,
            // matching the marker at (1 - alpha/255) across its width.
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque, opaque & 0x00ffffff, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
        }
        // The shader is cleared so the markers are drawn in plain white.
        paint.setShader(null);

        // markers of the current values
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // The circle's x follows saturation. Its y follows 1 - value, so full value is at the top.
        canvas.drawCircle(squareRect.left + hsv[1] * squareRect.width(), squareRect.top + (1 - hsv[2]) * squareRect.height(), 10, paint);
        float hueY = hueRect.top + (1 - hsv[0] / 360f) * hueRect.height();
        canvas.drawRect(hueRect.left, hueY - 3, hueRect.right, hueY + 3, paint);
        if (alphaSliderVisible) {
            float alphaX = alphaRect.left + (1 - alpha / 255f) * alphaRect.width();
            canvas.drawRect(alphaX - 3, alphaRect.top, alphaX + 3, alphaRect.bottom, paint);
        }
        // The style is set back to fill, because the next onDraw draws the gradients with this
        // same paint.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackedRect = null;
                if (squareRect.contains(x, y)) {
                    trackedRect = squareRect;
                } else if (hueRect.contains(x, y)) {
                    trackedRect = hueRect;
                } else if (alphaSliderVisible && alphaRect.contains(x, y)) {
                    trackedRect = alphaRect;
                }
                if (trackedRect == null) {
                    // Returning false for a press outside every part means this gesture is not
                    // taken, so no move events follow for it.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (trackedRect == null) {
                    // Moves and releases of a gesture that never started in a part are ignored.
                    return false;
                }
                break;
            default:
                // Other actions, such as cancel, are not taken and do not change the colour.
                return false;
        }
        float fx = clamp((x - trackedRect.left) / trackedRect.width());
        // Positions are clamped, so a drag past an edge holds the value at that edge. On a hue bar
        // 200 high, y = 50 gives fy = 0.25 and a hue of 270.
        float fy = clamp((y - trackedRect.top) / trackedRect.height());
        if (trackedRect == squareRect) {
            hsv[1] = fx;
            hsv[2] = 1 - fy;
        } else if (trackedRect == hueRect) {
            hsv[0] = (1 - fy) * 360f;
        } else {
            // The left edge gives alpha 255 and the right edge gives 0.
            alpha = Math.round((1 - fx) * 255);
        }
        invalidate();
        if (listener != null) {
            // The listener hears the new colour on the press and on every move and release of the
            // drag.
            listener.onColorChanged(getColor());
        }
        return true;
    }

    private static float clamp(float value) {
        return Math.max(0, Math.min(1, value));
    }
}
