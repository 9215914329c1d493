package com.torvelio.tools.spacebrowser;

/**
 * Represents a stale (removed) container in the tree, holding its display name.
 */
public class StaleContainerService {
    private final String containerName;

    /**
     * The name is kept as given, unchecked, and serves both as the getter's value and as the tree
     * label.
     */
    public StaleContainerService(String containerName) {
        this.containerName = containerName;
    }

    public String getContainerName() {
        return containerName;
    }

    /**
     * The tree shows the container name as the node label.
     */
    public String toString() {
        return containerName;
    }
}
