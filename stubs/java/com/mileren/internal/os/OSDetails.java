/* Stand-in for the grid's OS details value (not served by any registry); written from its callers. */
package com.mileren.internal.os;

import java.io.Serializable;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** What a service's machine is: filled by the service from java.lang.management. */
public class OSDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String hostName;
    private final String hostAddress;
    private final String name;
    private final String version;
    private final String arch;
    private final int availableProcessors;
    private final long totalPhysicalMemorySize;

    private OSDetails(String hostName, String hostAddress, String name, String version, String arch,
                      int availableProcessors, long totalPhysicalMemorySize) {
        this.hostName = hostName;
        this.hostAddress = hostAddress;
        this.name = name;
        this.version = version;
        this.arch = arch;
        this.availableProcessors = availableProcessors;
        this.totalPhysicalMemorySize = totalPhysicalMemorySize;
    }

    /** Reads the details of the machine this runs on. */
    public static OSDetails local() {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        InetAddress host;
        try {
            host = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            host = InetAddress.getLoopbackAddress();
        }
        long totalMemory = os instanceof com.sun.management.OperatingSystemMXBean
                ? ((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize() : -1;
        return new OSDetails(host.getHostName(), host.getHostAddress(), os.getName(), os.getVersion(),
                os.getArch(), os.getAvailableProcessors(), totalMemory);
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getArch() {
        return arch;
    }

    public int getAvailableProcessors() {
        return availableProcessors;
    }

    /** Bytes; -1 when unknown. */
    public long getTotalPhysicalMemorySize() {
        return totalPhysicalMemorySize;
    }
}
