package com.quadarix.core;

/**
 * The constructor keeps no reference to the loader it receives.
 */
class ItemTypeToken extends nb.a_2 {
    ItemTypeToken(AppConfigLoader loader) {
    }
}
