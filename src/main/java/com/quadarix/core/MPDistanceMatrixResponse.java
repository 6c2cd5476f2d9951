package com.quadarix.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Field names follow the distance matrix JSON through SerializedName. A Java field can be renamed
 * freely, but changing an annotation changes which JSON key is read.
 */
public class MPDistanceMatrixResponse  {

    public static class TextPair {
        @SerializedName("text")
        String text;
        /**
         * Kept as a string and parsed each time by getDistance and getDuration.
         */
        @SerializedName("value")
        String value;

        public TextPair(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

    public static class Row {
        @SerializedName("elements")
        List<DistanceMatrixElement> elements;

        public Row(List<DistanceMatrixElement> elements) {
            this.elements = elements;
        }

        public List<DistanceMatrixElement> getElements(){return elements;}
    }

    public static class DistanceMatrixElement {
        @SerializedName("distance")
        TextPair distance;
        @SerializedName("duration")
        TextPair duration;
        @SerializedName("status")
        String status;
        @SerializedName("error_message")
        String errorMessage;

        public DistanceMatrixElement(TextPair distance, TextPair duration, String status, String errorMessage) {
            this.distance = distance;
            this.duration = duration;
            this.status = status;
            this.errorMessage = errorMessage;
        }

        public double getDistance() {
            // A missing pair reads as Double.MAX_VALUE, so it compares as farther or longer than
            // any real value. A present pair whose value is null or not numeric makes
            // Double.parseDouble throw.
            return (distance == null) ? Double.MAX_VALUE : Double.parseDouble(distance.value);
        }
        public double getDuration() {
            return (duration == null) ? Double.MAX_VALUE : Double.parseDouble(duration.value);
        }

        public String getErrorMessage() {
            return errorMessage;
        }
        public String getStatus() {
            return status;
        }
    }

    @SerializedName("destination_addresses")
    List<String> destinationAddresses;
    @SerializedName("origin_addresses")
    List<String> originAddresses;
    @SerializedName("rows")
    List<Row> rows;
    @SerializedName("status")
    String status;
    @SerializedName("error_message")
    String errorMessage;

    /** Constructor used to create response Wrapper object that holds information
     * about the start and end addresses of all the conducted calculations, the overall
     * query status, an error message if there is any, and an ordered list of {@link Row},
     * which have pair of distance and duration for particular route.
     * @param destinationAddresses destination addresses
     * @param originAddresses origin addresses
     * @param status overall status
     * @param errorMessage error message, if any
     */
    public MPDistanceMatrixResponse(@NonNull List<String> destinationAddresses, @NonNull List<String> originAddresses, @NonNull String status, @Nullable String errorMessage) {
        this.destinationAddresses = destinationAddresses;
        this.originAddresses = originAddresses;
        // Starts empty so addElementRow appends rows in call order.
        this.rows = new ArrayList<Row>();
        this.status = status;
        this.errorMessage = errorMessage;
    }

    /** Adds new instance of {@link Row} object into rows list
     * @param distanceArr ordered list of DistanceMatrixElement instances that define distance and duration between pair of two positions.
     */
    public void addElementRow(@NonNull List<DistanceMatrixElement> distanceArr) {
        // rows can still be null when Gson filled this object without running the constructor and
        // the JSON had no "rows" key.
        if(this.rows == null) {
            this.rows = new ArrayList<Row>();
        }
        // The list is stored as passed, not copied, so later changes by the caller show up in the
        // row.
        this.rows.add(new Row(distanceArr));
    }

    /** Creates and returns the MPDistanceMatrixResponse.DistanceMatrixElement instance.
     * @param distance distance entry
     * @param duration duration entry
     * @param status status of the element
     * @param errorMessage error message, if any
     * @return Returns the MPDistanceMatrixResponse.DistanceMatrixElement instance
     */
    public DistanceMatrixElement createElement(TextPair distance, TextPair duration, String status, String errorMessage) {
        return new DistanceMatrixElement(distance, duration, status, errorMessage);
    }

    /** Creates and returns the MPDistanceMatrixResponse.TextPair instance.*/
    public TextPair createTextPair(String text, String value) {
        return new TextPair(text, value);
    }

    public List<String> getDestinations() {
        return this.destinationAddresses;
    }

    @Nullable
    public String getErrorMessage() {
        return this.errorMessage;
    }

    public List<String> getOrigins() {
        return this.originAddresses;
    }

    public List<Row> getRows() {
        return this.rows;
    }

    public String getStatus() {
        return this.status;
    }
}
