/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.quadarix.core;

interface Marker {
}
