package com.torvelio.tools.spacebrowser;

/**
 * Represents a stale (destroyed) space, holding its space and container names.
 *
 */
public class StaleSpaceService {
    private String spaceName;
    private String containerName;

    public StaleSpaceService(String spaceName, String containerName) {
        this.spaceName = spaceName;
        this.containerName = containerName;
    }

    /**
     * Returns the containerName.
     * @return String
     */
    public String getContainerName() {
        return containerName;
    }

    /**
     * Returns the spaceName.
     * @return String
     */
    public String getSpaceName() {
        return spaceName;
    }

    /**
     * The tree shows the space name as the node label.
     */
    public String toString() {
        return spaceName;
    }
}
