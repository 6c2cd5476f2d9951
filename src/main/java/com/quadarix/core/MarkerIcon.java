package com.quadarix.core;

import android.graphics.Bitmap;

/**
 * Keeps data about an marker icon.
 */
class MarkerIcon
{
    private Bitmap bitmap;
    private String key = "";
    private final MPAlign align;

    /**
     * Constructs a {@code MarkerIcon} instance.
     * 
     * @param bitmap Bitmap for the marker icon. Should not be null.
     * @param align Alignment for the icon.
     */
    public MarkerIcon(Bitmap bitmap, MPAlign align)
    {
        this.bitmap = bitmap;
        this.align = align;
    }

    /**
     * Constructs a {@code MarkerIcon} instance.
     *
     * @param key Key used for fetching the bitmap on demand.
     * @param align Alignment for the icon.
     */
    public MarkerIcon( String key, MPAlign align )
    {
        this.key = key;
        this.align = align;
    }

    MPAlign getAlign()
    {
        return align;
    }

    /**
     * Loads the bitmap lazily from the icon cache by key and keeps it, so later calls never query
     * the cache again. The bitmap constructor leaves the key as "".
     */
    Bitmap getBitmap()
    {
        if( this.bitmap == null )
        {
            this.bitmap = IconFactory.getInstance().getCachedBitmap( this.key ).first;
        }
        return this.bitmap;
    }


    @Override
    public boolean equals( Object obj )
    {
        if( this == obj )
        {
            return true;
        }
        if( !( obj instanceof com.quadarix.core.MarkerIcon ) )
        {
            return false;
        }
        MarkerIcon mi = (MarkerIcon)obj;
        // Bitmaps are compared by reference, not by pixels. Both icons may load from the cache
        // here.
        boolean equal = mi.getBitmap() == this.getBitmap();

        equal &= align.equals( mi.align );

        return equal;
    }

    @Override
    public int hashCode()
    {
        int result;

        // getBitmap must not return null or this throws. Equal icons share one bitmap reference,
        // so their hashes match.
        result = getBitmap().hashCode();
        result *= align.hashCode();

        return result;
    }

}
