package com.mileren.admin.ui;

import com.mileren.grid.standin.StandInGrid;
import com.mileren.start.SystemInfo;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: one stand-in grid per test JVM, on a free port, with the console's locators and
 * groups settings pointed at it; and small waits for what the console shows.
 */
public final class TestGrid {
    private static StandInGrid grid;

    private TestGrid() {
    }

    public static synchronized StandInGrid get() throws Exception {
        if (grid == null) {
            System.setProperty(StandInGrid.PORT, "0");
            System.setProperty(StandInGrid.GROUP, "test-grid-" + System.nanoTime());
            grid = StandInGrid.start();
            System.setProperty(SystemInfo.LOCATORS_PROPERTY, grid.getLocators());
            System.setProperty(SystemInfo.GROUPS_PROPERTY, grid.getGroup());
        }
        return grid;
    }

    /** Polls the condition until it holds or the time is up; fails with the message then. */
    public static void waitFor(String message, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for: " + message);
            Thread.sleep(200);
        }
    }

    /** Every component of the given type under the container, depth first. */
    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }
}
