/*
 * Builds the two-column Name/Value model for blob-store statistics rows. initColumnNames sets the
 * headers, getCellValue maps a column index to a row's name or formatted value, and
 * compareWrappers orders rows for sorting. Sorting on Value uses the raw long rather than the
 * displayed string, so the order is numeric even where the text would sort differently.
 */
package com.torvelio.tools.spacebrowser.statistics.blobstore;

import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicWrapper;

public class BlobStoreTableModel extends BasicSortableTableModel {

    static final long serialVersionUID = -8570838394207857690L;
    private final String CN_STATISTICS_NAME = "Name";
    private final String CN_STATISTICS_VALUE = "Value";

    /**
     * These indexes are shared by getCellValue and compareWrappers and line up with the header
     * positions set in initColumnNames.
     */
    public static final int CI_STATISTICS_NAME_ID = 0;
    public static final int CI_STATISTICS_VALUE_ID = 1;

    protected void initColumnNames() {
        columnNames = new String[2];
        columnNames[0] = CN_STATISTICS_NAME;
        columnNames[1] = CN_STATISTICS_VALUE;
    }

    public Object getCellValue(BasicWrapper wrapper, int columnIndex) {
        // The cast is unchecked, so every row must be a BlobStoreStatisticsWrapper or a
        // ClassCastException is thrown.
        BlobStoreStatisticsWrapper blobWrapper = (BlobStoreStatisticsWrapper) wrapper;
        switch (columnIndex) {
        case BlobStoreTableModel.CI_STATISTICS_NAME_ID:
            return blobWrapper.getName();
        case BlobStoreTableModel.CI_STATISTICS_VALUE_ID:
            return blobWrapper.getFormattedValue();
        default:
            return "";
        }
    }

    protected int compareWrappers(BasicWrapper w1, BasicWrapper w2, int colIndex, boolean ascending) {
        BlobStoreStatisticsWrapper wrapper1 = (BlobStoreStatisticsWrapper) w1;
        BlobStoreStatisticsWrapper wrapper2 = (BlobStoreStatisticsWrapper) w2;

        switch (colIndex) {
        case BlobStoreTableModel.CI_STATISTICS_NAME_ID: {
            String hostName1 = wrapper1.getName();
            String hostName2 = wrapper2.getName();
            // Name order ignores case, and descending order swaps the operands instead of negating
            // the result.
            if (ascending) {
                return hostName1.compareToIgnoreCase(hostName2);
            } else {
                return hostName2.compareToIgnoreCase(hostName1);
            }
        }
        case BlobStoreTableModel.CI_STATISTICS_VALUE_ID: {
            long value1 = wrapper1.getValue();
            long value2 = wrapper2.getValue();
            if (ascending) {
                // An explicit three-way test returns -1, 0 or 1 without subtracting longs, so
                // large values cannot overflow an int result; for example 5 against 9 gives -1
                // ascending and 1 descending.
                return (value1 < value2 ? -1 : (value1 == value2 ? 0 : 1));
            } else {
                return (value2 < value1 ? -1 : (value2 == value1 ? 0 : 1));
            }
        }
        default:
            // An unknown column treats every pair as equal, which leaves the rows unordered by it.
            return 0;
        }
    }

}
