/* Stand-in for the grid's JVM details value (not served by any registry); written from its callers. */
package com.mileren.internal.jvm;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;

/** What a service's JVM is: filled by the service from java.lang.management. */
public class JVMDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long pid;
    private final String vmVendor;
    private final String vmVersion;
    private final long memoryHeapMax;
    private final HashMap<String, String> systemProperties;
    private final HashMap<String, String> environmentVariables;

    private JVMDetails(long pid, String vmVendor, String vmVersion, long memoryHeapMax,
                       Map<String, String> systemProperties, Map<String, String> environmentVariables) {
        this.pid = pid;
        this.vmVendor = vmVendor;
        this.vmVersion = vmVersion;
        this.memoryHeapMax = memoryHeapMax;
        this.systemProperties = new HashMap<String, String>(systemProperties);
        this.environmentVariables = new HashMap<String, String>(environmentVariables);
    }

    /** The details of the JVM this runs in, reported for a process of the given pid (a stand-in grid's virtual process). */
    public static JVMDetails local(long pid) {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        return new JVMDetails(pid, runtime.getVmVendor(), runtime.getVmVersion(),
                ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax(),
                runtime.getSystemProperties(), System.getenv());
    }

    public long getPid() {
        return pid;
    }

    public String getVmVendor() {
        return vmVendor;
    }

    public String getVmVersion() {
        return vmVersion;
    }

    /** -1 when the heap has no defined maximum. */
    public long getMemoryHeapMax() {
        return memoryHeapMax;
    }

    public Map<String, String> getSystemProperties() {
        return systemProperties;
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables;
    }
}
