package com.mileren.admin.ui;

import com.mileren.grid.gsm.GSM;
import com.mileren.grid.standin.StandInGrid;
import com.mileren.logger.GSLogConfigLoader;
import com.mileren.start.SystemConfig;
import com.mileren.start.SystemInfo;
import com.torvelio.core.IJSpace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.jini.config.Configuration;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;
import org.openspaces.pu.container.servicegrid.deploy.Deploy;
import org.slf4j.LoggerFactory;

/**
 * Test helper: one stand-in grid per test JVM (surefire forks one JVM per test class), on free
 * ports (lookup and RMI registry), with the console's locators and groups settings pointed at it;
 * the console built as MainUI.main builds it behind the licence check; deployments made with the
 * grid's GSM; and small waits, searches and clicks.
 */
public final class TestGrid {
    private static StandInGrid grid;
    private static MainUI console;
    private static GSM gsm;

    private TestGrid() {
    }

    /**
     * The grid is started once per JVM; synchronized, so callers racing on the first call start
     * only one.
     */
    public static synchronized StandInGrid get() throws Exception {
        if (grid == null) {
            // Port 0 takes free ports, so JVMs forked side by side do not clash.
            System.setProperty(StandInGrid.PORT, "0");
            System.setProperty(StandInGrid.RMI_PORT, "0");
            // A group unique by nanoTime keeps multicast from mixing this grid with others on the
            // host.
            System.setProperty(StandInGrid.GROUP, "test-grid-" + System.nanoTime());
            grid = StandInGrid.start();
            // a test class takes a minute at most: one still running after ten shows where it hangs
            Thread watchdog = new Thread(new Runnable() {
                public void run() {
                    try {
                        // 600000 ms is ten minutes.
                        Thread.sleep(600000);
                        dumpThreads();
                    } catch (InterruptedException e) {
                        // the JVM ends
                    }
                }
            }, "test watchdog");
            // As a daemon, the watchdog never keeps the JVM alive.
            watchdog.setDaemon(true);
            watchdog.start();
            // These are set before any console is built, so the console reads the grid's locator
            // and group.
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
        // Steps run in main's order: log config and look and feel come before any component
        // exists.
        GSLogConfigLoader.getLoader("ui");
        MainUI.setLookAndFeel();
        final Configuration config = SystemConfig.getInstance(new String[]{"services.config"}).getConfiguration();
        // main keeps its logger and the configuration, which discovery reads, in static fields
        setStatic("LOGGER", LoggerFactory.getLogger("com.mileren.admin.ui"));
        setStatic("_config", config);
        // The one-element array hands the frame back out of the runnable.
        final MainUI[] ui = new MainUI[1];
        // Components are built on the event thread; a failure comes back from invokeAndWait
        // wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ui[0] = new MainUI(config, new LogoWindow(new JFrame()).getProgressBar());
                    // Discovery starts before the frame is shown, as in main.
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
    public static <T> T onEdt(final Callable<T> task) throws Exception {
        // Called on the event thread, waiting for a queued task would wait on itself forever.
        if (SwingUtilities.isEventDispatchThread())
            return task.call();
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    result.set(task.call());
                } catch (Throwable e) {
                    failure.set(e);
                } finally {
                    done.countDown();
                }
            }
        });
        // After 60 s the thread stacks are printed, then the test fails.
        if (!done.await(60, TimeUnit.SECONDS)) {
            dumpThreads();
            throw new AssertionError("The event thread did not run the task within 60 s");
        }
        if (failure.get() instanceof Error)
            throw (Error) failure.get();
        if (failure.get() != null)
            throw (Exception) failure.get();
        return result.get();
    }

    /** Runs the code on the event thread (at once if called there) and waits for it. */
    public static void onEdt(Runnable code) throws Exception {
        // The callable's result is always null.
        onEdt(Executors.callable(code));
    }

    /** Clicks the button later on the event thread, as the user would: a modal dialog it opens does not block the caller. */
    public static void clickLater(final AbstractButton button) {
        // invokeLater returns at once; a modal dialog opened by the click would otherwise hold the
        // caller until it closes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Polls the condition until it holds or the time is up; fails with the message then. */
    public static void waitFor(String message, long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The condition is checked before any sleep; a null result counts as not yet met.
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                dumpThreads();
                throw new AssertionError("Timed out waiting for: " + message);
            }
            // The condition is polled every 200 ms.
            Thread.sleep(200);
        }
    }

    /** Waits until the console's tree selection thread has built the views of the selections made so far. */
    public static void waitForSelections() throws Exception {
        if (console == null)
            return; // a start without the console (BenchmarkMain) has no such thread
        final CountDownLatch handled = new CountDownLatch(1);
        // The latch counts down only after the selections already queued on that thread have run.
        console.getTreeSelectionsExecutor().submit(null, new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        if (!handled.await(60, TimeUnit.SECONDS)) {
            dumpThreads();
            throw new AssertionError("The tree selection thread did not finish its selections within 60 s");
        }
    }

    /** Prints every thread's stack and the lock it waits for: what a wait that timed out was held up by. */
    private static void dumpThreads() {
        // The dump includes locked monitors and synchronizers, so the lock owners can be named.
        for (ThreadInfo thread : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            System.err.println('"' + thread.getThreadName() + "\" " + thread.getThreadState() + " on " + thread.getLockName() + " held by " + thread.getLockOwnerName());
            for (StackTraceElement frame : thread.getStackTrace())
                System.err.println("\tat " + frame);
        }
    }

    /** Every component of the given type under the container, depth first. */
    public static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // Matches nested inside a match are found too.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }

    /** The showing dialog with the title, or null. */
    public static JDialog dialog(String title) {
        // Only showing dialogs count, so a disposed dialog with the same title is never returned.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
                return (JDialog) window;
        }
        return null;
    }

    /** The showing dialog with the title, once there is one. */
    public static JDialog waitForDialog(final String title) throws Exception {
        waitFor("dialog " + title, 60000, new Callable<Boolean>() {
            public Boolean call() {
                return dialog(title) != null;
            }
        });
        // This is null if the dialog closed between the wait and this lookup.
        return dialog(title);
    }

    /** The message of the option pane in the dialog, as text. */
    public static String message(JDialog dialog) {
        return String.valueOf(find(dialog.getContentPane(), JOptionPane.class).get(0).getMessage());
    }

    /** The first button of the type (AbstractButton: any) with the text under the container. */
    public static <T extends AbstractButton> T button(Container container, Class<T> type, String text) {
        for (T button : find(container, type))
            if (text.equals(button.getText()))
                return button;
        throw new AssertionError("No button " + text);
    }

    /** The item of the console's menu bar reached through the menus with these texts, e.g. "Settings", "Discovery", "Group Management...". */
    public static JMenuItem menuItem(MainUI ui, String... path) {
        JMenuItem item = null;
        // The first top-level menu with the text wins; null menus are skipped.
        for (int m = 0; m < ui.getJMenuBar().getMenuCount() && item == null; m++) {
            JMenu menu = ui.getJMenuBar().getMenu(m);
            if (menu != null && path[0].equals(menu.getText()))
                item = menu;
        }
        for (int i = 1; i < path.length && item != null; i++) {
            JMenuItem next = null;
            // A plain item in the middle of a path has no children, so the search ends in the
            // error below.
            for (Component c : item instanceof JMenu ? ((JMenu) item).getMenuComponents() : new Component[0])
                if (next == null && c instanceof JMenuItem && path[i].equals(((JMenuItem) c).getText()))
                    next = (JMenuItem) c;
            item = next;
        }
        if (item == null)
            throw new AssertionError("No menu item " + Arrays.asList(path));
        return item;
    }

    /** The tree under the container whose root has the label, e.g. "Hosts" or "Service Grid Network". */
    public static JTree tree(Container container, String root) {
        for (JTree tree : find(container, JTree.class))
            if (root.equals(String.valueOf(tree.getModel().getRoot())))
                return tree;
        throw new AssertionError("No tree " + root);
    }

    /** The grid's GSM, looked up as a client of the grid finds it. */
    public static synchronized GSM gsm() throws Exception {
        if (gsm == null)
            gsm = (GSM) new LookupLocator("jini://" + get().getLocators()).getRegistrar()
                    .lookup(new ServiceTemplate(null, new Class[]{GSM.class}, null));
        return gsm;
    }

    public static DeployAdmin deployAdmin() throws Exception {
        return (DeployAdmin) gsm().getAdmin();
    }

    /** Deploys with the GSM as the deploy command does: the deployer's argv, the processing unit last. */
    public static OperationalString deploy(String... argv) throws Exception {
        Deploy deployer = new Deploy();
        // The deployer discovers the grid through the grid's group.
        deployer.setGroups(new String[]{get().getGroup()});
        deployer.initializeDiscovery(gsm());
        OperationalString opString = deployer.buildOperationalString(argv);
        deployAdmin().deploy(opString);
        return opString;
    }

    /** Deploys the data grid template under the name, with the deploy options given (e.g. "-cluster", "total_members=2,1"). */
    public static void deployDataGrid(String name, String... options) throws Exception {
        List<String> argv = new ArrayList<String>(Arrays.asList(options));
        argv.addAll(Arrays.asList("-override-name", name, "templates/datagrid"));
        deploy(argv.toArray(new String[0]));
    }

    /**
     * Deploys the data grid template under the name (partitions > 0: a partitioned cluster of that many members)
     * with the deploy options given; returns the members' proxies by partition once all are in lookup.
     */
    public static IJSpace[] deploySpaces(String name, int partitions, String... options) throws Exception {
        List<String> argv = new ArrayList<String>(Arrays.asList(options));
        if (partitions > 0)
            argv.addAll(Arrays.asList("-cluster", "schema=partitioned", "total_members=" + partitions));
        deployDataGrid(name, argv.toArray(new String[0]));
        final ServiceRegistrar registrar = new LookupLocator("jini://" + get().getLocators()).getRegistrar();
        final ServiceTemplate template = new ServiceTemplate(null, new Class[]{IJSpace.class}, new Entry[]{new Name(name)});
        // With zero partitions, one unclustered member is expected.
        final int members = Math.max(1, partitions);
        waitFor(members + " members of space " + name + " in lookup", 60000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // At most 10 items are returned, but totalMatches counts all the matches.
                return registrar.lookup(template, 10).totalMatches == members;
            }
        });
        ServiceMatches matches = registrar.lookup(template, members);
        IJSpace[] spaces = new IJSpace[members];
        for (int i = 0; i < members; i++) {
            IJSpace space = ((IJSpace) matches.items[i].service).getDirectProxy().getNonClusteredProxy();
            String id = space.getURL().getProperty("id");
            // Member ids are 1-based: id "2" goes to spaces[1], and a member without an id goes to
            // spaces[0].
            spaces[id == null ? 0 : Integer.parseInt(id) - 1] = space;
        }
        return spaces;
    }
}
