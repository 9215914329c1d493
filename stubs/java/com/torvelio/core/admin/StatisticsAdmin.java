/* Stand-in for the space API's statistics admin interface (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.filters.StatisticsHolder;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/** Counts of the operations that reached a space, keyed by operation code. */
public interface StatisticsAdmin extends Remote {

    boolean isStatisticsAvailable() throws RemoteException;

    Map<Integer, StatisticsContext> getStatistics(Integer[] operationCodes) throws RemoteException;

    StatisticsHolder getHolder() throws RemoteException;

    /** The metrics whose names start with one of the prefixes. */
    Map<String, Object> getMetricSnapshots(List<String> prefixes) throws RemoteException;
}
