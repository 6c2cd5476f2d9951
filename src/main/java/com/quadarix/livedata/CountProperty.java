package com.quadarix.livedata;

/**
 * This object inherits all properties from the general object, e.g. domainType and timestamp
 */
public class CountProperty extends LiveUpdate {
    int count;

    CountProperty(int count, LiveUpdate update) {
        super(update);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
