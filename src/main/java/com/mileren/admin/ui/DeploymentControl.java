package com.mileren.admin.ui;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;

/**
 * Deployment control represents a protocol that aids in deploying an
 * Operational String.
 *
 */
public interface DeploymentControl {
    /**
     * Obtains the last file path selected by the control.
     *
     * @return String The file path.
     */
    public String getLastSelectedPath();

    /**
     * Loads a file and obtains an operational string instance. The operational
     * is used by a deployer service to process specifications for deploying
     * service elements.
     *
     * @param dir  The directory location containing the encoded file.
     * @param file The name of the file to be loaded
     * @param codebase The codebase to use when loading this deployment
     * @return OperationalString The operational string instance.
     * @throws Exception Any exception generated as result of loading the source
     *                   and creating the OperationalString instance.
     */
    public OperationalString loadDeployment(String dir,
                                            String file,
                                            String codebase) throws Exception;

    /**
     * Processes the specifications contained within the argument
     * <code>OperationalString</code> and uses the argument
     * <code>DeployAdmin</code> instance to deploy the <code>ServiceElement</code>s.
     *
     * @param opString The operational string containing the service element
     *                 instantiation specifications.
     * @param deployer The service administrator, used for deploying the
     *                 specified service.
     */
    public void doDeploy(OperationalString opString, DeployAdmin deployer);

    /**
     * Unexports any remote objects that may have been registered during
     * control of the deployment process.
     */
    public void unexport();

    /**
     * Stops and removes the deployment control, if any threads are running any
     * windows displayed, they should be terminated.
     */
    public void terminate();
}
