package com.mileren.admin.ui.grid;

/**
 * Implemented by displays whose zoom level can be stepped in and out.
 */
public interface Zoomable
{
    /**
     *  Increase the zoom of the current display.
     */
    public void zoomIn();

    /**
     *  Decrease the zoom of the current display.
     */
    public void zoomOut();
}
