package com.quadarix.core;

import android.graphics.Paint;

/**
 * Breaks a label into lines no wider than a maximum width, at spaces where it can.
 */
final class LabelWrapper {

    private LabelWrapper() {
    }

    /**
     * @param textSize text size in pixels
     * @param maxWidth maximum line width in pixels; 0 or less leaves the label as it is
     */
    static String wrap(String label, int textSize, int maxWidth) {
        if (label == null || maxWidth <= 0) {
            return label;
        }
        Paint paint = new Paint();
        paint.setTypeface(MPViewModel.sTypeface);
        paint.setTextSize(textSize);
        StringBuilder result = new StringBuilder();
        StringBuilder line = new StringBuilder();
        for (String word : label.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && paint.measureText(candidate) > maxWidth) {
                result.append(line).append('\n');
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        return result.append(line).toString();
    }
}
