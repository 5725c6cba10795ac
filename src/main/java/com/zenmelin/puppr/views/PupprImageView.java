/*
 * An image view that applies a colour filter built from saturation and brightness. It can also
 * switch to a matrix that covers the view while keeping a chosen point of the image in view. Each
 * setter stores its value and rebuilds the filter or the matrix at once. After setCenter, the
 * matrix is rebuilt whenever the drawable or the frame changes, because both the image size and
 * the view size enter the scale.
 */
package com.zenmelin.puppr.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that can dim (brightness), grey out (saturation) and crop around a chosen point of
 * the image (center).
 */
public class PupprImageView extends AppCompatImageView {

    private float brightness = 1f;
    private float saturation = 1f;
    private float centerX = .5f;
    private float centerY = .5f;
    /**
     * Set by setCenter and never cleared, so later drawables and layouts keep the cropping.
     */
    private boolean centered;

    public PupprImageView(Context context) {
        super(context);
    }

    public PupprImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PupprImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getBrightness() {
        return brightness;
    }

    /**
     * Scales the colour channels: 1 draws the image as it is, 0.5 at half brightness.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        updateColorFilter();
    }

    /**
     * 0 draws the image in greys, 1 in full colour.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
        updateColorFilter();
    }

    /**
     * Fills the view with the image, cropped around this point (fractions of the image's width
     * and height, 0.5 and 0.5 being its middle).
     */
    public void setCenter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        centered = true;
        setScaleType(ScaleType.MATRIX);
        updateImageMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (centered) {
            updateImageMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (centered) {
            updateImageMatrix();
        }
        return changed;
    }

    private void updateColorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation is applied first, and postConcat multiplies the brightness scale after it.
        // Alpha keeps a scale of 1.
        matrix.setSaturation(saturation);
        ColorMatrix scale = new ColorMatrix();
        scale.setScale(brightness, brightness, brightness, 1f);
        matrix.postConcat(scale);
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The matrix is left as it is when there is no drawable, when the view has no size yet, or
        // when the drawable has no intrinsic size, as with a plain colour. setFrame runs this
        // again once the view has been laid out.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // Cover scaling: a 200 by 100 image in a 100 by 100 view gives max(0.5, 1) = 1, so the
        // height fits and the width overflows by 100.
        float scale = Math.max(viewWidth / width, viewHeight / height);
        // The point goes to the middle of the view, as far as the image still covers the view.
        float dx = Math.min(0f, Math.max(viewWidth - width * scale, viewWidth / 2f - centerX * width * scale));
        float dy = Math.min(0f, Math.max(viewHeight - height * scale, viewHeight / 2f - centerY * height * scale));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
