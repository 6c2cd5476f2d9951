/*
 * Carries renderer settings, assembled through the nested Builder: collision handling, projection,
 * selection display rule, wall and extrusion opacity, and flags for extrusions, walls, clustering
 * and icons. The Builder starts from defaults and each setter returns it for chaining. build()
 * copies every field into a new config, so reassigning a builder field afterwards does not change
 * a config already built.
 */
package com.quadarix.core;

public class MPMapRendererConfig {
    MPCollisionHandling collisionHandling;
    MPIProjection projection;
    MPDisplayRule selectionDisplayRule;
    Double wallOpacity;
    Double extrusionOpacity;
    Boolean extrusionsEnabled;
    Boolean wallsEnabled;
    Boolean clusteringEnabled;
    Boolean iconsEnabled;


    /**
     * Package-private and empty, so a config made without the Builder has every field null.
     */
    MPMapRendererConfig(){}

    static class Builder {

        /**
         * Defaults: overlap allowed, clustering on, and walls, extrusions and icons off;
         * projection, selection rule and both opacities stay null until set.
         */
        private MPCollisionHandling collisionHandling = MPCollisionHandling.ALLOW_OVERLAP;
        private MPIProjection projection;
        private Boolean clusteringEnabled = Boolean.TRUE;
        private MPDisplayRule selectionDisplayRule;
        private Double wallOpacity;
        private Double extrusionOpacity;
        private Boolean wallsEnabled = false;
        private Boolean extrusionsEnabled = false;
        private Boolean iconsEnabled = false;

        public Builder setCollisionHandling(MPCollisionHandling collisionHandling) {
            this.collisionHandling = collisionHandling;
            return this;
        }
        public Builder setProjection(MPIProjection projection) {
            this.projection = projection;
            return this;
        }

        /**
         * Takes a primitive, so the Builder never sets clustering to null, unlike the Boolean
         * setters below, which accept null.
         */
        public Builder setClusteringEnabled(boolean b) {
            clusteringEnabled = b;
            return this;
        }
        public Builder setSelectionDisplayRule(MPDisplayRule selectionDisplayRule) {
            this.selectionDisplayRule = selectionDisplayRule;
            return this;
        }
        public  Builder setExtrusionOpacity(Double extrusionOpacity) {
            this.extrusionOpacity = extrusionOpacity;
            return this;
        }
        public Builder setWallOpacity(Double wallOpacity) {
            this.wallOpacity = wallOpacity;
            return this;
        }
        public Builder setExtrusionsEnabled(Boolean enabled) {
            this.extrusionsEnabled= enabled;
            return this;
        }
        public Builder setWallsEnabled(Boolean enabled) {
            this.wallsEnabled = enabled;
            return this;
        }
        public Builder setIconsEnabled(Boolean iconsEnabled) {
            this.iconsEnabled = iconsEnabled;
            return this;
        }
        public MPMapRendererConfig build() {
            MPMapRendererConfig cfg = new MPMapRendererConfig();

            cfg.collisionHandling = this.collisionHandling;
            cfg.projection = this.projection;
            cfg.clusteringEnabled = this.clusteringEnabled;
            cfg.selectionDisplayRule = this.selectionDisplayRule;
            cfg.wallOpacity = this.wallOpacity;
            cfg.extrusionOpacity = this.extrusionOpacity;
            cfg.extrusionsEnabled = this.extrusionsEnabled;
            cfg.wallsEnabled = this.wallsEnabled;
            cfg.iconsEnabled = this.iconsEnabled;

            return cfg;
        }
    }

    public MPCollisionHandling getCollisionHandling(){ return collisionHandling; };
    public Double getExtrusionOpacity(){ return extrusionOpacity; };
    public MPIProjection getProjection(){ return projection; };
    public MPDisplayRule getSelectionDisplayRule(){ return selectionDisplayRule; };
    public Double getWallOpacity(){ return wallOpacity; };
    /**
     * Unboxes the stored Boolean; configs from the Builder hold true unless clustering was turned
     * off.
     */
    public boolean isClusteringEnabled(){ return clusteringEnabled; };
}
