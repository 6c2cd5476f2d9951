/*
 * Immutable holder built only inside the package. The language list is stored and returned as the
 * same reference, so changes made through it show in later calls.
 */
package com.quadarix.core;

import java.util.List;

/**
 * A solution's name and languages.
 *
 * @deprecated use {@link MPSolution}
 */
@Deprecated
public class MPSolutionInfo {
    private final String name;
    private final String defaultLanguage;
    private final List<String> availableLanguages;

    MPSolutionInfo(String name, String defaultLanguage, List<String> availableLanguages) {
        this.name = name;
        this.defaultLanguage = defaultLanguage;
        this.availableLanguages = availableLanguages;
    }

    public String getName() {
        return name;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public List<String> getAvailableLanguages() {
        return availableLanguages;
    }
}
