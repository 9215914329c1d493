/*
 * Defines the header text of each column in the spaces view table as string constants, and lists
 * them in two arrays: a default subset and the full set. Each array holds the constants
 * themselves, so changing a constant's text changes that header wherever it appears. Position in
 * an array gives the order of the columns from first to last.
 */
package com.torvelio.tools.spacebrowser;

/**
 * This interface defines the names of the spaces view table column headers.
 */
public interface ISpacesView {
	/**
	 * Header of the icon column, so that column shows no visible title.
	 */
	static final String CN_SPACE_ICON = "\u00A0"; // non-breaking space
	static final String CN_SPACE_NAME = "Name";
	static final String CN_CONTAINER_NAME = "Container Name";
	static final String CN_OBJECTS_COUNT = "Objects Count";
	static final String CN_TEMPLATES_COUNT = "Templates Count";
	static final String CN_HOST_NAME = "Host Name";
	static final String CN_JINI_GROUP = "Jini Group";
	static final String CN_LOCATORS = "Locators";
	static final String CN_ZONES = "Zones";
	static final String CN_SCHEMA_NAME = "Schema Name";
	static final String CN_IS_PERSISTENT = "Persistent";
	static final String CN_IS_CLUSTERED = "Clustered";
	static final String CN_IS_PRIMARY = "Primary";
	/**
	 * Short header for the objects delta column, the Greek capital delta sign alone; this short
	 * form is the one placed in ALL_COLUMN_NAMES.
	 */
	static final String CN_OBJECTS_DELTA_INDICATION = "\u0394";
	/**
	 * Not listed in either column array below.
	 */
	static final String CN_OBJECTS_DELTA_INDICATION_FULL_NAME = "\u0394 Objects Count Delta";
	
	// Operations
	static final String CN_STAT_WRITE = "Write";
	static final String CN_STAT_UPDATE = "Update";
	static final String CN_STAT_READ = "Read";
	static final String CN_STAT_TAKE = "Take";
	static final String CN_STAT_NOTIFY_SENT = "Notify Sent";
	static final String CN_STAT_NOTIFY_ACK = "Notify Ack.";
	static final String CN_STAT_NOTIFY_REGISTRATION = "Notify Registration";
	static final String CN_STAT_EXECUTE = "Execute";
	static final String CN_USED_MEMORY = "Used Memory (MB)";
	static final String CN_USED_CPU = "Used CPU (%)";

    // Replication
    static final String CN_REPLICATION_REDO_LOG = "Replicat. Redo Log";
    /**
     * Interface fields are public, static and final anyway, so these explicit modifiers change
     * nothing compared with the other constants.
     */
    public final static String CN_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_PACKET_COUNT = "Repl. Packets Disk";
    public final static String CN_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_SPACE_USED = "Repl. Packets Disk Usage (Bytes)";
    public final static String CN_REPLICATION_REDO_LOG_MEMORY_PACKET_COUNT = "Repl. Packets Mem.";

    // Mirror service
    static final String CN_MIRROR_TOTAL_OPERATIONS = "Mirror Total Operations";
    static final String CN_MIRROR_SUCCESSFUL_OPERATIONS = "Mirror Successful Operations";
    static final String CN_MIRROR_FAILED_OPERATIONS = "Mirror Failed Operations";
    static final String CN_MIRROR_IN_PROGRESS_OPERATIONS = "Mirror In Progress Operations";
    static final String CN_MIRROR_DISCARDED_OPERATIONS = "Mirror Discarded Operations";
    // Other

    static final String CN_SUSPEND_TYPE = "Suspend Type";


	/**
	 * Eleven columns shown by default, in the same relative order as in ALL_COLUMN_NAMES. It
	 * leaves out the delta, templates, locators, zones, memory, CPU, operation, replication and
	 * mirror columns.
	 */
	public static final String[] DEFAULT_COLUMN_NAMES = {
		CN_SPACE_ICON,
		CN_SPACE_NAME,
		CN_CONTAINER_NAME,
		CN_OBJECTS_COUNT,
		CN_HOST_NAME,
		CN_JINI_GROUP,
		CN_SCHEMA_NAME,
		CN_IS_PERSISTENT,
		CN_IS_CLUSTERED,
		CN_IS_PRIMARY,
		CN_SUSPEND_TYPE,
	};
	
	/**
	 * Every header constant declared above except the delta full name, 34 entries in all; suspend
	 * type comes last here and in the default list.
	 */
	public static final String[] ALL_COLUMN_NAMES = {
		CN_SPACE_ICON,
		CN_SPACE_NAME,
		CN_CONTAINER_NAME,
		CN_OBJECTS_COUNT,
		CN_OBJECTS_DELTA_INDICATION,
		CN_TEMPLATES_COUNT,
		CN_HOST_NAME,
		CN_JINI_GROUP,
		CN_LOCATORS,
		CN_ZONES,
		CN_SCHEMA_NAME,
		CN_IS_PERSISTENT,
		CN_IS_CLUSTERED,
		CN_IS_PRIMARY,
		CN_USED_MEMORY,
		CN_USED_CPU,
		CN_STAT_WRITE,
		CN_STAT_UPDATE,
		CN_STAT_READ,
		CN_STAT_TAKE,
		CN_STAT_NOTIFY_SENT,
		CN_STAT_NOTIFY_ACK,
		CN_STAT_NOTIFY_REGISTRATION, 
		CN_STAT_EXECUTE,
		CN_REPLICATION_REDO_LOG,
		CN_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_PACKET_COUNT,
		CN_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_SPACE_USED,
		CN_REPLICATION_REDO_LOG_MEMORY_PACKET_COUNT,
		CN_MIRROR_TOTAL_OPERATIONS,
		CN_MIRROR_SUCCESSFUL_OPERATIONS,
		CN_MIRROR_FAILED_OPERATIONS,
		CN_MIRROR_IN_PROGRESS_OPERATIONS,
		CN_MIRROR_DISCARDED_OPERATIONS,
		CN_SUSPEND_TYPE
	};
}
