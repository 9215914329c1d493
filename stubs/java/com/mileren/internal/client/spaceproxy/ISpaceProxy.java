/* Stand-in for the space client's proxy interface (not served by any registry); written from its callers. */
package com.mileren.internal.client.spaceproxy;

import com.torvelio.core.IJSpace;

public interface ISpaceProxy extends IJSpace {

    /** True for a proxy of the whole cluster, false for one member's proxy. */
    boolean isClustered();
}
