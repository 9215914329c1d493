package com.torvelio.tools.spacebrowser.utils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

import org.slf4j.Logger;

/**
 * Builds the jconsole and jvisualvm command lines for a JMX service URL and wires them to menu
 * items or buttons. The tools are looked up in the running JDK (java.home/bin); VisualVM, which
 * newer JDKs no longer ship, is also looked up on the PATH.
 */
public class JConsoleUIUtils {

    /**
     * With no os.name the platform counts as non-Windows, so tools are looked up without ".exe".
     */
    private static final boolean IS_WINDOWS = System.getProperty("os.name", "").toLowerCase().startsWith("windows");

    /**
     * Result of looking up the VisualVM launcher.
     */
    public static class VisualVmFileVerifierWrapper {
        private final String _jVisualVmAppFile;
        private final String _searchedLocations;

        VisualVmFileVerifierWrapper(String jVisualVmAppFile, String searchedLocations) {
            _jVisualVmAppFile = jVisualVmAppFile;
            _searchedLocations = searchedLocations;
        }

        public boolean exists() {
            return _jVisualVmAppFile != null;
        }

        /** True when the launcher was not found and the user should be told so. */
        public boolean isShowMessage() {
            return !exists();
        }

        public String getjVisualVmAppFile() {
            return _jVisualVmAppFile;
        }

        String getSearchedLocations() {
            return _searchedLocations;
        }
    }

    /**
     * The JDK home the tools are taken from; a JRE inside a JDK (java.home ending in "jre") gives
     * its parent.
     */
    private static String calculateJavaHome() {
        File javaHome = new File(System.getProperty("java.home"));
        // For example, java.home /opt/jdk/jre becomes /opt/jdk, but only when /opt/jdk/bin exists.
        // Otherwise the JRE itself is used.
        if (javaHome.getName().equalsIgnoreCase("jre") && javaHome.getParentFile() != null
                && new File(javaHome.getParentFile(), "bin").isDirectory())
            javaHome = javaHome.getParentFile();
        return javaHome.getPath();
    }

    private static File getToolFile(String javaHome, String toolName) {
        // On Windows, "jconsole" becomes bin\jconsole.exe under the JDK home.
        return new File(new File(javaHome, "bin"), IS_WINDOWS ? toolName + ".exe" : toolName);
    }

    /**
     * Prepares a JConsole menu item or button.
     *
     * @param jmxServiceUrl           the URL the launch action connects to; may be null or empty
     * @param isJmxRemotePortUndefined true when the service has no JMX remote port of its own
     * @param addLaunchAction         true adds a listener that starts JConsole on jmxServiceUrl
     * @param enableByUrl             true enables the item only when there is a URL and a jconsole
     * @param cursorComponent         shows the wait cursor while the tool starts
     * @return the JDK home used for the tool
     */
    public static String manageJConsoleMenuItem(final Component parent, AbstractButton item, final String jmxServiceUrl,
                                                final boolean isJmxRemotePortUndefined, final Logger logger,
                                                boolean addLaunchAction, boolean enableByUrl, final Component cursorComponent) {
        final String javaHome = calculateJavaHome();
        // A missing jconsole only sets a tooltip. The item is disabled for it only when
        // enableByUrl is true.
        boolean isToolFound = getToolFile(javaHome, "jconsole").isFile();
        if (!isToolFound)
            item.setToolTipText("jconsole was not found under " + javaHome);
        if (enableByUrl)
            item.setEnabled(isToolFound && jmxServiceUrl != null && jmxServiceUrl.length() > 0);
        if (addLaunchAction) {
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The command is built at click time, so the missing-URL or missing-tool
                    // message appears then. A null command starts nothing.
                    runCommand(cursorComponent, logger,
                            createJConsoleCommand(parent, jmxServiceUrl, javaHome, isJmxRemotePortUndefined));
                }
            });
        }
        return javaHome;
    }

    /**
     * Prepares a VisualVM menu item or button; the arguments are as for manageJConsoleMenuItem.
     *
     * @param checkToolOnInit true disables the item at once when no VisualVM launcher is found
     * @return the JDK home VisualVM is started with
     */
    public static String manageJVisualVmMenuItem(final Component parent, AbstractButton item, final String jmxServiceUrl,
                                                 final Logger logger, boolean addLaunchAction, boolean enableByUrl,
                                                 final Component cursorComponent, boolean checkToolOnInit) {
        final String javaHome = calculateJavaHome();
        // With checkToolOnInit false the tool counts as found, and the lookup is left to the
        // click.
        boolean isToolFound = !checkToolOnInit || checkJVisualVMFile(parent, logger).exists();
        if (enableByUrl)
            item.setEnabled(isToolFound && jmxServiceUrl != null && jmxServiceUrl.length() > 0);
        else if (!isToolFound)
            item.setEnabled(false);
        if (addLaunchAction) {
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The lookup is repeated on each click, so a launcher installed after setup is
                    // still found.
                    VisualVmFileVerifierWrapper wrapper = checkJVisualVMFile(parent, logger);
                    if (jmxServiceUrl == null || jmxServiceUrl.length() == 0)
                        JOptionPane.showMessageDialog(parent, "JMX is not available for this service.",
                                "VisualVM", JOptionPane.WARNING_MESSAGE);
                    else if (wrapper.exists())
                        runCommand(cursorComponent, logger, createJVisualVmCommand(jmxServiceUrl, javaHome, wrapper.getjVisualVmAppFile()));
                    else if (wrapper.isShowMessage())
                        showVisualVmFileNotFoundMessage(parent, wrapper);
                }
            });
        }
        return javaHome;
    }

    /**
     * @return { jconsole, jmxServiceURL }, or null (after telling the user) when there is no URL or no jconsole
     */
    public static String[] createJConsoleCommand(Component parent, String jmxServiceURL, String javaHome,
                                                 boolean isJmxRemotePortUndefined) {
        // Null and empty URLs are treated alike. The message depends on whether the service lacks
        // a JMX remote port.
        if (jmxServiceURL == null || jmxServiceURL.length() == 0) {
            JOptionPane.showMessageDialog(parent, isJmxRemotePortUndefined ?
                    "JMX is not available: the service defines no JMX remote port." :
                    "JMX is not available for this service.", "JConsole", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        File jconsole = getToolFile(javaHome, "jconsole");
        if (!jconsole.isFile()) {
            JOptionPane.showMessageDialog(parent, "JConsole was not found. Searched: " + jconsole.getPath(),
                    "JConsole", JOptionPane.WARNING_MESSAGE);
            return null;
        }
        // exec receives these as separate arguments, so the URL is passed as one argument without
        // quoting.
        return new String[] { jconsole.getPath(), jmxServiceURL };
    }

    /**
     * Looks for jvisualvm in the JDK, then for jvisualvm or visualvm on the PATH.
     */
    public static VisualVmFileVerifierWrapper checkJVisualVMFile(Component parent, Logger logger) {
        StringBuilder searched = new StringBuilder();
        // The JDK's own jvisualvm wins over anything on the PATH.
        File jdkTool = getToolFile(calculateJavaHome(), "jvisualvm");
        searched.append(jdkTool.getPath());
        if (jdkTool.isFile())
            return new VisualVmFileVerifierWrapper(jdkTool.getPath(), searched.toString());
        String path = System.getenv("PATH");
        if (path != null) {
            // PATH directories are tried in order, and within each one jvisualvm comes before
            // visualvm.
            for (String dir : path.split(File.pathSeparator)) {
                for (String name : new String[] { "jvisualvm", "visualvm" }) {
                    File file = new File(dir, IS_WINDOWS ? name + ".exe" : name);
                    if (file.isFile())
                        return new VisualVmFileVerifierWrapper(file.getPath(), searched.toString());
                }
            }
            // The PATH is listed among the searched places only when the variable is set.
            searched.append(", jvisualvm or visualvm on the PATH");
        }
        if (logger != null && logger.isDebugEnabled())
            logger.debug("VisualVM was not found; searched " + searched);
        return new VisualVmFileVerifierWrapper(null, searched.toString());
    }

    /**
     * @return { visualvm, --jdkhome, javaHome, --openjmx, jmxServiceURL }
     */
    public static String[] createJVisualVmCommand(String jmxServiceURL, String javaHome, String jVisualVmAppFile) {
        return new String[] { jVisualVmAppFile, "--jdkhome", javaHome, "--openjmx", jmxServiceURL };
    }

    public static void showVisualVmFileNotFoundMessage(Component parent, VisualVmFileVerifierWrapper wrapper) {
        JOptionPane.showMessageDialog(parent, "VisualVM was not found. Searched: " + wrapper.getSearchedLocations(),
                "VisualVM", JOptionPane.WARNING_MESSAGE);
    }

    private static void runCommand(Component cursorComponent, Logger logger, String[] commandArray) {
        // Null means createJConsoleCommand has already told the user why nothing starts.
        if (commandArray == null)
            return;
        if (cursorComponent != null)
            cursorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // exec returns once the process is started and does not wait for the tool, so the wait
            // cursor lasts only for the launch. A failed start is only logged.
            Runtime.getRuntime().exec(commandArray);
        } catch (IOException ioe) {
            if (logger != null && logger.isErrorEnabled())
                logger.error(ioe.toString(), ioe);
        } finally {
            if (cursorComponent != null)
                cursorComponent.setCursor(Cursor.getDefaultCursor());
        }
    }
}
