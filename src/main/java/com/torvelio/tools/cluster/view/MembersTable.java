/*
 * Shows a cluster's members in a four-column Swing table backed by one volatile array. setMembers
 * replaces that array whole, and the private model reads it on every cell request. setMembers and
 * getAliveClusterMembersCount may run on any thread; they swap or read the array directly and post
 * only the repaint to the event thread. Status and mode are not stored but are fetched again each
 * time a cell is drawn, so a repaint is enough to show fresh values.
 */
package com.torvelio.tools.cluster.view;

import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.PrimaryBackupIndicationListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Table of the members a cluster defines, with each member's status as the service manager last
 * saw it and its primary/backup mode.
 */
public class MembersTable extends JPanel {

	static final long serialVersionUID = 1L;

	private static final String[] COLUMN_NAMES = { "Member Name", "Member URL", "Status", "Mode" };

	/**
	 * Replaced whole and never changed in place, so a reader that copies the reference sees one
	 * consistent list; it starts empty rather than null so its length is always readable.
	 */
	private volatile ClusterMemberInfo[] _members = new ClusterMemberInfo[0];
	private final MembersTableModel _model = new MembersTableModel();

	public MembersTable() {
		super(new BorderLayout());
		JTable table = new JTable(_model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		// The sorter converts view rows to model rows, so getValueAt always receives indexes into
		// _members.
		table.setAutoCreateRowSorter(true);
		setBorder(BorderFactory.createTitledBorder("Cluster Members"));
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * The members count at once; the table is redrawn on the event thread.
	 */
	public void setMembers(ClusterMemberInfo[] members) {
		// A null argument empties the table instead of leaving a null array for the model to read.
		_members = members == null ? new ClusterMemberInfo[0] : members;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_model.fireTableDataChanged();
			}
		});
	}

	public int getRowsCount() {
		return _members.length;
	}

	/**
	 * Counts the members the service manager reports alive, and redraws the status and mode
	 * columns to match.
	 */
	public int getAliveClusterMembersCount() {
		// Copied once so the loop runs over one list even if setMembers swaps the array meanwhile.
		ClusterMemberInfo[] members = _members;
		int aliveCount = 0;
		for (ClusterMemberInfo member : members) {
			if (ServiceManagerImpl.getMemberStatus(member.memberName, member.isMirror()).endsWith("Alive"))
				aliveCount++;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Skipped on an empty table, where the last row index would be -1.
				if (_model.getRowCount() > 0)
					_model.fireTableRowsUpdated(0, _model.getRowCount() - 1);
			}
		});
		return aliveCount;
	}

	private class MembersTableModel extends AbstractTableModel {
		static final long serialVersionUID = 1L;

		public int getRowCount() {
			return _members.length;
		}

		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		public Object getValueAt(int row, int column) {
			// The array may be replaced by a shorter one after the table counted its rows but
			// before the change event ran; such a row yields an empty cell instead of an index
			// error.
			if (row >= _members.length)
				return null;
			ClusterMemberInfo member = _members[row];
			switch (column) {
				case 0:
					return member.memberName;
				case 1:
					return member.memberURL == null ? "" : member.memberURL.getURL();
				case 2:
					return ServiceManagerImpl.getMemberStatus(member.memberName, member.isMirror());
				default:
					// Mirrors get no primary/backup mode; other members are looked up by space ID,
					// and a missing ID or any other mode shows as blank.
					if (member.isMirror())
						return "Mirror";
					SpaceMode mode = member.getSpaceID() == null ? null
							: PrimaryBackupIndicationListener.getInstance().getSpaceMode(member.getSpaceID());
					return mode == SpaceMode.PRIMARY ? "Primary" : mode == SpaceMode.BACKUP ? "Backup" : "";
			}
		}
	}
}
