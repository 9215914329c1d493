/*
 * Standalone benchmark window that discovers spaces through an Admin built from the system's
 * lookup groups and locators. It shows them in a tree, docked beside a container that holds the
 * benchmark panel for the selected node. Selecting a space or partition node looks up a panel, or
 * creates it lazily, from caches keyed by space UID and partition ID, so returning to a node shows
 * the same panel with its state. main sets the look and feel, builds the frame and ends the JVM
 * when the frame closes.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.logger.GSLogConfigLoader;
import com.mileren.start.SystemInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.standalone.tree.BenchmarkSpacesTree;
import com.torvelio.tools.spacebrowser.benchmark.standalone.tree.BenchmarkTreeNodeType;
import com.torvelio.tools.spacebrowser.benchmark.standalone.tree.BenchmarkTreePartitionUserObject;
import com.torvelio.tools.spacebrowser.benchmark.standalone.tree.BenchmarkTreeUserObject;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.jini.core.discovery.LookupLocator;

import org.openspaces.admin.Admin;
import org.openspaces.admin.AdminFactory;
import org.openspaces.admin.space.Space;
import org.openspaces.admin.space.SpacePartition;
import org.openspaces.admin.space.Spaces;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The major component of the Benchmark GUI
 */
public class BenchmarkMain extends JComponent {
    static final long serialVersionUID = 4339416834245007444L;
    private static Logger LOGGER;
	private final JPanel benchmarkContainer;
	private final JFrame parentFrame;
	/**
	 * Panels for whole-space nodes, keyed by space UID. Entries are never removed, so each panel
	 * lives as long as this component.
	 */
	private final Map<String, BenchMarkPanel> benchmarkSpacesPanelsMap = new HashMap<String, BenchMarkPanel>();
	/**
	 * Panels for partition nodes, keyed first by space UID and then by partition ID within that
	 * space.
	 */
	private final Map<String, Map<Integer, BenchMarkPanel>> benchmarkSpacesPartitionsPanelsMap = new HashMap<String, Map<Integer, BenchMarkPanel>>();
	/**
	 * Both views are assigned in createRootWindow and then used by the constructor to build the
	 * split layout.
	 */
	private View treeView;
	private View benchmarkView;

	public BenchmarkMain(JFrame parentFrame) {
		super();

		this.parentFrame = parentFrame;
		final BenchmarkSpacesTree benchmarkSpacesTree;
		final Admin admin = createAdmin();
		final Spaces spaces = admin.getSpaces();
		benchmarkSpacesTree = new BenchmarkSpacesTree(spaces);
		
		// The listener only runs on later selection events, and by then benchmarkContainer has
		// been assigned below.
		benchmarkSpacesTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				final TreePath selectionPath = benchmarkSpacesTree.getSelectionPath();
				// The container is cleared first so that at most one panel is shown. With no
				// selection it stays empty.
				benchmarkContainer.removeAll();
				if (selectionPath != null) {
					final Object lastPathComponent = selectionPath.getLastPathComponent();
					final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) lastPathComponent;
					// Every tree node must carry a BenchmarkTreeUserObject, or this cast throws
					// ClassCastException.
					final BenchmarkTreeUserObject benchmarkUserObject = (BenchmarkTreeUserObject) treeNode.getUserObject();
					final BenchMarkPanel benchmarkPanel = getBenchmarkPanel(benchmarkUserObject);
					benchmarkPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
					benchmarkContainer.add(benchmarkPanel, BorderLayout.CENTER);
				}
				// revalidate and repaint are needed because the children changed after the
				// container was laid out.
				benchmarkContainer.revalidate();
				benchmarkContainer.repaint();
			}
		});
		
		benchmarkContainer = new JPanel(new BorderLayout());
		setLayout(new BorderLayout());
		// createRootWindow must run before the SplitWindow is built, because it assigns treeView
		// and benchmarkView.
		RootWindow rootWindow  = createRootWindow(benchmarkSpacesTree);
		add(rootWindow, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Horizontal split in which the tree takes 15% of the width and the benchmark view takes
		// the rest.
		rootWindow.setWindow(new SplitWindow(true, 0.15f, treeView, benchmarkView));
	}

	private RootWindow createRootWindow(BenchmarkSpacesTree benchmarkSpacesTree) {
		ViewMap viewMap = new ViewMap();
		Icon titleIcon = JSpaceUIUtils.getDockTitleIcon();
		
		JScrollPane benchmarkScrollPane = new JScrollPane(benchmarkSpacesTree);
		benchmarkScrollPane.setAutoscrolls(true);
		treeView = new View("Spaces Tree", titleIcon, benchmarkScrollPane);
		
		benchmarkView = new View("Benchmark", titleIcon, benchmarkContainer);
		ToolTipManager.sharedInstance().unregisterComponent(benchmarkView);

		viewMap.addView(0, treeView);
		viewMap.addView(1, benchmarkView);

		RootWindow rootWindow = DockingUtil.createRootWindow(viewMap, false);
		RootWindowProperties rootWindowProperties = createRootWindowProperties();
		// The theme properties are added as a super object, so values set directly on the root
		// window's own properties still take precedence.
		rootWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);
		
		return rootWindow;
	}
	
	/**
	 * Returns the cached panel for the node and creates it on first use. A SPACE node gets a panel
	 * over the whole clustered space proxy, and a PARTITION node gets one over that partition's
	 * primary instance. Any other node type returns null.
	 */
	public BenchMarkPanel getBenchmarkPanel(BenchmarkTreeUserObject benchmarkUserObject) {
		BenchMarkPanel benchMarkPanel = null;
		final BenchmarkTreeNodeType type = benchmarkUserObject.getType();
		final Space space = benchmarkUserObject.getSpace();
		final String spaceUid = space.getUid();
		if (type == BenchmarkTreeNodeType.SPACE) {
			benchMarkPanel = benchmarkSpacesPanelsMap.get(spaceUid);
			if (benchMarkPanel == null) {
				final IJSpace clusteredSpace = space.getGigaSpace().getSpace();
				benchMarkPanel = new BenchMarkPanel(parentFrame, true, clusteredSpace);
				benchmarkSpacesPanelsMap.put(spaceUid, benchMarkPanel);
			}
		} else if (type == BenchmarkTreeNodeType.PARTITION) {
			final SpacePartition partition = ((BenchmarkTreePartitionUserObject) benchmarkUserObject).getPartition();
			// For example, partition 2 of the space with UID u is cached at
			// benchmarkSpacesPartitionsPanelsMap[u][2]. The int is boxed as the inner map key.
			final int partitionId = partition.getPartitionId();
			Map<Integer, BenchMarkPanel> benchmarkPartitionsPanelsMap = benchmarkSpacesPartitionsPanelsMap.get(spaceUid);
			// The inner map for a space is created lazily on the first partition request for that
			// space.
			if (benchmarkPartitionsPanelsMap == null) {
				benchmarkPartitionsPanelsMap = new HashMap<Integer, BenchMarkPanel>();
				benchmarkSpacesPartitionsPanelsMap.put(spaceUid, benchmarkPartitionsPanelsMap);
			}
			benchMarkPanel = benchmarkPartitionsPanelsMap.get(partitionId);
			if (benchMarkPanel == null) {
				// The primary is resolved only when the panel is first created. Later selections
				// reuse the cached panel and its proxy.
				final IJSpace primarySpace = partition.getPrimary().getGigaSpace().getSpace();
				benchMarkPanel = new BenchMarkPanel(parentFrame, true, primarySpace);
				benchmarkPartitionsPanelsMap.put(partitionId, benchMarkPanel);
			}
		}
		return benchMarkPanel;
	}

	/**
	 * Starts from the shaped gradient theme, then disables closing of docked windows while keeping
	 * maximize, so neither view can be closed.
	 */
	private RootWindowProperties createRootWindowProperties() {
		RootWindowProperties rootWindowProperties = new RootWindowProperties();
		DockingWindowsTheme currentTheme = new ShapedGradientDockingTheme();
		rootWindowProperties.addSuperObject(currentTheme.getRootWindowProperties());
		rootWindowProperties.getDockingWindowProperties().setCloseEnabled(false);
		rootWindowProperties.getDockingWindowProperties().setMaximizeEnabled(true);
		return rootWindowProperties;
	}

    /**
     * Loads the ui logging configuration before LOGGER is created. It then builds an Admin that
     * also discovers unmanaged spaces and uses every lookup group and locator from SystemInfo. A
     * null array is skipped.
     */
    private Admin createAdmin() {
        GSLogConfigLoader.getLoader("ui");
        LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

        final String[] groups = SystemInfo.singleton().lookup().groupsArray();
        final LookupLocator[] locators = SystemInfo.singleton().lookup().locatorsArray();

        final AdminFactory adminFactory = new AdminFactory();
        adminFactory.discoverUnmanagedSpaces();

        if (groups != null) {
            for (String group : groups) {
                adminFactory.addGroups(group);
            }
        }

        if (locators != null) {
            for (LookupLocator locator : locators) {
                // Each locator is passed to the factory in its string form.
                adminFactory.addLocator(locator.toString());
            }
        }

        return adminFactory.createAdmin();
    }

	public static void main(String[] args) {
		try {
			MainUI.setLookAndFeel();
		} catch (UnsupportedLookAndFeelException e) {
            // A look-and-feel failure is only logged, and the window is still built.
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.toString(), e);
            }
		}
		final Image logoImage = UIHelper.getImageIcon("image/browser/jspacesIcon.png").getImage();

		final JFrame frame = new JFrame("Benchmark");
		final BenchmarkMain benchmarkStandalone = new BenchmarkMain(frame);
		frame.getContentPane().add(benchmarkStandalone);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole JVM with status 1.
				System.exit(1);
			}
		});
		frame.setIconImage(logoImage);
		frame.setSize(1200,950);
		frame.setVisible(true);
	}
	
}
