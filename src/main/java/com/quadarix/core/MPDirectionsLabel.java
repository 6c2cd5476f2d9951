package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * The look of the labels the directions renderer puts on route legs: text and background colours,
 * and icons by name ("general" is the icon of the label at a leg's end).
 */
public class MPDirectionsLabel {
    private final int textColor;
    private final int backgroundColor;
    private final Map<String, Bitmap> icons;

    private MPDirectionsLabel(Builder builder) {
        this.textColor = builder.textColor;
        this.backgroundColor = builder.backgroundColor;
        this.icons = new HashMap<>(builder.icons);
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean hasIcon(String name) {
        return icons.get(name) != null;
    }

    public Bitmap getIcon(String name) {
        return icons.get(name);
    }

    public static class Builder {
        private int textColor = Color.WHITE;
        private int backgroundColor = Color.DKGRAY;
        private final Map<String, Bitmap> icons = new HashMap<>();

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setIcon(String name, Bitmap icon) {
            icons.put(name, icon);
            return this;
        }

        public MPDirectionsLabel build() {
            return new MPDirectionsLabel(this);
        }
    }
}
