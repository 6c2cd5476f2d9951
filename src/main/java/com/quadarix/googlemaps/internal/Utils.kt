/*
 * Parses a color string and swaps in a new alpha byte: alpha 0.5 gives 127.5, which rounds to 128,
 * or 0x80.
 */
package com.quadarix.googlemaps.internal

import android.graphics.Color
import kotlin.math.roundToInt

class Utils {
    companion object {
        fun convertColorInt(colorStr: String?, alpha: Float?): Int? {
            if (colorStr == null) return null
            val alphaVal = ((alpha ?: 1f) * 255).roundToInt()
            val color = Color.parseColor(colorStr)
            return (color and 0xFFFFFF) or (alphaVal shl 24)
        }
    }
}
