/*
 * Holds one named blob-store statistic as a table row: the raw long value, a preformatted display
 * string and a tooltip for the name. Equality and hash code rest on the name alone, so two rows
 * with the same name count as the same row. compareRuntimeDetails adds the raw value on top of
 * that, so it returns true only when both name and number match.
 */
package com.torvelio.tools.spacebrowser.statistics.blobstore;

import com.mileren.admin.ui.views.utils.BasicWrapper;

public class BlobStoreStatisticsWrapper extends BasicWrapper {

    private String _name;
    private long _value;
    private String _formattedValue;
    private String _nameTooltip;

    public BlobStoreStatisticsWrapper(String name, String nameTooltip, long value, String formattedValue) {
        _name = name;
        _value = value;
        _formattedValue = formattedValue;
        _nameTooltip = nameTooltip;
    }

    public String getName() {
        return _name;
    }

    public String getFormattedValue() {
        return _formattedValue;
    }

    public long getValue() {
        return _value;
    }

    @Override
    public boolean compareRuntimeDetails(BasicWrapper newWrapper) {
        if (newWrapper instanceof BlobStoreStatisticsWrapper) {
            BlobStoreStatisticsWrapper newWrapperBlobStore = (BlobStoreStatisticsWrapper) newWrapper;
            // The formatted string and tooltip are not compared, so a row whose only change is in
            // those reads as unchanged.
            boolean isEquals = this.equals(newWrapper) && this._value == newWrapperBlobStore.getValue();
            return isEquals;
        }
        return false;
    }

    public boolean equals(Object obj) {
        if (obj instanceof BlobStoreStatisticsWrapper) {
            return _name.equals(((BlobStoreStatisticsWrapper) obj).getName());
        }
        return false;
    }

    public int hashCode() {
        return _name.hashCode();
    }

    public String getNameTooltip() {
        return _nameTooltip;
    }
}
