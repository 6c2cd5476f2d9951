package com.quadarix.core;

/**
 * Declares no members; MapControl's listener callbacks implement it.
 */
interface MapListenerRegistry {
}
