/*
 * Declares what a custom scanner overlay must offer: setters for the laser line, the border
 * (stroke width, line length, colour, alpha, rounded corners and radius), the mask colour and an
 * offset, plus a square-frame switch, the overlay size, the framing rectangle and a setup call.
 * Apart from alpha, which is a float, every appearance value is passed as an int.
 */
package com.selrelor.giqrscanner;

import android.graphics.Rect;

/**
 * An interface to set your custom view finder.
 *
 */
public interface ViewFinder {

    @SuppressWarnings("unused")
    void setLaserColor(int laserColor);

    @SuppressWarnings("unused")
    void setLaserEnabled(boolean isLaserEnabled);

    @SuppressWarnings("unused")
    void setBorderStrokeWidth(int borderStrokeWidth);

    @SuppressWarnings("unused")
    void setBorderLineLength(int borderLineLength);

    @SuppressWarnings("unused")
    void setMaskColor(int maskColor);

    @SuppressWarnings("unused")
    void setBorderCornerRounded(boolean isBorderCornerRounded);

    @SuppressWarnings("unused")
    void setBorderCornerRadius(int borderCornersRadius);

    @SuppressWarnings("unused")
    void setViewFinderOffset(int viewFinderOffset);

    @SuppressWarnings("unused")
    void setBorderAlpha(float alpha);

    @SuppressWarnings("unused")
    void setBorderColor(int borderColor);

    int getWidth();

    @SuppressWarnings("unused")
    int getHeight();

    Rect getFramingRect();

    void setupViewFinder();

    @SuppressWarnings("unused")
    void setSquareViewFinder(boolean isSquareViewFinder);

}
