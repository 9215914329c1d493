/* Stand-in for the PU container's notify event container details (not served by any registry); written from its callers. */
package org.openspaces.events.notify;

import org.openspaces.pu.service.PlainServiceDetails;

/** A notify event container in a processing unit; null values are unset. */
public class NotifyEventContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final Integer batchSize;
    private final Integer batchTime;
    private final Integer commType;
    private final Boolean performTakeOnNotify;
    private final Boolean passArrayAsIs;
    private final Boolean fifo;
    private final Boolean notifyWrite;
    private final Boolean notifyUpdate;
    private final Boolean notifyTake;

    public NotifyEventContainerServiceDetails(String id, String description, String longDescription, Integer batchSize,
                                              Integer batchTime, Integer commType, Boolean performTakeOnNotify,
                                              Boolean passArrayAsIs, Boolean fifo, Boolean notifyWrite,
                                              Boolean notifyUpdate, Boolean notifyTake) {
        super(id, "event-container", "notify", description, longDescription);
        this.batchSize = batchSize;
        this.batchTime = batchTime;
        this.commType = commType;
        this.performTakeOnNotify = performTakeOnNotify;
        this.passArrayAsIs = passArrayAsIs;
        this.fifo = fifo;
        this.notifyWrite = notifyWrite;
        this.notifyUpdate = notifyUpdate;
        this.notifyTake = notifyTake;
    }

    public Integer getBatchSize() {
        return batchSize;
    }

    public Integer getBatchTime() {
        return batchTime;
    }

    public Integer getCommType() {
        return commType;
    }

    public Boolean isPerformTakeOnNotify() {
        return performTakeOnNotify;
    }

    public Boolean isPassArrayAsIs() {
        return passArrayAsIs;
    }

    public Boolean isFifo() {
        return fifo;
    }

    public Boolean isNotifyWrite() {
        return notifyWrite;
    }

    public Boolean isNotifyUpdate() {
        return notifyUpdate;
    }

    public Boolean isNotifyTake() {
        return notifyTake;
    }
}
