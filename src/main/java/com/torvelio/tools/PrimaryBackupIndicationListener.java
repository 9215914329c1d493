package com.torvelio.tools;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the primary/backup mode of each clustered space added to it. A member whose admin gives
 * its runtime is primary; one that refuses with InactiveSpaceException is a backup (a running
 * backup still answers ping); one that cannot be reached has mode NONE. The modes are polled, and a change is shown on
 * the space's node in the space browser.
 */
public class PrimaryBackupIndicationListener {

	private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
	private static final long POLL_INTERVAL = 2000;
	/** SpaceBrowser's mode for a space no longer registered in lookup; left for MainUI to clear */
	private static final short REMOVED_FROM_LUS_MODE = 4;

	/**
	 * Created eagerly, so every caller shares one timer and one pair of maps.
	 */
	private static final PrimaryBackupIndicationListener instance = new PrimaryBackupIndicationListener();

	/**
	 * Concurrent maps, because the timer thread iterates them while other threads add and remove
	 * spaces.
	 */
	private final Map<ServiceID, IJSpace> _spaces = new ConcurrentHashMap<ServiceID, IJSpace>();
	private final Map<ServiceID, SpaceMode> _spaceModes = new ConcurrentHashMap<ServiceID, SpaceMode>();
	private Timer _pollTimer;

	private PrimaryBackupIndicationListener() {
	}

	public static PrimaryBackupIndicationListener getInstance() {
		return instance;
	}

	/**
	 * @return the space's last known mode, or null if the space is not tracked
	 */
	public SpaceMode getSpaceMode(ServiceID spaceID) {
		return spaceID == null ? null : _spaceModes.get(spaceID);
	}

	/**
	 * Starts tracking the space; its mode is known when this returns.
	 */
	public synchronized void addSpace(IJSpace space, ServiceID spaceID) {
		if (space == null || spaceID == null)
			return;
		_spaces.put(spaceID, space);
		_spaceModes.put(spaceID, retrieveSpaceMode(space));
		// addSpace is synchronized, so two first calls cannot both create a timer. The timer is
		// never cancelled and keeps running once there are no spaces.
		if (_pollTimer == null) {
			// Daemon timer, so it does not keep the JVM alive.
			_pollTimer = new Timer("GS-UI-primary-backup-indication", true);
			_pollTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					pollSpaceModes();
				}
			}, POLL_INTERVAL, POLL_INTERVAL);
		}
	}

	public void removeSpace(ServiceID spaceID) {
		if (spaceID == null)
			return;
		_spaces.remove(spaceID);
		_spaceModes.remove(spaceID);
	}

	private static SpaceMode retrieveSpaceMode(IJSpace space) {
		try {
			((IInternalRemoteJSpaceAdmin) space.getAdmin()).getRuntimeHolder();
			return SpaceMode.PRIMARY;
		} catch (InactiveSpaceException e) {
			return SpaceMode.BACKUP;
		} catch (Exception e) {
			if (_logger.isDebugEnabled())
				_logger.debug("Space mode not available: " + e, e);
			return SpaceMode.NONE;
		}
	}

	private void pollSpaceModes() {
		for (Map.Entry<ServiceID, IJSpace> entry : _spaces.entrySet()) {
			final ServiceID spaceID = entry.getKey();
			// This is a remote call made while no lock is held, so the space may have been removed
			// meanwhile.
			SpaceMode newMode = retrieveSpaceMode(entry.getValue());
			// A space removed meanwhile is not put back.
			if (!_spaces.containsKey(spaceID))
				continue;
			SpaceMode oldMode = _spaceModes.put(spaceID, newMode);
			if (oldMode != newMode) {
				if (_logger.isDebugEnabled())
					_logger.debug("Space " + spaceID + " mode changed from " + oldMode + " to " + newMode);
				final SpaceBrowser browser = SpaceBrowser.getInstance();
				// Spaces the browser marks as removed from lookup keep that mode. The browser's
				// model is updated on the timer thread, and only the repaint goes to the event
				// thread.
				if (browser != null && browser.getSpaceMode(spaceID) != REMOVED_FROM_LUS_MODE) {
					browser.setSpaceMode(spaceID, JSpaceUIUtils.getSpaceModeValue(newMode));
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							browser.getContainerTree().repaint();
						}
					});
				}
			}
		}
	}
}
