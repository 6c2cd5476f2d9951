/*
 * Empty interface; implementing it adds a type but no methods.
 */
package com.quadarix.core;

interface RouteStateListener {
}
