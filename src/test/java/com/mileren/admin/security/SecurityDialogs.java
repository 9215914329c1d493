package com.mileren.admin.security;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.grid.standin.StandInGrid;
import com.mileren.security.service.SecuredService;

import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.jini.core.lookup.ServiceItem;

/**
 * Test helper for the security tests: a secured stand-in grid with its home (and so the security directory
 * copied from the sample) in a temp folder, and driving of the console's modal dialogs from the test thread.
 */
public final class SecurityDialogs {

    public static final long TIMEOUT = 60000;

    private SecurityDialogs() {
    }

    /** The grid's services ask for logins; the work folder, where the directory is copied, is a temp folder. */
    public static void securedGrid() throws Exception {
        // This must be set before TestGrid starts the grid, because only services started after it
        // ask for logins.
        System.setProperty(StandInGrid.SECURED, "true");
        tempHome();
    }

    public static void tempHome() throws Exception {
        // Each call makes a new temp folder, so the security directory copied from the sample
        // never lands in a shared home.
        System.setProperty("com.gs.home", Files.createTempDirectory("tsec-home").toString());
    }

    /** The showing window of the type (and title, if given). */
    public static <T extends Window> T waitForWindow(Class<T> type, String title) throws Exception {
        // The lambda can only capture effectively final locals, so the found window is carried out
        // through the reference.
        AtomicReference<T> found = new AtomicReference<T>();
        TestGrid.waitFor("a showing " + type.getSimpleName() + (title == null ? "" : " \"" + title + "\""), TIMEOUT, () -> {
            found.set(showing(type, title));
            return found.get() != null;
        });
        return found.get();
    }

    public static <T extends Window> T showing(Class<T> type, String title) {
        // The first match wins. Null when none is showing, so callers can also use this to check
        // that no such window is open.
        for (Window window : Window.getWindows())
            if (type.isInstance(window) && window.isShowing() && (title == null || title.equals(titleOf(window))))
                return type.cast(window);
        return null;
    }

    private static String titleOf(Window window) {
        // Window has no title of its own. Other windows yield null, so they match only when no
        // title is asked for.
        return window instanceof JDialog ? ((JDialog) window).getTitle()
                : window instanceof java.awt.Frame ? ((java.awt.Frame) window).getTitle() : null;
    }

    /** Waits for the option pane dialog of the title, answers it with the option and returns its message. */
    public static String answer(String title, int option) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        TestGrid.waitFor("option pane \"" + title + "\"", TIMEOUT, () -> {
            // Requiring a JOptionPane inside keeps a LoginDialog titled "Login" from being taken
            // for the "Login" message pane.
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())
                        && !TestGrid.find(((JDialog) window).getContentPane(), JOptionPane.class).isEmpty())
                    found.set((JDialog) window);
            return found.get() != null;
        });
        JDialog dialog = found.get();
        JOptionPane pane = TestGrid.find(dialog.getContentPane(), JOptionPane.class).get(0);
        // The message is read before answering, because the pane goes away once a value is set.
        String message = String.valueOf(pane.getMessage());
        // Setting the value on the EDT closes the dialog that JOptionPane created for the pane.
        TestGrid.onEdt(() -> pane.setValue(option));
        // Waiting for the close keeps the next answer() from finding this same dialog again.
        TestGrid.waitFor(title + " closed", TIMEOUT, () -> !dialog.isShowing());
        return message;
    }

    /** The text fields (password fields included) of the container, in layout order. */
    public static List<JTextField> fields(Container container) {
        return TestGrid.find(container, JTextField.class);
    }

    /** The status bar's "Logged in as" label of the console. */
    public static JLabel userLabel(MainUI ui) throws Exception {
        return (JLabel) field(ui, "_loggedUserInfoLabel");
    }

    /** The status bar's lock button (it opens the login monitor), or null while it is hidden. */
    public static JButton lockButton(MainUI ui) throws Exception {
        JToolBar toolBar = (JToolBar) field(ui, "_securMonitorToolBar");
        // The lock button is the toolbar's first component. The toolbar shows only while someone
        // is logged in, so null means logged out.
        return toolBar.isShowing() ? (JButton) toolBar.getComponentAtIndex(0) : null;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The discovered secured services: every service item of the repository that is a SecuredService. */
    public static List<ServiceItem> securedItems() {
        List<ServiceItem> items = new ArrayList<ServiceItem>();
        for (ServiceItem item : Repository.getInstance().getServiceItems())
            if (item.service instanceof SecuredService)
                items.add(item);
        return items;
    }

    /** Waits until the console knows the grid's GSM, GSA, ESM and two GSCs. */
    public static List<ServiceItem> waitForSecuredServices() throws Exception {
        // At least five covers the GSM, GSA, ESM and two GSCs. The monitor holder check guarantees
        // that gsmItem() has an index 0.
        TestGrid.waitFor("five secured services and the GSM", TIMEOUT,
                () -> securedItems().size() >= 5 && Repository.getInstance().getProvisionMonitorHolders().length > 0);
        return securedItems();
    }

    public static ServiceItem gsmItem() {
        // Throws when no GSM is known, so call this after waitForSecuredServices().
        return Repository.getInstance().getProvisionMonitorHolders()[0].getServiceItem();
    }

    /** Disposes every showing dialog (a failed test may leave one open). */
    public static void closeDialogs() throws Exception {
        // Disposed on the EDT, because Swing windows must be changed there.
        TestGrid.onEdt(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing())
                    window.dispose();
        });
    }
}
