// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

/** A searchable text; every property carries the current language, so the language is not kept. */
public final class MITextProperty {
    private final String key;
    private final String value;

    public MITextProperty(String language, String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
