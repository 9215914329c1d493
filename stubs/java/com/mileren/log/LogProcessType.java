/* Stand-in for the grid's log process type (not served by any registry); written from its callers. */
package com.mileren.log;

/** The kind of grid process whose log is asked for. */
public enum LogProcessType {
    GSA, GSC, GSM, ESM, LUS
}
