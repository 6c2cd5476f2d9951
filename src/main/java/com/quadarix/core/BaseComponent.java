/*
 * Abstract base class that declares no fields or methods of its own.
 */
package com.quadarix.core;

public abstract class BaseComponent
{
}
