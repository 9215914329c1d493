/*
 * A panel with a refresh-rate combo box, start and stop buttons and a status label that
 * periodically calls refresh() on each registered IRefreshable. startStatusRuntime clears the stop
 * flag, calls start() on every listener and launches a thread that runs this panel's run loop. The
 * loop refreshes all listeners, then sleeps for sleepInterval until stopStatusRuntime sets the
 * flag and calls stop() on the listeners. When the loop exits, it re-enables the start button and
 * resets the status label. The combo box index maps to intervals of 1, 3 or 5 seconds, both when
 * the user picks a rate and through setSelectedRefreshRate.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.torvelio.tools.IRefreshable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * RefreshPanel provides runtime view/update mechanism
 */
public class RefreshPanel extends JPanel implements Runnable
{
    static final long serialVersionUID = 6921113479549099983L;

	private FlowLayout buttonsFlowLayout = new FlowLayout();
	private JLabel refreshLabel = new JLabel();
	private JComboBox updateComboBox = new JComboBox();
	private JPanel buttonPanel = new JPanel();

	/**
	 * Milliseconds slept between refresh rounds; it holds the last value picked by
	 * calculateSleepInterval and stays unchanged for combo indices other than 0 to 2.
	 */
	private int sleepInterval;

	private static final String DIALOG_RUNTIME_LABEL	= "dialog.runtime.labels";
	private static final String DIALOG_RUNTIME_EDITBOX = "dialog.runtime.editbox";
	private static final String DIALOG_RUNTIME_TOOLTIP = "dialog.runtime.tooltip";
	private static final String DIALOG_RUNTIME_ICONS = "dialog.runtime.icons";
	private static final String DIALOG_RUNTIME_BUTTON = "dialog.runtime.buttons";

	private JButton stopButton = new JButton();
	private JButton startButton = new JButton();
	private JLabel statusLabel = new JLabel();
	/**
	 * Starts true so that no refresh loop runs until startStatusRuntime is called; the run loop
	 * reads it on each pass.
	 */
	private boolean isStop = true;

	private Thread m_runtimeThread;
	
	private ImageIcon stopIcon;
	private ImageIcon startIcon;
	
	private ArrayList<IRefreshable> _refreshListenersList;

	public static final int RR_1_SEC = 1000;
	public static final int RR_3_SEC = 3000;
	public static final int RR_5_SEC = 5000;

	public RefreshPanel(IRefreshable refreshListener, boolean isStartRefreshImmediately)
	{
	    _refreshListenersList = new ArrayList<IRefreshable>(1);
	    _refreshListenersList.add(refreshListener);
		init();
		if( isStartRefreshImmediately )
		    startStatusRuntime();	
	}
	
	public RefreshPanel(ArrayList<IRefreshable> refreshListener, boolean isStartRefreshImmediately)
	{
	  // Stores the caller's list itself, so later changes to that list change which components the
	  // running loop refreshes.
	  _refreshListenersList = refreshListener;
	  init();
	  if( isStartRefreshImmediately )
	      startStatusRuntime();		        
	}

	private void init()
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		String resLabel[] 	= JSpaceUIUtils.getResources(DIALOG_RUNTIME_LABEL);
		String resEditbox[] 	= JSpaceUIUtils.getResources(DIALOG_RUNTIME_EDITBOX);
		String resTooltip[] 	= JSpaceUIUtils.getResources(DIALOG_RUNTIME_TOOLTIP);
		String resIcons[] 	= JSpaceUIUtils.getResources(DIALOG_RUNTIME_ICONS);
		String resButton[] 	= JSpaceUIUtils.getResources(DIALOG_RUNTIME_BUTTON);

		// The label text comes from index 1 of its resource array, while the icon and button
		// arrays need at least two entries each and the tooltip array at least one.
		refreshLabel.setText(" " + resLabel[1] + " ");

        for (int i = 0; i < resEditbox.length; i++)
        {
        	updateComboBox.addItem(resEditbox[i]);
        }

        if (updateComboBox.getItemCount() > 0)
        {
        	updateComboBox.setSelectedIndex(0);
        }

        updateComboBox.setPreferredSize(new Dimension(130, 20));
        updateComboBox.setMaximumSize(new Dimension(130, 20));

        // Icons are loaded from the classpath under /image/browser/; the first icon marks the
        // stopped state and the second the running state.
        stopIcon = new ImageIcon(getClass().getResource("/image/browser/" + resIcons[0]));
        startIcon = new ImageIcon(getClass().getResource("/image/browser/" + resIcons[1]));
        // Replaces the field's initial label so that the status label starts with the stop icon
        // and the "Stopped" text.
        statusLabel = new JLabel("Stopped  ", stopIcon, SwingConstants.RIGHT);

        startButton.setText(resButton[0]);
		stopButton.setText(resButton[1]);

		buttonPanel.setLayout(buttonsFlowLayout);
        buttonPanel.add(startButton, null);
        buttonPanel.add(stopButton, null);

        add(Box.createHorizontalStrut(1));
        add(refreshLabel);
        add(Box.createHorizontalStrut(2));
        add(updateComboBox);
        add(Box.createHorizontalGlue());
        add(buttonPanel);
        add(Box.createHorizontalGlue());
        add(statusLabel);
        add(Box.createHorizontalStrut(1));

        // --- Calculates the sleep interval ---
		sleepInterval = calculateSleepInterval();

		//-------------  Listeners -------------
		updateComboBox.setToolTipText(resTooltip[0]);
		updateComboBox.setPreferredSize(new Dimension(130, 20));
		
        updateComboBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Changing a selection also fires a DESELECTED event for the old item, so the
                    // interval is recomputed only once, on the newly selected one.
                    if (e.getStateChange() == e.SELECTED)
                    {
                        sleepInterval = calculateSleepInterval();
                    }
                }
            });

        startButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    startStatusRuntime();
                }
            });

        stopButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    stopStatusRuntime();
                }
            });

		// Stop starts disabled; a constructor that starts immediately enables it again through
		// startStatusRuntime, which runs after init.
		stopButton.setEnabled(false);
	} // init

	/**
     * RefreshPanel action
     */
    public void run()
    {
        int i = 0;
        // The flag is checked only between rounds, so after a stop the loop may still finish a
        // refresh and a full sleep. For example, at the 5-second rate, the start button can take
        // up to 5 seconds to come back.
        while (!isStop)
        {
            if (i >= 100)
                i = 0;
            for (IRefreshable refreshComponent : _refreshListenersList)
            {
                refreshComponent.refresh();
            }

            try
            {
                // Any exception from the sleep, including an interrupt, is ignored, so only the
                // stop flag ends the loop.
                Thread.sleep(sleepInterval);
            }
            catch (Exception e)
            {
            }
            i++;
        }

        startButton.setEnabled(true);
        statusLabel.setIcon(stopIcon);
        statusLabel.setText("Stopped  ");
    }

	/**
     * RefreshPanel start
     */
    public void startStatusRuntime()
    {
        isStop = false;

        stopButton.setText("Stop");
        // Start is disabled while the loop runs, because each call creates and starts a new
        // refresh thread.
        startButton.setEnabled(false);
        statusLabel.setIcon(startIcon);
        statusLabel.setText("Started  ");
        
        for (IRefreshable refreshComponent : _refreshListenersList)
        {
            // Listeners get start() before the thread begins, so their setup happens before the
            // first refresh() call.
            refreshComponent.start();
        }
        
        m_runtimeThread = new Thread(this, "GS-RefreshPanel");
        m_runtimeThread.start();

        stopButton.setEnabled(true);
    }

	/**
     * RefreshPanel stop
     */
    public void stopStatusRuntime()
    {
        isStop = true;

        if (!isStop)
            statusLabel.setText("Stopping...");
        
        // Start is not re-enabled here; run does that once its loop has actually exited.
        stopButton.setEnabled(false);
        
        for (IRefreshable refreshComponent : _refreshListenersList)
        {
            refreshComponent.stop();
        }
        
    }

	/**
	 * Calculates the amount of milliseconds to sleep between revokes
	 * @return sleepInterval
	 */
	private int calculateSleepInterval()
	{
		// Example: index 1 gives 3000 ms. An empty combo box (index -1) falls to the default
		// branch and keeps the current value, which is 0 if no rate was ever chosen.
		int index = updateComboBox.getSelectedIndex();
		switch (index)
		{
			case 0:
				sleepInterval = RR_1_SEC;
				break;
			case 1:
				sleepInterval = RR_3_SEC;
				break;
			case 2:
				sleepInterval = RR_5_SEC;
				break;
			default:
				break;
		}
		return sleepInterval;
	}

    /**
     * Sets assigned refresh Rate.
     */
    public void setSelectedRefreshRate(int refreshRate)
    {
        // Only the exact values 1000, 3000 and 5000 change the selection; any other rate is
        // ignored. A change fires the item listener, which updates sleepInterval.
        switch (refreshRate)
        {
            case 1000:
                updateComboBox.setSelectedIndex(0);
                break;
            case 3000:
                updateComboBox.setSelectedIndex(1);
                break;
            case 5000:
                updateComboBox.setSelectedIndex(2);
                break;
            default:
                break;
        }
    }

	/**
	 * Returns current status of refresh panel
	 * @return stopped status
	 */
	public boolean isStop()
	{
		return isStop;
	} // isStop

	/**
	 * Returns icon for stop mode status of refresh panel
	 * @return stop icon
	 */
	public ImageIcon getStopIcon()
	{
		return stopIcon;
	} // getStopIcon

	/**
	 * Returns icon for start mode status of refresh panel
	 * @return start icon
	 */
	public ImageIcon getStartIcon()
	{
		return startIcon;
	} // getStartIcon


	/**
     * Set <b>start</b> button enabled.
     * @param val whether the start button is enabled
     */
	public void setStartButtonEnabled(boolean val)
	{
	    startButton.setEnabled(val);
	}

	/**
     * Returns refresh rate
     * @return sleep interval in milliseconds
     */
	public int getSleepInterval()
	{
		return sleepInterval;
	} // getSleepInterval

} // class
