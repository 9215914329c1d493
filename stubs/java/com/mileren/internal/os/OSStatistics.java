/* Stand-in for the grid's OS statistics value (not served by any registry); written from its callers. */
package com.mileren.internal.os;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/** One sample of a service's machine, taken by the service from java.lang.management. */
public class OSStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double cpuPerc;
    private final long actualMemoryUsed;
    private final double usedMemoryPerc;

    private OSStatistics(double cpuPerc, long actualMemoryUsed, double usedMemoryPerc) {
        this.cpuPerc = cpuPerc;
        this.actualMemoryUsed = actualMemoryUsed;
        this.usedMemoryPerc = usedMemoryPerc;
    }

    /** Samples the machine this runs on; values it cannot read are -1. */
    public static OSStatistics local() {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        if (!(os instanceof com.sun.management.OperatingSystemMXBean))
            return new OSStatistics(-1, -1, -1);
        com.sun.management.OperatingSystemMXBean sunOs = (com.sun.management.OperatingSystemMXBean) os;
        long total = sunOs.getTotalMemorySize();
        long used = total - sunOs.getFreeMemorySize();
        return new OSStatistics(sunOs.getCpuLoad(), used, total > 0 ? used * 100D / total : -1);
    }

    /** The machine's CPU load as a share (0..1); negative when unknown. */
    public double getCpuPerc() {
        return cpuPerc;
    }

    /** Bytes of physical memory in use. */
    public long getActualMemoryUsed() {
        return actualMemoryUsed;
    }

    /** Percent (0..100) of physical memory in use. */
    public double getUsedMemoryPerc() {
        return usedMemoryPerc;
    }
}
