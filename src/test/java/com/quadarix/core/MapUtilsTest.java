/*
 * Checks MapUtils.shadeColor on one color: a factor of 1 gives white, -1 gives black, and 0 leaves
 * the color unchanged.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    @Test
    public void shadeColorMovesLuminanceTowardWhiteOrBlack() {
        assertEquals("#FFFFFF", MapUtils.shadeColor(1f, "#336699"));
        assertEquals("#000000", MapUtils.shadeColor(-1f, "#336699"));
        assertEquals("#336699", MapUtils.shadeColor(0f, "#336699"));
    }
}
