package com.mileren.admin.ui;

import com.mileren.grid.standin.StandInGrid;
import com.mileren.logger.GSLogConfigLoader;
import com.mileren.start.SystemConfig;
import com.mileren.start.SystemInfo;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.jini.config.Configuration;

import org.slf4j.LoggerFactory;

/**
 * Test helper: one stand-in grid per test JVM (surefire forks one JVM per test class), on free
 * ports (lookup and RMI registry), with the console's locators and groups settings pointed at it; the console built as
 * MainUI.main builds it behind the licence check; and small waits and searches.
 */
public final class TestGrid {
    private static StandInGrid grid;
    private static MainUI console;

    private TestGrid() {
    }

    public static synchronized StandInGrid get() throws Exception {
        if (grid == null) {
            System.setProperty(StandInGrid.PORT, "0");
            System.setProperty(StandInGrid.RMI_PORT, "0");
            System.setProperty(StandInGrid.GROUP, "test-grid-" + System.nanoTime());
            grid = StandInGrid.start();
            System.setProperty(SystemInfo.LOCATORS_PROPERTY, grid.getLocators());
            System.setProperty(SystemInfo.GROUPS_PROPERTY, grid.getGroup());
        }
        return grid;
    }

    /**
     * The console against the grid, built as main does after the licence check: log config, look
     * and feel, SystemConfig with services.config, new MainUI, startDiscovery, showFrame.
     */
    public static synchronized MainUI console() throws Exception {
        if (console != null)
            return console;
        get();
        GSLogConfigLoader.getLoader("ui");
        MainUI.setLookAndFeel();
        final Configuration config = SystemConfig.getInstance(new String[]{"services.config"}).getConfiguration();
        // main keeps its logger and the configuration, which discovery reads, in static fields
        setStatic("LOGGER", LoggerFactory.getLogger("com.mileren.admin.ui"));
        setStatic("_config", config);
        final MainUI[] ui = new MainUI[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ui[0] = new MainUI(config, new LogoWindow(new JFrame()).getProgressBar());
                    ui[0].startDiscovery(config);
                    ui[0].showFrame();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        console = ui[0];
        return console;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = MainUI.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the task on the event thread (at once if called there) and returns its result or throws its exception. */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            return task.call();
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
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
