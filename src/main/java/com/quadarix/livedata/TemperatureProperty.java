package com.quadarix.livedata;

import java.util.Locale;

/**
 * This object inherits all properties from the general object, e.g. domainType and timestamp
 */

public class TemperatureProperty extends LiveUpdate {
    /**
     * Raw value in Kelvin, already truncated to an int by LiveUpdate.
     */
    int temperature;

    public int getTemperature() {
        return temperature;
    }

    TemperatureProperty(int temp, LiveUpdate update) {
        super(update);
        temperature = temp;
    }

    /**
     * Get temperature value in Celsius, converted from the Kelvin value
     * @return value in Celsius
     */
    public int getTemperatureInCelsius() {
        // For example, 293 gives 293 - 273.16 = 19.84, which rounds to 20.
        return (int)Math.round(getTemperature() - 273.16);
    }

    public int getTemperatureInFahrenheit() {
        // For example, 293 gives 293 * 9 / 5 - 459.67 = 67.73, which rounds to 68.
        return (int)Math.round((getTemperature() * 9.0 / 5.0) - 459.67);
    }

    /**
     * Get a location specific string with the temperature value based on current locale
     * @return a temperature string including appropriate unit (°C or °F) based on locale
     */
    public String getLocalizedString() {
        String countryCode = Locale.getDefault().getCountry();

        // Only these country codes get Fahrenheit. Any other code, including an empty one, gets
        // Celsius.
        switch (countryCode) {
            case "US":
            case "KY":
            case "BS":
            case "BZ":
            case "PW":
                return getTemperatureInFahrenheit() + " °F";
            default:
                return getTemperatureInCelsius() + " °C";
        }
    }
}
