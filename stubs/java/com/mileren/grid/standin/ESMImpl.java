/* Part of the stand-in grid (a host program the console runs against; not served by any registry): its ESM. */
package com.mileren.grid.standin;

import com.mileren.grid.esm.ESM;

/** The elastic service manager: only what every grid service answers, since the console asks it nothing more. */
class ESMImpl extends GridService implements ESM {

    ESMImpl(StandInGrid grid, int agentId) {
        super(grid, "esm", agentId, null);
    }
}
