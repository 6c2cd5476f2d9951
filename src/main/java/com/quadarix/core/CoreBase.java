/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.quadarix.core;

abstract public class CoreBase {
}
