/*
 * Draws small ARGB bitmaps that show a location's live status. These are a green or red
 * availability pill with a check or closed icon, an icon with such a badge placed at one of its
 * corners, and text pills for percentages or counts. The percentage and count builders format
 * their value and pass it to getTextBadge, which sizes a rounded background around the text. All
 * of them share one sans-serif typeface and default to white size-10 text on black when no paint
 * or color is given.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.Locale;

/**
 * The MPLiveBadge class contains static methods to generate Bitmaps representing
 * a custom Location "Live Status".
 */

public class MPLiveBadge {

    /**
     * Loaded once, when the class initialises, as the platform's sans-serif font; every default
     * text paint below uses it.
     */
    private static final Typeface defaultTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    /**
     * Scales the check or closed drawable to width by height, fills the whole area with a rounded
     * rectangle whose corner radius is half the shorter side, and draws the icon on top at the
     * origin. A square size such as 40 by 40 gives radius 20, which makes a circle.
     */
    public static Bitmap getAvailabilityBadge(int width, int height, boolean available) {

        Bitmap checkMarkBitmap;

        if(available) {
            checkMarkBitmap = BitmapHelper.loadResourceBitmap(R.drawable.misdk_baseline_check_24dp, 0, width, height, true, false);
        } else {
            checkMarkBitmap = BitmapHelper.loadResourceBitmap(R.drawable.misdk_baseline_closed_24, 0, width, height, true, false);
        }

        Bitmap ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor(available ? "#2a844e" : "#DE1B1B"));

        float radius = Math.min(width, height)/2f;

        Canvas backgroundCanvas = new Canvas(ret);

        backgroundCanvas.drawRoundRect(new RectF(0,0,width,height), radius, radius, bgPaint);
        backgroundCanvas.drawBitmap(checkMarkBitmap, 0, 0, bgPaint);

        return ret;
    }

    /**
     * Returns null when icon is null, when QuadaRix has no first map control, or when the style
     * ends up with neither text nor a badge bitmap. Otherwise it builds a BadgeStyle from the icon
     * and a 20 by 20 check or closed bitmap, with the green or red fill passed as its text color.
     * It returns a new bitmap holding the icon and a pill badge centred on the chosen corner
     * anchor.
     */
    public static Bitmap getBadgedAvailabilityIcon(Bitmap icon, int badgeSizeWidth, int badgeSizeHeight, MPBadgePosition position, boolean available) {
        // Set up the badge:
        BadgeStyle badgeStyle = null;

        if ( icon == null )
            return null;

        if(QuadaRix.getInstance().getFirstMapControl() == null)
            return null;

        // check icon
        Bitmap checkIcon = BitmapHelper.loadResourceBitmap(available ? R.drawable.misdk_baseline_check_24dp : R.drawable.misdk_baseline_closed_24, 0, 20, 20, true, true);

        badgeStyle = new BadgeStyle.BadgeBuilder(icon, checkIcon)
                .setPosition(position)
                .setWidth(badgeSizeWidth)
                .setHeight(badgeSizeHeight)
                .setTextColor(Color.parseColor(available ? "#2a844e" : "#DE1B1B"))
                .build();

        Bitmap ret = null;

        // The style's width and height become the size the icon is rescaled to below, and they are
        // multiplied by the anchor fractions to find where the badge centre sits on the icon.
        float badgeScale = badgeStyle.getScale();
        float offsetY = badgeStyle.getHeight();
        float offsetX = badgeStyle.getWidth();

        PointF anchor = badgeStyle.getPosition().getAnchor();

        // Badge paint:
        Paint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTypeface(badgeStyle.getTypeface());
        paint.setColor(badgeStyle.getMaxLength());
        paint.setTextSize(badgeStyle.getPadding() * badgeScale);

        float textRectOffsetX;
        float textRectOffsetY;

        // badgeOffsetX is one scaled border width, the padding on a single side; badgeOffsetY
        // doubles it to cover both sides of the badge box.
        float badgeOffsetX = badgeStyle.getBorderWidth() * badgeScale;
        float badgeOffsetY = badgeOffsetX * 2f;

        // Rotation offset:
        int rotationOffset = Math.round(badgeStyle.getRotation());

        // Set bounds:
        String badgeText = badgeStyle.getText();

        // Text case: the box is the text bounds plus padding on both sides, but never narrower
        // than it is tall. For example, bounds of 10 by 14 with padding 2 per side give 14 by 18,
        // which widens to 18 by 18, so short text gets a square box that the rounding below turns
        // into a circle.
        if ( badgeText != null ) {
            Rect textBounds = new Rect();
            paint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);

            float width  = textBounds.width()  + badgeOffsetY;
            float height = textBounds.height() + badgeOffsetY;

            if ( width < height ) {
                textRectOffsetX = height;
                textRectOffsetY = height;
            }
            else {
                textRectOffsetX = width;
                textRectOffsetY = height;
            }
        }
        else if ( badgeStyle.getBadgeBitmap() != null ){
            Rect r = new Rect(0, 0, badgeStyle.getBadgeBitmap().getWidth(), badgeStyle.getBadgeBitmap().getHeight());

            textRectOffsetX = badgeOffsetX + (r.width() * badgeScale / 2f );
            textRectOffsetY = badgeOffsetX + (r.height() * badgeScale / 2f );
        }
        else {
            // ret is still null here, so a style with neither text nor a badge bitmap produces no
            // image.
            return ret;
        }

        // Badge offset:
        PointF drawOffset;
        int offsetCanvasX = 0;
        int offsetCanvasY = 0;

        // In both branches the badge centre lands on the icon's anchor point (anchor.x times the
        // icon width). The left-anchor branch shifts the icon right by half the badge width less
        // that distance, so the badge can start at the rotation offset. The other branch leaves
        // the icon at the offset and moves the badge instead, so nothing is drawn at negative x.
        if ( anchor.x == MPBadgePosition.bottomLeft.getAnchor().x ) {
            offsetCanvasX = rotationOffset + Math.round(textRectOffsetX / 2 - anchor.x * offsetX);
            drawOffset = new PointF(rotationOffset, rotationOffset);
        }
        else {
            offsetCanvasX = rotationOffset;
            drawOffset = new PointF(Math.round(anchor.x * offsetX - textRectOffsetX / 2) + rotationOffset, rotationOffset);
        }

        // Same idea vertically: for the bottom-left anchor's y the icon stays put and the badge
        // moves down to the anchor, otherwise the icon moves down so the badge can sit at the top
        // edge.
        if ( anchor.y == MPBadgePosition.bottomLeft.getAnchor().y ) {
            drawOffset.y += Math.round(anchor.y * offsetY - textRectOffsetY / 2);
            offsetCanvasY = rotationOffset;
        }
        else {
            offsetCanvasY = rotationOffset + Math.round(textRectOffsetY / 2 - anchor.y * offsetY);
            drawOffset.y = rotationOffset; // Correct for bottom growth
        }

        // Each dimension is half the badge plus the larger of the anchor's distances to the icon's
        // two edges, which covers both the icon and the badge half that overhangs it. For example,
        // an icon width of 40, anchor x of 1 and a badge width of 20 give 10 + 40 = 50 before the
        // rotation margin is added on both sides.
        float bitmapWidth  = textRectOffsetX/2f + Math.max(anchor.x, 1f - anchor.x) * offsetX;
        float bitmapHeight = rotationOffset * 2 + ((textRectOffsetY / 2f) + Math.max(anchor.y, 1f - anchor.y) * offsetY);

        ret = Bitmap.createBitmap(Math.round(bitmapWidth + (rotationOffset * 2f)), Math.round(bitmapHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);

        // The icon is stretched to the style's width and height whatever its own pixel size is.
        canvas.drawBitmap(Bitmap.createScaledBitmap(badgeStyle.getIconBitmap(), Math.round(offsetX), Math.round(offsetY), true),
                offsetCanvasX, offsetCanvasY, new Paint());

        RectF canvasRect = new RectF(drawOffset.x, drawOffset.y, textRectOffsetX + drawOffset.x, textRectOffsetY + drawOffset.y);

        // Canvas:
        Paint canvasPaint = new Paint();
        canvasPaint.setAntiAlias(true);
        canvasPaint.setColor(badgeStyle.getTextColor());

        // getTextBounds overwrites the bounds computed from canvasRect, so only the text's own
        // bounds are used to place it. Subtracting their exact centre from the box centre centres
        // the glyphs both ways.
        if ( badgeText != null ) {
            Typeface typeface = badgeStyle.getTypeface();
            Rect bounds = new Rect(Math.round(canvasRect.left), Math.round(canvasRect.top), Math.round(canvasRect.right), Math.round(canvasRect.bottom));

            float radius = Math.min(canvasRect.height(), canvasRect.width()) / 2f;
            canvas.drawRoundRect(canvasRect, radius, radius, canvasPaint);
            paint.getTextBounds(badgeText, 0, badgeText.length(), bounds);
            paint.setTypeface(typeface);

            canvas.drawText(badgeText, canvasRect.centerX() - bounds.exactCenterX(), canvasRect.centerY() - bounds.exactCenterY(), paint);
        }
        else {
            // The badge bitmap is scaled to fill the whole rectangle, so the coloured fill shows
            // only where the bitmap is transparent.
            Bitmap bitmap = badgeStyle.getBadgeBitmap();
            float radius = Math.min(canvasRect.height(), canvasRect.width()) / 2f;
            canvas.drawRoundRect(canvasRect, radius, radius, canvasPaint);

            Paint bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setColor(Color.WHITE);

            canvas.drawBitmap(bitmap, null, canvasRect, bitmapPaint);
        }

        return ret;
    }

    /**
     * Formats numerator over denominator times 100 with maxDecimals digits under Locale.ROOT, so
     * the decimal separator is always a dot; 1 over 3 with 1 decimal gives "33.3%". maxDecimals
     * must be zero or more to form a valid pattern. The string is formatted before the check, but
     * an infinite or NaN ratio, such as a zero denominator, replaces it with "∞%".
     */
    public static Bitmap getFractionAsPercentageBadge(double numerator, double denominator, int maxDecimals, TextPaint paint, Integer backgroundColor) {

        TextPaint defaultPaint = new TextPaint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setTypeface(MPLiveBadge.defaultTypeface);
        defaultPaint.setColor(Color.WHITE);
        defaultPaint.setTextSize(10f);

        double ratio = (numerator / denominator) * 100;
        String badgeText = String.format(Locale.ROOT, "%." + maxDecimals + "f", ratio) + "%";

        if( ratio != Double.NEGATIVE_INFINITY && ratio != Double.POSITIVE_INFINITY && !Double.isNaN(ratio)) {
            // A null paint falls back to the white size-10 default and a null background to black.
            return getTextBadge(badgeText, paint == null ? defaultPaint : paint, backgroundColor != null ? backgroundColor : Color.BLACK);
        } else {
            return getTextBadge("∞%", paint == null ? defaultPaint : paint, backgroundColor != null ? backgroundColor : Color.BLACK );
        }

    }

    /**
     * A positive num is drawn as its decimal digits through getTextBadge. Zero or a negative
     * number instead gives a fixed 30 by 30 rounded badge with a dash icon, drawn on the given
     * background color, or black when none is given.
     */
    public static Bitmap getNaturalNumericBadge(int num, TextPaint paint, Integer backgroundColor) {

        TextPaint defaultPaint = new TextPaint();
        defaultPaint.setAntiAlias(true);
        defaultPaint.setTypeface(MPLiveBadge.defaultTypeface);
        defaultPaint.setColor(Color.WHITE);
        defaultPaint.setTextSize(10f);

        String badgeText = Integer.toString(num);

        if ( num <= 0 ) {

            Bitmap dashIcon = BitmapHelper.loadResourceBitmap(R.drawable.misdk_baseline_dash_24, 0, 30, 30, true, false);

            Bitmap ret = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);

            Paint bgPaint = new Paint();
            bgPaint.setAntiAlias(true);

            if (backgroundColor == null) {
                bgPaint.setColor(Color.BLACK);
            } else {
                bgPaint.setColor(backgroundColor);
            }

            Canvas backgroundCanvas = new Canvas(ret);

            backgroundCanvas.drawRoundRect(new RectF(0, 0, 30, 30), 30, 30, bgPaint);
            backgroundCanvas.drawBitmap(dashIcon, 0, 0, bgPaint);

            return ret;

        }

        return getTextBadge(badgeText, paint == null ? defaultPaint : paint, backgroundColor != null ? backgroundColor : Color.BLACK );

    }

    /**
     * text must be non-empty and non-null: its length divides the width below, so an empty string
     * throws ArithmeticException. A null paint falls back to white size-10 text and a null color
     * to black.
     */
    public static Bitmap getTextBadge(String text, TextPaint paint, Integer backgroundColor) {

        if( paint == null ) {
            paint = new TextPaint();
            paint.setAntiAlias(true);
            paint.setTypeface(MPLiveBadge.defaultTypeface);
            paint.setColor(Color.WHITE);
            paint.setTextSize(10f);
        }

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);

        if( backgroundColor == null ) {
            bgPaint.setColor(Color.BLACK);
        } else {
            bgPaint.setColor(backgroundColor);
        }
        Rect targetSize = new Rect();
        paint.getTextBounds(text, 0, text.length(), targetSize);
        int clipW = targetSize.width();
        // Width is the text width plus two average character widths, using integer division, and
        // height is 1.5 times the text height, both at least 40. For example, 3 characters 30 wide
        // and 12 high give 30 + 10 * 2 = 50 by max(18, 40) = 40.
        Bitmap ret = Bitmap.createBitmap(
                Math.max(clipW + clipW / text.length() * 2, 40),
                Math.max((int)(targetSize.height() * 1.5), 40),
                Bitmap.Config.ARGB_8888);

        Canvas backgroundCanvas = new Canvas(ret);
        // Radius is half the shorter side, so the background has fully rounded ends.
        float radius = Math.min(backgroundCanvas.getWidth(),backgroundCanvas.getHeight())/2f;

        backgroundCanvas.drawRoundRect(new RectF(0, 0,  backgroundCanvas.getWidth(), backgroundCanvas.getHeight()), radius, radius, bgPaint);


        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int clipWidth = bounds.width();
        // The vertical position uses the height of "|" rather than of the text itself, so every
        // string drawn with the same paint gets the same baseline no matter which glyphs it
        // contains. The baseline is half the bitmap height plus half that bar height, each rounded
        // down, and the text starts half its width left of centre.
        Rect bounds2 = new Rect();
        paint.getTextBounds("|", 0, 1, bounds2);
        int clipHeight = bounds2.height();

        backgroundCanvas.drawText(text,
                (float)Math.floor(backgroundCanvas.getWidth() / 2.) - (float)Math.floor(clipWidth/2.),
                (float)Math.floor(backgroundCanvas.getHeight() / 2.) + (float)Math.floor(clipHeight/2.), paint);

        return ret;

    }
}
