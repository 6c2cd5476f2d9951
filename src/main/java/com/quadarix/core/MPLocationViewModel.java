/*
 * Builds the render-ready view of one map location from a display rule at a given zoom. It paints
 * or clears the badge, renders the marker bitmap and id, and picks an anchor. It then fills an
 * MPViewPropertyData with visibility, clickability, polygon, 2D-model, label and 3D settings. The
 * basic constructor gates most features on the rule's per-zoom checks, and the derived-geometry
 * constructor runs it first and then adds collision state and extrusion or wall geometry. The last
 * constructor repeats the same steps but forces markers, polygons and 2D models on.
 * getLabelPlacement and getLabelOffsets are shared helpers.
 */
package com.quadarix.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Pair;

import java.util.List;
import java.util.regex.Matcher;

public final class MPLocationViewModel extends MPViewModel {
    /**
     * Every value is computed once here from zoom, rotation and selection, so a change to any of
     * them is only reflected by building a new view model.
     */
    MPLocationViewModel( MPLocation location, MPDisplayRule rule, String collection, float zoom, float buildingPlanRotation, boolean isSelected ) {
        mId = location.getLocationId();

        // The badge is drawn onto the location's marker only when visible at this zoom, otherwise
        // the icon is removed; this runs before renderMarker below, whose bitmap becomes mImage
        // and whose string becomes iconId.
        if ( rule.isBadgeVisibleAtZoom( zoom ) ) {
            location.drawMarker( BadgeCorner.fromBadgePosition( rule.getBadgePosition() ), rule.getBadgeFillColor(),
                    rule.getBadgeStrokeColor(), rule.getBadgeRadius(),
                    rule.getBadgeScale(), rule.getBadgeStrokeWidth() );
        } else {
            location.removeIcon();
        }
        mSource = collection;
        Pair<Bitmap, String> img = location.renderMarker();
        mImage = img.first;

        // The assert only checks when Java assertions are enabled; otherwise a null properties
        // object throws on the next line instead.
        assert location.getProperties() != null;
        // An explicit anchor in the properties wins over the location's point; the anchor latitude
        // also drives the 2D model scale below.
        mAnchor = location.getProperties().anchor == null ? location.getPoint() : location.getProperties().anchor;
        geometry = location.getGeometry();
        mIsSelected = isSelected;

        propertyData = new MPViewPropertyData( location.getProperties() );
        propertyData.displayRuleName = rule.getId();
        propertyData.markerVisibility = rule.isVisible();
        propertyData.iconId = img.second;
        propertyData.selectable = location.isSelectableByDefault();
        // Clickable flags mirror per-zoom visibility of marker, extrusion, wall and 2D model, so a
        // part hidden at this zoom is not clickable.
        propertyData.markerClickable = rule.isMarkerVisibleAtZoom( zoom );
        propertyData.extrusionClickable = rule.isExtrusionVisibleAtZoom( zoom );
        propertyData.wallClickable = rule.isWallVisibleAtZoom( zoom );
        propertyData.model2DClickable = rule.isModel2DVisibleAtZoom( zoom );
        propertyData.isSelected = mIsSelected;
        propertyData.iconPlacement = getLabelPlacement( rule );

        // 2D model settings apply only when the rule names a model image and the model is visible
        // at this zoom; sizes, bearing and scale are filled in only when IconFactory already has
        // the bitmap cached.
        if ( !rule.getModel2DImageId().isEmpty() ) {
            propertyData.model2DVisibility = rule.isModel2DVisibleAtZoom( zoom );
            if ( propertyData.model2DVisibility ) {
                propertyData.has2DModel = true;
                // The lambda defers fetching the scaled bitmap until mModel2DImage is invoked,
                // using the rule and zoom captured now.
                mModel2DImage = () -> getModel2DBitmap( rule, zoom );
                propertyData.model2DImageId = rule.getModel2DImageId();
                if ( IconFactory.getInstance().hasCachedBitmap( propertyData.model2DImageId ) ) {
                    propertyData.model2DWidthMeters = rule.getModel2DWidthMeters();
                    propertyData.model2DHeightMeters = rule.getModel2DHeightMeters();
                    propertyData.model2DBearing = rule.getModel2DBearing();

                    MPIconSize iconSize = IconFactory.getInstance().getIconSize( rule.getModel2DImageId() );
                    if ( iconSize != null ) {
                        // Example: at latitude 60 (cos 0.5) with an icon height of 200,
                        // scaleFactor is 0.5 × 0.019 × 200 = 1.9; a requested height of 19 m at
                        // density 2 gives a scale of 19 / 1.9 × 2 = 20.
                        double lngFactor = Math.cos( Math.toRadians( mAnchor.getLat() ) ) ;
                        double scaleFactor = lngFactor * 0.019 * iconSize.getHeight();
                        // Ratio between the requested height in meters and the icon height scaled by latitude
                        propertyData.model2DScale = ( ( rule.getModel2DHeightMeters() / scaleFactor ) * Resources.getSystem().getDisplayMetrics().density );
                        // When IconFactory says the icon should be downscaled at this zoom, the
                        // scale is multiplied by 4 and the image id gets the "0.25" suffix; both
                        // changes are made together in this branch.
                        if ( IconFactory.shouldDownscale( zoom, iconSize.getHeight(), iconSize.getWidth() ) ) {
                            propertyData.model2DScale *= 4;
                            propertyData.model2DImageId = propertyData.model2DImageId +( "0.25" );
                        }
                    } else {
                        // Without a known icon size the model is drawn at scale 1.
                        propertyData.model2DScale = 1;
                    }
                }
            }
        }
        // polygonVisibility follows the per-zoom check, while hasPolygon follows the rule's
        // overall flag.
        propertyData.polygonVisibility = rule.isPolygonVisibleAtZoom( zoom );
        propertyData.hasPolygon = rule.isPolygonVisible();
        // A marker exists if any of icon, label or badge is visible; hidden locations override
        // this to false further down.
        propertyData.hasMarker = rule.isIconVisible() || rule.isLabelVisible() || rule.isBadgeVisible();
        propertyData.strokeColor = rule.getPolygonStrokeColor();
        propertyData.strokeOpacity = rule.getPolygonStrokeOpacity().floatValue();
        propertyData.strokeWidth = rule.getPolygonStrokeWidth().floatValue();
        // The fill color is shaded by the rule's lightness factor before use.
        propertyData.fillColor = MapUtils.shadeColor(rule.getPolygonLightnessFactor().floatValue(),rule.getPolygonFillColor());
        propertyData.fillOpacity = rule.getPolygonFillOpacity().floatValue();
        propertyData.labelMaxWidth = rule.getLabelMaxWidth();
        propertyData.labelType = rule.getLabelType();
        // The static label size and color, when non-null, take priority over the rule's label
        // style.
        propertyData.labelSize = ( sLabelTextSize!= null ) ? sLabelTextSize : rule.getLabelStyleTextSize();
        propertyData.labelColor = ( sLabelColor != null ) ? sLabelColor : rule.getLabelStyleTextColor();
        propertyData.labelOpacity = rule.getLabelStyleTextOpacity();
        propertyData.labelHaloColor = rule.getLabelStyleHaloColor();
        propertyData.labelHaloWidth = rule.getLabelStyleHaloWidth().intValue();
        propertyData.labelHaloBlur = rule.getLabelStyleHaloBlur().intValue();
        // The label bearing is adjusted for the building plan rotation passed in.
        propertyData.labelBearing = MapUtils.adjustBearing( rule.getLabelStyleBearing().floatValue(), buildingPlanRotation );

        // Calculate polygon area to determine sort key
        if ( location.getGeometry() != null ) {
            // Larger areas give smaller keys: an area of 120.4 rounds to 120 and yields -120.
            propertyData.sortKey = -Math.round( location.getGeometry().getArea() );
        }

        // Without a visible icon, fall back to the badge image or hide the icon
        if ( !rule.isIconVisible() || !rule.isIconVisibleAtZoom( zoom ) ) {
            // With a badge visible, the location's icon image replaces the rendered marker and its
            // MD5 key becomes the icon id; otherwise icon opacity drops to 0, which the label code
            // below reads.
            if ( rule.isBadgeVisibleAtZoom( zoom ) ) {
                mImage = location.getIconImage();
                propertyData.iconId = IconFactory.getInstance().computeMd5Key( mImage );
            } else {
                propertyData.iconOpacity = 0;
            }
        }
        // Hidden locations show no marker
        if ( location.hidden ) {
            propertyData.hasMarker = false;
        }
        // Configure label
        if ( rule.isLabelVisible() && rule.isLabelVisibleAtZoom(zoom) ) {
            // Label text is built only when the label is visible overall and at this zoom; a null
            // template leaves the label fields unset.
            String label = rule.getLabel();
            if ( label != null ) {
                // The name pattern is replaced first, then the external id pattern in that result;
                // quoteReplacement keeps dollar signs and backslashes in the values literal, and a
                // null name or external id becomes an empty string.
                propertyData.label = MPConstants.LABEL_NAME_PATTERN.matcher( label ).replaceAll( Matcher.quoteReplacement( ( propertyData.name == null ) ? "" : propertyData.name ) );
                propertyData.label = MPConstants.LABEL_EXTERNAL_ID_PATTERN.matcher( propertyData.label ).replaceAll( Matcher.quoteReplacement( location.getExternalId() == null ? "" : location.getExternalId() ) );
                // With the icon hidden at this zoom and its opacity 0, the label is centered with
                // no offset; otherwise it is anchored left and offset past the icon by
                // getLabelOffsets.
                if ( !rule.isIconVisibleAtZoom( zoom ) && propertyData.iconOpacity == 0 ) {
                    propertyData.labelAnchor = "center";
                    propertyData.labelOffset = CollectionUtils.listOf(0D, 0D);
                } else {
                    propertyData.labelAnchor = "left";
                    propertyData.labelOffset = getLabelOffsets(mImage,
                            propertyData.labelSize, rule.getIconPlacement());
                }
                // The label is wrapped into formattedLabel only when the rule gives a max label
                // width.
                if ( rule.getLabelMaxWidth() != null ) {
                    propertyData.formattedLabel = LabelWrapper.wrap(propertyData.label, propertyData.labelSize, propertyData.labelMaxWidth);
                }
            }
        }
    }

    /**
     * Getting Bitmap for 2D models
     * @param activeDisplayRule
     * @param zoom
     * @return Bitmap
     */
    private static Bitmap getModel2DBitmap( MPDisplayRule activeDisplayRule, float zoom ){
        return IconFactory.getInstance().getScaledBitmap( activeDisplayRule.getModel2DImageId(), zoom );
    }

    /**
     * Runs the basic constructor, then copies extrusion and wall geometry from derivedGeometries.
     * Each geometry is used only if the solution enables that 3D type and the rule shows it
     * overall and at this zoom. derivedGeometries must be non-null; an empty list skips the 3D
     * setup.
     */
    MPLocationViewModel( MPLocation location, MPDisplayRule rule, String collection, float zoom, float buildingPlanRotation, boolean isSelected,
                         List<MPDerivedGeometry> derivedGeometries ) {
        this( location, rule, collection, zoom, buildingPlanRotation, isSelected );

        // Collision is flagged only for location state 1; any other state clears it.
        propertyData.hasCollision = location.getState() == 1;

        // Set up extrusion display
        if ( !derivedGeometries.isEmpty() && QuadaRix.getSolution() != null && (
                QuadaRix.getSolution().is3DExtrusionsEnabled() || QuadaRix.getSolution().is3DWallsEnabled() ) ) {

            for ( MPDerivedGeometry derivedGeometry : derivedGeometries ) {
                // A later entry of the same type overwrites an earlier one, since each match
                // reassigns the same fields.
                if ( QuadaRix.getSolution().is3DExtrusionsEnabled() &&
                        derivedGeometry.type.equals( "extrusion" ) && rule.isExtrusionVisible() && rule.isExtrusionVisibleAtZoom( zoom ) ) {
                    propertyData.extrusionGeometry = derivedGeometry.geometry;
                    // Extrusion color is shaded by the rule's lightness factor, while wall color
                    // below is used as given.
                    propertyData.extrusionColor = MapUtils.shadeColor(rule.getExtrusionLightnessFactor().floatValue(), rule.getExtrusionColor());
                    propertyData.extrusionHeight = rule.getExtrusionHeight().floatValue();
                }

                if ( QuadaRix.getSolution().is3DWallsEnabled() &&
                        derivedGeometry.type.equals( "wall" ) && rule.isWallVisible() && rule.isWallVisibleAtZoom( zoom ) ) {
                    propertyData.wallGeometry = derivedGeometry.geometry;
                    propertyData.wallColor = rule.getWallColor();
                    propertyData.wallHeight = rule.getWallHeight().floatValue();
                }
            }
        }
    }

    /**
     * Maps the icon placement to the opposite side as a string: LEFT gives "right", BELOW "top",
     * RIGHT "left", ABOVE "bottom"; null or any other placement gives "center".
     */
    private String getLabelPlacement( MPDisplayRule rule ) {
        if ( rule.getIconPlacement() != null ) {
            switch ( rule.getIconPlacement() ) {
                case LEFT:
                    return "right";
                case BELOW:
                    return "top";
                case RIGHT:
                    return "left";
                case ABOVE:
                    return "bottom";
                default:
                    return "center";
            }
        }
        return "center";
    }

    /**
     * Same steps as the basic constructor, but several settings skip the rule's checks. Marker,
     * polygon and 2D model visibility are forced true regardless of zoom, and selectable comes
     * from isSelectable. The clickable flags are not set, and the label is built whenever a
     * template exists.
     */
    MPLocationViewModel( MPLocation location, MPDisplayRule rule, String collection, float zoom, float buildingPlanRotation, boolean isSelected,
                         List<MPDerivedGeometry> derivedGeometries, boolean viewOnly ) {
        mId = location.getLocationId();

        if ( rule.isBadgeVisibleAtZoom( zoom ) ) {
            location.drawMarker( BadgeCorner.fromBadgePosition( rule.getBadgePosition() ), rule.getBadgeFillColor(),
                    rule.getBadgeStrokeColor(), rule.getBadgeRadius(),
                    rule.getBadgeScale(), rule.getBadgeStrokeWidth() );
        } else {
            location.removeIcon();
        }
        mSource = collection;
        Pair<Bitmap, String> img = location.renderMarker();
        mImage = img.first;

        assert location.getProperties() != null;
        mAnchor = location.getProperties().anchor == null ? location.getPoint() : location.getProperties().anchor;
        geometry = location.getGeometry();
        mIsSelected = isSelected;

        propertyData = new MPViewPropertyData( location.getProperties() );
        propertyData.isSelected = isSelected;
        propertyData.displayRuleName = rule.getId();
        propertyData.markerVisibility = true;
        propertyData.iconId = img.second;
        propertyData.iconPlacement = getLabelPlacement( rule );

        // The 2D model is enabled whenever the rule names an image, without the per-zoom check;
        // its scale is derived exactly as in the basic constructor.
        if ( !rule.getModel2DImageId().isEmpty() ) {
            propertyData.model2DVisibility = true;
            propertyData.has2DModel = true;
            mModel2DImage = () -> getModel2DBitmapCopy( rule, zoom );
            propertyData.model2DImageId = rule.getModel2DImageId();
            if ( IconFactory.getInstance().hasCachedBitmap( propertyData.model2DImageId ) ) {
                propertyData.model2DWidthMeters = rule.getModel2DWidthMeters();
                propertyData.model2DHeightMeters = rule.getModel2DHeightMeters();
                propertyData.model2DBearing = rule.getModel2DBearing();

                MPIconSize iconSize = IconFactory.getInstance().getIconSize( rule.getModel2DImageId() );
                if ( iconSize != null ) {
                    double lngFactor = Math.cos( Math.toRadians( mAnchor.getLat() ) ) ;
                    double scaleFactor = lngFactor * 0.019 * iconSize.getHeight();
                    // Ratio between the requested height in meters and the icon height scaled by latitude
                    propertyData.model2DScale = ( ( rule.getModel2DHeightMeters() / scaleFactor ) * Resources.getSystem().getDisplayMetrics().density );
                    if ( IconFactory.shouldDownscale( zoom, iconSize.getHeight(), iconSize.getWidth() ) ) {
                        propertyData.model2DScale *= 4;
                        propertyData.model2DImageId = propertyData.model2DImageId +( "0.25" );
                    }
                } else {
                    propertyData.model2DScale = 1;
                }
            }
        }

        propertyData.selectable = location.isSelectable();
        propertyData.polygonVisibility = true;
        propertyData.hasPolygon = true;
        propertyData.hasMarker = true;
        propertyData.strokeColor = rule.getPolygonStrokeColor();
        propertyData.strokeOpacity = rule.getPolygonStrokeOpacity().floatValue();
        propertyData.strokeWidth = rule.getPolygonStrokeWidth().floatValue();
        propertyData.fillColor = MapUtils.shadeColor(rule.getPolygonLightnessFactor().floatValue(), rule.getPolygonFillColor());
        propertyData.fillOpacity = rule.getPolygonFillOpacity().floatValue();
        propertyData.labelMaxWidth = rule.getLabelMaxWidth();
        propertyData.labelType = rule.getLabelType();
        propertyData.labelSize = ( sLabelTextSize!= null ) ? sLabelTextSize : rule.getLabelStyleTextSize();
        propertyData.labelColor = ( sLabelColor != null ) ? sLabelColor : rule.getLabelStyleTextColor();
        propertyData.labelOpacity = rule.getLabelStyleTextOpacity();
        propertyData.labelHaloColor = rule.getLabelStyleHaloColor();
        propertyData.labelHaloWidth = rule.getLabelStyleHaloWidth().intValue();
        propertyData.labelHaloBlur = rule.getLabelStyleHaloBlur().intValue();
        propertyData.labelBearing = MapUtils.adjustBearing( rule.getLabelStyleBearing().floatValue(), buildingPlanRotation );


        // Calculate polygon area to determine sort key
        if ( location.getGeometry() != null ) {
            propertyData.sortKey = -Math.round( location.getGeometry().getArea() );
        }

        // Configure label
        String label = rule.getLabel();
        if ( label != null ) {
            propertyData.label = MPConstants.LABEL_NAME_PATTERN.matcher( label ).replaceAll( Matcher.quoteReplacement( ( propertyData.name == null ) ? "" : propertyData.name ) );
            propertyData.label = MPConstants.LABEL_EXTERNAL_ID_PATTERN.matcher( propertyData.label ).replaceAll( Matcher.quoteReplacement( location.getExternalId() == null ? "" : location.getExternalId() ) );
            // iconOpacity is not lowered anywhere in this constructor, so this branch depends on
            // the value MPViewPropertyData starts with.
            if ( !rule.isIconVisibleAtZoom( zoom ) && propertyData.iconOpacity == 0 ) {
                propertyData.labelAnchor = "center";
                propertyData.labelOffset = PairListUtil.pairToList(0D, 0D);
            } else {
                propertyData.labelAnchor = "left";
                // The offset is half the icon width in density-independent pixels divided by the
                // label size, with a floor of 1. Example: width 96 px, density 2, size 12 gives 96
                // / 2 / 2 / 12 = 2, so [2, 0]; a 24 px icon gives 0.5, so [1, 0].
                Double r = mImage.getWidth() / Resources.getSystem().getDisplayMetrics().density / 2D / propertyData.labelSize;
                if ( r > 1 ) {
                    propertyData.labelOffset = PairListHelper.pairToList(r, 0d);
                } else {
                    propertyData.labelOffset = PairListFactory.pairToList(1d, 0d);
                }
            }
            if ( rule.getLabelMaxWidth() != null ) {
                propertyData.formattedLabel = LabelWrapper.wrap( propertyData.label, propertyData.labelSize, propertyData.labelMaxWidth );
            }
        }

        // Set up extrusion display
        if ( !derivedGeometries.isEmpty() && QuadaRix.getSolution() != null && ( QuadaRix.getSolution().is3DExtrusionsEnabled() || QuadaRix.getSolution().is3DWallsEnabled() ) ) {

            // Extrusion color is used unshaded here, and no rule visibility or zoom check applies;
            // only the solution flags gate each geometry.
            for ( MPDerivedGeometry derivedGeometry : derivedGeometries ) {
                if ( QuadaRix.getSolution().is3DExtrusionsEnabled() &&
                        derivedGeometry.type.equals( "extrusion" ) ) {
                    propertyData.extrusionGeometry = derivedGeometry.geometry;
                    propertyData.extrusionColor = rule.getExtrusionColor();
                    propertyData.extrusionHeight = rule.getExtrusionHeight().floatValue();
                }

                if ( QuadaRix.getSolution().is3DWallsEnabled() &&
                        derivedGeometry.type.equals( "wall" ) ) {
                    propertyData.wallGeometry = derivedGeometry.geometry;
                    propertyData.wallColor = rule.getWallColor();
                    propertyData.wallHeight = rule.getWallHeight().floatValue();
                }
            }
        }
    }

    /**
     * Returns [x, 0], where x is the icon width in density-independent pixels plus 5 of padding,
     * divided by pointSize. Ordinal 4 gives +x and ordinal 3 gives -x. Any other placement gives
     * half the padded width divided by propertyData.labelSize. Example: a 64 px icon at density 2
     * with size 10 gives (32 + 5) / 10 = 3.7. When mImage is null the offset is 0.
     */
    List<Double> getLabelOffsets(Bitmap image, double pointSize, MPIconPlacement iconPlacement){
        switch (iconPlacement.ordinal()){
            case 4:
                double placementOffset = 0;
                if(mImage != null){
                    final float xPadding = 5;
                    double markerXOffsetPx = (image.getWidth() / Resources.getSystem().getDisplayMetrics().density) + xPadding;
                    placementOffset = markerXOffsetPx / pointSize;
                }
                return CollectionUtils.listOf(placementOffset, 0D);
            case 3:
                double mirroredOffset = 0;
                if(mImage != null){
                    final float xPadding = 5;
                    double markerXOffsetPx = (image.getWidth() / Resources.getSystem().getDisplayMetrics().density) + xPadding;
                    mirroredOffset = markerXOffsetPx /pointSize;
                }
                return CollectionUtils.listOf(-mirroredOffset, 0D);
            default:
                double labelXOffset = 0;
                if(mImage != null){
                    final float xPadding = 5;
                    double markerXOffsetPx = (mImage.getWidth() / Resources.getSystem().getDisplayMetrics().density) + xPadding;
                    labelXOffset = (markerXOffsetPx / 2D) / propertyData.labelSize;
                }
                return CollectionUtils.listOf( labelXOffset, 0D );
        }
    }

    /**
     * Same lookup as getModel2DBitmap, used by the constructor that forces every part visible.
     */
    private static Bitmap getModel2DBitmapCopy( MPDisplayRule activeDisplayRule, float zoom ){
        return IconFactory.getInstance().getScaledBitmap( activeDisplayRule.getModel2DImageId(), zoom );
    }
}
