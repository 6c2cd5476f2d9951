/*
 * Builds parent chains of display rules. Types and the selection highlight hang under the main
 * rule; the main rule, building outline and position indicator hang under the default rule. A
 * location's own rule hangs under its type's rule, or under the main rule when its type has none.
 * Type and solution-part lookups find nothing until loadFromSolution runs. Location rules are made
 * on first request and kept by location id, and only the location-rule methods are synchronized.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

/**
 * Resolves the display rule of a location, a type or a solution part. Rules fall back from the
 * location's own rule to its type's rule, then to the solution's main rule and the default rule.
 */
class DisplayRuleResolver {

    /**
     * The null parent makes this the end of every chain; its values come from createDefaultRule.
     */
    private final MPDisplayRule defaultRule = new MPDisplayRule("default", createDefaultRule(), null);
    /**
     * Stays the default rule until a solution's config gives a main rule.
     */
    private MPDisplayRule mainRule = defaultRule;
    private final HashMap<String, MPDisplayRule> typeRules = new HashMap<>();
    private final HashMap<String, MPDisplayRule> locationRules = new HashMap<>();
    private final HashMap<MPSolutionDisplayRule, MPDisplayRule> solutionRules = new HashMap<>();

    private static MPImmutableDisplayRule createDefaultRule() {
        return new MPImmutableDisplayRule("default", true, true, 15f, 999f,
                null, MapConstants.defaultIconSize, 1f, MapConstants.defaultIconPlacement, true,
                "{{name}}", 18f, 999f, 0, MapConstants.defaultLabelType,
                PolygonDisplayRule.defaultStyle(), WallDisplayRule.createDefault(),
                StyleProperties.createDefault(), ModelRotationStyle.createDefault(),
                ModelSizeStyle.createDefault(), MPLabelStyleDisplayRule.createDefault(),
                MPBadgeDisplayRule.createDefault());
    }

    /**
     * Builds the main, type and solution rules of the solution and starts loading their images. The
     * listener is told at once.
     */
    void loadFromSolution(MPSolution solution, OnResultReadyListener listener) {
        MPSolutionConfig config = solution.getConfig();
        // A missing config or main rule keeps the current main rule.
        if (config != null && config.getMainDisplayRule() != null) {
            mainRule = new MPDisplayRule("main", config.getMainDisplayRule(), defaultRule);
        }
        if (solution.getTypes() != null) {
            for (MPPOIType type : solution.getTypes()) {
                // Types with a null name are skipped. Keys are lowercased with Locale.ROOT, so
                // "Office" and "office" share one entry and the later type wins.
                if (type != null && type.name != null) {
                    typeRules.put(type.name.toLowerCase(Locale.ROOT), new MPDisplayRule(type.name, type.getDisplayRule(), mainRule));
                }
            }
        }
        // Without a config the rule is still made, with a null own rule and mainRule as parent.
        solutionRules.put(MPSolutionDisplayRule.SELECTION_HIGHLIGHT, new MPDisplayRule(
                MPSolutionDisplayRule.SELECTION_HIGHLIGHT.name(),
                config != null ? config.getStateMainDisplayRule() : null, mainRule));
        // Parented to defaultRule rather than mainRule, so settings from the solution's main rule
        // do not reach it.
        solutionRules.put(MPSolutionDisplayRule.BUILDING_OUTLINE, new MPDisplayRule(
                MPSolutionDisplayRule.BUILDING_OUTLINE.name(),
                config != null ? config.getBuildingHighlightDisplayRule() : null, defaultRule));
        MPDisplayRule positionRule = new MPDisplayRule(MPSolutionDisplayRule.POSITION_INDICATOR.name(),
                new MPImmutableDisplayRule.Builder(MPSolutionDisplayRule.POSITION_INDICATOR.name())
                        .setImageSize(MapConstants.LocationIconDefaults.defaultIconSize)
                        .setLabelVisible(false)
                        .build(), defaultRule);
        // Replaces the icon rule of the built rule with the built-in location icon drawable.
        positionRule.iconRule = new MPDisplayRule.IconRule(MapConstants.LocationIconDefaults.defaultDrawableId, 0);
        solutionRules.put(MPSolutionDisplayRule.POSITION_INDICATOR, positionRule);
        // Images load only after every rule is built.
        mainRule.loadImages();
        typeRules.values().forEach(MPDisplayRule::loadImages);
        solutionRules.values().forEach(MPDisplayRule::loadImages);
        // Nothing above reports a failure, so the listener always gets a null error.
        listener.onResultReady((MIError) null);
    }

    MPDisplayRule getDefaultDisplayRule() {
        return defaultRule;
    }

    MPDisplayRule getMainDisplayRule() {
        return mainRule;
    }

    /**
     * The rule of a type, or null when no type has that name.
     */
    MPDisplayRule getDisplayRule(String typeName) {
        // A null name returns null instead of failing in toLowerCase.
        return typeName == null ? null : typeRules.get(typeName.toLowerCase(Locale.ROOT));
    }

    MPDisplayRule getDisplayRule(MPSolutionDisplayRule solutionRule) {
        return solutionRules.get(solutionRule);
    }

    /**
     * The rule added for the location, else one made from the location's own rule on top of its
     * type's rule. The result is kept, so changes made to it stay.
     */
    synchronized MPDisplayRule getDisplayRule(MPLocation location) {
        if (location == null) {
            return null;
        }
        String id = location.getLocationId();
        // A kept rule, whether added or built earlier, comes before any type rule.
        MPDisplayRule rule = locationRules.get(id);
        if (rule == null) {
            MPDisplayRule typeRule = getDisplayRule(location.getType());
            MPDisplayRule parent = typeRule != null ? typeRule : mainRule;
            LocationRecord record = location.getProperties();
            // With no own rule the shared type or main rule is returned and nothing is kept, so a
            // later call looks again and changes to the result reach every location sharing it.
            if (record == null || record.displayRule == null) {
                return parent;
            }
            // Location "abc" of type "office" with its own rule gets a rule named "abc" whose
            // parent is the office rule. Later calls return that same object.
            rule = new MPDisplayRule(id, record.displayRule, parent);
            locationRules.put(id, rule);
            rule.loadImages();
        }
        return rule;
    }

    synchronized boolean addDisplayRuleForLocation(MPLocation location, MPDisplayRule rule) {
        if (location == null || rule == null) {
            return false;
        }
        // Replaces any rule built or added earlier for this id.
        locationRules.put(location.getLocationId(), rule);
        rule.loadImages();
        return true;
    }

    synchronized void removeDisplayRuleForLocation(String locationId) {
        // The next lookup for this location rebuilds its rule from the location's properties.
        locationRules.remove(locationId);
    }

    /**
     * If the rule has already been collected, the call does nothing.
     */
    void setRuleVisible(WeakReference<MPDisplayRule> ruleRef, boolean visible) {
        MPDisplayRule rule = ruleRef.get();
        if (rule != null) {
            rule.setVisible(visible);
        }
    }
}
