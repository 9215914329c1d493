/* Part of the stand-in grid (a host program the console runs against; not served by any registry): monitor values of PU services. */
package com.mileren.grid.standin;

import java.io.Serializable;

/** The counters a processing unit instance reports for its event containers and remote services. */
public final class PUServiceMonitors {

    private PUServiceMonitors() {
    }

    /** An event container's events: processed, failed, and its status. */
    public static class EventContainer implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String id;
        private final Long processedEvents;
        private final Long failedEvents;
        private final String status;

        EventContainer(String id, long processedEvents, long failedEvents, String status) {
            this.id = id;
            this.processedEvents = processedEvents;
            this.failedEvents = failedEvents;
            this.status = status;
        }

        public String getId() {
            return id;
        }

        public Long getProcessedEvents() {
            return processedEvents;
        }

        public Long getFailedEvents() {
            return failedEvents;
        }

        public String getStatus() {
            return status;
        }
    }

    /** A remote service's invocations: processed and failed. */
    public static class RemoteService implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String beanId;
        private final Long processed;
        private final Long failed;

        RemoteService(String beanId, long processed, long failed) {
            this.beanId = beanId;
            this.processed = processed;
            this.failed = failed;
        }

        public String getBeanId() {
            return beanId;
        }

        public Long getProcessed() {
            return processed;
        }

        public Long getFailed() {
            return failed;
        }
    }
}
