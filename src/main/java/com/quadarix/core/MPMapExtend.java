package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;

import java.util.Locale;

/**
 * MPMapExtend represents a latitude/longitude bounding box.
 */
public class MPMapExtend {
	/**
	 * Writing these fields directly leaves the cached corners and area stale. Use update() so
	 * resetCorners runs.
	 */
	public double north, east, south, west;

	private MPLatLng southWest;
	private MPLatLng northEast;

	private double cachedArea;

	/**
	 * @param southWest lower left corner of the bounds
	 * @param northEast upper right corner of the bounds
	 */
	public MPMapExtend(MPLatLng southWest, MPLatLng northEast) {
		this.north = northEast.getLat();
		this.east = northEast.getLng();
		this.south = southWest.getLat();
		this.west = southWest.getLng();
		// Must follow the field assignments, since the corners are built from them.
		resetCorners();
	}

	/**
	 * @param bounds MPLatLngBounds
	 */
	public MPMapExtend(MPLatLngBounds bounds) {
		this.north = bounds.getNorthEast().getLat();
		this.east = bounds.getNorthEast().getLng();
		this.south = bounds.getSouthWest().getLat();
		this.west = bounds.getSouthWest().getLng();
		resetCorners();
	}

	/**
	 * Check if a MPLocation is contained within these bounds
	 * @param location MPLocation
	 * @return true if location is inside the bounds
	 */
	public boolean isInside(MPLocation location) {
		MPPoint loc = location.getPoint();
		double lat = loc.getLat();
		double lng = loc.getLng();
		// Edges are inclusive. Longitude is a plain range, so when west > east no point passes.
		return lat <= north && lat >= south && lng <= east && lng >= west;
	}

	/**
	 * Check if a MPPoint is contained within these bounds
	 * @param location MPPoint
	 * @return true if location is inside the bounds
	 */
	public boolean isInside(MPPoint location) {
		double lat = location.getLat();
		double lng = location.getLng();
		return lat <= north && lat >= south && lng <= east && lng >= west;
	}

	/**
	 * Check if a MPLatLng is contained within these bounds
	 * @param latLng MPLatLng
	 * @return true if latLng is inside the bounds
	 */
	public boolean isInside(MPLatLng latLng) {
		double lat = latLng.getLat();
		double lng = latLng.getLng();
		return lat <= north && lat >= south && lng <= east && lng >= west;
	}

	/**
	 * Update the bounds
	 * @param southWest lower left corner of the bounds
	 * @param northEast upper right corner of the bounds
	 */
	public void update(MPLatLng southWest, MPLatLng northEast) {
		this.north = northEast.getLat();
		this.east = northEast.getLng();
		this.south = southWest.getLat();
		this.west = southWest.getLng();
		resetCorners();
	}

	/**
	 * Update the bounds
	 * @param bounds MPLatLngBounds
	 */
	public void update(MPLatLngBounds bounds) {
		this.north = bounds.getNorthEast().getLat();
		this.east = bounds.getNorthEast().getLng();
		this.south = bounds.getSouthWest().getLat();
		this.west = bounds.getSouthWest().getLng();
		resetCorners();
	}

	private void resetCorners() {
		southWest = new MPLatLng(south, west);
		northEast = new MPLatLng(north, east);
		// -1 marks the area as not yet computed; area() always caches a positive value.
		cachedArea = -1.0;
	}

	/**
	 * @return MICoordinateBounds
	 */
	MICoordinateBounds toCoordinateBounds() {
		// MICoordinateBounds gets the north-east corner first, then the south-west.
		return new MICoordinateBounds(new MICoordinate(north, east), new MICoordinate(south, west));
	}

	/**
	 * @return area of the bounds
	 */
	public double area() {
		if (cachedArea < 0) {
			double area = new MPFastSphericalUtils(south).area(southWest, northEast);
			if(area <=0) {
				// Zero or negative area is clamped to a small positive value, so callers never get
				// 0 and the cached value stays positive.
				area = 0.001f;
			}
			cachedArea = area;
		}
		return cachedArea;
	}

	/**
	 * @return MPLatLngBounds
	 */
	public MPLatLngBounds toLatLngBounds() {
		if(this.southWest == null || this.northEast == null) {
			this.resetCorners();
		}
        return new MPLatLngBounds(this.southWest, this.northEast);
	}

	/**
	 * Creates a value suitable to be used in URLs describing the extent of this MapExtend.
	 *
	 * @return a string with all extend values
	 */
	public String toUrlValue() {
		// Locale.ROOT keeps '.' as the decimal separator on every device. Order is
		// south,west,north,east, e.g. "55.0000000000,12.0000000000,56.0000000000,13.0000000000".
		return String.format(Locale.ROOT, "%.10f,%.10f,%.10f,%.10f", south, west, north, east);
	}
}
