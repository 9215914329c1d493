/* Stand-in for the grid's log entry matcher (not served by any registry); written from its callers. */
package com.mileren.log;

import java.io.Serializable;
import java.util.List;

/** Selects log lines; sent to the service that holds the log. */
public interface LogEntryMatcher extends Serializable {
    /** The selected entries, oldest first, from entries given oldest first. */
    List<LogEntry> select(List<LogEntry> entries);
}
