package com.quadarix.livedata;

/**
 * This object inherits all properties from the general object, e.g. domainType and timestamp
 */
public class OccupancyProperty extends LiveUpdate {
    int nrOfPeople;
    int capacity;

    OccupancyProperty(int nrOfPeople, int capacity, LiveUpdate update) {
        super(update);
        this.nrOfPeople = nrOfPeople;
        this.capacity = capacity;
    }

    public int getNoOfPeople() {
        return nrOfPeople;
    }

    public int getCapacity() {
        return capacity;
    }
}
