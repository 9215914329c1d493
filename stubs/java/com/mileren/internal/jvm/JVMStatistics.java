/* Stand-in for the grid's JVM statistics value (not served by any registry); written from its callers. */
package com.mileren.internal.jvm;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/** One sample of a service's JVM, taken by the service from java.lang.management. */
public class JVMStatistics implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long uptime;
    private final long cpuTime;
    private final int availableProcessors;
    private final long memoryHeapUsed;
    private final int threadCount;

    private JVMStatistics(long uptime, long cpuTime, int availableProcessors, long memoryHeapUsed, int threadCount) {
        this.uptime = uptime;
        this.cpuTime = cpuTime;
        this.availableProcessors = availableProcessors;
        this.memoryHeapUsed = memoryHeapUsed;
        this.threadCount = threadCount;
    }

    /** Samples the JVM this runs in. */
    public static JVMStatistics local() {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        long cpuTime = os instanceof com.sun.management.OperatingSystemMXBean
                ? ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuTime() : -1;
        return new JVMStatistics(ManagementFactory.getRuntimeMXBean().getUptime(), cpuTime,
                os.getAvailableProcessors(), ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed(),
                ManagementFactory.getThreadMXBean().getThreadCount());
    }

    /** Milliseconds since the JVM started. */
    public long getUptime() {
        return uptime;
    }

    public long getMemoryHeapUsed() {
        return memoryHeapUsed;
    }

    public int getThreadCount() {
        return threadCount;
    }

    /**
     * The share (0..1) of all processors this JVM used between the earlier sample and this one,
     * or -1 when it cannot be computed.
     */
    public double computeCpuPerc(JVMStatistics earlier) {
        if (earlier == null || cpuTime < 0 || earlier.cpuTime < 0 || uptime <= earlier.uptime)
            return -1;
        return (cpuTime - earlier.cpuTime) / ((uptime - earlier.uptime) * 1000000D * availableProcessors);
    }
}
