package com.quadarix.core;

/**
 * Configuration of a position provider, as set for the solution.
 */
public interface MPPositionProviderConfig {
    /**
     * Lower values are preferred when a provider is picked.
     */
    int getPriority();
}
