/*
 * Lets a service record be dragged onto the GSC tree table and dropped there to relocate it to the
 * GSC under the pointer. dragEnter and dragOver call checkTransferType, which stores the matching
 * flavor in targetFlavor and the acceptableType flag; acceptOrRejectDrag then reads that flag. On
 * drop, dropComponent reads the data with targetFlavor and walks up from the tree row under the
 * pointer to the nearest GSCNode. It then rejects duplicates, checks login and MANAGE_PU
 * permission for secured GSCs, asks for confirmation and hands off to
 * ServiceRelocationHelper.relocate. checkTransferType has to run before isTargetValid or
 * dropComponent, because both read the stored flavor.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.gsc.ServiceTransferHandler.ServiceTransferData;
import com.mileren.admin.ui.grid.gsc.ServiceTreeTable.GSCNode;
import com.mileren.admin.ui.grid.gsc.ServiceTreeTableModel.GSCHolder;
import com.mileren.internal.utils.SecurityUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.provision.ServiceRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelDropTarget
    implements DropTargetListener {
	/**
	 * Set by checkTransferType on every drag enter or drag over, and read by acceptOrRejectDrag to
	 * decide whether the drag may be accepted at all.
	 */
	boolean acceptableType;
	/**
	 * The flavor whose representation class is a ServiceRecord. When no flavor matches it is not
	 * cleared, so it keeps the value from the last drag that did match.
	 */
	DataFlavor targetFlavor;
    MainUI _mainUI;
    final private static Logger _logger =LoggerFactory.getLogger("com.mileren.admin.ui");
    private ServiceTreeTable _serServiceTreeTable;
    private ServiceRelocationHelper _serviceRelocation;

    public PanelDropTarget( MainUI mainUI, ServiceTreeTable serviceTreeTable, ServiceRelocationHelper serviceRelocationHelper ) {
        _mainUI = mainUI;
        _serviceRelocation = serviceRelocationHelper;
        _serServiceTreeTable= serviceTreeTable;
    }


    public void dragEnter( DropTargetDragEvent dtde ) {
        checkTransferType( dtde );
        acceptOrRejectDrag( dtde );
    }

    public void dragExit( DropTargetEvent dte ) {
    }

    /**
     * Repeats the flavor check, then rejects unless the pointer is over a tree row inside a GSC.
     * If reading the transfer data throws, the exception is only logged and the drag goes on to
     * the normal accept or reject decision.
     */
    public void dragOver( DropTargetDragEvent dtde ) {
	    checkTransferType(dtde);
        Transferable transferable = dtde.getTransferable();
        try{
            if(!isTargetValid(transferable, dtde.getLocation())){
                dtde.rejectDrag();
                return;
            }
        }catch(Exception e){
            if (_logger.isErrorEnabled())
                _logger.error(e.toString(), e);
        }
        acceptOrRejectDrag( dtde );

    }

    public void dropActionChanged( DropTargetDragEvent dtde ) {
        acceptOrRejectDrag( dtde );
    }

    /**
     * Only copy or move drops are taken. acceptDrop is called before the data is read, because the
     * drag-and-drop API requires the drop to be accepted before getTransferData. Any exception
     * from dropComponent ends the drop as failed.
     */
    public void drop( DropTargetDropEvent dtde ) {
        if ( ( dtde.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE ) != 0 ) {
            dtde.acceptDrop( dtde.getDropAction() );

            Transferable transferable = dtde.getTransferable();
            try {
                boolean success = dropComponent( transferable, dtde.getLocation() );
                dtde.dropComplete( success );
            } catch ( Exception e ) {
                e.printStackTrace();
                dtde.dropComplete( false );
            }
        } else {
            dtde.rejectDrop();
        }
    }

    /**
     * Rejects when no ServiceRecord flavor is offered or the source supports neither copy nor
     * move. If the user's current action is neither, it proposes copy; for example, source actions
     * MOVE (2) and drop action LINK give (LINK & 3) == 0, so COPY is accepted. Otherwise it
     * accepts the user's own action. The return value is ignored by the callers here.
     */
    boolean acceptOrRejectDrag( DropTargetDragEvent dtde ) {
        int dropAction = dtde.getDropAction();
        int sourceActions = dtde.getSourceActions();
        boolean acceptedDrag = false;

        if ( !acceptableType || ( sourceActions & DnDConstants.ACTION_COPY_OR_MOVE ) == 0 ) {
            dtde.rejectDrag();
        } else if ( ( dropAction & DnDConstants.ACTION_COPY_OR_MOVE ) == 0 ) {
            // not offering copy or move - suggest copy
            dtde.acceptDrag( DnDConstants.ACTION_COPY );
            acceptedDrag = true;
        } else {
            dtde.acceptDrag( dropAction );
            acceptedDrag = true;
        }
        return acceptedDrag;
    }

    /**
     * Takes the first offered flavor whose representation class is ServiceRecord or a subclass. An
     * empty flavor array leaves acceptableType false.
     */
    void checkTransferType( DropTargetDragEvent dtde ) {
        acceptableType = false;
        DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        for ( int i = 0; i < flavors.length; i++ ) {
            Class dataClass = flavors[ i ].getRepresentationClass();
            if (ServiceRecord.class.isAssignableFrom( dataClass ) ) {
                targetFlavor= flavors[i];
                acceptableType = true;
                break;
            }
        }
    }                                                                       

    /**
     * Does the same target lookup as dropComponent, but without dialogs or side effects. It is
     * false when the data is not ServiceTransferData, there is no row at the point, or the row has
     * no GSCNode among its ancestors.
     */
    private boolean isTargetValid(Transferable transferable,
                                  Point targetLocationPoint) throws IOException, UnsupportedFlavorException {
        Object data = transferable.getTransferData(targetFlavor);
        if( data instanceof  ServiceTransferData){
            TreePath path = _serServiceTreeTable.getTree().getPathForLocation(targetLocationPoint.x, targetLocationPoint.y);
            if(path==null){
                return false;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if(node==null){
                return false;
            }
            GSCNode gscNode=getGSCNodeInTreeHirerchy(node);
            if(gscNode==null){
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the user confirms and the helper's relocate reports success. Every
     * rejection, cancelled dialog or failed check returns false, which the drop reports as an
     * unsuccessful drop.
     */
    boolean dropComponent( Transferable transferable, Point targetLocationPoint ) throws IOException, UnsupportedFlavorException {
        Object data = transferable.getTransferData( targetFlavor );
        if(data instanceof  ServiceTransferData){
            ServiceTransferData serviceTransferData= (ServiceTransferData)data;
            ServiceRecord record =serviceTransferData.getServiceRecord();
            String sourceGSCPresentationName = serviceTransferData.getSourceGSCName();

            TreePath path = _serServiceTreeTable.getTree().getPathForLocation(targetLocationPoint.x, targetLocationPoint.y);
            if(path==null){
                return false;
            }
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if(node==null){
                return false;
            }
            GSCNode gscNode=getGSCNodeInTreeHirerchy(node);
            if(gscNode==null){
                return false;
            }
            // The user object of a GSCNode is expected to be a GSCHolder, which carries the target
            // GSC's records, security flag, service item and host.
            GSCHolder gscHolder = (GSCHolder)gscNode.getUserObject();
            ServiceRecord svrRecHolded = gscHolder.getServiceRecord(record.getServiceID());
            // The target GSC already holds an instance with this service ID, so there is nothing
            // to move.
            if(svrRecHolded !=null){
                return false;
            }
            // Two stages. First, when this GSC has no authentication and nobody is logged in,
            // offer a login; after a successful login, read the authentication again and give up
            // if it is still null.
            if(gscHolder.isSecuredService()){
                ServiceID serviceID = gscHolder.getServiceItem().serviceID;
                Authentication authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(serviceID);
                if(authentication==null && !SecurityServicesRepository.getInstance().isUserLoggedIn()){
                    int returnedValue = JOptionPane.showConfirmDialog(_mainUI,
                            "<HTML>You do not have sufficient permissions to relocate the processing unit instance <font color=blue>" +
                                    record.getPresentationName() +
                                "</font> to secured GSC.<BR>" +
                            ValidationUtils.MSG_UNABLE_TO_RELOCATE_SUFFIX + " " +
                            "Do you wish to login?" +
                            "</HTML>",
                                             "Service Relocation",
                                             JOptionPane.YES_NO_OPTION,
                                             JOptionPane.WARNING_MESSAGE);
                    if ( returnedValue!=JOptionPane.YES_OPTION ){
                        return false;
                    }
                    else{
                        if (SecurityUtils.login(_mainUI, gscHolder.getServiceItem()) ){
                            authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(serviceID);
                        }
                        if(authentication==null){
                            return false;
                        }
                    }
                }
                // Reached with a null authentication only when a user is logged in, because the
                // stage above returns otherwise. That first clause being true also keeps the
                // second clause from being evaluated on null. Answering yes here logs out and
                // opens a new login, but the drop still returns false, so the user must drag
                // again.
                if((authentication==null && SecurityServicesRepository.getInstance().isUserLoggedIn()) ||
                        !authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.MANAGE_PU)){
                    int returnedValue = JOptionPane.showConfirmDialog(_mainUI,
                             "<HTML>You do not have sufficient permissions to relocate the processing unit instance <font color=blue>" +
                                record.getPresentationName() +
                             "</font> to secured GSC.<BR>" +
                             ValidationUtils.MSG_UNABLE_TO_RELOCATE_SUFFIX + " " +
                             "Do you wish to login as a different user?" +
                             "</HTML>",
                                "Service Relocation",
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                    if ( returnedValue==JOptionPane.YES_OPTION ){
                        _mainUI.logout();
                        SecurityUtils.login(_mainUI, false);
                    }
                    return false;
                }
            }

            // Final confirmation naming the source and target GSCs and hosts. Only YES goes on to
            // the relocation.
            int returnValue = JOptionPane.showConfirmDialog(_mainUI,
                    "<HTML>Are you sure you want to relocate <B>"+
                    "<font color=blue>" + record.getPresentationName() + "</B>" +
                            "</font><BR> from <font color=blue>" + sourceGSCPresentationName +
                    "</font> on host <font color=green>" + record.getHostName()  +"</font> to <font color=blue>" +
                            gscHolder.getPresentationName(false) + "</font> on host <font color=green>" + gscHolder.hostName  + "</font>?</HTML>",
                    "Service Relocation Confirmation", JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);

            if ( returnValue == JOptionPane.YES_OPTION){
                return _serviceRelocation.relocate(_mainUI, record, sourceGSCPresentationName, gscHolder );
            }
        }
        return false;
    }

	/**
	 * Checks the node itself first, then each parent in turn, and returns the first GSCNode found.
	 * It returns null once the root's null parent is reached without finding one.
	 */
	private GSCNode getGSCNodeInTreeHirerchy(DefaultMutableTreeNode node) {
		while(node!=null){
		    if(node instanceof GSCNode){
		        return (GSCNode)node;
		    }
		    node=(DefaultMutableTreeNode)node.getParent();
		}
		return null;
	}
}
