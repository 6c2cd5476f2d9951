package com.quadarix.core;

/**
 * Declares no members; MapControl's view callbacks implement it.
 */
interface MarkerHost {
}
