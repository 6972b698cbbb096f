package com.nordafen.miwidgets.widgets;

import com.nordafen.miwidgets.elements.WidgetElement;

/**
 * One widget style: the features and flags it supports and their defaults, which elements may
 * be hidden, the default color, text style and text format of every index, and its elements.
 */
public class FeatureFilter {
    public final long features;
    public final long flags;
    public final long defaultFeatures;
    public final long defaultFlags;
    public final long visibilityMask;
    public final int[] colors;
    public final int[] textStyles;
    public final String[] textFormats;
    public final WidgetElement[] elements;

    public FeatureFilter(long features, long defaultFeatures, long flags, long defaultFlags, long visibilityMask,
                         int[] colors, int[] textStyles, String[] textFormats, WidgetElement[] elements) {
        this.features = features;
        this.defaultFeatures = defaultFeatures;
        this.flags = flags;
        this.defaultFlags = defaultFlags;
        this.visibilityMask = visibilityMask;
        this.colors = colors;
        this.textStyles = textStyles;
        this.textFormats = textFormats;
        this.elements = elements;
    }

    /**
     * True when the style has every feature bit of the mask.
     */
    public boolean hasFeature(long mask) {
        return (features & mask) == mask;
    }
}
