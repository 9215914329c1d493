/* Stand-in for the grid's log entries value (not served by any registry); written from its callers. */
package com.mileren.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Log lines, oldest first. */
public class LogEntries implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<LogEntry> entries;

    public LogEntries(List<LogEntry> entries) {
        this.entries = new ArrayList<LogEntry>(entries);
    }

    public List<LogEntry> logEntries() {
        return entries;
    }
}
