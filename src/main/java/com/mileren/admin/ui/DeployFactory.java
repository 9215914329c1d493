package com.mileren.admin.ui;

import java.awt.Component;

/**
 * Provides mechanism for getting instances of different Displays. A Display
 * presents standard framework integrated GUI controls for deploying
 * Operational Strings.
 *
 */
public interface DeployFactory {

    /**
     * Gets a Deployment Control. A Deployment control represents a protocol
     * that aids in deploying of file encoded Operational Strings. An Operational
     * String provides specifications for a set of service elements to
     * instantiate. Each service element contains service provisioning
     * requirements that indicate how many instances to deploy, how many
     * instances are allowed per machine, as well as specific resource
     * requirements.
     *
     * @param parent  Parent component for GUI controls instantiated
     * @param encoder The encoding scheme used.
     * @return The matching deployment control for the encoding scheme
     */
    public DeploymentControl getDeploymentControl(Component parent, short encoder);
}
