/* Stand-in for the space API's space configuration (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import com.mileren.internal.cluster.SpaceClusterInfo;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.FiltersInfo;

import java.io.Serializable;
import java.util.Properties;

/**
 * A space's configuration as it was created: its name, schema, cluster policy and the
 * "space-config.*" properties it was given.
 */
public class SpaceConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String CACHE_POLICY = "space-config.engine.cache_policy";

    private final String spaceName;
    private final String schemaName;
    private final Properties properties;
    private final boolean mirror;
    private ClusterPolicy clusterPolicy;
    private boolean clustered;
    private String clusterConfigURL;
    private JSpaceAttributes dCacheProperties;
    private FiltersInfo[] filtersInfo;

    public SpaceConfig(String spaceName, String schemaName, Properties properties, ClusterPolicy clusterPolicy, boolean mirror) {
        this.spaceName = spaceName;
        this.schemaName = schemaName;
        this.properties = properties;
        this.clusterPolicy = clusterPolicy;
        this.clustered = clusterPolicy != null;
        this.mirror = mirror;
    }

    public String getSpaceName() {
        return spaceName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    /** "0" LRU, "1" all in cache, "2" custom, "3" blob store. */
    public String getCachePolicy() {
        return getProperty(CACHE_POLICY);
    }

    public String getCacheManagerSize() {
        return getProperty("space-config.engine.cache_size");
    }

    public boolean isPersistent() {
        return Boolean.parseBoolean(getProperty("space-config.persistent.enabled"));
    }

    public boolean isPrivate() {
        return Boolean.parseBoolean(getProperty("space-config.engine.private"));
    }

    /** True for a space that is itself a mirror service. */
    public boolean isMirrorServiceEnabled() {
        return mirror;
    }

    public String isEngineMemoryUsageEnabled() {
        return getProperty("space-config.engine.memory_usage.enabled");
    }

    public String getEngineMemoryUsageHighPercentageRatio() {
        return getProperty("space-config.engine.memory_usage.high_watermark_percentage");
    }

    public String getEngineMemoryUsageLowPercentageRatio() {
        return getProperty("space-config.engine.memory_usage.low_watermark_percentage");
    }

    public String getEngineMemoryUsageWriteOnlyBlockPercentageRatio() {
        return getProperty("space-config.engine.memory_usage.write_only_block_percentage");
    }

    public String getEngineMemoryWriteOnlyCheckPercentageRatio() {
        return getProperty("space-config.engine.memory_usage.write_only_check_percentage");
    }

    public String getBlobStoreDevices() {
        return getProperty("space-config.engine.blobstore_devices");
    }

    /** The blob store settings: the properties whose names contain "blobstore". */
    public Properties getBlobStoreProperties() {
        Properties blobStore = new Properties();
        for (String name : properties.stringPropertyNames())
            if (name.toLowerCase().contains("blobstore"))
                blobStore.setProperty(name, properties.getProperty(name));
        return blobStore;
    }

    public SpaceClusterInfo getClusterInfo() {
        return new SpaceClusterInfo(clustered ? clusterPolicy : null);
    }

    public boolean isClustered() {
        return clustered;
    }

    public void setClustered(boolean clustered) {
        this.clustered = clustered;
    }

    public ClusterPolicy getClusterPolicy() {
        return clusterPolicy;
    }

    public void setClusterPolicy(ClusterPolicy clusterPolicy) {
        this.clusterPolicy = clusterPolicy;
    }

    public String getClusterConfigURL() {
        return clusterConfigURL;
    }

    public void setClusterConfigURL(String clusterConfigURL) {
        this.clusterConfigURL = clusterConfigURL;
    }

    public JSpaceAttributes getDCacheProperties() {
        return dCacheProperties;
    }

    public void setDCacheProperties(JSpaceAttributes dCacheProperties) {
        this.dCacheProperties = dCacheProperties;
    }

    public FiltersInfo[] getFiltersInfo() {
        return filtersInfo;
    }

    public void setFiltersInfo(FiltersInfo[] filtersInfo) {
        this.filtersInfo = filtersInfo;
    }
}
