/*
 * Turns a drag on a service tree table into a ServiceTransferData holding the selected PU
 * instance's record and the name of its GSC. One handler is shared: getInstance creates it on the
 * first call and returns the same object afterwards. Only moves are offered, and a drag starts
 * only when a PU row is selected.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.jini.rio.core.provision.ServiceRecord;

/**
 * Drag source of the service tree tables: dragging a PU instance row carries its service record
 * and the name of the GSC it runs in. The drop, and the relocation, are handled by
 * {@link PanelDropTarget}.
 */
public class ServiceTransferHandler extends TransferHandler {

    static final long serialVersionUID = 7826003186853581931L;

    /** A JVM-local flavor whose representation class is ServiceRecord. */
    static final DataFlavor SERVICE_FLAVOR = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + ";class=" + ServiceRecord.class.getName(), "Processing Unit instance");

    private static ServiceTransferHandler _instance;

    /**
     * Synchronized so that concurrent first calls still make a single instance.
     */
    public static synchronized ServiceTransferHandler getInstance(ServiceRelocationHelper serviceRelocator, MainUI mainUI) {
        if (_instance == null)
            _instance = new ServiceTransferHandler();
        return _instance;
    }

    private ServiceTransferHandler() {
    }

    @Override
    public int getSourceActions(JComponent component) {
        // MOVE only: the drop side is never offered a copy.
        return MOVE;
    }

    @Override
    protected Transferable createTransferable(JComponent component) {
        // Returning null means nothing is exported, so dragging a GSC row or an empty selection
        // starts no transfer.
        if (!(component instanceof ServiceTreeTable) || !((ServiceTreeTable) component).isPUSelected())
            return null;
        ServiceTreeTable table = (ServiceTreeTable) component;
        ServiceTreeTableModel.GSCHolder gscHolder = table.getSelectedGSCHolder();
        // With no GSC holder selected, the source name is the empty string.
        return new ServiceTransferData(table.getSelectedServiceRecord(),
                gscHolder == null ? "" : gscHolder.getPresentationName(false));
    }

    /**
     * What a dragged PU instance carries.
     */
    public static class ServiceTransferData implements Transferable {
        private final ServiceRecord _serviceRecord;
        private final String _sourceGSCName;

        public ServiceTransferData(ServiceRecord serviceRecord, String sourceGSCName) {
            _serviceRecord = serviceRecord;
            _sourceGSCName = sourceGSCName;
        }

        public ServiceRecord getServiceRecord() {
            return _serviceRecord;
        }

        public String getSourceGSCName() {
            return _sourceGSCName;
        }

        /**
         * A single flavor is offered, the JVM-local one, so the data passes as the same object and
         * not as a serialized copy.
         */
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{SERVICE_FLAVOR};
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return SERVICE_FLAVOR.equals(flavor);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);
            // The data object itself is returned, giving the receiver both the record and the
            // source GSC name.
            return this;
        }
    }
}
