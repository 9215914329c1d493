/*
 * Background thread that polls a view once per second and calls updateRuntimeDetails whenever
 * shouldRefresh returns true. The loop has no exit condition, and an interrupt during the sleep is
 * logged through the view's logger before polling continues.
 */
package com.mileren.admin.ui.views;

import com.mileren.internal.utils.concurrent.GSThread;

import org.slf4j.Logger;

public class RefreshThread extends GSThread {
    /**
     * Pause between polls, in milliseconds.
     */
    private final long TIMEOUT = 1000;
    private final RefreshableView _view;

    public RefreshThread(String name, RefreshableView view) {
        super(name);
        _view = view;
    }

    public void run() {
        while(true){
            if(_view.shouldRefresh())
                _view.updateRuntimeDetails();

            try {
                Thread.sleep(TIMEOUT);
            } catch (InterruptedException ie) {
                if (_view.getLogger().isErrorEnabled()) {
                    _view.getLogger().error(ie.toString(),ie);
                }
            }
        }
    }

    public interface RefreshableView{
        void updateRuntimeDetails();
        boolean shouldRefresh();
        Logger getLogger();
    }
}
