/*
 * Builds a modal, non-resizable dialog with an image on the left and, on the right, the product
 * name, platform version and license edition, plus an OK button. Label text and the image file
 * name come from resource bundle keys. A system property can replace the bundled image. The dialog
 * is sized by pack and placed relative to the parent frame, and it closes through OK or the Escape
 * binding inherited from EscapeDialog.
 */
package com.mileren.admin.ui.util;

import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.internal.license.LicenseManager;
import com.mileren.internal.version.PlatformVersion;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class displays Version information.
 */

public class AboutBox extends EscapeDialog {

    static final long serialVersionUID = 4373231181940129436L;

    private JPanel imagePanel = new JPanel();
    private JPanel infoPanel = new JPanel();
    private JButton okButton = new JButton();
    private JLabel productNameLabel = new JLabel();
    private JTextField versionTextField = new JTextField();
    private JTextField editionTextField = new JTextField();
    private JLabel image = new JLabel();
    private JPanel okPanel = new JPanel();
    private JPanel innerInfoPanel = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private BorderLayout boxLayout21 = new BorderLayout();
    private BorderLayout borderLayout1 = new BorderLayout();

    /**
     * Read once per dialog, when the instance is created.
     */
    private String VERSION = PlatformVersion.getOfficialVersion();
    private final String LICENCSE_TYPE = LicenseManager.getInstance().getLicenseType().toString().toLowerCase();
    /**
     * Capitalises only the first letter of the lower-cased license type, so a type printed as
     * PREMIUM shows as "Edition: Premium".
     */
    private final String EDITION = "Edition: " +
            LICENCSE_TYPE.substring(0, 1).toUpperCase() + LICENCSE_TYPE.substring(1);
    private static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Constructs a new about dialog.
     * <p/>
     * 1) read all labels from resources. 2) initialize the about panel.
     * 
     * @param parentFrame The parent frame.
     */
    public AboutBox(JFrame parentFrame) {
        super(parentFrame, true);
        // Index 0 of this array is the dialog title and index 1 is the product name.
        String[] descLabes = ResourceBundleHandler.getInstance().getResources("dialog.help.labels");
        // Index 0 is an image file name, resolved below under the com/mileren/admin/ui/images/
        // resource folder.
        String[] imageNames = ResourceBundleHandler.getInstance().getResources("dialog.help.image");

        getContentPane().setLayout(this.borderLayout2);
        okButton.setPreferredSize(new Dimension(81, 27));
        // Mouse clicks won't move focus to OK; the button is given focus explicitly at the end of
        // the constructor.
        okButton.setRequestFocusEnabled(false);
        this.setTitle(descLabes[0]);

        productNameLabel.setText(descLabes[1]);
        // Version and edition go into borderless, read-only text fields instead of labels, so the
        // text can still be selected and copied.
        versionTextField.setText(VERSION);
        versionTextField.setBorder(null);
        versionTextField.setEditable(false);
        versionTextField.setBackground(Color.WHITE);
        editionTextField.setText(EDITION);
        editionTextField.setBorder(null);
        editionTextField.setEditable(false);
        editionTextField.setBackground(Color.WHITE);

        okButton.setText("OK");
        infoPanel.setLayout(borderLayout1);
        final int labelHeight=25;
        productNameLabel.setPreferredSize(new Dimension(230, labelHeight));
        versionTextField.setPreferredSize(new Dimension(64, labelHeight));
        editionTextField.setPreferredSize(new Dimension(88, labelHeight));

        // The image label fills the centre of imagePanel, and the info panel sits to its east.
        imagePanel.setLayout(boxLayout21);
        infoPanel.setBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)));
        innerInfoPanel.setLayout(new BoxLayout(innerInfoPanel, BoxLayout.Y_AXIS));
        setResizable(false);
        getContentPane().add(imagePanel, BorderLayout.CENTER);
        imagePanel.add(image, BorderLayout.CENTER);
        getContentPane().add(infoPanel, BorderLayout.EAST);

        infoPanel.add(innerInfoPanel, BorderLayout.CENTER);

        // A 3 px top gap, the three text rows, a 30 px gap, then glue that takes up any remaining
        // height.
        innerInfoPanel.add(Box.createVerticalStrut(3));
        innerInfoPanel.add(productNameLabel);
        innerInfoPanel.add(versionTextField);
        innerInfoPanel.add(editionTextField);
        innerInfoPanel.add(Box.createVerticalStrut(30));
        innerInfoPanel.add(Box.createVerticalGlue());
        innerInfoPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        
        infoPanel.add(okPanel, BorderLayout.SOUTH);
        
        productNameLabel.setBackground(Color.WHITE);
        productNameLabel.setFont(productNameLabel.getFont().deriveFont(Font.BOLD));
        versionTextField.setBackground(Color.WHITE);
        okPanel.setBackground(Color.WHITE);
        okPanel.add(okButton, null);
        
        ImageIcon aboutIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/" + imageNames[0]);
 
        
        // When set, this path replaces the bundled image. Any Throwable is logged at warn level
        // and the bundled icon stays in use, so a bad path cannot stop the dialog from opening.
        String customAboutImagePath = System.getProperty("com.gs.about-image.path");
        if (customAboutImagePath != null){
            // try...catch{} to ensure we don't mess up existing boot in-case of a configuration error, and to use the default icon.
            try{
                ImageIcon aboutIconLocal = new ImageIcon(customAboutImagePath);
                if (aboutIconLocal != null)
                    aboutIcon = aboutIconLocal;
            }catch(Throwable t){
                if (LOGGER.isWarnEnabled())
                    LOGGER.warn(t.toString(), t);
            }
        }
        
        innerInfoPanel.setBackground(Color.WHITE);
        image.setIcon(aboutIcon);

        okButton.addActionListener(new ActionListener() {
            /**
             * Processes when an action occurs to close dialog.
             * 
             * @param e The event.
             */
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // pack must run before positioning, because the placement depends on the packed size.
        pack();
        JSpaceUIUtils.setLocationRelativeTo(this, parentFrame);
        okButton.grabFocus();
    }
}
