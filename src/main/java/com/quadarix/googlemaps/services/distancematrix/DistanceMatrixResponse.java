/*
 * Maps the JSON of a distance matrix reply onto fields through Gson's SerializedName keys, then
 * converts it into the core MPDistanceMatrixResponse. Rows hold elements, and each element holds
 * optional distance and duration pairs plus its own status. toMPDistanceMatrixResponse walks these
 * in order and rebuilds the same grid in the core type.
 */
package com.quadarix.googlemaps.services.distancematrix;

import com.quadarix.core.MPDistanceMatrixResponse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({"WeakerAccess", "unused", "RedundantSuppression"})
public final
class DistanceMatrixResponse {

    public DistanceMatrixResponse() {
    }

    @SerializedName("destination_addresses")
    private List<String>    destinationAddresses;

    @SerializedName("error_message")
    private String errorMessage;

    @SerializedName("origin_addresses")
    private List<String> originAddresses;


    @SerializedName("rows")
    private List<Row> rows;

    // Unlike the other fields this one is public, so it can be written directly as well as through
    // setStatus.
    @SerializedName("status")
    public String status;

    // Intrinsics.checkNotNull throws a NullPointerException when the JSON had no
    // destination_addresses, so callers get a list or an exception, never null; getOrigins behaves
    // the same way.
    public List<String> getDestinations() {
        Intrinsics.checkNotNull(destinationAddresses);
        return destinationAddresses;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<String> getOrigins() {
        Intrinsics.checkNotNull(originAddresses);
        return originAddresses;
    }

    public List<Row> getRows() {
        return rows;
    }

    public String getStatus() {
        return status;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Both address lists must be present, because the constructor call reads them through the
    // checked getters. Each Row becomes one row of core elements in the original order, so every
    // element keeps its row and column position from the JSON. A missing rows array yields a
    // response with no rows.
    public MPDistanceMatrixResponse toMPDistanceMatrixResponse() {

        MPDistanceMatrixResponse response = new MPDistanceMatrixResponse(getDestinations(), getOrigins(),
                getStatus(), getErrorMessage());
        if (rows != null) {
            for (Row row : rows) {
                ArrayList<MPDistanceMatrixResponse.DistanceMatrixElement> mpDistanceMatrixElements = new ArrayList<>();
                for (DistanceMatrixElement distanceMatrixElement : row.getElements()) {
                    MPDistanceMatrixResponse.TextPair distance = null;
                    MPDistanceMatrixResponse.TextPair duration = null;
                    // Distance and duration are converted independently; whichever one is absent
                    // is passed to createElement as null.
                    if (distanceMatrixElement.getDistance() != null) {
                        distance = new MPDistanceMatrixResponse.TextPair(distanceMatrixElement.getDistance().getText(),  distanceMatrixElement.getDistance().getValue());
                    }
                    if (distanceMatrixElement.getDuration() != null) {
                        duration = new MPDistanceMatrixResponse.TextPair(distanceMatrixElement.getDuration().getText(), distanceMatrixElement.getDuration().getValue());
                    }
                    mpDistanceMatrixElements.add(response.createElement(distance, duration,
                            distanceMatrixElement.getStatus(), distanceMatrixElement.getErrorMessage()));
                }
                response.addElementRow(mpDistanceMatrixElements);
            }
        }

        return response;
    }

    // One cell of the matrix; the service checks its status per element, separately from the
    // top-level status.
    public final class
    DistanceMatrixElement {

        public DistanceMatrixElement() {
        }

        @SerializedName("distance")
        private TextPair distance;

        @SerializedName("duration")
        private TextPair duration;

        @SerializedName("error_message")
        private String errorMessage;

        @SerializedName("status")
        private String status;


        public TextPair getDistance() {
            return distance;
        }

        public TextPair getDuration() {
            return duration;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getStatus() {
            return status;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

    }

    public final class
    Row {

        public Row() {
        }

        @SerializedName("elements")
        private List<DistanceMatrixElement> elements;


        public List<DistanceMatrixElement> getElements() {
            return elements;
        }

    }

    // Pairs a readable text with its value; value is held as a String and is handed on unchanged
    // to the core TextPair.
    public final class
    TextPair {

        public TextPair() {
        }

        @SerializedName("text")
        private String text;

        @SerializedName("value")
        private String value;

        public String getText() {
            return text;
        }

        public String getValue() {
            return value;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
