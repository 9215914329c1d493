/* Stand-in for the grid's log entry value (not served by any registry); written from its callers. */
package com.mileren.log;

import java.io.Serializable;

/** One line of a service's log; position orders the lines of one log. */
public class LogEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    final long position;
    final String text;

    public LogEntry(long position, String text) {
        this.position = position;
        this.text = text;
    }

    public String getTextWithLF() {
        return text.endsWith("\n") ? text : text + "\n";
    }
}
