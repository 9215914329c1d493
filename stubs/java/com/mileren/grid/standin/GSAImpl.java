/* Part of the stand-in grid (a host program the console runs against; not served by any registry): its GSA. */
package com.mileren.grid.standin;

import com.mileren.grid.gsa.AgentProcessDetails;
import com.mileren.grid.gsa.AgentProcessesDetails;
import com.mileren.grid.gsa.GSA;
import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;
import com.mileren.log.LogProcessType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The agent: runs the lookup service, the GSM, the ESM and the GSCs of this process, starts and stops GSCs, and hands out their logs. */
class GSAImpl extends GridService implements GSA {

    private final List<GSCImpl> gscs = new CopyOnWriteArrayList<GSCImpl>();

    GSAImpl(StandInGrid grid) {
        super(grid, "gsa", -1, null);
    }

    List<GSCImpl> gscs() {
        return gscs;
    }

    private List<GridService> processes() {
        List<GridService> processes = new ArrayList<GridService>(Arrays.asList(grid.lus, grid.gsm, grid.esm));
        processes.addAll(gscs);
        return processes;
    }

    int startGSC(String[] zones) throws Exception {
        GSCImpl gsc = new GSCImpl(grid, grid.agentIds.incrementAndGet(), zones);
        gsc.start();
        gscs.add(gsc);
        log("Started GSC agent id " + gsc.agentId);
        grid.gsm.gscAdded(gsc);
        return gsc.agentId;
    }

    boolean stopGSC(int agentId) throws Exception {
        for (GSCImpl gsc : gscs) {
            if (gsc.agentId == agentId) {
                gscs.remove(gsc);
                gsc.terminate();
                log("Stopped GSC agent id " + agentId);
                grid.gsm.gscRemoved(gsc);
                return true;
            }
        }
        return false;
    }

    public AgentProcessesDetails getDetails() throws RemoteException {
        List<AgentProcessDetails> details = new ArrayList<AgentProcessDetails>();
        for (GridService process : processes())
            details.add(new AgentProcessDetails(process.type, process.agentId));
        return new AgentProcessesDetails(details.toArray(new AgentProcessDetails[0]));
    }

    /** The log of the process of the given type and pid that this agent runs. */
    public LogEntries logEntries(LogProcessType type, long pid, LogEntryMatcher matcher) throws RemoteException {
        Set<GridService> services = new HashSet<GridService>();
        for (GridService process : processes())
            if (process.pid == pid && process.type.equalsIgnoreCase(type.name()))
                services.add(process);
        return new LogEntries(matcher.select(grid.logLines(services)));
    }
}
