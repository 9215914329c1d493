/*
 * Lets the user replace a deployed operational string with a freshly parsed deployment descriptor
 * and sends it to the manager. The descriptor file is either the one the deployment was loaded
 * from, if it still exists and the user accepts it, or one picked in a file chooser. The update is
 * sent only when the parsed descriptor's name matches the deployment being updated. Errors
 * reported by the manager, or a name mismatch, are shown in dialogs.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.util.FilteredFileChooser;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.jvm.JavaUtils;
import com.mileren.start.SystemInfo;

import java.awt.Component;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.opstring.OpStringLoader;

/**
 * GUI based update of a deployed {@link org.jini.rio.core.OperationalString}.
 */
public class DeployUpdate {

    /**
     * path is the chooser's start directory, and comp parents the chooser and the error dialogs;
     * parse and remote failures propagate as exceptions.
     */
    public static void exec(Component comp,
                            String path,
                            OperationalString opstring,
                            OperationalStringManager mgr)
            throws Exception {

        if (opstring == null)
            throw new NullPointerException("deployment is null");
        if (mgr == null)
            throw new NullPointerException("mgr is null");


        File f = null;
        // A URL that cannot be turned into a file, such as a non-file URL, is ignored, and the
        // user is sent to the chooser instead.
        URL url = opstring.loadedFrom();
        boolean useLoadedFrom = false;
        if (url != null) {

            try {

                int jvmVersion = JavaUtils.getMajorJavaVersion();

                // On JDK 1.4 the File is built from the URL's external form,
                // otherwise from a URI
                if (jvmVersion == 4) {

                    f = new File((url.toExternalForm()));
                } else {

                    f = new File(new URI(url.toString()));
                }

                if (f.exists()) {
                    int answer = JOptionPane.showConfirmDialog(null,//
                            "<html>Load the Deployment Descriptor from <br>[<font color=blue>" + f.getAbsolutePath() + "</font>]?</html>",//
                            "Update Deployment Descriptor",//
                            JOptionPane.YES_NO_CANCEL_OPTION);
                    // Cancel aborts the whole update; No falls through to the file chooser.
                    if (answer == JOptionPane.CANCEL_OPTION)
                        return;
                    if (answer == JOptionPane.YES_OPTION) {
                        useLoadedFrom = true;
                    }
                }
            } catch (URISyntaxException ex) {
                // ignore
            } catch (IllegalArgumentException ex) {
                // ignore
            }
        }

        OpStringLoader opLoader = new OpStringLoader(DeployUpdate.class.getClassLoader());
        // Lookup groups become the loader's defaults only when they are configured.
        final String[] groups = SystemInfo.singleton().lookup().groupsArray();
        if (groups != null)
            opLoader.setDefaultGroups(groups);
        opLoader.setDefaultExportJars(new String[]{"gs-dl.jar"});

        if (!useLoadedFrom) {
            FilteredFileChooser xmlChooser = new FilteredFileChooser(comp,// parent
                    new File(path), // start directory
                    "Choose Deployment Descriptor",
                    "OK",// button text
                    ".xml"); // extensions
            f = xmlChooser.getFile();
        }

        // We found something
        if (f != null) {
            final String name = opstring.getName();
            // Only the first operational string parsed from the file is used; its name is compared
            // with the deployed one before anything is sent.
            opstring = opLoader.parseOperationalString(f)[0];
            if (opstring.getName().equals(name)) {
                // The manager answers with a map of problems; an empty map means the update was
                // accepted and nothing is shown.
                final Map m = mgr.updateOperationalString(opstring);
                if (!m.isEmpty()) {
                    UIHelper.showError(m, "Updating Deployment Descriptor", comp);
                }
            } else {
                String message = "<html>The deployment descriptor chosen [<font color=blue>" + opstring.getName() + "</font>],<br>" +
                        "is a different name then the deployment descriptor<br>" +
                        "you are trying to update [<font color=green>" + name + "</font>].<br>" +
                        "Please select the correct deployment<br>descriptor document to update</html>";
                String title = "Deployment Descriptor Selection Error";
                JOptionPane.showMessageDialog(comp, message, title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
