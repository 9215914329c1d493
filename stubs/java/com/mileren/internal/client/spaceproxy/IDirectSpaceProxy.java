/* Stand-in for the space client's direct proxy interface (not served by any registry); written from its callers. */
package com.mileren.internal.client.spaceproxy;

import com.mileren.server.space.IRemoteSpace;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;

/** A proxy that talks to one space instance directly. */
public interface IDirectSpaceProxy extends ISpaceProxy {

    /** The container holding the space (also an IJSpaceContainerAdmin). */
    IJSpaceContainer getContainer();

    /** The space's remote reference (also its admin). */
    IRemoteSpace getRemoteJSpace();

    /** A proxy of this member alone. */
    IJSpace getNonClusteredProxy();
}
