/*
 * Contract for a component that can refresh itself, be started and stopped, and report whether it
 * runs.
 */
package com.torvelio.tools;

public interface IRefreshable {
	
	/**
	 * Refresh the component.
	 */
	public void refresh();
	public boolean isRunning();
	
	public void start();
	public void stop();
	
	public void setInvokeRefresh( boolean invokeRefresh );
}
