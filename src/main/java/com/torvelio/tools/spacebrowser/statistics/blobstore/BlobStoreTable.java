/*
 * Gives a tooltip for each cell of a blob-store statistics table. Over the first column it shows
 * the row's name tooltip, and over any other column it shows the raw long value as text, so the
 * unformatted number can be seen behind the formatted cell.
 */
package com.torvelio.tools.spacebrowser.statistics.blobstore;

import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;

import java.awt.Point;
import java.awt.event.MouseEvent;

public class BlobStoreTable extends BasicTable {

    static final long serialVersionUID = -484143695561204774L;

    public BlobStoreTable(BasicSortableTableModel tableModel) {
        super(tableModel);
    }

    public String getToolTipText(MouseEvent e) {
        java.awt.Point p = e.getPoint();
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);

        BlobStoreStatisticsWrapper blobWrapper = (BlobStoreStatisticsWrapper) ((BasicSortableTableModel) this.getModel()).getWrapperAt(hitRowIndex);
        // A null wrapper from the model means no tooltip is shown.
        if (blobWrapper == null) {
            return null;
        }
        // columnAtPoint gives a view index, so 0 is the leftmost visible column, and a point
        // outside all columns (-1) falls to the value branch.
        return hitColumnIndex == 0 ? blobWrapper.getNameTooltip() : "" + blobWrapper.getValue();
    }
}
