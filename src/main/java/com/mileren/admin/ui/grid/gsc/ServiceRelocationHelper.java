/*
 * Relocates a service instance to a target GSC through the Rio OperationalStringManager, shows a
 * modal progress dialog meanwhile, and acts as the remote listener for the outcome. The
 * constructor exports this object and keeps the resulting proxy, which doRelocate passes to
 * opMgr.relocate so the manager can call succeeded or failed back. relocate builds the dialog,
 * starts doRelocate on a new thread, and blocks in setVisible until something disposes the dialog.
 * It then refreshes the repository for the source and target hosts. The dialog and relocated
 * fields are shared between the UI thread, the worker thread and the remote callbacks.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.gsc.ServiceTreeTableModel.GSCHolder;
import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.EmptyConfiguration;
import net.jini.core.lookup.ServiceID;
import net.jini.export.Exporter;
import net.jini.id.Uuid;

import org.jini.rio.config.ExporterConfig;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;
import org.jini.rio.core.provision.ServiceBeanInstantiator;
import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.cybernode.Cybernode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceRelocationHelper implements ServiceProvisionListener{
    Exporter        exporter;
    ServiceProvisionListener proxy;
    private JDialog          dialog;
    /**
     * Written by doRelocate on the worker thread and returned by relocate after the dialog has
     * closed.
     */
    boolean         relocated;
    ImageIcon relocationIcon;
    private JFrame _parentFrame;
    final static Logger LOGGER =LoggerFactory.getLogger("com.mileren.admin.ui");


    /**
     * A null configuration is replaced by an empty one, so the exporter lookup for the
     * serviceProvisionListenerExporter entry still runs. Failures in the lookup or the export are
     * only logged.
     */
    public ServiceRelocationHelper( JFrame parentFrame, Configuration config) {
        Object configObject;
        if (config == null) {
            configObject = EmptyConfiguration.INSTANCE;
        } else {
            configObject = config;
        }
        _parentFrame = parentFrame;
        try {
            exporter = ExporterConfig.getExporter(
                    (Configuration) configObject,
                    "com.mileren.admin.ui",
                    "serviceProvisionListenerExporter");
        } catch (ConfigurationException e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.toString(), e);
        }

        try {
            proxy = (ServiceProvisionListener)exporter.export(this);
        } catch (ExportException e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.toString(), e);
        }

        relocationIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/relocate.gif");
	}

	/**
	 * Runs on the worker thread started by relocate. It finds the instance whose ServiceBeanID
	 * equals the record's service ID among the manager's instances for this element. If the
	 * instance or the manager is missing, it shows an error, closes the dialog and returns false.
	 * A true result only means the relocate request was submitted; completion arrives later
	 * through succeeded or failed on the proxy.
	 */
	boolean doRelocate(ServiceRecord record, GSCHolder target){

        ServiceElement  sElem = record.getServiceElement();
        OperationalStringManager opMgr = Repository.getInstance().getOperationalStringManager(sElem);
        if(opMgr!=null){
            relocated = false;
            try {
                ServiceBeanInstance   instance = null;
                ServiceBeanInstance[] instances = opMgr.getServiceBeanInstances(sElem);
                for (int i = 0; i < instances.length; i++) {
                    if(instances[i].getServiceBeanID().equals(record.getServiceID())){
                        instance = instances[i];
                        break;
                    }
                }
                if ( instance == null ) {
                    JOptionPane.showMessageDialog(dialog,
                            "<HTML>Relocation of service <B><font color=blue>" + record.getPresentationName() + "</font></B> failed, unknown instance</HTML>",
                            "Service Relocation Failure",
                            JOptionPane.ERROR_MESSAGE);
                    relocated = false;
                    if ( dialog != null )
                        dialog.dispose();
                    return false;
                }
                Cybernode cybernode = target.cybernode;
                // The target's cybernode must also be a ServiceBeanInstantiator; its UUID
                // identifies where the manager should place the instance. A failed cast lands in
                // the catch below.
                Uuid uuid = ( (ServiceBeanInstantiator) cybernode).getInstantiatorUuid();
                opMgr.relocate( instance, proxy, uuid);
                relocated = true;
            } catch (Exception e) {
                UIHelper.showError(e, "Relocating service to another GSC");
                if ( dialog != null )
                    dialog.dispose();
            }
        }else {
            JOptionPane.showMessageDialog(dialog,
                    "<HTML>Relocation of service <B><font color=blue>" + record.getPresentationName() + "</font></B> failed, unknown GSM</HTML>",
                    "Service Relocation Failure",
                    JOptionPane.ERROR_MESSAGE);
            if (dialog != null)
                dialog.dispose();
            relocated = false;
        }
        return relocated;
	}


    /**
     * Called remotely once the relocation completes. Disposing the dialog unblocks setVisible in
     * relocate.
     */
    public void succeeded( ServiceBeanInstance instance ) throws RemoteException {
        if ( dialog != null )
            dialog.dispose();
    }

    /**
     * The resubmitted flag is not used; any failure shows an error and closes the dialog, which
     * likewise ends the wait in relocate.
     */
    public void failed( ServiceElement sElem, boolean resubmitted ) throws RemoteException {
        JOptionPane.showMessageDialog(dialog,
                                   "<HTML>Relocation of service <B><font color=blue>" + sElem.getName() + "</font></B> failed</HTML>",
                                   "Service Relocation Failure",
                                   JOptionPane.ERROR_MESSAGE);
        if ( dialog != null )
            dialog.dispose();
    }

    boolean relocate( JFrame parentFrame, ServiceRecord record, String sourceGSCPresentationName, GSCHolder targetGSCHolder) {


         // The dialog is modal, so setVisible below blocks until the dialog is disposed by Close,
         // by an error in doRelocate, or by the succeeded or failed callback.
         dialog = new JDialog( parentFrame, "Service Relocation", true );

        JPanel relocatePanel = new JPanel( new BorderLayout( 8, 8 ) );
        relocatePanel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout( new BoxLayout( labelPanel, BoxLayout.Y_AXIS ) );

        String from = record.getServiceElement().getName();
        String fromHostName = record.getHostName();
        String to = targetGSCHolder.getPresentationName(false);
        String toHostName = targetGSCHolder.hostName;
        String text = "<html>Relocating service <B><font color=blue>" +
                from + "</font></B><br>" +"From compute resource <font color=blue>" + sourceGSCPresentationName +
                "</font> on host <font color=green>"+fromHostName +
                "</font><br>to compute resource <font color=blue>" + to +"</font> on host <font color=green>"+toHostName+"</font>"+
                "</html>";

        JLabel label = new JLabel( text );

        JProgressBar progressBar = new JProgressBar( JProgressBar.HORIZONTAL );
        progressBar.setIndeterminate( true );

        labelPanel.add( label );

        labelPanel.add( Box.createVerticalStrut( 12 ) );
        labelPanel.add( progressBar );

        JButton close = new JButton( "Close" );
        close.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                Dimension d = dialog.getSize();
                dialog.dispose();
            }
        } );


        JPanel bPanel = new JPanel();
        bPanel.add( close );

        JLabel imageLabel = new JLabel( relocationIcon );

        relocatePanel.add( labelPanel, BorderLayout.CENTER );
        relocatePanel.add( imageLabel, BorderLayout.WEST );

        dialog.getContentPane().add( relocatePanel );

        // The fixed size replaces the packed size, and the dialog is centred on the screen. On a
        // 1920x1080 screen it is placed at (960-235, 540-82) = (725, 458).
        int width = 470;
        int height = 165;

        dialog.pack();

        dialog.setSize( width, height );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        int widthLoc = screenSize.width / 2 - width / 2;
        int heightLoc = screenSize.height / 2 - height / 2;

        dialog.setLocation( widthLoc, heightLoc );
        // The worker must be started before setVisible, because the modal dialog blocks this
        // thread until it closes.
        Thread t = new Thread( new Runnable() {
            public void run() {
                relocated = doRelocate(record, targetGSCHolder);
            }
        } );

		t.start();
        dialog.setVisible( true );
        try {
            Thread.sleep( 1000 );
        } catch ( InterruptedException ignored ) {
        }

        // Rebuilds the record's service ID as a ServiceID from its two 64-bit halves. The source
        // host is then updated with that ID and the target host with null.
        ServiceID serviceID = new ServiceID( record.getServiceID().getMostSignificantBits(), record.getServiceID().getLeastSignificantBits() );

        String fromHostAddress = record.getHostAddress();
        Repository.getInstance().updateGSC(fromHostAddress, serviceID);

        String targetHostAddress = targetGSCHolder.hostAddress;
        Repository.getInstance().updateGSC(targetHostAddress, null);

        // Clearing the field makes later callbacks skip disposing this dialog. The result is
        // whatever doRelocate last wrote to relocated when this line is reached.
        dialog = null;
        return relocated;
    }
}
