/*
 * Shows a splash image with a progress bar beneath it, inside a window owned by the given frame.
 * Showing the window starts a timer that advances the bar one unit every 50 ms. Callers can jump
 * the bar forward with incrementProgressBar, and the timer cancels itself once the bar reaches its
 * maximum of 370. Once hidden, the window cannot be shown again, since a cancelled Timer rejects
 * new tasks.
 */
package com.mileren.admin.ui;

import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoWindow extends JWindow {

	private static final long serialVersionUID = -4539922132271131519L;
	
	/**
	 * Built during field initialization, before the constructor body runs, because the inner bar
	 * and its timer task read this window's label and bar.
	 */
	private LoadingProgressBar progressBar = new LoadingProgressBar();
	private JLabel _label;
    private static Logger LOGGER = LoggerFactory.getLogger(Constants.COMPONENT);
	
	public LogoWindow(JFrame parentFrame){
		super(parentFrame);
		
		String iconName = "com/mileren/admin/ui/images/service_large.png";        
        ImageIcon splashImageIcon = UIHelper.getImageIcon(iconName);
        // A path in this system property replaces the bundled image; any error while loading it is
        // logged as a warning and the bundled image is kept.
        final String customSplashImagePath = System.getProperty("com.gs.splash-image.path");
        if (customSplashImagePath != null) {
            try {
                final ImageIcon splashIconLocal =  new ImageIcon(customSplashImagePath);
                if (splashImageIcon != null) {
                    splashImageIcon = splashIconLocal;
                }
            } catch(Throwable t){
               if (LOGGER.isWarnEnabled()){
                   LOGGER.warn(t.toString(), t);
               }
            }
        }
                
		_label = new JLabel(splashImageIcon);
		
		progressBar.setBorder(null);

        progressBar.setIgnoreRepaint(false);
        _label.setIgnoreRepaint(false);
        

        progressBar.setDoubleBuffered(true);
        _label.setDoubleBuffered(true);

		
		Container _contentPanel = getContentPane();

        _contentPanel.add(_label, BorderLayout.CENTER);
        _contentPanel.add(progressBar, BorderLayout.SOUTH);
		
		// Sizes the window to fit the image with the bar below it.
		pack();
		
		
		
	}
        	
	public LoadingProgressBar getProgressBar(){
		return this.progressBar;
	}

    public class LoadingProgressBar extends JProgressBar {

        private final static int PROGRESS_BAR_MAX_VALUE = 370;
        public final static int BIG_PROGRESS = 120;
        public final static int LITTLE_PROGRESS = 50;

        private Timer timer;
        private int curProgressVal = 0;
        private TimerTask timerTask;


        public LoadingProgressBar() {
            super(0, PROGRESS_BAR_MAX_VALUE);
            setDoubleBuffered(true);
            timerTask = new ProgressTimerTask();
            timer = new Timer();

        }

        /**
         * The argument is an absolute target rather than a delta, and the bar only moves forward.
         * For example, with the bar at 120, a call with 50 does nothing. A request for the full
         * 370 while the bar is below 340 sets it to 345 instead, and the timer fills the rest.
         */
        public void incrementProgressBar(int incrementation) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("-----------Incrementation" + incrementation + "cur=" + curProgressVal);
            }
            if (curProgressVal < incrementation) {
                if (incrementation == PROGRESS_BAR_MAX_VALUE && curProgressVal < PROGRESS_BAR_MAX_VALUE - 30) {
                    incrementation = incrementation - 25;
                }

                setValue(incrementation);
                curProgressVal = incrementation;
            }

        }



        public void startProgress() {
            // Starts at once and ticks every 50 ms; with no jumps, 0 to 370 takes about 18.5
            // seconds.
            timer.scheduleAtFixedRate(timerTask, 0, 50);
        }

        public void stopProgress() {
            timerTask.cancel();
            timer.cancel();
        }

        private void checkProgressState() {
            if (progressBar.getValue() >= PROGRESS_BAR_MAX_VALUE) {
                stopProgress();
            }

        }

        private class ProgressTimerTask extends TimerTask {

            @Override
            public void run() {
                // Advance the progress by one step on each tick
                progressBar.setValue(curProgressVal++);
                // Repaints synchronously on the timer thread instead of queuing a repaint request.
                _label.paintImmediately(_label.getBounds());

                // Show the progress bar value
                progressBar.paintImmediately(
                        0,
                        0,
                        progressBar.getWidth(),
                        progressBar.getHeight());
                // Stops the timer after the tick that reaches the maximum.
                checkProgressState();

            }

        }

    }
        
    
    @Override
    public void setVisible(boolean visible) {
        if(visible)
            progressBar.startProgress();
        else{
            progressBar.stopProgress();
        }
        super.setVisible(visible);
    }
}
