package com.torvelio.tools.general;

import info.monitorenter.gui.chart.traces.Trace2DLtd;

/**
 * Used the whole project instead <code>Trace2DLtd</code> in order to store information
 * about used <code>Trace2DLtd</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSTrace2DLtd extends Trace2DLtd {
    /**
     * Fixed ID; changing it breaks deserializing trace instances written earlier.
     */
    static final long serialVersionUID = 4908469245083535759L;
}
