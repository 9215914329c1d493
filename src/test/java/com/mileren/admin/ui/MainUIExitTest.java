/*
 * Gives the console a home that already holds an earlier run's adminui.properties, then starts it
 * against the test grid. It records the locators and the save-locators setting while discovery
 * still runs, then closes the window. Finally it reads back the file the exit wrote. All of this
 * happens once in the class setup, and the static fields carry the results to both tests.
 */
package com.mileren.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.internal.version.PlatformVersion;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryLocatorManagement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the console keeps in adminui.properties when it exits, in a home of its own
 * holding the settings of an earlier run. The console exits once (an exit stops its discovery for
 * good), through the window's close box; the JVM's exit at the end of terminate() is refused here,
 * so that the file can be read.
 */
public class MainUIExitTest {
    /** A locator saved by an earlier run: a port of this host where nothing listens. */
    private static String savedLocator;
    private static MainUI ui;
    private static LookupLocator[] locatorsAtStart;
    private static boolean savingLocators;
    private static Properties saved = new Properties();

    @BeforeClass
    public static void startWithSavedSettingsAndExit() throws Exception {
        // A fresh temporary home per run, so the file read back at the end can only hold what this
        // run's console wrote.
        File home = Files.createTempDirectory("console-home").toFile();
        System.setProperty("com.gs.home", home.getPath());
        File propertiesFile = new File(home, "work/ui/adminui.properties");
        propertiesFile.getParentFile().mkdirs();
        // Binding to port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            savedLocator = "localhost:" + socket.getLocalPort();
        }
        Properties earlier = new Properties();
        earlier.setProperty(MainUI.BUILD_NUM, PlatformVersion.getInstance().getId());
        earlier.setProperty("LOCATORS", savedLocator);
        try (FileOutputStream out = new FileOutputStream(propertiesFile)) {
            earlier.store(out, null);
        }
        // The home and the earlier file must exist before the console starts, since the first test
        // expects the saved locator among the start-up locators.
        ui = TestGrid.console();
        // Captured before the close, because closing stops discovery and its locators can no
        // longer be read.
        locatorsAtStart = ((DiscoveryLocatorManagement) ui.getDiscoveryManager()).getLocators();
        savingLocators = ((JCheckBoxMenuItem) TestGrid.menuItem(ui, "Settings", "Save Locators Details")).isSelected();
        TestGrid.onEdt(() -> {
            // The normal state is set before setBounds so that the saved size and position are
            // exactly 900x700 at 12,34.
            ui.setExtendedState(java.awt.Frame.NORMAL);
            ui.setBounds(12, 34, 900, 700);
        });

        // All permissions are granted except exit, so only the final System.exit fails.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status + " refused by the test");
            }
        });
        try {
            TestGrid.onEdt(() -> {
                try {
                    // dispatchEvent runs the closing listeners synchronously on the event thread,
                    // so the refused exit surfaces here. If the close returns without exiting, the
                    // AssertionError is not caught and propagates out of onEdt.
                    ui.dispatchEvent(new WindowEvent(ui, WindowEvent.WINDOW_CLOSING));
                    throw new AssertionError("no exit");
                } catch (SecurityException e) {
                    // the end of terminate()
                }
            });
        } finally {
            // Removed in finally so that a failed close does not leave exits refused for the rest
            // of the JVM.
            System.setSecurityManager(null);
        }
        try (FileInputStream in = new FileInputStream(propertiesFile)) {
            saved.load(in);
        }
    }

    @Test
    public void savedLocatorsAreMergedAtStartAndWrittenBackAtExit() throws Exception {
        String gridLocator = TestGrid.get().getLocators();
        // Sets compare regardless of order and duplicates.
        assertEquals(new HashSet<LookupLocator>(Arrays.asList(new LookupLocator("jini://" + savedLocator),
                new LookupLocator("jini://" + gridLocator))), new HashSet<LookupLocator>(Arrays.asList(locatorsAtStart)));
        assertTrue("saving is on when no setting was saved", savingLocators);
        assertEquals("true", saved.getProperty(MainUI.SAVE_LOCATORS));
        // LOCATORS is split on ';', so "localhost:5000;host:4174" yields two entries.
        assertEquals(new HashSet<String>(Arrays.asList(savedLocator, gridLocator)),
                new HashSet<String>(Arrays.asList(saved.getProperty("LOCATORS").split(";"))));
    }

    @Test
    public void windowCloseBoxSavesTheLayoutAndTheBrowserColumns() throws Exception {
        assertEquals(PlatformVersion.getInstance().getId(), saved.getProperty(MainUI.BUILD_NUM));
        assertEquals(Arrays.asList("900", "700", "12", "34"), Arrays.asList(saved.getProperty("ui.width"),
                saved.getProperty("ui.height"), saved.getProperty("ui.xPos"), saved.getProperty("ui.yPos")));
        // The divider is read after exit; it must match what terminate saved.
        assertEquals(String.valueOf(ui.getUIComponent().getDividerLocation()), saved.getProperty("ui.mainSplitPane"));
        assertTrue(saved.getProperty(SpaceBrowser.PROP_SPACE_NETWORK_VIEW_COLUMNS).length() > 0);
    }
}
