/* Stand-in for the space kernel's system property names and defaults (not served by any registry); written from its callers. */
package com.torvelio.kernel;

public class SystemProperties {

    /** Default of com.gs.ui.scheduledthreadpool.minsize. */
    public static final String UI_SCHEDULED_THREAD_POOL_MIN_SIZE_DEFAULT_VALUE = "4";
}
