/*
 * Draws one group's replication graph and lists the selected member's targets, reading statuses
 * from ServiceManagerImpl's static lookups on every repaint or refresh. Each public mutator
 * re-posts itself to the event thread when called elsewhere, so the group, the selection and the
 * cached node positions are only changed there; refresh is the entry point for the service
 * manager's thread. Node positions are computed lazily on paint and cleared whenever the group
 * changes or a relayout is requested.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.GroupInfo;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

/**
 * Replication view of one cluster group: its members drawn on a circle with an arrow to every
 * replication target, coloured by the target's status, and a table with the selected member's
 * targets. The service manager refreshes it while it runs; its state changes on the event thread.
 */
public class GroupPanel extends JPanel implements IRefreshable {

	static final long serialVersionUID = 1L;

	private static final int DIVIDER_LOCATION = 400;
	private static final int NODE_RADIUS = 14;
	/** replication target status codes, as reported in ServiceManagerImpl.ReplicationStatus.tstatus */
	private static final String[] STATUS_NAMES = { "Active", "Disabled", "Disconnected" };
	/**
	 * Indexed like STATUS_NAMES; an arrow takes the colour of its target's status.
	 */
	private static final Color[] STATUS_COLORS = { new Color(0, 150, 0), Color.GRAY, Color.RED };

	private final JLabel _titleLabel = new JLabel(" ");
	private final GraphComponent _graph = new GraphComponent();
	/**
	 * Cells are read-only; rows are rebuilt wholesale by updateDetails.
	 */
	private final DefaultTableModel _detailsModel = new DefaultTableModel(new Object[] { "Replication Target", "Status" }, 0) {
		static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private final JSplitPane _splitPane;

	private GroupInfo _groupInfo;
	private String _selectedMember;
	/**
	 * volatile because start, stop and isRunning may run on different threads; in this class only
	 * isRunning reads it.
	 */
	private volatile boolean _isRunning;
	/**
	 * When false, refresh does nothing, so service manager updates stop reaching the view.
	 */
	private boolean _isInvokeRefresh = true;
	/** member name to its position; recomputed when empty */
	private final Map<String, Point> _positions = new LinkedHashMap<String, Point>();

	public GroupPanel() {
		super(new BorderLayout());
		_titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		JPanel detailsPanel = new JPanel(new BorderLayout());
		detailsPanel.setBorder(BorderFactory.createTitledBorder("Replication Details"));
		detailsPanel.add(new JScrollPane(new JTable(_detailsModel)), BorderLayout.CENTER);
		_graph.setBorder(BorderFactory.createTitledBorder("Replication Graph"));
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _graph, detailsPanel);
		_splitPane.setOneTouchExpandable(true);
		_splitPane.setDividerLocation(DIVIDER_LOCATION);
		add(_titleLabel, BorderLayout.NORTH);
		add(_splitPane, BorderLayout.CENTER);
	}

	/**
	 * Shows the given group; null shows an empty view.
	 */
	public void setGroupInfo(final GroupInfo groupInfo) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setGroupInfo(groupInfo);
				}
			});
			return;
		}
		// Setting the same group again keeps the selection and layout; only the title and table
		// are refreshed.
		if (groupInfo != _groupInfo) {
			_groupInfo = groupInfo;
			_selectedMember = null;
			_positions.clear();
		}
		_titleLabel.setText(groupInfo == null ? " " : "Group: " + groupInfo.groupName
				+ (groupInfo.repInfo == null ? "" : "   Replication: " + groupInfo.repInfo.replicationMode));
		updateDetails();
	}

	/**
	 * Selects a member of the shown group, e.g. the member node chosen in a tree.
	 */
	public void performActionOnMember(final TreePath memberPath, final String memberName) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					performActionOnMember(memberPath, memberName);
				}
			});
			return;
		}
		_selectedMember = memberName;
		updateDetails();
	}

	/**
	 * Lets the graph lay its nodes out again on the next paint.
	 */
	public void setRelaxAllowed() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setRelaxAllowed();
				}
			});
			return;
		}
		// An empty map makes the next paint call layoutNodes with the current size.
		_positions.clear();
		_graph.repaint();
	}

	public void clearReplicationDetails() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clearReplicationDetails();
				}
			});
			return;
		}
		_selectedMember = null;
		updateDetails();
	}

	/**
	 * Back to the default layout, as after start-up.
	 */
	public void resetView() {
		// The divider is set on the calling thread; the relayout itself is posted to the event
		// thread if needed.
		_splitPane.setDividerLocation(DIVIDER_LOCATION);
		setRelaxAllowed();
	}

	public void refresh() {
		if (!_isInvokeRefresh)
			return;
		// Posted because the service manager calls this from its own thread, while the table and
		// repaint belong on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateDetails();
			}
		});
	}

	public boolean isRunning() {
		return _isRunning;
	}

	public void start() {
		_isRunning = true;
	}

	public void stop() {
		_isRunning = false;
	}

	public void setInvokeRefresh(boolean invokeRefresh) {
		_isInvokeRefresh = invokeRefresh;
	}

	private void updateDetails() {
		// Clears every row first, so with no selection or no status the table ends empty.
		_detailsModel.setRowCount(0);
		if (_selectedMember != null) {
			ServiceManagerImpl.ReplicationStatus status = ServiceManagerImpl.getReplicationStatus(_selectedMember);
			if (status != null && status.targets != null) {
				// targets and tstatus are read as parallel arrays, one entry per index.
				for (int i = 0; i < status.targets.length; i++)
					_detailsModel.addRow(new Object[] { status.targets[i], statusName(status.tstatus[i]) });
			}
		}
		_graph.repaint();
	}

	private static String statusName(int status) {
		// A code outside 0..2, e.g. 5, shows "Unknown (5)".
		return status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "Unknown (" + status + ")";
	}

	private static Color statusColor(int status) {
		return status >= 0 && status < STATUS_COLORS.length ? STATUS_COLORS[status] : Color.GRAY;
	}

	private class GraphComponent extends JPanel {
		static final long serialVersionUID = 1L;

		GraphComponent() {
			setBackground(Color.WHITE);
			setPreferredSize(new Dimension(300, 250));
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					for (Map.Entry<String, Point> entry : _positions.entrySet()) {
						// Nodes are tested in layout order and the first within NODE_RADIUS wins
						// where nodes overlap.
						if (entry.getValue().distance(e.getPoint()) <= NODE_RADIUS) {
							// A click in the graph has no tree path, so null is passed.
							performActionOnMember(null, entry.getKey());
							return;
						}
					}
				}
			});
		}

		private void layoutNodes() {
			_positions.clear();
			ClusterMemberInfo[] members = _groupInfo.groupMembers;
			int cx = getWidth() / 2, cy = getHeight() / 2;
			// Example: a 400×300 panel gives centre (200,150) and radius min(200,150)−56 = 94; a
			// panel too small for that, e.g. 100×100 giving −6, falls back to 14.
			int radius = Math.max(NODE_RADIUS, Math.min(cx, cy) - 4 * NODE_RADIUS);
			for (int i = 0; i < members.length; i++) {
				// Starting at −π/2 puts the first member at the top, (200,56) in the example, and
				// since screen y grows downward the rest follow clockwise.
				double angle = 2 * Math.PI * i / members.length - Math.PI / 2;
				_positions.put(members[i].memberName, new Point(cx + (int) (radius * Math.cos(angle)),
						cy + (int) (radius * Math.sin(angle))));
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (_groupInfo == null)
				return;
			// Layout happens once per clear, so a resize keeps the old positions until
			// setRelaxAllowed or a new group clears them.
			if (_positions.isEmpty())
				layoutNodes();
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setStroke(new BasicStroke(2f));
			for (Map.Entry<String, Point> entry : _positions.entrySet()) {
				ServiceManagerImpl.ReplicationStatus status = ServiceManagerImpl.getReplicationStatus(entry.getKey());
				if (status == null || status.targets == null)
					continue;
				for (int i = 0; i < status.targets.length; i++) {
					Point target = _positions.get(status.targets[i]);
					// Targets outside this group have no position and get no arrow.
					if (target != null) {
						g2.setColor(statusColor(status.tstatus[i]));
						drawArrow(g2, entry.getValue(), target);
					}
				}
			}
			FontMetrics metrics = g2.getFontMetrics();
			for (ClusterMemberInfo member : _groupInfo.groupMembers) {
				Point p = _positions.get(member.memberName);
				if (p == null)
					continue;
				String memberStatus = ServiceManagerImpl.getMemberStatus(member.memberName, member.isMirror());
				// Green fill only when the status text ends with "Alive", light red otherwise.
				g2.setColor(memberStatus.endsWith("Alive") ? new Color(120, 200, 120) : new Color(230, 120, 120));
				g2.fillOval(p.x - NODE_RADIUS, p.y - NODE_RADIUS, 2 * NODE_RADIUS, 2 * NODE_RADIUS);
				// The selected member gets a blue outline.
				g2.setColor(member.memberName.equals(_selectedMember) ? Color.BLUE : Color.DARK_GRAY);
				g2.drawOval(p.x - NODE_RADIUS, p.y - NODE_RADIUS, 2 * NODE_RADIUS, 2 * NODE_RADIUS);
				// Label centred horizontally just below the circle.
				g2.drawString(member.memberName, p.x - metrics.stringWidth(member.memberName) / 2, p.y + NODE_RADIUS + metrics.getAscent() + 2);
			}
		}

		private void drawArrow(Graphics2D g2, Point from, Point to) {
			double angle = Math.atan2(to.y - from.y, to.x - from.x);
			// Both ends are pulled in by NODE_RADIUS along the line, so the arrow runs from circle
			// edge to circle edge.
			int x1 = from.x + (int) (NODE_RADIUS * Math.cos(angle)), y1 = from.y + (int) (NODE_RADIUS * Math.sin(angle));
			int x2 = to.x - (int) (NODE_RADIUS * Math.cos(angle)), y2 = to.y - (int) (NODE_RADIUS * Math.sin(angle));
			g2.drawLine(x1, y1, x2, y2);
			// Two 10-pixel strokes at ±0.4 radians, about 23 degrees, back from the tip form the
			// head.
			for (double side : new double[] { -0.4, 0.4 }) {
				g2.drawLine(x2, y2, x2 - (int) (10 * Math.cos(angle + side)), y2 - (int) (10 * Math.sin(angle + side)));
			}
		}
	}
}
