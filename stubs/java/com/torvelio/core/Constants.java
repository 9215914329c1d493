/* Stand-in for the space API's constants holder (not served by any registry); written from its callers. */
package com.torvelio.core;

public interface Constants {

    /** Marks a component that manages lookup of spaces. */
    interface LookupManager {
    }
}
