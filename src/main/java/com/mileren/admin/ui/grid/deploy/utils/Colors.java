package com.mileren.admin.ui.grid.deploy.utils;

import java.awt.Color;

/**
 * Named colours of the console's task panes.
 */
public enum Colors {
    LightGray(0xc0, 0xc0, 0xc0);

    private final int _red, _green, _blue;

    Colors(int red, int green, int blue) {
        _red = red;
        _green = green;
        _blue = blue;
    }

    /**
     * The colour with the given opacity, 0 (transparent) to 1 (opaque).
     */
    public Color color(float alpha) {
        // The float constructor takes components from 0 to 1, so 0xc0 gives about 0.75. An alpha
        // outside 0 to 1 makes Color throw IllegalArgumentException.
        return new Color(_red / 255f, _green / 255f, _blue / 255f, alpha);
    }
}
