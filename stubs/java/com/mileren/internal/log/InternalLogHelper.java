/* Stand-in for the grid's log helper (not served by any registry); written from its callers. */
package com.mileren.internal.log;

import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;

public class InternalLogHelper {
    /** Applies the matcher to entries in this JVM (a service applies it the same way to its whole log). */
    public static LogEntries clientSideProcess(LogEntryMatcher matcher, LogEntries entries) {
        return new LogEntries(matcher.select(entries.logEntries()));
    }
}
