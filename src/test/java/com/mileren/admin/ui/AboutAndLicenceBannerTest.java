package com.mileren.admin.ui;

import static com.mileren.admin.security.SecurityDialogs.button;
import static com.mileren.admin.security.SecurityDialogs.clickLater;
import static com.mileren.admin.security.SecurityDialogs.menuItem;
import static com.mileren.admin.security.SecurityDialogs.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.security.SecurityDialogs;
import com.mileren.admin.ui.util.AboutBox;
import com.mileren.internal.license.LicenseValidation;
import com.mileren.internal.version.PlatformVersion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * X1 Help > About... and X3 the licence banner at the end of the toolbar.
 */
public class AboutAndLicenceBannerTest {
    private static MainUI ui;

    @BeforeClass
    public static void console() throws Exception {
        SecurityDialogs.tempHome();
        ui = TestGrid.console();
    }

    // X1
    @Test
    public void aboutShowsVersionAndEdition() throws Exception {
        clickLater(menuItem(ui, "Help", "About..."));
        AboutBox about = SecurityDialogs.waitForWindow(AboutBox.class, "About Management Center");
        List<String> texts = new ArrayList<String>();
        for (JTextField field : TestGrid.find(about.getContentPane(), JTextField.class))
            texts.add(field.getText());
        assertEquals(List.of(PlatformVersion.getOfficialVersion(), "Edition: Lite"), texts);
        onEdt(() -> button(about.getContentPane(), JButton.class, "OK").doClick());
        assertFalse(about.isShowing());
    }

    // X3
    @Test
    public void toolbarShowsTheLicenceMessage() throws Exception {
        String message = LicenseValidation.handleLicense(LicenseValidation.ManagementToolType.UI, null).getLicenseMessage();
        List<MainUI.LicenseIndicationBox> boxes = TestGrid.find(ui.getContentPane(), MainUI.LicenseIndicationBox.class);
        assertEquals(1, boxes.size());
        assertEquals(List.of(message), texts(boxes.get(0)));
    }

    // X3: a message with a link is split into text, link and text; the link keeps its url
    @Test
    public void licenceMessageLinkIsSplitOut() throws Exception {
        MainUI.LicenseIndicationBox box = onEdt(() -> ui.new LicenseIndicationBox(
                "Your licence ends soon. <A HREF=http://example.com/buy target=_blank>Renew it</a> today."));
        List<String> texts = texts(box);
        assertEquals("Your licence ends soon. ", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).contains(">Renew it<"));
        assertEquals(" today.", texts.get(2));
        JLabel link = TestGrid.find(box, JLabel.class).get(1);
        Field url = link.getClass().getDeclaredField("_url");
        url.setAccessible(true);
        assertEquals("http://example.com/buy", url.get(link));
        assertTrue(texts(onEdt(() -> ui.new LicenseIndicationBox(null))).isEmpty());
    }

    private static List<String> texts(MainUI.LicenseIndicationBox box) {
        List<String> texts = new ArrayList<String>();
        for (JLabel label : TestGrid.find(box, JLabel.class))
            texts.add(label.getText());
        return texts;
    }
}
