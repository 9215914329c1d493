/*
 * Looks up a space or container from a URL on a worker thread while this thread shows a Swing
 * progress monitor, then registers whatever was found with the space browser. setURL must be
 * called before the thread starts, because run reads the URL, the parsed SpaceURL and the
 * container name it stores. The worker writes either the proxy or the exception into shared
 * fields. The polling loop checks those fields every half second, together with cancellation and a
 * 200-tick limit. The outcome then picks a cancel, error or timeout message, or adds the found
 * proxy to the browser tree.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Component;
import java.net.MalformedURLException;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressThread extends GSThread
   {
      
       /**
        * Ticks taken by the polling loop; with a 500 ms sleep per tick, reaching progMax of 200
        * takes about 100 seconds before the lookup is reported as not found.
        */
       private int cnt = 0;
      private  int progMax = 200;
      private String URL;
    private SpaceURL spaceUrl = null;
    /**
     * Set by the finder thread when SpaceFinder.find throws; proxy is set by the same thread when
     * the lookup returns, and run polls both.
     */
    private Exception exception = null;
    private String containerName;
    private Object proxy = null;
    private final MainUI _mainUI;
      private final Component _parentComponent;
      private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
      
      public ProgressThread(MainUI parentComponent)
      {
          // MainUI serves both as the owner of the browser tab and as the parent of the progress
          // monitor and message dialogs.
          this(parentComponent, parentComponent);
      }
      
      public ProgressThread(MainUI mainUI, Component parentComponent)
      {
          super("UI lookup progress");
          _mainUI = mainUI;
          _parentComponent = parentComponent;
      }
      



    public void setURL(String URL)
                throws MalformedURLException
            {
                this.URL = URL;

                // Parsing here lets a malformed URL fail in the caller before any thread or dialog
                // exists.
                spaceUrl = SpaceURLParser.parseURL(URL);

                containerName = spaceUrl.getContainerName();
            }



         public void run()
	 {

             Thread finderThread = new  Thread( 
                                                new Runnable(){
                                                public void run()
                                                    {
                                                        try
                                                            {
                                                                // The lookup URL carries a timeout attribute of
                                                                // 100000 and is built from the raw URL string, not
                                                                // from the parsed SpaceURL.
                                                                String url = SpaceURL.concatAttrIfNotExist(URL, "timeout", String.valueOf(100000));
                                                                proxy = SpaceFinder.find(url);
                                                            }
                                                        catch (Exception ex)
                                                            {
                                                                if (LOGGER.isErrorEnabled())
                                                                    LOGGER.error(ex.toString(),ex);
                                                                exception = ex;
                                                            }
                                                    }
                                                }, "UI " + containerName + " lookup"
             );



             // The monitor ranges from 0 to progMax, so each tick of the loop below advances it by
             // one step.
             ProgressMonitor pm = new ProgressMonitor(_parentComponent,
					      "Looking for Container:",
					       containerName, 0,  progMax);



	     finderThread.start();


             while (true)
                 {
                     // The loop ends on the first of four events: a found proxy, a lookup failure,
                     // user cancellation, or 200 ticks elapsed. Example: a lookup that answers
                     // after 3 seconds ends the loop at about tick 6.
                     if (proxy != null || exception != null || pm.isCanceled() || cnt == progMax)
                         break;

                    pm.setProgress(++cnt);
                    try {Thread.sleep(500);} catch (InterruptedException ex){if (LOGGER.isDebugEnabled()) LOGGER.debug(ex.toString(),ex);}

                 }


                 // The following checks are independent ifs rather than an else chain, so more
                 // than one message can appear if several conditions held when the loop ended.
                 if(pm.isCanceled())
                    {
                    pm.close();
                    JOptionPane.showMessageDialog(_parentComponent,
                                      "Container discovery process canceled!", "Cancellation",
                               JOptionPane.ERROR_MESSAGE);
                    }


                if (exception != null)
                    {

                        pm.close();


                        SpaceBrowser.showException("discovering " + containerName + " container", exception);
                    }


                 // The counter reaches progMax only when none of the other exit conditions fired
                 // first, so this branch reports a timeout.
                 if (cnt == progMax)
                     JOptionPane.showMessageDialog(_parentComponent,
                              "The " + containerName + " container can not be found!", "Time out",
                               JOptionPane.WARNING_MESSAGE);


                 // Interrupts the finder, which is still running when the loop ended by
                 // cancellation or timeout.
                 finderThread.interrupt();

                 if (proxy != null)
                     {
                         _mainUI.selectSpaceBrowserTab();

                         String protocolName = spaceUrl.getProtocol();
                         // The protocol text is compared including its trailing colon, as the
                         // parsed SpaceURL reports it.
                         boolean isRMIProtocol = protocolName.equalsIgnoreCase("rmi:");


                         if (proxy instanceof IJSpaceContainer)
                             {

                                 // A container proxy goes into the tree as is, with the protocol
                                 // taken from the URL.
                                 SpaceBrowser.getInstance().addContainerTree((IJSpaceContainer) proxy,null, protocolName, true);

                                 if (isRMIProtocol)
                                     {
                                         SpaceBrowser.getInstance().addRMIContainer((IJSpaceContainer) proxy, URL);
                                         try
                                             {
                                                 Repository.getInstance().addNonJiniManagedService(proxy, ((IJSpaceContainer) proxy).getName());
                                             }
                                         catch (RemoteException re)
                                             {
                                                 if (LOGGER.isErrorEnabled())
                                                     LOGGER.error(re.toString(), re);
                                             }
                                     }


                             }
                         else if (proxy instanceof IJSpace)
                             {

                                 // A space proxy is shown through the container reached via its
                                 // direct proxy, and the tree entry uses the protocol "rmi:"
                                 // whatever the URL said.
                                 SpaceBrowser.getInstance().addContainerTree(((IJSpace) proxy).getDirectProxy().getContainer(), null, "rmi:", true);

                                 if (isRMIProtocol)
                                     {
                                         SpaceBrowser.getInstance().addRMIContainer(((IJSpace) proxy).getDirectProxy().getContainer(), URL);
                                         Repository.getInstance().addNonJiniManagedService(proxy, ((IJSpace) proxy).getName());
                                     }
                             }

                     }



                 // Closes the monitor on every path, including the success path and the timeout
                 // path, which do not close it earlier.
                 pm.close();

     }


}
