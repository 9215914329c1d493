/* Stand-in for the grid's log entry matchers (not served by any registry); written from their callers. */
package com.mileren.log;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class LogEntryMatchers {

    /** The last n entries. */
    public static LogEntryMatcher lastN(final int n) {
        return entries -> new ArrayList<LogEntry>(entries.subList(Math.max(0, entries.size() - n), entries.size()));
    }

    /** The entries whose text contains a match of the regex. */
    public static LogEntryMatcher regex(String regex) {
        return regex(regex, entries -> entries);
    }

    /** What the matcher selects from the entries whose text contains a match of the regex. */
    public static LogEntryMatcher regex(String regex, final LogEntryMatcher matcher) {
        final Pattern pattern = Pattern.compile(regex);
        return entries -> {
            List<LogEntry> matching = new ArrayList<LogEntry>();
            for (LogEntry entry : entries)
                if (pattern.matcher(entry.text).find())
                    matching.add(entry);
            return matcher.select(matching);
        };
    }

    /** The initial selection first, then every entry newer than the last one seen. */
    public static LogEntryMatcher continuous(LogEntryMatcher initial) {
        return new Continuous(initial, null);
    }

    /** The initial selection first, then what next selects from the entries newer than the last one seen. */
    public static LogEntryMatcher continuous(LogEntryMatcher initial, LogEntryMatcher next) {
        return new Continuous(initial, next);
    }

    /**
     * Keeps the last position seen. A copy received over the wire resolves to the first copy of
     * the same matcher in that JVM, so the service that holds the log keeps the position between calls.
     */
    private static class Continuous implements LogEntryMatcher {
        private static final long serialVersionUID = 1L;
        private static final Map<UUID, Continuous> RECEIVED = new ConcurrentHashMap<UUID, Continuous>();

        private final UUID id = UUID.randomUUID();
        private final LogEntryMatcher initial;
        private final LogEntryMatcher next;
        private long lastPosition = -1;
        private boolean started;

        Continuous(LogEntryMatcher initial, LogEntryMatcher next) {
            this.initial = initial;
            this.next = next;
        }

        public synchronized List<LogEntry> select(List<LogEntry> entries) {
            List<LogEntry> result;
            if (!started) {
                result = initial.select(entries);
                started = true;
            } else {
                List<LogEntry> newer = new ArrayList<LogEntry>();
                for (LogEntry entry : entries)
                    if (entry.position > lastPosition)
                        newer.add(entry);
                result = next == null ? newer : next.select(newer);
            }
            if (!entries.isEmpty())
                lastPosition = Math.max(lastPosition, entries.get(entries.size() - 1).position);
            return result;
        }

        private Object readResolve() throws ObjectStreamException {
            Continuous first = RECEIVED.putIfAbsent(id, this);
            return first == null ? this : first;
        }
    }
}
