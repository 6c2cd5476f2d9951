/*
 * Holds a mutable static raw resource id, defaulting to default_style.
 */
package com.renreza;

public abstract class ResourceIds {
    public static int resourceId = R.raw.default_style;
}
