/* Stand-in for the grid's lookup group constants (not in Jini 2.2.2 nor served by any registry); written from its callers. */
package net.jini.discovery;

/** The group sets that DiscoveryGroupManagement understands. */
public class LookupGroups {
    /** Discover lookup services of every group. */
    public static String[] all() {
        return DiscoveryGroupManagement.ALL_GROUPS;
    }

    /** Discover no lookup service by group. */
    public static String[] none() {
        return new String[0];
    }
}
