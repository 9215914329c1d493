/*
 * Runs a background thread that moves a Swing ProgressMonitor from 0 toward 200 by one step per
 * sleep interval, so the bar measures elapsed time, not real work. start sets a wait cursor on the
 * parent before the thread begins. terminate stops the loop, closes the monitor and restores the
 * default cursor. Example: at the default 200 ms a step, the bar is full after about 40 seconds
 * and the loop ends by itself.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.internal.utils.concurrent.GSThread;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.ProgressMonitor;

/**
 * This class creates progress bar and displays steps of the progress while
 * processing of some request is not finished yet.
 */
@SuppressWarnings("serial")
public class ProgressMonitorBar extends GSThread {
	
	private int MIN = 0;
	
	private int MAX = 200;
	
	private int cnt = 0;
	
	private ProgressMonitor pm;
	
	private Component parentComponent;
	
	private boolean isStop = false;
	
	private long timeToSleep;
	
	private Cursor hourglassCursor;
	
	private Cursor normalCursor;
	
	public ProgressMonitorBar(Component parentComponent, String message,
			String note) {
		this(parentComponent, message, note, 200L);
	}
	
	public ProgressMonitorBar(Component parentComponent, String message,
			String note, long proccessBarTimeSleep) {
		super("UI progress monitor bar");
		this.parentComponent = parentComponent;
		timeToSleep = proccessBarTimeSleep;
		pm = new ProgressMonitor(parentComponent, message, note, MIN, MAX);
		hourglassCursor = new Cursor(Cursor.WAIT_CURSOR);
		normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}
	
	public void run() {
		while (!isStop && cnt != MAX) {
			pm.setProgress(++cnt);
			try {
				// An interrupt only cuts this sleep short; the loop ends only through terminate or
				// on reaching MAX.
				Thread.sleep(timeToSleep); // wait a little
			} catch (InterruptedException e) {
			}
		}
	}
	
	public void terminate() {
		isStop = true;
		pm.close();
		parentComponent.setCursor(normalCursor);
	}
	
	@Override
	public synchronized void start(){
		parentComponent.setCursor(hourglassCursor);
		super.start();
	}
}
