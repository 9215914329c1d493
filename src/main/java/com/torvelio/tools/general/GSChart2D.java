package com.torvelio.tools.general;

import info.monitorenter.gui.chart.Chart2D;

/**
 * Used the whole project instead <code>Chart2D</code> in order to store information
 * about used <code>Chart2D</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSChart2D extends Chart2D {
    /**
     * Fixed ID; changing it breaks deserializing chart instances written earlier.
     */
    static final long serialVersionUID = 4979444844877858206L;
}
