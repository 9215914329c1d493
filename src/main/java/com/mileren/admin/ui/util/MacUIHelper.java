package com.mileren.admin.ui.util;

import com.mileren.admin.ui.MainUI;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.util.Properties;

/**
 * macOS integration: the application menu's About and Quit items replace the Help ▸ About and
 * File ▸ Exit items that MainUI leaves out on a Mac.
 */
public class MacUIHelper {

    public static boolean isMacOS() {
        // A missing os.name counts as not macOS; the prefix test ignores case.
        return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    }

    /**
     * System properties that put the menu bar at the top of the screen and name the application.
     */
    public static Properties getSystemProperties(String applicationName) {
        // Only returned; this method sets no system property itself, so the caller applies them.
        Properties properties = new Properties();
        properties.setProperty("apple.laf.useScreenMenuBar", "true");
        properties.setProperty("apple.awt.application.name", applicationName);
        properties.setProperty("com.apple.mrj.application.apple.menu.about.name", applicationName);
        return properties;
    }

    public static void setUIHandler(final MainUI mainUI) {
        // Without Desktop support no handler is installed.
        if (!Desktop.isDesktopSupported())
            return;
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.APP_ABOUT))
            desktop.setAboutHandler(new AboutHandler() {
                public void handleAbout(AboutEvent e) {
                    new AboutBox(mainUI).setVisible(true);
                }
            });
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
            desktop.setQuitHandler(new QuitHandler() {
                public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
                    // The QuitResponse is neither performed nor cancelled here; terminate decides
                    // how the application ends.
                    mainUI.terminate();
                }
            });
    }
}
