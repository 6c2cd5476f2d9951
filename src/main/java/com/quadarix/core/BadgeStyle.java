/*
 * Holds fixed settings for drawing a badge over an icon bitmap: border width, text color,
 * typeface, corner, padding, scale and pixel size. BadgeBuilder sets defaults when it is made,
 * lets callers override color, position, width and height, and build() passes everything to the
 * package-private constructor. Text, maximum length and rotation are fixed: the constructor does
 * not store them, and their getters return null, -1 and 0.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

class BadgeStyle {
    private final Bitmap iconBitmap;
    private final Bitmap badgeBitmap;
    private final float borderWidth;
    private final int textColor;
    private final Typeface typeface;
    private final MPBadgePosition position;
    private final float padding;
    private final float scale;
    private final int width;
    private final int height;


    public float getBorderWidth() {
        return borderWidth;
    }

    public Bitmap getBadgeBitmap() {
        return badgeBitmap;
    }

    public String getText() {
        return null;
    }

    public int getMaxLength() {
        return -1;
    }

    public float getRotation() {
        return 0;
    }

    public int getTextColor() {
        return textColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public MPBadgePosition getPosition() {
        return position;
    }

    public float getPadding() {
        return padding;
    }

    public float getScale() {
        return scale;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    BadgeStyle(Bitmap iconBitmap, String text, int maxTextWidth, float borderWidth, float rotation, int textColor, Typeface typeface, MPBadgePosition position, float padding, float scale, Bitmap badgeBitmap, int width, int height) {
        this.iconBitmap = iconBitmap;
        this.borderWidth = borderWidth;
        this.textColor = textColor;
        this.typeface = typeface;
        this.position = position;
        this.padding = padding;
        this.scale = scale;
        this.badgeBitmap = badgeBitmap;
        this.width = width;
        this.height = height;
    }

    static class BadgeBuilder {
        private Bitmap iconBitmap;
        private Bitmap badgeBitmap;
        private float borderWidth;
        private int textColor;
        private Typeface typeface;
        private MPBadgePosition position;
        private float padding;
        private float scale;
        private int width;
        private int height;

        /**
         * Defaults are read once, here: both sizes come from the default icon height scaled to
         * pixels (a height of 20 at density 2.0 gives 40), and scale is the density at this
         * moment, so a later DisplayScale.updateDensity does not change a builder already made.
         */
        BadgeBuilder(Bitmap icon, Bitmap badgeBitmap) {
            width = DisplayScale.scaleDimension(MapConstants.defaultIconSize.getHeight());
            height = DisplayScale.scaleDimension(MapConstants.defaultIconSize.getHeight());
            borderWidth = 4f;
            textColor = Color.DKGRAY;
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            position = MPBadgePosition.topRight;
            padding = 10f;
            scale = DisplayScale.getDensity();
            this.iconBitmap = icon;
            this.badgeBitmap = badgeBitmap;
        }

        BadgeBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        BadgeBuilder setPosition(MPBadgePosition position) {
            this.position = position;
            return this;
        }

        /**
         * Zero or negative widths are ignored and the old value stays, so setWidth(0) keeps the
         * density-scaled default.
         */
        BadgeBuilder setWidth(int width) {
            if(width <= 0) {
                return this;
            }
            this.width = width;
            return this;
        }

        /**
         * Same rule as setWidth: values of 0 or below keep the current height.
         */
        BadgeBuilder setHeight(int height) {
            if(height <= 0) {
                return this;
            }
            this.height = height;
            return this;
        }

        /**
         * Each call makes a new BadgeStyle from the current values, so one builder can yield
         * several styles with changes in between.
         */
        BadgeStyle build() {
            final String text = null;
            final int maxTextWidth = -1;
            final float rotation = 0;
            return new BadgeStyle(iconBitmap, text, maxTextWidth, borderWidth, rotation, textColor, typeface, position, padding, scale, badgeBitmap, width, height);
        }
    }
}
