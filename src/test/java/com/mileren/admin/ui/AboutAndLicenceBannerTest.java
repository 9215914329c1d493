/*
 * Checks Help > About... and the licence banner in the main window, on a console started with a
 * temp home and no secured grid. The About test reads the box's two text fields and closes it with
 * OK. The banner test also builds extra LicenseIndicationBox instances on the EDT, to see how a
 * message with a link is split into labels and how a null message is shown.
 */
package com.mileren.admin.ui;

import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.menuItem;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.security.SecurityDialogs;
import com.mileren.admin.ui.util.AboutBox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help > About... and the licence banner at the end of the toolbar.
 */
public class AboutAndLicenceBannerTest {
    private static MainUI ui;

    @BeforeClass
    public static void console() throws Exception {
        // Only the home is moved to a temp folder; the grid runs unsecured here.
        SecurityDialogs.tempHome();
        ui = TestGrid.console();
    }

    @Test
    public void aboutShowsVersionAndEdition() throws Exception {
        clickLater(menuItem(ui, "Help", "About..."));
        AboutBox about = SecurityDialogs.waitForWindow(AboutBox.class, "About Management Center");
        List<JTextField> texts = TestGrid.find(about.getContentPane(), JTextField.class);
        // Exactly two text fields: the first holds the version, the second the edition.
        assertEquals(2, texts.size());
        assertFalse(texts.get(0).getText().isEmpty());
        // One capital letter and then none, so "Edition: Lite" matches and "Edition: LITE" does
        // not.
        assertTrue(texts.get(1).getText(), texts.get(1).getText().matches("Edition: [A-Z][^A-Z]*"));
        onEdt(() -> button(about.getContentPane(), JButton.class, "OK").doClick());
        // doClick ran on the EDT through onEdt, so the box is already hidden when the call
        // returns.
        assertFalse(about.isShowing());
    }

    // the toolbar holds the banner; a message with a link is split into text, link and text, the link keeping its url
    @Test
    public void toolbarLicenceBannerSplitsOutTheMessageLink() throws Exception {
        // The main window holds exactly one banner.
        assertEquals(1, TestGrid.find(ui.getContentPane(), MainUI.LicenseIndicationBox.class).size());
        // LicenseIndicationBox is an inner class, so it is built from the ui instance, and on the
        // EDT.
        MainUI.LicenseIndicationBox box = onEdt(() -> ui.new LicenseIndicationBox(
                "Your licence ends soon. <A HREF=http://example.com/buy target=_blank>Renew it</a> today."));
        List<String> texts = texts(box);
        assertEquals("Your licence ends soon. ", texts.get(0));
        // The middle label carries the link as markup, so only its text between tags is checked.
        assertTrue(texts.get(1), texts.get(1).contains(">Renew it<"));
        assertEquals(" today.", texts.get(2));
        // The link label is the second JLabel; its _url field, read by reflection, holds the href
        // value.
        JLabel link = TestGrid.find(box, JLabel.class).get(1);
        Field url = link.getClass().getDeclaredField("_url");
        url.setAccessible(true);
        assertEquals("http://example.com/buy", url.get(link));
        // A null message gives a box with no labels.
        assertTrue(texts(onEdt(() -> ui.new LicenseIndicationBox(null))).isEmpty());
    }

    /**
     * Label texts in the order TestGrid.find returns the labels.
     */
    private static List<String> texts(MainUI.LicenseIndicationBox box) {
        List<String> texts = new ArrayList<String>();
        for (JLabel label : TestGrid.find(box, JLabel.class))
            texts.add(label.getText());
        return texts;
    }
}
