/*
 * Defines the operation codes this statistics view requests from a space, and the trace slots its
 * graph uses. _statisticsCodes gathers all eleven codes so one getStatistics call can fetch them
 * together. The TRACE_INDEX_* constants number nine series, because multiple-read and
 * multiple-take counts are folded into the read and take series.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

public interface ISpaceStatistics {

    /**
     * These are declared as Integer because they serve as keys into the Integer-keyed map that
     * getStatistics returns.
     */
    Integer OC_BEFORE_READ = 2;
    Integer OC_AFTER_READ_MULTIPLE = 12;
    Integer OC_BEFORE_WRITE = 0;
    Integer OC_BEFORE_UPDATE = 9;
    Integer OC_BEFORE_NOTIFY = 4;
    Integer OC_BEFORE_NOTIFY_TRIGGER = 15;
    Integer OC_AFTER_NOTIFY_TRIGGER = 16;
    Integer OC_BEFORE_TAKE = 3;
    Integer OC_AFTER_TAKE_MULTIPLE = 14;
    Integer OC_BEFORE_EXECUTE = 20;
    Integer OC_AFTER_CHANGE = 25;

    // cluster statistics
    Integer[] _statisticsCodes = {OC_BEFORE_READ,
            OC_AFTER_READ_MULTIPLE,
            OC_BEFORE_WRITE,
            OC_BEFORE_UPDATE,
            OC_BEFORE_NOTIFY,
            OC_BEFORE_NOTIFY_TRIGGER,
            OC_AFTER_NOTIFY_TRIGGER,
            OC_BEFORE_TAKE,
            OC_AFTER_TAKE_MULTIPLE,
            OC_BEFORE_EXECUTE,
            OC_AFTER_CHANGE};

    /**
     * As interface fields these are implicitly public static final, and they run from 0 to 8 in
     * the order the panel passes its totals to updateGraph.
     */
    final static int TRACE_INDEX_READ = 0;
    final static int TRACE_INDEX_WRITE = 1;
    final static int TRACE_INDEX_UPDATE = 2;
    final static int TRACE_INDEX_TAKE = 3;
    final static int TRACE_INDEX_NOTIFY_REGISTRATION = 4;
    final static int TRACE_INDEX_NOTIFY_SENT = 5;
    final static int TRACE_INDEX_NOTIFY_ACK = 6;
    final static int TRACE_INDEX_EXECUTORS = 7;
    final static int TRACE_INDEX_CHANGE = 8;
}
