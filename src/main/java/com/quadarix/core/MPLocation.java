/*
 * Holds a map location as a LocationRecord of properties plus an MPGeometry, and flattens it into
 * an MILocation through toMILocation. That conversion resolves building, venue, category and
 * POI-type indices through a LocationDataManager and the cached building and venue collections.
 * The nested Builder writes its setters into one LocationRecord and hands it to the constructor;
 * initialize recomputes the derived floorIndex and ruleName for an instance whose fields are
 * already populated. getPoint and getPosition derive a display point from the geometry, the anchor
 * and floorIndex, and cache it in cachedPoint until clearGeometry or copyFrom resets it. Marker
 * rendering composes badge and display-rule icons in one MPIcon, and position live updates can
 * move the anchor and floor.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.livedata.LiveUpdate;
import com.mapspeople.micommon.MIBaseType;
import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.mapspeople.micommon.MIGeometry;
import com.mapspeople.micommon.MILocation;
import com.mapspeople.micommon.MILocationStatus;
import com.mapspeople.micommon.MITextProperty;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * An MPLocation is a class describing a map entity with properties like
 * position, type, categories, name, aliases etc. The actual geometry of the
 * location is represented by a class extending MPGeometry.
 */
public class MPLocation implements MPEntity {

    /**
     * Property keys that are passed on as text properties of the MILocation.
     */
    private static final String[] propertyKeys = {"name", "externalId", "fields"};
    /**
     * Cache shared by every instance and used by isActiveNow: lastSecond is lastMillis divided by
     * 1000, recomputed only when the clock reading changes.
     */
    static private long lastSecond = 0;
    static private long lastMillis = 0;
    boolean hidden = false;
    /**
     * When true, isSelectable returns false before any type or settings check.
     */
    boolean excluded = false;
    @SerializedName("properties")
    private LocationRecord properties = new LocationRecord();
    @SerializedName("id")
    private final String locationId;
    @SerializedName("geometry")
    private MPGeometry geometry;
    @SerializedName("restrictions")
    private String[] restrictions;
    /**
     * Display rule id. setProperties takes it from the record's displayRule when present, and the
     * constructor overrides it with the Builder's value when building from an existing location.
     */
    String ruleName;
    /**
     * Last point chosen by getPoint; clearGeometry and copyFrom null it so the next call
     * recomputes it.
     */
    private MPPoint cachedPoint;
    private boolean infoWindowShown = false;
    /**
     * Combined state maintained by updateState; getState reports 0 as 1.
     */
    private int state = 1;
    /**
     * Integer.MAX_VALUE means no floor. setProperties parses it from the record's floor string,
     * and a position live update can overwrite it.
     */
    private int floorIndex = Integer.MAX_VALUE;
    /**
     * Weak, so the location does not keep its POI type reachable; isSelectableByDefault treats a
     * cleared reference as having no POI type.
     */
    private WeakReference<MPPOIType> poiType;
    /// The position in QuadaRix internal ordering
    private int index = -1;
    /// Sort order passed on to the MILocation
    private int sortOrder;
    /**
     * Latest LiveUpdate per domain type; setLiveUpdate replaces an entry only with one at least as
     * new.
     */
    private HashMap<String, LiveUpdate> liveUpdates = new HashMap<>();
    /**
     * Badge drawn by drawMarker and added to icon, kept separately so removeIcon can take it out
     * again.
     */
    private MarkerIcon markerIcon;
    private MPIcon icon;

    /**
     * Takes id, geometry, record and restrictions from the builder and computes floorIndex and
     * ruleName through setProperties; a non-numeric floor string makes Integer.parseInt throw
     * NumberFormatException here. The icon starts with the default bitmap, centred. Only with
     * fromExisting are the builder's rule name, index and sort order copied, so a new location
     * keeps index -1 until setIndex is called.
     */
    MPLocation(MPLocation.Builder builder, boolean fromExisting) {
        locationId = builder.locationId;
        geometry = builder.geometry;
        setProperties(builder.properties);
        restrictions = builder.restrictions;
        icon = new MPIcon(
                new MarkerIcon(IconFactory.getInstance().getDefaultBitmap(), MPAlign.CENTER));
        // Runs after setProperties, so the original location's rule name replaces any id taken
        // from the record's displayRule.
        if (fromExisting) {
            ruleName = builder.displayRuleName;
            index = builder.index;
            sortOrder = builder.sortOrder;
        }
    }

    /**
     * Builds the MILocation from text properties, parent index, aliases, category indices, status
     * flags, base type, centre and bounds, floor, POI-type index and sort order. When the cached
     * building or venue collection is not loaded, the matching index stays -1. geometry must be
     * non-null, and in developer mode the getPoint call can throw for a polygon with neither
     * anchor nor position.
     */
    final MILocation toMILocation(LocationDataManager locationDataManager) {
        String solutionLang = QuadaRix.getLanguage();
        final int locationIdx = this.index;
        MILocation ret;
        // Strings
        ArrayList<MITextProperty> textProperties = new ArrayList<>(propertyKeys.length);

        // The name is a standard 'field'
        for (final String propertyKey : propertyKeys) {
            // Iterating propertyKeys fixes the order: name first, then externalId, then the
            // non-empty custom fields, all tagged with the solution language.
            switch (propertyKey) {
                case "name":
                    // The name is added even when getName returns null.
                    textProperties.add(new MITextProperty(solutionLang, "name", getName()));
                    break;
                case "externalId":
                    final String externalId = getExternalId();
                    if (externalId != null && !TextUtils.isEmpty(externalId)) {
                        textProperties.add(new MITextProperty(solutionLang, "externalId", externalId));
                    }
                    break;
                case "fields":
                    if (properties != null) {
                        final HashMap<String, MPDataField> fields = properties.fields;
                        if (fields != null && !fields.isEmpty()) {
                            for (Map.Entry<String, MPDataField> dataField : fields.entrySet()) {
                                final MPDataField field = dataField.getValue();
                                final String fieldValue = field.getValue();
                                // Fields with an empty value are skipped. Keys are lower-cased
                                // with Locale.ROOT, so a field stored as Floor is exported as
                                // floor.
                                if(!fieldValue.isEmpty()) {
                                    final String fieldKey = dataField.getKey();
                                    // Add field to extra properties
                                    textProperties.add(new MITextProperty(solutionLang, fieldKey.toLowerCase(Locale.ROOT), fieldValue));
                                }
                            }
                        }
                    }
                    break;
                default:
            }
        }
        // Building Index
        final MPBuilding building;
        // The building name is matched as an administrative id, and the index comes from the
        // building's own MPLocation, so a building not loaded as a location leaves buildingIdx at
        // -1.
        final MPBuildingCollection buildingCollection = QuadaRix.getInstance().getBuildingsCached();
        final String tmpBuildingName = getBuildingName();
        int buildingIdx = -1;
        if (buildingCollection != null && tmpBuildingName != null) {
            building = buildingCollection.getBuildingByAdminId(tmpBuildingName);
            MPLocation buildingLocation = null;
            if (building != null) {
                buildingLocation = locationDataManager.getLocationById(building.getId());
            }
            if (buildingLocation != null) {
                buildingIdx = buildingLocation.getIndex();
            }
        }
        // Venue Index
        int venueIdx = -1;
        // Venue lookup is by name, then through the venue's own location, mirroring the building
        // lookup.
        final MPVenueCollection venueCollection = QuadaRix.getInstance().getVenuesCached();
        final String tmpVenueName = getVenue();
        if (venueCollection != null && tmpVenueName != null) {
            final MPVenue venue = venueCollection.getVenueByName(tmpVenueName);
            MPLocation venueLocation = null;
            if (venue != null) {
                venueLocation = locationDataManager.getLocationById(venue.getId());
            }
            if (venueLocation != null) {
                venueIdx = venueLocation.getIndex();
            }
        }
        // The parent is the building, or the venue, or this location if both are -1
        int parentIdx = buildingIdx;
        // Example: building index -1 and venue index 7 give parent 7; with both -1 the location is
        // its own parent, locationIdx.
        if (parentIdx == -1) {
            parentIdx = venueIdx != -1 ? venueIdx : locationIdx;
        }
        // String Array
        final String[] locationAliases = getAliases();
        // A null alias array becomes an empty list rather than null.
        final ArrayList<String> allAliases = locationAliases == null
                ? new ArrayList<>(0)
                : new ArrayList<>(locationAliases.length);
        if (locationAliases != null) {
            Collections.addAll(allAliases, locationAliases);
        }
        // IntVector
        final ArrayList<Integer> categories;
        // Category keys are administrative ids. Ids the data manager does not know (index -1) are
        // dropped, so the list can be shorter than the map.
        if (properties != null && properties.categories != null && !properties.categories.isEmpty()) {
            final int catSize = properties.categories.size();
            categories = new ArrayList<>(catSize);
            for (final Map.Entry<String, String> categoryEntry : properties.categories.entrySet()) {
                final String categoryKey = categoryEntry.getKey();
                final String administrativeId = categoryKey;
                if(!TextUtils.isEmpty(administrativeId)) {
                    final int catIdx = locationDataManager.indexOfAdministrativeId(administrativeId);
                    if (catIdx != -1) {
                        categories.add(catIdx);
                    }
                }
            }
        } else {
            categories = new ArrayList<>(0);
        }
        // Enum array
        final EnumSet<MILocationStatus> locationStatus = EnumSet.noneOf(MILocationStatus.class);
        // ACTIVE needs status bit 1 and the time window, while FORCEINACTIVE comes from the window
        // alone. A location outside its window therefore gets FORCEINACTIVE and no ACTIVE. Status
        // 2 inside the window gets neither.
        if (isActive()) {
            locationStatus.add(MILocationStatus.ACTIVE);
        }
        if(!isActiveNow(this)) {
            locationStatus.add(MILocationStatus.FORCEINACTIVE);
        }
        // Add searchable if suited: a missing status or status bit 2 makes the location searchable
        if (this.properties != null) {
            // Example: status 3 gives SEARCHABLE and, inside the window, ACTIVE; status 1 gives no
            // SEARCHABLE. With no record, no SEARCHABLE flag is added.
            final Integer status = this.properties.status;
            boolean isSearchable = (status == null) || ((status & 2) != 0x00);
            if (isSearchable) {
                locationStatus.add(MILocationStatus.SEARCHABLE);
            }
        }
        // Json based Base Type
        final MIBaseType baseType;
        String locType = null;
        if (this.properties != null) {
            locType = properties.locationType;
        }
        // Same mapping as getBaseType but to MIBaseType; matching is case-sensitive, and an
        // unknown or missing type becomes POI.
        if (locType != null) {
            switch (locType) {
                case "venue":
                    baseType = MIBaseType.VENUE;
                    break;
                case "building":
                    baseType = MIBaseType.BUILDING;
                    break;
                case "floor":
                    baseType = MIBaseType.FLOOR;
                    break;
                case "room":
                    baseType = MIBaseType.ROOM;
                    break;
                case "area":
                    baseType = MIBaseType.AREA;
                    break;
                case "asset":
                    baseType = MIBaseType.ASSET;
                    break;
                default:
                    baseType = MIBaseType.POI;
                    break;
            }
        } else {
            baseType = MIBaseType.POI;
        }

        // getPoint refreshes cachedPoint and supplies the centre coordinate; the switch below only
        // picks the bounds.
        final MPPoint pnt = getPoint();
        MIGeometry geo;
        // Geometry types: 0 = point, 4 = polygon, 5 = multi polygon
        switch (geometry.getIType()) {
            case 0:
                final MPPoint locPoint = (MPPoint) geometry;
                geo = new MIGeometry(pnt.getMICoordinate(), locPoint.getMICoordinateBounds());
                break;
            case 4:
                final MPPolygonGeometry locPoly = (MPPolygonGeometry) geometry;
                geo = new MIGeometry(pnt.getMICoordinate(), locPoly.getBounds());
                break;
            case 5:
                final MPMultiPolygonGeometry multiLocPoly = (MPMultiPolygonGeometry) geometry;
                geo = new MIGeometry(pnt.getMICoordinate(), multiLocPoly.getBounds());
                break;
            default:
                // Unknown geometry types get a zero centre and zero-size bounds; in developer mode
                // getPoint above has already thrown for them.
                geo = new MIGeometry(zeroCoordinate(), new MICoordinateBounds(zeroCoordinate(), zeroCoordinate()));
                break;
        }
        // floorIndex is exported only when a building is set, otherwise 0. With a building but no
        // floor string, the value is Integer.MAX_VALUE as a float, about 2.147E9.
        final float floor = (properties != null && !TextUtils.isEmpty(properties.building)) ? floorIndex : 0.0F;
        // POI type index is resolved from the type string by the data manager.
        final int poiIdx = locationDataManager.indexOfPoiType(getType());
        final int mSortOrder = sortOrder;
        final boolean hasBuilding = getBuildingName() != null && getBuildingName() != null && !getBuildingName().isEmpty();
        ret = new MILocation(locationIdx, parentIdx, allAliases, categories, locationStatus, baseType, textProperties, geo, floor, poiIdx, mSortOrder, hasBuilding);
        return ret;
    }

    static private MICoordinate zeroCoordinate() {
        return new MICoordinate(0.0, 0.0);
    }

    /**
     * Returns the badge bitmap. markerIcon is set only by drawMarker and cleared by removeIcon, so
     * a call without a badge throws NullPointerException.
     */
    Bitmap getIconImage() {
        return markerIcon.getBitmap();
    }

    /**
     * Drops cached geometry data so the next getPoint recomputes from the current geometry and
     * anchor.
     */
    final void clearGeometry() {
        if (geometry != null) {
            geometry.clearCache();
        }
        cachedPoint = null;
    }

    void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Looks up the display rule through the weakly held resolver. If the resolver has been
     * collected or returns no rule, an empty stylesheet name is used. A MarkerIcon naming that
     * stylesheet is passed to icon.add, and the composite is drawn and handed to
     * IconFactory.cacheBitmap, whose pair is returned unchanged.
     */
    Pair<Bitmap, String> renderMarker() {
        Reference<DisplayRuleResolver> wr = QuadaRix.getInstance().getDisplayRulesRef();
        String stylesheetName = "";
        if (wr.get() != null) {
            DisplayRuleResolver displayRuleProvider = wr.get();
            MPDisplayRule displayRule = displayRuleProvider.getDisplayRule(this);
            stylesheetName = (displayRule != null) ? displayRule.getRuleName() : "";
        }
        icon.add(new MarkerIcon(stylesheetName, MPAlign.CENTER));
        return IconFactory.getInstance().cacheBitmap(icon.draw());
    }

    int getIndex() {
        return index;
    }

    /**
     * A stored 0 is written back as 1 before returning.
     */
    int getState() {
        if (state == 0) {
            state = 1;
        }
        return state;
    }

    final LocationRecord getProperties() {
        return this.properties;
    }

    /**
     * Replaces the record and recomputes floorIndex from its floor string: "3" gives 3, and null
     * or empty gives Integer.MAX_VALUE. A non-numeric string makes Integer.parseInt throw.
     * ruleName changes only when the record has a display rule; otherwise the previous name stays.
     * A null record throws NullPointerException.
     */
    private void setProperties(final LocationRecord locationRecord) {
        properties = locationRecord;
        String floor = locationRecord.floor;
        floorIndex = (floor != null && !TextUtils.isEmpty(floor)) ? Integer.parseInt(properties.floor) : Integer.MAX_VALUE;
        MPImmutableDisplayRule displayRule = locationRecord.displayRule;
        if (displayRule != null) {
            ruleName = displayRule.getRuleId();
        }
    }

    void setIndex(int index) {
        this.index = index;
    }

    /**
     * Takes properties, restrictions and geometry by reference from the other location, so both
     * share the same record and geometry objects afterwards. Id, index, sort order, icons and live
     * updates are kept. cachedPoint is cleared first so getPoint recomputes from the new geometry.
     */
    void copyFrom(final MPLocation location) {
        cachedPoint = null;
        setProperties(location.properties);
        restrictions = location.restrictions;
        geometry = location.geometry;
    }

    // Merges the given state into the current one; 4 marks a combination of states
    void updateState(final int state, boolean remove) {
        // Trace from state 1: add 2 gives 2; add 3 then gives 4; remove 2 from 4 gives 3; remove 3
        // from 3 gives 1. Removing a state that is not the current one, other than from 4, leaves
        // the state unchanged. Adding the current state again also changes nothing.
        if ((this.state == 1 && !remove) ||
                (this.state == 0 && !remove)) {
            this.state = state;
        } else if (this.state == 4 && remove) {
            if (state == 2)
                this.state = 3;
            else if (state == 3)
                this.state = 2;
        } else if (state != this.state && !remove) {
            this.state = 4;
        } else if (state == this.state && remove) {
            this.state = 1;
        }
    }

    void setPoiType(final MPPOIType poiType) {
        this.poiType = new WeakReference<>(poiType);
    }

    /**
     * Draws a badge centred in a square bitmap: an outer circle in the text colour forms the
     * border, and an inner circle in the badge colour forms the fill; badgeCircleDiameter is used
     * as the inner radius. Example: diameter 10, border 2, scale 1 and density 2 give mySize 22
     * and a 44-pixel bitmap. The outer radius is then 2 × (1 + 10) = 22, touching the edges, and
     * the inner radius is 20. Color.parseColor throws IllegalArgumentException for an unparseable
     * colour.
     */
    void drawMarker(final BadgeCorner badgeCorner, String badgeCircleColor, String badgeCircleTextColor, Integer badgeCircleDiameter, Float scaleFactor, Float badgeCircleBorderWidth) {
        // Scale the size of the image according to desired dimensions.
        float density = DisplayScale.getDensity();
        float mySize = 2 * badgeCircleDiameter + badgeCircleBorderWidth;
        int imageSize = (int) (mySize * (scaleFactor * density));
        Bitmap badgedImage = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);

        // Create new drawing canvas, and attach to the badgedImage Bitmap.
        Canvas canvas = new Canvas(badgedImage);

        // Border paint
        Paint circleTextPaint = new Paint();
        int circleTextColor = Color.parseColor(badgeCircleTextColor);
        circleTextPaint.setColor(circleTextColor);

        // Circle paint
        Paint circlePaint = new Paint();
        int circleColor = Color.parseColor(badgeCircleColor);
        circlePaint.setColor(circleColor);

        // Paint circle
        float cx = badgedImage.getWidth() / 2;
        float cy =  badgedImage.getHeight() / 2;

        float cr = badgeCircleDiameter;

        // Border
        canvas.drawCircle(cx, cy, scaleFactor * density * (badgeCircleBorderWidth / 2 + cr), circleTextPaint);
        // Circle content
        canvas.drawCircle(badgedImage.getWidth() / 2 , badgedImage.getHeight() / 2 , scaleFactor * density * cr, circlePaint);

        // A previous badge is removed only when the requested corner maps to a different
        // alignment; the new badge is then added and remembered for removeIcon.
        if (markerIcon != null && !badgeCorner.toAlign().equals(markerIcon.getAlign())) {
            removeIcon();
        }
        markerIcon = new MarkerIcon(badgedImage, badgeCorner.toAlign());
        icon.add(markerIcon);
    }

    void addIcon(MarkerIcon markerIcon) {
        icon.add(markerIcon);
    }

    /**
     * inactive true adds state 2 and false removes it through updateState; show sets the info
     * window flag directly.
     */
    final void setFlags(boolean inactive, boolean show) {
        updateState(2, !inactive);
        this.infoWindowShown = show;
    }

    @Override
    public String toString() {
        // Includes id, name, geometry and floor only in developer mode, and only when both record
        // and geometry exist; otherwise returns the default Object text.
        if(MPDebugLog.isDeveloperMode()) {
            return (properties != null && geometry != null)
                    ? locationId + ", " + properties.name + ", " + geometry + ", " + properties.floor
                    : super.toString();
        } else {
            return super.toString();
        }
    }

    /**
     * activeFrom and activeTo are compared with the current time in whole seconds. Both bounds are
     * inclusive, and a missing bound is open. Example: at 1,000,500 ms, lastSecond is 1,000, so
     * activeTo 1,000 still passes and activeFrom 1,001 fails.
     */
    private static boolean isActiveNow(MPLocation mpLocation) {
        Long activeFrom = null;
        Long activeTo = null;
        if (mpLocation.properties != null) {
            activeFrom = mpLocation.properties.activeFrom;
            activeTo = mpLocation.properties.activeTo;
        }
        long iin = System.currentTimeMillis();
        // The division is redone only when the millisecond reading has changed since the previous
        // call by any location.
        if (iin != MPLocation.lastMillis) {
            MPLocation.lastMillis = iin;
            MPLocation.lastSecond = iin / 1000;
        }
        return ((activeFrom == null) || (MPLocation.lastSecond >= activeFrom)) &&
                ((activeTo == null) || (MPLocation.lastSecond <= activeTo));
    }

    public String[] getAliases() {
        return this.properties != null ? this.properties.aliases : null;
    }

    /**
     * Case-sensitive mapping of the record's locationType: Room or a missing type yields POI.
     * isSelectable, by contrast, lower-cases first.
     */
    public MPLocationBaseType getBaseType() {
        String locType = null;
        if (this.properties != null) {
            locType = properties.locationType;
        }
        MPLocationBaseType type;
        if (locType != null) {
            switch (locType) {
                case "venue":
                    type = MPLocationBaseType.VENUE;
                    break;
                case "building":
                    type = MPLocationBaseType.BUILDING;
                    break;
                case "floor":
                    type = MPLocationBaseType.FLOOR;
                    break;
                case "room":
                    type = MPLocationBaseType.ROOM;
                    break;
                case "area":
                    type = MPLocationBaseType.AREA;
                    break;
                case "asset":
                    type = MPLocationBaseType.ASSET;
                    break;
                default:
                    type = MPLocationBaseType.POI;
                    break;
            }
        } else {
            type = MPLocationBaseType.POI;
        }
        return type;
    }

    /**
     * Polygon and multi-polygon geometries return their own bounds. Any other geometry, including
     * a point or null, gives zero-size bounds at getPosition.
     */
    @Override
    public MPLatLngBounds getBounds() {
        if (geometry instanceof MPPolygonGeometry) {
            return ((MPPolygonGeometry) geometry).getLatLngBounds();
        } else if (geometry instanceof MPMultiPolygonGeometry) {
            MPLatLngBounds locationBounds =
                    ((MPMultiPolygonGeometry) geometry).getLatLngBounds();

            return locationBounds;
        }
        return new MPLatLngBounds(getPosition().getLatLng(), getPosition().getLatLng());
    }

    public String getBuildingName() {
        return this.properties != null ? this.properties.building : null;
    }

    /**
     * Returns the category keys in HashMap iteration order, or null when there are none; the map's
     * values are not exposed.
     */
    public String[] getCategories() {
        if (this.properties != null && this.properties.categories != null && !this.properties.categories.isEmpty()) {
            return this.properties.categories.keySet().toArray(new String[0]);
        } else {
            return null;
        }
    }

    public String getDescription() {
        return this.properties != null ? this.properties.description : null;
    }

    public String getExternalId() {
        return this.properties != null ? this.properties.externalId : null;
    }

    /**
     * Integer.MAX_VALUE when no floor is set.
     */
    public int getFloorIndex() {
        return floorIndex;
    }

    public String getFloorName() {
        return this.properties != null ? this.properties.floorName : null;
    }

    public MPGeometry getGeometry() {
        return geometry;
    }

    public String getImageURL() {
        return this.properties != null ? this.properties.imageURL : null;
    }

    /**
     * Returns null when no update has been stored for that domain type.
     */
    public LiveUpdate getLiveUpdate(String domainType) {
        if (!liveUpdates.containsKey(domainType)) {
            return null;
        }
        return liveUpdates.get(domainType);
    }

    /**
     * Returns the live map itself, so changes made by callers affect this location.
     */
    public HashMap<String, LiveUpdate> getLiveUpdates() {
        return liveUpdates;
    }

    public Object getLiveValueForKey(String domainType, String key) {
        LiveUpdate liveUpdate = getLiveUpdate(domainType);
        if (liveUpdate != null) {
            return liveUpdate.getLiveValueForKey(key);
        }
        return null;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Unlike the other getters, this reads properties without a null check.
     */
    public MPLocationSettings getLocationSettings() {
        return properties.locationSettings;
    }

    /**
     * Goes through renderMarker, including its icon.add, on every call, and keeps only the bitmap.
     */
    public Bitmap getMarkerBitmap() {
        Pair<Bitmap, String> bitmapStylesheetPair = renderMarker();
        return bitmapStylesheetPair.first;
    }

    /**
     * The two-character sequence backslash-n in the stored name becomes a real line break, so
     * Room\nA reads as two lines. A missing record gives an empty string, but a null name stays
     * null.
     */
    public String getName() {
        String ret = (properties != null) ? properties.name : "";
        if (ret != null) {
            ret = ret.replace("\\n", "\n");
        }
        return ret;
    }

    /**
     * Chooses the point in this order: a point geometry itself; for polygons, the record's anchor;
     * failing that, the polygon's own position. The chosen object is stored in cachedPoint and has
     * its floor index set in place, so the geometry or anchor itself is changed. When geometry is
     * null, the previous cachedPoint is reused. If nothing fits, developer mode throws
     * IllegalArgumentException.
     */
    public MPPoint getPoint() {
        if (geometry != null) {
            boolean skipFlag = false;
            // Geometry types: 0 = point, 4 = polygon, 5 = multi polygon
            switch (geometry.getIType()) {
                case 0:
                    // A point geometry is used as is, and its floor index is overwritten with this
                    // location's.
                    this.cachedPoint = (MPPoint) geometry;
                    this.cachedPoint.setFloorIndex(getFloorIndex());
                    break;
                case 5:
                case 4:
                    // Prefer the anchor, else the position of the geometry
                    LocationRecord p = this.properties;
                    if (p != null) {
                        // The anchor takes precedence over the polygon's own position.
                        MPPoint p2 = p.anchor;
                        if (p2 != null) {
                            this.cachedPoint = p2;
                            p2.setFloorIndex(getFloorIndex());
                        } else {
                            MPPoint position;
                            if (geometry.getIType() == 4) {
                                position = ((MPPolygonGeometry) geometry).getPosition();
                            } else {
                                position = ((MPMultiPolygonGeometry)geometry).getPosition();
                            }
                            if (position != null) {
                                this.cachedPoint = position;
                                this.cachedPoint.setFloorIndex(getFloorIndex());
                            } else {
                                skipFlag = true;
                            }
                        }
                    } else {
                        skipFlag = true;
                    }
                    // Outside developer mode, a missing anchor and position is not an error; the
                    // zero point below is returned instead.
                    if (skipFlag && MPDebugLog.isDeveloperMode()) {
                        throw new IllegalArgumentException(MPDebugLog.sGeneralTag + "updateCachedGeometry() ERROR - MPLocation w/id " + this.getLocationId());
                    }
                    break;
                default:
                    skipFlag = true;
                    if (MPDebugLog.isDeveloperMode()) {
                        throw new IllegalArgumentException(MPDebugLog.sGeneralTag + "updateCachedGeometry() ERROR: Unknown geometry type " + geometry.getIType());
                    }
                    break;
            }
            // Clearing here makes a failed lookup fall through to the zero point instead of
            // reusing an older cachedPoint.
            if (skipFlag) {
                this.cachedPoint = null;
            }
        }
        if (this.cachedPoint != null) {
            // A new MPPoint is returned, so callers do not receive the cachedPoint instance.
            return new MPPoint(this.cachedPoint);
        }
        double z = 0.0d;
        // MAX_VALUE means no floor and maps to 0; for example, floorIndex 2 gives the point (0, 0,
        // 2).
        double d = getFloorIndex() == Integer.MAX_VALUE ? z : (double) getFloorIndex();
        return new MPPoint(z, z, d);
    }

    /**
     * With an anchor, returns a new point at the anchor's latitude and longitude on floorIndex,
     * whatever the geometry type; without one, falls back to getPoint.
     */
    @Override
    public MPPoint getPosition() {
        LocationRecord locationRecord = this.properties;
        MPPoint point;
        return (locationRecord == null || (point = locationRecord.anchor) == null) ? getPoint() : new MPPoint(point.getLat(), properties.anchor.getLng(), getFloorIndex());
    }

    /**
     * Returns the raw record value for known keys, and roomId is an alias of externalId. Any other
     * key is looked up case-sensitively in the custom fields and returns the field's value string.
     * If the key is absent, a warning is logged and null returned. With no record, every key gives
     * null.
     */
    public Object getProperty(String key) {
        Object obj = null;
        if (this.properties != null) {
            switch (key) {
                case "activeFrom":
                    obj = this.properties.activeFrom;
                    break;
                case "venue":
                    obj = this.properties.venue;
                    break;
                case "building":
                    obj = this.properties.building;
                    break;
                case "name":
                    obj = this.properties.name;
                    break;
                case "floor":
                    obj = this.properties.floor;
                    break;
                case "floorName":
                    obj = this.properties.floorName;
                    break;
                case "categories":
                    obj = this.properties.categories;
                    break;
                case "type":
                    obj = this.properties.type;
                    break;
                case "anchor":
                    obj = this.properties.anchor;
                    break;
                case "activeTo":
                    obj = this.properties.activeTo;
                    break;
                case "imageURL":
                    obj = this.properties.imageURL;
                    break;
                case "aliases":
                    obj = this.properties.aliases;
                    break;
                case "description":
                    obj = this.properties.description;
                    break;
                case "contact":
                    obj = this.properties.contact;
                    break;
                case "locationType":
                    obj = this.properties.locationType;
                    break;
                case "bookable":
                    obj = this.properties.bookable;
                    break;
                case "status":
                    obj = this.properties.status;
                    break;
                case "locationSettings":
                    obj = this.properties.locationSettings;
                    break;
                case "displayRule":
                    obj = this.properties.displayRule;
                    break;
                case "externalId":
                case "roomId":
                    obj = this.properties.externalId;
                    break;
                case "fields":
                    obj = this.properties.fields;
                    break;
                default:
                    HashMap<String, MPDataField> map = this.properties.fields;
                    if (map != null && map.containsKey(key)) {
                        obj = ((MPDataField) Objects.requireNonNull(this.properties.fields.get(key))).getValue();
                        break;
                    } else {
                        MPDebugLog.LogW("MPLocation", "getProperty( " + key + " ) -> Unknown property key");
                        break;
                    }
            }
        }
        return obj;
    }

    public String getType() {
        return this.properties != null ? this.properties.type : null;
    }

    public String getVenue() {
        return this.properties != null ? this.properties.venue : null;
    }

    /**
     * Example: status 2 is inactive even within its window, while status 3 inside the window is
     * active.
     */
    boolean isActive() {
        boolean pass = true;
        // Check if location is 'explicitly' inactive: status bit 1 clears it, a missing status does not.
        LocationRecord locationRecord = this.properties;
        if (locationRecord != null) {
            Integer status = locationRecord.status;
            pass = (status == null) || ((status & 1) != 0x00);
        }
        if (pass) {
            // Check if location've times has been set and if we are still within those times
            pass = isActiveNow(this);
        }
        return pass;
    }

    /**
     * Equality and hashCode depend only on locationId, so instances with the same id but different
     * properties are equal; equals requires a non-null locationId.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MPLocation mpLocation = (MPLocation) obj;
        return locationId.equals(mpLocation.locationId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(locationId);
    }

    /**
     * True only for a non-empty building name.
     */
    boolean hasBuilding() {
        return this.properties != null && !TextUtils.isEmpty(properties.building);
    }

    /**
     * Prepares an instance whose fields are already populated. It installs a new live-update map
     * and the default icon, and recomputes floorIndex and ruleName from the record. Empty aliases,
     * categories, description, image URL, contact and fields are then set to null, so their
     * getters report empty and missing alike. properties must be non-null, or setProperties
     * throws.
     */
    public void initialize() {
        this.liveUpdates = new HashMap<>();
        this.icon = new MPIcon(
            new MarkerIcon(IconFactory.getInstance().getDefaultBitmap(), MPAlign.CENTER)
        );
        setProperties(this.properties);
        String[] aliases = this.properties.aliases;
        if (aliases != null && aliases.length == 0) {
            this.properties.aliases = null;
        }
        HashMap<String, String> hashMap = this.properties.categories;
        if (hashMap != null && hashMap.isEmpty()) {
            this.properties.categories = null;
        }
        String str = this.properties.description;
        if (str != null && str.isEmpty()) {
            this.properties.description = null;
        }
        String str2 = this.properties.imageURL;
        if (str2 != null && str2.isEmpty()) {
            this.properties.imageURL = null;
        }
        HashMap<String, MPDataField> hashMap2 = this.properties.contact;
        if (hashMap2 != null && hashMap2.isEmpty()) {
            this.properties.contact = null;
        }
        HashMap<String, MPDataField> hashMap3 = this.properties.fields;
        if (hashMap3 != null && hashMap3.isEmpty()) {
            this.properties.fields = null;
        }
    }

    /**
     * Check if it's possible to book this MPLocation
     *
     * @return true if the MPLocation is bookable.
     */
    public boolean isBookable() {
        // A missing record or a missing bookable value counts as not bookable.
        LocationRecord locationRecord = this.properties;
        return locationRecord != null && locationRecord.bookable != null && properties.bookable;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    @Override
    public boolean isPoint() {
        return (geometry instanceof MPPoint);
    }

    /**
     * The first non-null answer wins: the location's own selectable setting, then its POI type's,
     * then the solution config, else true. A POI type that is unset or has been collected returns
     * true without consulting the solution config. properties must be non-null.
     */
    Boolean isSelectableByDefault() {
        MPLocationSettings localLocationSettings = properties.locationSettings;
        if (localLocationSettings != null && localLocationSettings.getSelectable() != null) {
            return properties.locationSettings.getSelectable();
        }
        if (poiType == null || poiType.get() == null) {
            return true;
        }
        MPPOIType mpPOIType = poiType.get();
        if (mpPOIType.locationSettings == null || mpPOIType.locationSettings.getSelectable() == null) {
            if (QuadaRix.getSolution() != null) {
                return QuadaRix.getSolution().getConfig().isSelectable();
            } else {
                return true;
            }
        } else {
            return mpPOIType.locationSettings.getSelectable();
        }
    }

    /**
     * locationType is lower-cased before matching, so Building counts as a building. Buildings,
     * venues and areas give false. Any other non-null type, including unknown ones treated as POI,
     * defers to isSelectableByDefault. Excluded locations, a missing record and a missing
     * locationType also give false.
     */
    boolean isSelectable() {
        boolean result = false;
        if (excluded) {
            return false;
        }
        LocationRecord localLocationRecord = properties;
        if (localLocationRecord != null) {
            String localType = localLocationRecord.locationType;
            if (localType != null) {
                localType = localType.toLowerCase(Locale.ROOT);
                MPLocationBaseType baseType = MPLocationBaseType.POI;
                switch (localType) {
                    case "floor":
                        baseType = MPLocationBaseType.FLOOR;
                        break;
                    case "building":
                        baseType = MPLocationBaseType.BUILDING;
                        break;
                    case "asset":
                        baseType = MPLocationBaseType.ASSET;
                        break;
                    case "venue":
                        baseType = MPLocationBaseType.VENUE;
                        break;
                    case "area":
                        baseType = MPLocationBaseType.AREA;
                        break;
                    case "room":
                        baseType = MPLocationBaseType.ROOM;
                        break;
                }
                switch (baseType) {
                    case BUILDING:
                    case VENUE:
                    case AREA:
                        result = false;
                        break;
                    case FLOOR:
                    case POI:
                    case ROOM:
                    case ASSET:
                    default:
                        result = isSelectableByDefault();
                        break;
                }
            }

        }
        return result;
    }

    /**
     * Has no effect when no badge is set; afterwards getIconImage throws until drawMarker runs
     * again.
     */
    void removeIcon() {
        if (markerIcon != null) {
            icon.remove(markerIcon);
            markerIcon = null;
        }
    }

    /**
     * Ignores null updates and updates without a domain type. For the position domain, floorIndex
     * and the record's anchor are overwritten, so getPosition and, for polygons, getPoint follow
     * the live position. A point geometry keeps its own coordinates in getPoint.
     */
    public void setLiveUpdate(LiveUpdate liveUpdate) {
        if (liveUpdate == null) {
            return;
        }
        String domainType = liveUpdate.getDomainType();
        if (domainType == null) {
            return;
        }
        LiveUpdate oldLiveUpdate = liveUpdates.get(domainType);
        // Only strictly older updates are dropped: a stored timestamp of 200 rejects 150 but
        // accepts 200.
        if (oldLiveUpdate != null && oldLiveUpdate.getLastModifiedTimestamp() > liveUpdate.getLastModifiedTimestamp()) {
            return;
        }
        liveUpdates.put(domainType, liveUpdate);
        if (domainType.equals("position")) {
            // Only the anchor and floor index are updated, the geometry is left as is
            MPPoint point = liveUpdate.getPositionProperty().getPoint();
            // The record's floor string is left as it was, so initialize, which reparses that
            // string, would restore the old floor index.
            if (getFloorIndex() != liveUpdate.getPositionProperty().getFloorIndex()) {
                floorIndex = liveUpdate.getPositionProperty().getFloorIndex();
            }
            if (properties != null) {
                properties.anchor = point;
            }
        }
    }

    /**
     * Sets only the anchor, not the geometry, creating a record first if none exists; the given
     * point is stored by reference.
     */
    public void setPosition(MPPoint position) {
        if (properties == null) {
            properties = new LocationRecord();
        }
        properties.anchor = position;
    }

    public void showInfoWindow(boolean show) {
        this.infoWindowShown = show;
    }

    /**
     * Collects the constructor's inputs. Setters write straight into one LocationRecord through
     * setProperty, which casts each value to the field's type.
     */
    public static final class Builder {

        String locationId;
        MPGeometry geometry;
        String[] restrictions;
        LocationRecord properties;
        String displayRuleName;
        int index;
        int sortOrder;
        boolean fromExisting;

        /**
         * Package-private defaults are an empty record and empty restrictions, with no id. No
         * locationType is set, unlike in the public String constructor.
         */
        Builder() {
            properties = new LocationRecord();
            restrictions = new String[0];
            displayRuleName = null;
            this.fromExisting = false;
            this.locationId = null;
        }

        /**
         * A null or empty id is replaced by MapUtils.generateId(). The location type defaults to
         * poi until setLocationType changes it.
         */
        public Builder(String locationId) {
            this();
            if (locationId == null || TextUtils.isEmpty(locationId)) {
                locationId = MapUtils.generateId();
            }
            this.locationId = locationId;
            // Default to a POI
            setProperty("locationType", "poi");
        }

        /**
         * Sets fromExisting, so build also keeps the original's rule name, index and sort order.
         * The record is the same object as the original's, so setters on this builder change the
         * original's properties too.
         */
        public Builder(MPLocation originalLocation) {
            this.fromExisting = true;
            copyFrom(originalLocation);
        }

        Builder setStatus(Integer status) {
            setProperty("status", status);
            return this;
        }

        private void copyFrom(final MPLocation originalLocation) {
            locationId = originalLocation.getLocationId();
            geometry = originalLocation.getGeometry();
            properties = originalLocation.properties;
            restrictions = originalLocation.restrictions;
            displayRuleName = originalLocation.ruleName;
            index = originalLocation.index;
            sortOrder = originalLocation.sortOrder;
        }

        /**
         * Builds a new point from latitude and longitude only, so other state of the given point,
         * such as a floor index, is not carried over.
         */
        public Builder setGeometry(MPPoint geometry) {
            // Clone the geometry
            this.geometry = new MPPoint(geometry.getLat(), geometry.getLng());
            return this;
        }

        /**
         * Stores the polygon by reference, unlike the point overload.
         */
        public Builder setGeometry(MPPolygonGeometry geometry) {
            this.geometry = geometry;
            return this;
        }

        /**
         * The anchor is the given object itself, while the geometry is a new point at the same
         * coordinates, so later changes to the caller's point affect only the anchor.
         */
        public Builder setPosition(MPPoint point) {
            setProperty("anchor", point);
            // Clone the point
            geometry = new MPPoint(point.getLat(), point.getLng());
            return this;
        }

        public Builder setPosition(double latitude, double longitude) {
            setProperty("anchor", new MPPoint(latitude, longitude));
            geometry = new MPPoint(latitude, longitude);
            return this;
        }

        /**
         * Unknown names throw IllegalStateException, and a value of the wrong type throws
         * ClassCastException. A null name becomes an empty string. Categories and fields that are
         * not a non-empty HashMap, and null or empty aliases, are stored as null.
         */
        private void setProperty(String name, Object value) {
            switch (name) {
                case "activeFrom":
                    properties.activeFrom = (Long) value;
                    break;
                case "venue":
                    properties.venue = (String) value;
                    break;
                case "building":
                    properties.building = (String) value;
                    break;
                case "name":
                    properties.name = (value != null) ? value.toString() : "";
                    break;
                case "floor":
                    properties.floor = (String) value;
                    break;
                case "floorName":
                    properties.floorName = (String) value;
                    break;
                case "categories":
                    if (!(value instanceof HashMap) || ((HashMap<?, ?>) value).size() <= 0) {
                        properties.categories = null;
                        break;
                    } else {
                        properties.categories = (HashMap<String, String>) value;
                        break;
                    }
                case "type":
                    properties.type = (String) value;
                    break;
                case "anchor":
                    properties.anchor = (MPPoint) value;
                    break;
                case "activeTo":
                    properties.activeTo = (Long) value;
                    break;
                case "imageURL":
                    properties.imageURL = (String) value;
                    break;
                case "aliases":
                    if (value == null || ((String[]) value).length <= 0) {
                        properties.aliases = null;
                        break;
                    } else {
                        properties.aliases = (String[]) value;
                        break;
                    }
                case "description":
                    properties.description = (String) value;
                    break;
                case "displayRule":
                    properties.displayRule = (MPImmutableDisplayRule) value;
                    break;
                case "locationType":
                    properties.locationType = (String) value;
                    break;
                case "externalId":
                    properties.externalId = (String) value;
                    break;
                case "fields":
                    if (!(value instanceof HashMap) || ((HashMap<?, ?>) value).size() <= 0) {
                        properties.fields = null;
                        break;
                    } else {
                        properties.fields = (HashMap<String, MPDataField>) value;
                        break;
                    }
                case "status":
                    properties.status = (Integer) value;
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + name);
            }
        }

        public Builder setActiveFrom(long activeFrom) {
            setProperty("activeFrom", activeFrom);
            return this;
        }

        public Builder setActiveTo(long activeTo) {
            setProperty("activeTo", activeTo);
            return this;
        }

        public Builder setAliases(String[] aliases) {
            setProperty("aliases", aliases);
            return this;
        }

        public Builder setBuilding(String building) {
            setProperty("building", building);
            return this;
        }

        /**
         * Each category becomes a key with an empty value, so duplicates collapse; an empty list
         * ends up as null categories.
         */
        public Builder setCategories(List<String> categories) {
            HashMap<String, String> categoriesMap = new HashMap<>(4);
            for (String cat : categories) {
                categoriesMap.put(cat, "");
            }
            setProperty("categories", categoriesMap);
            return this;
        }

        public Builder setDescription(String description) {
            setProperty("description", description);
            return this;
        }

        public Builder setExternalId(String externalId) {
            setProperty("externalId", externalId);
            return this;
        }

        public Builder setFields(HashMap<String, MPDataField> fields) {
            setProperty("fields", fields);
            return this;
        }

        /**
         * <p>Set the floor index on top of which this location should be placed.</p>
         *
         * @param floorIndex the floor index
         * @return this Builder
         */
        public Builder setFloorIndex(int floorIndex) {
            // Stored as a decimal string, so -1 becomes "-1", and parsed back into floorIndex by
            // setProperties when the location is built.
            setProperty("floor", "" + floorIndex);
            return this;
        }

        public Builder setFloorName(String floorName) {
            setProperty("floorName", floorName);
            return this;
        }

        /**
         * A null type makes the switch throw NullPointerException. An unknown value goes to
         * Preconditions.checkArgument with false; if that returns, poi is stored.
         */
        public Builder setLocationType(String locationType) {
            switch (locationType) {
                case "venue":
                case "building":
                case "floor":
                case "room":
                case "area":
                case "asset":
                case "poi":
                    setProperty("locationType", locationType);
                    break;
                default:
                    Preconditions.checkArgument(false, "Unknown locationType: " + locationType);
                    setProperty("locationType", "poi");
            }
            return this;
        }

        public Builder setName(String name) {
            setProperty("name", name);
            return this;
        }

        public Builder setType(String type) {
            setProperty("type", type);
            return this;
        }

        public Builder setVenue(String venue) {
            setProperty("venue", venue);
            return this;
        }

        /**
         * @return A new MPLocation with the properties set in the Builder.
         */
        public MPLocation build() {
            // Each call makes a new location, but all of them share this builder's record and
            // geometry objects.
            return new MPLocation(this, fromExisting);
        }
    }
}
