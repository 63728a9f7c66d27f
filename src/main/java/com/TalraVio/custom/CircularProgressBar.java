/*
 * Draws a circular progress arc that starts at the top of the view and sweeps clockwise, with an
 * optional percentage label in the centre. setProgress turns a progress value into a sweep angle
 * through maxValue and maxAngle, then animates currentAngle toward that angle. Each animation
 * frame invalidates the view, so onDraw repaints with the value reached so far. Each setter stores
 * one style value and invalidates. One Paint serves both the arc and the text, so each drawing
 * step sets every Paint property it relies on before drawing.
 */
package com.TalraVio.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircularProgressBar extends View {
    /**
     * Canvas angles run clockwise from the three o'clock position, so -90 puts the start of the
     * arc at twelve o'clock.
     */
    private final float startAngle = -90;
    /**
     * Sweep angle in degrees drawn by onDraw. Only the animator in setProgress changes it, and the
     * percentage label is derived from it.
     */
    private float currentAngle = 0;
    private float maxAngle = 360;
    private int strokeWidth = 20;
    private int animDuration = 400;
    private int viewWidth;
    private int viewHeight;
    private int maxValue = 100;
    private boolean showText = true;
    private boolean roundCap = true;
    private int progressColor = Color.BLACK;
    private int textColor = Color.BLACK;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Converts a progress value into the sweep angle of the arc
    private float toAngle(int progress) {
        // With maxAngle 360 and maxValue 100, progress 25 gives 3.6 × 25 = 90 degrees, a quarter
        // circle.
        return (maxAngle / maxValue) * progress;
    }

    // Converts a sweep angle back into a progress value
    private int toProgress(float angle) {
        // The cast truncates, so a mid-animation angle of 89.9 gives 89.9 × 100 / 360 = 24.97 and
        // the label shows 24.
        return (int) ((angle * maxValue) / maxAngle);
    }

    private void updateSize() {
        // The size is read on every draw, so size changes after layout are picked up without a
        // size-change callback.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    private void drawProgress(Canvas canvas) {
        // The arc's bounds are a square whose side is the smaller view dimension, inset by half
        // the stroke so the stroke stays inside. For example, side 200 and stroke 20 give bounds
        // from 10 to 190.
        int side = Math.min(viewWidth, viewHeight);
        RectF rect = new RectF((float) (strokeWidth / 2d), (float) (strokeWidth / 2d), (float) (side - strokeWidth / 2d), (float) (side - strokeWidth / 2d));
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        // useCenter is false, so an open arc is drawn rather than a pie wedge.
        canvas.drawArc(rect, startAngle, currentAngle, false, paint);
    }

    private void drawText(Canvas canvas) {
        // The text size scales with the view, so a 200-pixel side gives 40-pixel text.
        paint.setTextSize(Math.min(viewWidth, viewHeight) / 5.0F);
        paint.setTextAlign(Paint.Align.CENTER);
        // The same Paint is used for the arc, so the stroke width and style set in drawProgress
        // are reset here on every draw.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        int xPos = canvas.getWidth() / 2;
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down far enough to centre the glyphs vertically on the canvas.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
        String progress = toProgress(currentAngle) + "%";
        canvas.drawText(progress, xPos, yPos, paint);
    }

    public void showProgressText(boolean show) {
        showText = show;
        invalidate();
    }

    public void setRoundedCorners(boolean round) {
        roundCap = round;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateSize();
        drawProgress(canvas);
        if (showText)
            drawText(canvas);
    }

    public void setProgress(int progress) {
        // The animation starts from the angle currently shown, so a call made while an animation
        // runs continues from the intermediate value rather than jumping.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(currentAngle, toAngle(progress));
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener
                (
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                currentAngle = (float) animation.getAnimatedValue();
                                invalidate();
                            }
                        }
                );
        valueAnimator.start();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }
}
