/* Stand-in for the space API's internal remote space admin interface (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.internal.metadata.ITypeDesc;

import java.rmi.RemoteException;
import java.util.List;

public interface IInternalRemoteJSpaceAdmin extends IRemoteJSpaceAdmin {

    /** The descriptor of a class written to the space, or null. */
    ITypeDesc getClassDescriptor(String className) throws RemoteException;

    /** The notify templates registered for a class. */
    List<TemplateInfo> getTemplatesInfo(String className) throws RemoteException;

    /** The cluster's XML definition, or null for a space that is not clustered. */
    byte[] getClusterConfigFile() throws RemoteException;

    /** Fails with InactiveSpaceException for a backup. */
    RuntimeHolder getRuntimeHolder() throws RemoteException, InactiveSpaceException;
}
