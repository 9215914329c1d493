/*
 * Static helpers for a Swing and AWT browser of spaces. They place windows, enable or clear whole
 * component trees, build and parse colon-joined cluster node ids, pick tree icons for spaces and
 * processing-unit instances, check privileges of the logged-in user, and format durations, counts
 * and byte sizes. Class initialization loads the SpaceBrowserResources bundle, one tree icon and
 * three instance icons, and configures the shared DecimalFormat instances that the formatting
 * methods read. Icon choice starts in getSpaceModeValue, which maps a SpaceMode to a small number,
 * goes through getSpaceIcon, and ends in getPrimaryBackupSpaceIcon, which adds security and mirror
 * state. The permission methods look up an Authentication per ServiceID in
 * SecurityServicesRepository, and each turns any exception into a denial.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.grid.gsc.GSC;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members; the bundle, icons and formatters are set once during class
 * initialization and only read by the methods afterwards.
 */
public class JSpaceUIUtils {
    /**
     * Set the node id separator.
     */
    public static final String CLUSTER_NODE_ID_SEPARATOR = ":";

    /**
     * default selection background color
     */
    public static final Color SELECTION_BACKGROUND_COLOR = new Color(164, 192, 221);

    /**
     * The following class was not found. Please add it to the classpath:
     */
    public static final String CLASS_NOT_FOUND_MESSAGE = "The following class was not found. Please add it to the classpath:";
    /**
     * Dialog title paired with CLASS_NOT_FOUND_MESSAGE; neither constant is read inside this
     * class.
     */
    public static final String CLASS_NOT_FOUND_TTILE = "Class Not Found";


    /**
     * Returned by getSpaceIcon for mode 4; loaded in the static block from the thirteenth entry of
     * the tree.icons resource list.
     */
    private static ImageIcon removedFromJiniLusSpaceIcon;
    private static ImageIcon jettyIcon;
    /**
     * These three icons are the only results of getPUInstanceIcon; they are loaded through
     * UIHelper from the admin images package in the static block.
     */
    private static ImageIcon primaryPUInstanceIcon;
    private static ImageIcon backupPUInstanceIcon;
    private static ImageIcon regulPUInstanceIcon;

    /**
     * The resources directory, that contains all needed images.
     */
    public static final String RESOURCE_DIR = "/image/browser";


    /**
     * The tree node icons property name.
     */
    public static final String TREE_ICONS = "tree.icons";

    /**
     * the browser resource bundle
     */
    private static ResourceBundle resource;
    /**
     * Two-fraction-digit format used only by getFullTimeRepresentation for its
     * seconds-with-fraction form.
     */
    private static DecimalFormat nf;

    static {
        // The steps below run in order at class load; the bundle must be loaded before
        // getResources is called, because getResources reads the resource field directly.
        nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            // A missing bundle prints a message on standard error and ends the whole JVM with
            // status 1, so nothing in this class can be used without SpaceBrowserResources on the
            // classpath.
            resource = ResourceBundle.getBundle("SpaceBrowserResources");
        } catch (MissingResourceException e) {
            System.err.println();
            System.err.println("Can't find the SpaceBrowserResources.properties file that contains all resource names.");
            System.exit(1);
        }

        // The tree.icons value must list at least thirteen comma-separated file names, or indexing
        // entry 12 throws and class initialization fails; the chosen name is resolved under
        // RESOURCE_DIR on the classpath.
        String[] treeIcons = JSpaceUIUtils.getResources(JSpaceUIUtils.TREE_ICONS);
        removedFromJiniLusSpaceIcon = new ImageIcon(JSpaceUIUtils.class.getResource(RESOURCE_DIR + "/" + treeIcons[12]));

        String path = ("com/mileren/admin/ui/images/");
        backupPUInstanceIcon = UIHelper.getImageIcon(path + "backup_pu_instance.png");
        primaryPUInstanceIcon = UIHelper.getImageIcon(path + "primary_pu_instance.png");
        regulPUInstanceIcon = UIHelper.getImageIcon(path + "pu_instance.png");
    }

    /**
     * Width and height in pixels of the square drawn by getDockTitleIcon.
     */
    private static final int ICON_SIZE = 8;

    /**
     * View identifier strings for the browser; this class defines them but does not read them.
     */
    public static final String VIEW_SPACE = "SpaceView";
    public static final String VIEW_CLUSTER_CLASSES = "ClusterClasses";
    public static final String VIEW_CLUSTER_TRANSACTIONS = "ClusterTransactions";
    public static final String VIEW_CLUSTER_CONNECTIONS = "ClusterConnections";
    public static final String VIEW_CLUSTER_QUERY = "ClusterQuery";
    public static final String VIEW_CLUSTER_STATISTICS = "ClusterStatistics";
    public static final String VIEW_CLUSTER_BENCHMARK = "ClusterBenchmark";
    public static final String VIEW_CLUSTER_GRAPH = "ClusterGraph";
    public static final String VIEW_SINGLE_SPACE_CLASSES = "SingleSpaceClasses";
    public static final String VIEW_SINGLE_SPACE_TRANSACTIONS = "SingleSpaceTransactions";
    public static final String VIEW_SINGLE_SPACE_QUERY = "SingleSpaceQuery";
    public static final String VIEW_SINGLE_SPACE_STATISTICS = "SingleSpaceStatistics";
    public static final String VIEW_SINGLE_SPACE_CONNECTIONS = "SingleSpaceConnections";
    public static final String VIEW_SINGLE_SPACE_BENCHMARK = "SingleSpaceBenchmark";


    public static final String VIEW_UNMANAGED_SPACES = "UnmanagedSpaces";
    public static final String VIEW_EVENT_CONTAINERS = "EventContaienrs";
    public static final String VIEW_REMOTE_SERVICES = "RemoteServices";
    public static final String VIEW_PU_INSTANCES = "PUInstances";
    public static final String VIEW_PU_CONFIGURATION = "PUConfiguration";
    public static final String VIEW_JEE_CONFIGURATION = "JEEConfiguration";
    public static final String VIEW_PU_INSTANCE_PROPERTIES = "PUInstanceProperties";

    public static final String VIEW_NO_PERMISSIONS = "ViewNoPermissions";
    public static final String VIEW_NO_SPACE_OPERATIONS_PERMISSIONS = "ViewNoSpaceOperationsPermissions";

    /**
     * Binary size thresholds, each 1024 times the previous, used by formatBytesBigValue.
     */
    private static final long KB = 1024;
    private static final long MB = KB * KB;
    private static final long GB = MB * KB;
    private static final long TB = GB * KB;

    public static final String BYTES_NAME = "B";
    private static final String KB_NAME = "KB";
    private static final String MB_NAME = "MB";
    private static final String GB_NAME = "GB";
    private static final String TB_NAME = "TB";

    /**
     * Decimal thresholds, each 1000 times the previous, used by formatBigValue, where only K and M
     * take part.
     */
    private static final long K = 1000;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    /**
     * Shared formatters with zero, one and two fraction digits behind the format helpers. They use
     * the default locale's pattern, so grouping and decimal separators follow that locale.
     * DecimalFormat is not synchronized, so concurrent callers need outside coordination.
     */
    private static final DecimalFormat _numberFormat = new DecimalFormat();
    private static final DecimalFormat _numberWithFloatFormat = new DecimalFormat();
    private static final DecimalFormat _numberFloatFormat2Digits = new DecimalFormat();

    static {
        _numberFormat.setMaximumFractionDigits(0);
        _numberWithFloatFormat.setMaximumFractionDigits(1);
        _numberFloatFormat2Digits.setMaximumFractionDigits(2);
    }

    /**
     * Assigned after both static blocks, so code in those blocks cannot log through it.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Returns a resource bundle object.
     */

    public static ResourceBundle getResource() {
        // getBundle either returns a bundle or the static block exits the JVM, so once this class
        // is usable the returned bundle is never null.
        return resource;
    }

    /**
     * Returns a tokens array of resources
     */
    public static String[] getResources(String resourceName) {
        // getString throws MissingResourceException for an absent key. The value is split on
        // commas and each token trimmed: "a.png, b.png" gives {"a.png", "b.png"}, and
        // StringTokenizer skips empty tokens, so "a.png,,b.png" gives two entries.
        String prop = resource.getString(resourceName);
        StringTokenizer st = new StringTokenizer(prop, ",");
        // countTokens is read before any token is consumed, so the array length matches the number
        // of loop iterations exactly.
        String[] resources = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++)
            resources[i] = st.nextToken().trim();

        return resources;
    }


    /**
     * Recursive set the awt components status in the given container
     *
     * @param owner
     * @param status
     */
    public static void setAWTComponentsStatus(Container owner, boolean status) {
        Component comp = null;

        // Returns quietly for a null or empty container; the owner's own enabled state is never
        // changed, only that of its descendants.
        if (owner == null || owner.getComponentCount() == 0)
            return;

        for (int i = 0; i < owner.getComponentCount(); i++) {
            comp = owner.getComponent(i);

            // Recursion runs before setEnabled, so a nested container's children are switched
            // before the container itself and every depth is reached.
            if (comp instanceof Container)
                setAWTComponentsStatus((Container) comp, status);

            comp.setEnabled(status);
        }
    }//setAWTComponentsStatus

    /**
     * Centers the window on the whole screen using its current size, so the size must be set, for
     * example by pack, before the call; a 1920x1080 screen and an 800x600 window give (560, 240).
     */
    public static void setCenterAWTWindow(final java.awt.Window window) {
        final Dimension screenSize, size;
        final Toolkit toolKit = Toolkit.getDefaultToolkit();
        screenSize = toolKit.getScreenSize();
        size = window.getSize();
        final int y = (int) (screenSize.getHeight() / 2) - (int) (size.getHeight() / 2);
        final int x = (int) (screenSize.getWidth() / 2) - (int) (size.getWidth() / 2);
        window.setLocation(x, y);
        // Only the owner's cursor is reset to the default; a window without an owner is just
        // moved.
        final Window parent = window.getOwner();
        if(null != parent)
            parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    /**
     * Recursive resets the fields values in the given container
     *
     * @param owner
     */
    public static void cleanAWTContainer(Container owner) {
        Component comp = null;

        // Same depth-first walk as setAWTComponentsStatus; components that are not text fields or
        // checkboxes keep their state.
        if (owner == null || owner.getComponentCount() == 0)
            return;

        for (int i = 0; i < owner.getComponentCount(); i++) {
            comp = owner.getComponent(i);

            if (comp instanceof Container)
                cleanAWTContainer((Container) comp);

            // JTextField and TextField, like JCheckBox and Checkbox, belong to separate Swing and
            // AWT hierarchies, so each needs its own branch: texts become empty and boxes become
            // unchecked.
            if (comp instanceof JTextField)
                ((JTextField) comp).setText("");
            else if (comp instanceof TextField)
                ((TextField) comp).setText("");
            else if (comp instanceof JCheckBox)
                ((JCheckBox) comp).setSelected(false);
            else if (comp instanceof Checkbox)
                ((Checkbox) comp).setState(false);
        }
    }//cleanAWTContainer


    /**
     * Sets the location of the child relative to the component c. If the component c is not on the screen , set the child completely on the screen.
     *
     * @param child
     * @param c
     */
    public static void setLocationRelativeTo(Component child, Component c) {
        // root ends up as c itself when c is a Window or Applet, otherwise as its nearest Window
        // or Applet ancestor, or null when there is none.
        Container root = null;

        if (c != null) {
            if (c instanceof Window || c instanceof Applet)
                root = (Container) c;
            else {
                // no ancestor named root so search for the ancestor that is a Window
                Container parent = c.getParent();
                while (parent != null) {
                    if (parent instanceof Window || parent instanceof Applet) // Applet support
                    {
                        root = parent;
                        break;
                    }

                    parent = parent.getParent();
                }
            }
        }

        // Falls back to screen centering when the invoker is null or hidden, has no top-level
        // ancestor, or that ancestor is hidden; a 1920x1080 screen and a 400x300 child give (760,
        // 390).
        if (c == null || !c.isShowing() || root == null || !root.isShowing()) {
            // can't center - no invoker so center on screen
            Dimension paneSize = child.getSize();
            Dimension screenSize = child.getToolkit().getScreenSize();

            child.setLocation((screenSize.width - paneSize.width) / 2,
                    (screenSize.height - paneSize.height) / 2);
        } else {
            // center on invoking component
            Dimension invokerSize = c.getSize();
            Point invokerScreenLocation;

            if (root instanceof Applet)
                invokerScreenLocation = c.getLocationOnScreen();
            else {
                // compute the invoker location on the screen from it's location on the specified root window
                invokerScreenLocation = new Point(0, 0);
                // Adds each component's location, which is relative to its parent, up to and
                // including root; the root window's location is already in screen coordinates, so
                // the sum is the invoker's screen position.
                Component tc = c;
                while (tc != null) {
                    Point tcl = tc.getLocation();
                    invokerScreenLocation.x += tcl.x;
                    invokerScreenLocation.y += tcl.y;
                    if (tc == root)
                        break;
                    tc = tc.getParent();
                }
            }

            Rectangle windowBounds = child.getBounds();
            // Shifting right by one halves the size difference: an invoker at (100, 100) sized
            // 400x300 and a 200x100 child give dx = 100 + 100 = 200 and dy = 100 + 100 = 200.
            int dx = invokerScreenLocation.x +
                    ((invokerSize.width - windowBounds.width) >> 1);
            int dy = invokerScreenLocation.y +
                    ((invokerSize.height - windowBounds.height) >> 1);

            // make sure the dialog is fully visible
            Dimension ss = child.getToolkit().getScreenSize();
            // When the child would cross the bottom edge it is pinned to the bottom and moved
            // beside the invoker, to its right if the invoker starts in the left half of the
            // screen, otherwise to its left.
            if (dy + windowBounds.height > ss.height) {
                dy = ss.height - windowBounds.height;
                // The window on the left
                if (invokerScreenLocation.x < (ss.width >> 1))
                    dx = invokerScreenLocation.x + invokerSize.width;
                else // The window on the right
                    dx = invokerScreenLocation.x - windowBounds.width;
            }
            // The last clamps keep the right edge and the top-left corner on screen; the
            // right-edge clamp runs first, so a child wider than the screen ends at x = 0.
            if (dx + windowBounds.width > ss.width)
                dx = ss.width - windowBounds.width;
            if (dx < 0)
                dx = 0;
            if (dy < 0)
                dy = 0;

            child.setLocation(dx, dy);
        }
    }


    /**
     * Create the space representation name in the following format: <br>
     * <hostName>:<containerName>:<spaceName>
     *
     * @param hostName      Host name
     * @param containerName Container name
     * @param spaceName     Space name
     * @return The space representaion name
     */
    public static String createSpaceRepresentationName(String hostName,
                                                       String containerName,
                                                       String spaceName) {
        // No null handling: a null part is appended as the text "null", so ("h", null, "s") gives
        // "h:null:s".
        return hostName + ":" + containerName + ":" + spaceName;
    }//createSpaceRepresentationName

    //formats the cluster node id in the following format : cluster name:cluster group name:node name

    /**
     * Create the cluster view node id in the following format : cluster name:cluster group name:cluster group member name
     */
    public static String createClusterGuiId(TreePath treePath) {
        // Passes the full path on; only its last three components are used.
        Object[] path = treePath.getPath();

        return createClusterGuiId(path);
    }


    /**
     * Create the cluster view node id in the following format : cluster name:cluster group name:cluster group member name
     */
    public static String createClusterGuiId(Object[] path) {
        // Uses toString of the last three path elements as member, group and cluster; a path with
        // fewer than three elements throws ArrayIndexOutOfBoundsException. Example: [root, "c1",
        // "g1", "m1"] gives "c1:g1:m1".
        String memberName = path[path.length - 1].toString();
        String clusterGroupName = path[path.length - 2].toString();
        String clusterName = path[path.length - 3].toString();
        return createClusterGuiId(clusterName,clusterGroupName,memberName);
    }

    /**
     * Create the cluster view node id in the following format : cluster name:cluster group name:cluster group member name
     */
    public static String createClusterGuiId(String clusterName, String clusterGroupName, String memberName) {
        // A null group becomes empty, giving "c1::m1"; null cluster or member names are appended
        // as "null".
        if (clusterGroupName == null)
            clusterGroupName = "";

        StringBuilder strBuffer = new StringBuilder();
        strBuffer.append(clusterName);
        strBuffer.append(JSpaceUIUtils.CLUSTER_NODE_ID_SEPARATOR);
        strBuffer.append(clusterGroupName);
        strBuffer.append(JSpaceUIUtils.CLUSTER_NODE_ID_SEPARATOR);
        strBuffer.append(memberName);

        return strBuffer.toString();
    }

    /**
     * Resolves the cluster name , cluster group name and cluster group member name<br>
     * of the given cluster node id.<br>
     *
     * @param clusterNodeId The given cluster node id
     * @return A string array that contains the cluster name , cluster group name and cluster group member name
     */
    public static String[] resolveClusterGuiId(String clusterNodeId) {
        // Splits at the first two separators, and the member keeps any later colons: "c1:g1:m1:x"
        // gives {"c1", "g1", "m1:x"} and "c1::m1" gives {"c1", "", "m1"}. With fewer than two
        // separators indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
        int delimeterIndex1 = clusterNodeId.indexOf(JSpaceUIUtils.CLUSTER_NODE_ID_SEPARATOR);
        String clusterName = clusterNodeId.substring(0, delimeterIndex1);
        int delimeterIndex2 = clusterNodeId.indexOf(JSpaceUIUtils.CLUSTER_NODE_ID_SEPARATOR, delimeterIndex1 + 1);
        String groupName = clusterNodeId.substring(delimeterIndex1 + 1, delimeterIndex2);
        //+1 jump over the delimiter
        String memberName = clusterNodeId.substring(delimeterIndex2 + 1);

        return new String[]{clusterName, groupName, memberName};
    }

    /**
     * Creating a small rectangle icon to be shown in the tabbed dock title tabs
     */
    public static Icon getDockTitleIcon() {
        // Each call returns a new stateless icon that paints a dark 8x8 square, then a 6x6 fill of
        // SELECTION_BACKGROUND_COLOR inset by one pixel, leaving a one-pixel dark border.
        Icon rectangleIcon = new Icon() {
            public int getIconHeight() {
                return ICON_SIZE;
            }

            public int getIconWidth() {
                return ICON_SIZE;
            }

            public void paintIcon(Component c, Graphics g, int x, int y) {
                Color oldColor = g.getColor();
                g.setColor(new Color(0x46, 0x46, 0x46));
                g.fillRect(x, y, ICON_SIZE, ICON_SIZE);
                g.setColor(SELECTION_BACKGROUND_COLOR);
                g.fillRect(x + 1, y + 1, ICON_SIZE - 2, ICON_SIZE - 2);
                // Restores the caller's color so the Graphics keeps its state for whatever is
                // painted next.
                g.setColor(oldColor);
            }
        };

        return rectangleIcon;
    }

    /**
     * Returns the space mode compatible with constants defined in IconCatalog
     */
    public static short getSpaceModeValue(SpaceMode spaceModeVal) {
        // Null and any mode other than PRIMARY or BACKUP map to 1, PRIMARY to 2 and BACKUP to 3;
        // these values feed the spaceMode parameters of the icon methods below.
        short spaceMode = 1;

        if (spaceModeVal == null)
            spaceMode = 1;
        else if (spaceModeVal.equals(SpaceMode.PRIMARY))
            spaceMode = 2;
        else if (spaceModeVal.equals(SpaceMode.BACKUP))
            spaceMode = 3;

        return spaceMode;
    }

    /**
     * Returns the space icon by the mode value , having a accurate precision
     */
    public static ImageIcon getSpaceIcon(int spaceMode, boolean isSecured, ServiceID serviceID) {
        ImageIcon icon = null;

        // Mode 4 uses the icon loaded at class init, modes 1 to 3 go through the security-aware
        // choice, and any other value gets IconsRepository entry 50.
        if (spaceMode == 4)
            icon = removedFromJiniLusSpaceIcon;
        else if (spaceMode == 2 || spaceMode == 3 ||
                spaceMode == 1)
            icon = getPrimaryBackupSpaceIcon(spaceMode, isSecured, serviceID);
        else
            icon = IconsRepository.getInstance().getIcon(50);

        return icon;
    }

    public static ImageIcon getPrimaryBackupSpaceIcon(int spaceMode, boolean isSecured, ServiceID serviceID) {
        ImageIcon icon = null;

        // The lookup runs even when isSecured is false, where its result is ignored. The index
        // depends on whether the space is secured, whether an authentication is held for its
        // ServiceID, and the mode, and mode 1 also splits on mirror state; for example secured,
        // authenticated and mode 3 give 58. A mode outside 1 to 3 leaves the result null.
        boolean isSpaceAuthenticated = SecurityServicesRepository.getInstance().getSecurityAuthentication(serviceID) != null;
        if (isSecured) {
            if (isSpaceAuthenticated) {
                if (spaceMode == 2)
                    icon = IconsRepository.getInstance().getIcon(55);
                else if (spaceMode == 3)
                    icon = IconsRepository.getInstance().getIcon(58);
                else if (spaceMode == 1) {
                    if (isMirrorSpace(spaceMode, serviceID))
                        icon = IconsRepository.getInstance().getIcon(61);
                    else
                        icon = IconsRepository.getInstance().getIcon(52);
                }
            } else {
                if (spaceMode == 2)
                    icon = IconsRepository.getInstance().getIcon(54);
                else if (spaceMode == 3)
                    icon = IconsRepository.getInstance().getIcon(57);
                else if (spaceMode == 1) {
                    if (isMirrorSpace(spaceMode, serviceID))
                        icon = IconsRepository.getInstance().getIcon(60);
                    else
                        icon = IconsRepository.getInstance().getIcon(51);
                }
            }
        } else {
            if (spaceMode == 2)
                icon = IconsRepository.getInstance().getIcon(53);
            else if (spaceMode == 3)
                icon = IconsRepository.getInstance().getIcon(56);
            else if (spaceMode == 1) {
                if (isMirrorSpace(spaceMode, serviceID))
                    icon = IconsRepository.getInstance().getIcon(59);
                else
                    icon = IconsRepository.getInstance().getIcon(50);
            }
        }
        return icon;
    }

    /**
     * Returns false unless the mode is 1 and the space's configuration reports the mirror service
     * enabled; an unknown ServiceID or a null admin also gives false.
     */
    private static boolean isMirrorSpace(int spaceMode, ServiceID serviceID) {
        boolean isMirrorSpace = false;
        if (spaceMode == 1) {
            ServiceItem serviceItem = Repository.getInstance().getServiceItem(serviceID);
            if (serviceItem != null) {
                // The cast sits outside the try, so a registered service that is not an IJSpace
                // throws ClassCastException to the caller.
                IJSpace space = (IJSpace) serviceItem.service;
                try {
                    // Exceptions from the admin or config lookup, including the
                    // NullPointerException from a null SpaceConfig, are logged and leave the
                    // result false.
                    IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
                    if (spaceAdmin != null) {
                        SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
                        isMirrorSpace = spaceConfig.isMirrorServiceEnabled();
                    }
                } catch (Exception exc) {
                    if (LOGGER.isWarnEnabled())
                        LOGGER.error(exc.toString(), exc);
                }
            }
        }
        return isMirrorSpace;
    }

    /**
     * Mode 2 gives the primary icon and mode 3 the backup icon, except when state is 2, which like
     * every other mode falls to the regular icon: (2, 0) gives primary, (2, 2) gives regular.
     */
    public static ImageIcon getPUInstanceIcon(int spaceMode, int state) {
        ImageIcon icon = null;
        if (spaceMode == 2 && state != 2)
            icon = primaryPUInstanceIcon;
        else if (spaceMode == 3 && state != 2)
            icon = backupPUInstanceIcon;
        else
            icon = regulPUInstanceIcon;

        return icon;
    }

    /**
     * Checks whether the logged-in user is granted the given privilege on the secured service.
     * A missing or unsecured service is always permitted.
     */
    public static boolean hasPermittedPermission(SecuredService securedService, ServiceID securedServiceId, Privilege permittedPrivilege) {
        try {
            // Asks the service itself whether it is secured; an exception from that call is logged
            // and denies permission.
            if (securedService == null || securedService.isServiceSecured() == false)
                return true;

            return hasPermittedPermission(securedService, securedServiceId, permittedPrivilege, true);
        } catch (Exception exc) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(exc.toString(), exc);
            return false;
        }
    }

    /**
     * Checks whether the logged-in user is granted the given privilege on the service.
     * A missing service, or one that is not marked as secured, is always permitted.
     */
    public static boolean hasPermittedPermission(SecuredService securedService, ServiceID securedServiceId, Privilege permittedPrivilege, boolean isSecuredService) {
        try {
            if (securedService == null || !isSecuredService)
                return true;

            // Permission needs an Authentication stored for this ServiceID whose granted
            // authorities include the privilege; with no stored authentication the answer is
            // false.
            Authentication authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(securedServiceId);
            if (authentication != null && authentication.getGrantedAuthorities().isGranted(permittedPrivilege))
                return true;
            return false;
        } catch (Exception exc) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(exc.toString(), exc);
            return false;
        }
    }

    /**
     * Works in two stages: when isSpaceSecured is set, the space's own authentication must grant
     * the privilege; then, for MONITOR_JVM only, a secured GSC service running in the space's JVM
     * must grant it too. Any exception is logged and denies permission.
     */
    public static boolean isSpaceHasPermittedPermission(ServiceID serviceId, boolean isSpaceSecured, Privilege permittedPrivilege) {
        try {
            if (isSpaceSecured) {
                Authentication authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(serviceId);
                if (authentication == null || !authentication.getGrantedAuthorities().isGranted(permittedPrivilege))
                    return false;
            }

            // Every other privilege passes once the first stage passes, and an unsecured space
            // skips the first stage entirely.
            if (permittedPrivilege.equals(MonitorAuthority.MonitorPrivilege.MONITOR_JVM)) {
                //special handling for MONITOR_JVM
                JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(serviceId);
                if (jvmDetails == null)
                    return true;

                // The GSC is found by the process id of the space's JVM; missing JVM details, no
                // GSC for that pid, or an unsecured GSC all permit access.
                long spacePid = jvmDetails.getPid();
                ServiceItem gscServiceItem = Repository.getInstance().getGSCServiceItem(spacePid);
                if (gscServiceItem == null || !((GSC) gscServiceItem.service).isServiceSecured())
                    return true;
                ServiceID gscServiceID = gscServiceItem.serviceID;
                Authentication gscAuthentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(gscServiceID);
                if (gscAuthentication != null && gscAuthentication.getGrantedAuthorities().isGranted(permittedPrivilege))
                    return true;

                return false;
            }
            return true;
        } catch (Exception exc) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(exc.toString(), exc);
            return false;
        }
    }

    /**
     * This method constructs a Properties object from the credentials of the logged-in user.
     *
     * @return properties object containing the user and password of the logged-in user, empty if no user is logged in
     */
    public static Properties createSecuredContextProperties() {
        // Returns a new Properties on each call, empty when no user is logged in, otherwise
        // holding "user" and "password" entries.
        Properties props = new Properties();
        if (SecurityServicesRepository.getInstance().isUserLoggedIn()) {
            String userName = SecurityServicesRepository.getInstance().getLoggedUserName();
            String password = SecurityServicesRepository.getInstance().getLoggedUserPassword();

            props.setProperty("user", userName);
            props.setProperty("password", password);
        }
        return props;
    }


    /**
     * Checks if the root DefaultMutableTreeNode is in the hierarchy of the selected tree's node.
     */
    public static boolean isRootInHierarchyOfSelectedNode(DefaultMutableTreeNode root, JTree tree) {
        // The walk starts at the selected node's parent, so only strict ancestors count; selecting
        // root itself, or having no selection, returns false.
        TreePath selTreePath = tree.getSelectionPath();
        if (selTreePath != null) {
            TreeNode selTreeNode = (TreeNode) selTreePath.getLastPathComponent();
            TreeNode parentNode = selTreeNode.getParent();
            while (parentNode != null) {
                if (parentNode.equals(root))
                    return true;

                parentNode = parentNode.getParent();
            }
        }
        return false;
    }

    public static boolean isTreeNodeInPath(TreePath treePath, DefaultMutableTreeNode treeNode) {
        // Unlike isRootInHierarchyOfSelectedNode, checks every path component including the last
        // one, comparing with equals.
        final Object[] path = treePath.getPath();
        for (Object treeObj : path) {
            if (treeObj.equals(treeNode))
                return true;
        }
        return false;
    }

    public static TreeNode getChildTreeNode(TreeNode parentNode, String childName) {
        // Linear scan that returns the first child whose toString equals childName; it returns
        // null when nothing matches, when the parent has no children, or when childName is null.
        int childNum = parentNode.getChildCount();
        TreeNode childNode = null;

        for (int i = 0; i < childNum; i++) {
            TreeNode node = parentNode.getChildAt(i);
            if (node.toString().equals(childName)) {
                childNode = node;
                break;
            }
        }

        return childNode;
    }

    /**
     * The LOGGER parameter shadows the class logger, so errors go to the caller's logger. Any
     * failure, such as an unsupported Desktop, a malformed URI or a failing browse call, is
     * logged, shown in a warning dialog owned by parentFrame, and reported as false.
     */
    public static boolean showInBrowser(JFrame parentFrame, String url, Logger LOGGER) {
        try {
            Desktop desktop = Desktop.getDesktop();
            URI uri = new URI(url);
            desktop.browse(uri);
            return true;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.toString(), e);

            JOptionPane.showMessageDialog(parentFrame,
                    "\n\n" + " The system failed to invoke your default web browser while attempting to access: " + "\n\n" +
                            " " + url + "\n\n",
                    "Browser Error",
                    JOptionPane.WARNING_MESSAGE);

            return false;
        }
    }

    public static String getSpaceInstanceID(IJSpace space) {
        // Reads id and backup_id from the space URL: id "2" with backup_id "1" gives "2_1", no
        // backup_id gives "2", and a missing id with backup_id "1" gives "_1".
        SpaceURL spaceURL = space.getURL();
        String primaryMemberId = spaceURL.getProperty("id");
        String backupMemberId = spaceURL.getProperty("backup_id");

        if (primaryMemberId == null)
            primaryMemberId = "";

        return primaryMemberId + (backupMemberId == null ? "" : "_" + backupMemberId);
    }

    public static String getFullTimeRepresentation(long msec, boolean showMiliSeconds) {
        // Splits msec into whole days, hours, minutes and seconds, each taken from what remains
        // after the larger units. Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds,
        // printed as "1 hours 2 min. ".
        long days = msec / (1000 * 60 * 60 * 24);
        long mSecInPassedDays = (days == 0) ? 0 : days * 1000 * 60 * 60 * 24;
        long hours = (msec - mSecInPassedDays) / (1000 * 60 * 60);
        long mSecInPassdHours = (hours == 0) ? 0 : hours * 1000 * 60 * 60;
        long minutes = (msec - mSecInPassdHours - mSecInPassedDays) / (1000 * 60);
        long mSecInPassedMinutes = (minutes == 0) ? 0 : minutes * 1000 * 60;
        long sec = (msec - mSecInPassedMinutes - mSecInPassdHours - mSecInPassedDays) / 1000;

        String result = "";
        if (days > 0)
            result += days + " days ";

        if (hours > 0)
            result += hours + " hours ";

        if (minutes > 0)
            result += minutes + " min. ";

        // Seconds appear only below one hour: 125,000 ms gives "2 min. 5 sec. ", and 0 gives "0
        // sec. ".
        if (days <= 0 && hours <= 0)
            result += sec + " sec. ";

        // With the flag set and less than a minute, the whole text is replaced: 4,500 ms gives
        // "4.5 sec." without a trailing space, while without the flag it gives "4 sec. ".
        if (showMiliSeconds && days <= 0 && hours <= 0 && minutes <= 0)
            result = nf.format((double) msec / 1000) + " sec.";

        return result;
    }

    public static ServiceItem createSpaceServiceItem(IJSpace spaceProxy, ServiceID spaceID, String spaceName,
                                                     String containerName, String clusterName) {
        // Attribute order is Name, ContainerName, ClusterName; the returned item carries the given
        // ServiceID and proxy.
        Entry[] attributeSet = new Entry[3];
        attributeSet[0] = new Name(spaceName);
        attributeSet[1] = new ContainerName(containerName);
        attributeSet[2] = new ClusterName(clusterName);
        return new ServiceItem(spaceID, spaceProxy, attributeSet);
    }

    public static String getBlobStorePropertyLabel(String property) {
        String value;
        // Known keys map to display labels and any other key is returned unchanged; a null
        // property throws NullPointerException from equals.
        if (property.equals("mappingDir")) {
            value = "Mapping Dir";
        } else if (property.equals("space-config.engine.blobstore_persistent")) {
            value = "Persistent";
        } else if (property.equals("space-config.engine.blobstore_cache_size")) {
            value = "Space Cache Size";
        } else if (property.equals("cacheSize")) {
            value = "External Storage Cache Size";
        } else if (property.equals("path")) {
            value = "External Storage Path";
        } else if (property.equals("blobStoreHandler")) {
            value = "MemoryXtend Add-On Type";
        } else {
            value = property;
        }
        return value;
    }

    public static String formatBigValue(double val) {
        return formatBigValue(val, true);
    }

    public static String formatBigValue(double val, boolean withDigitsAfterFloat) {
        double res;
        String unitOfMeasurement;
        // Picks the unit by magnitude: below 1000 none, below 1,000,000 "K", otherwise "M" with no
        // larger unit, so 5,000,000,000 is shown in thousands of "M". Negative values take the
        // first branch unscaled.
        if (val < K) {
            res = val;
            unitOfMeasurement = "";
        } else if (val < M && val >= K) {
            res = val / K;
            unitOfMeasurement = "K";
        } else {
            res = val / M;
            unitOfMeasurement = "M";
        }

        if (!withDigitsAfterFloat)
            return format(res) + unitOfMeasurement;

        // Scaled values between 0 and 10 keep two fraction digits and others one: 1,500 gives
        // "1.5K", 123,456 gives "123.5K", 2,500,000 gives "2.5M", and zero prints "0".
        if (res == 0)
            return format(res) + unitOfMeasurement;
        return (res < 10 && res != 0 ? formatWith2DigitsAfterFloat(res) : formatWith1DigitAfterFloat(res)) + unitOfMeasurement;
    }

    public static FormattedValue formatBytesBigValue(double val) {
        String unitOfMeasurement;
        double res;
        // Same scaling as formatBigValue with binary steps up to TB: 1,536 gives 1.5 "KB" and
        // 20,480 gives 20 "KB"; values of 1024 TB or more stay in TB.
        if (val < KB) {
            unitOfMeasurement = BYTES_NAME;
            res = val;
        } else if (val < MB && val >= KB) {
            unitOfMeasurement = KB_NAME;
            res = val / KB;
        } else if (val < GB && val >= MB) {
            unitOfMeasurement = MB_NAME;
            res = val / MB;
        } else if (val < TB && val >= GB) {
            unitOfMeasurement = GB_NAME;
            res = val / GB;
        } else {
            unitOfMeasurement = TB_NAME;
            res = val / TB;
        }

        // Values between 0 and 10 keep one fraction digit and others are whole: 1.5 KB stays "1.5"
        // and 123.7 MB becomes "124". Zero yields "0", which FormattedValue.toString prints
        // without a unit.
        return new FormattedValue(unitOfMeasurement, res < 10 && res != 0 ? formatWith1DigitAfterFloat(res) : format(res));
    }

    /**
     * Pairs a formatted number with its unit, so callers can show them separately or joined
     * through toString.
     */
    public static class FormattedValue {
        private String unitOfMeasurement;
        private String value;


        public FormattedValue(String unitOfMeasurement, String value) {
            this.unitOfMeasurement = unitOfMeasurement;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getUnitOfMeasurement() {
            return unitOfMeasurement;
        }

        @Override
        public String toString() {
            // Only the exact text "0" drops the unit; "0.3" with "B" prints "0.3 B".
            return value.equals(String.valueOf(0)) ? value : value + " " + unitOfMeasurement;
        }
    }

    /**
     * @param num Number which should be formatted.
     * @return String after formatting.
     */
    public static String format(double num) {
        // Rounds to a whole number using DecimalFormat's default HALF_EVEN mode: 2.5 gives "2" and
        // 3.5 gives "4".
        return _numberFormat.format(num);
    }

    /**
     * @param num Number which should be formatted.
     * @return String after formatting.
     */
    public static String formatWith2DigitsAfterFloat(double num) {
        // Keeps up to two fraction digits and drops trailing zeros: 1.50 gives "1.5" and 1.234
        // gives "1.23".
        return _numberFloatFormat2Digits.format(num);
    }

    /**
     * @param num Number which should be formatted.
     * @return String after formatting.
     */
    public static String formatWith1DigitAfterFloat(double num) {
        // Keeps up to one fraction digit: 9.96 gives "10" and 1.04 gives "1".
        return _numberWithFloatFormat.format(num);
    }

}
