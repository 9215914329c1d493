/* Stand-in for the space API's space attributes (not served by any registry); written from its callers. */
package com.torvelio.core;

import java.util.Properties;

/** Distributed cache properties of a space, shared by the members of a cluster. */
public class JSpaceAttributes extends Properties {
    private static final long serialVersionUID = 1L;
}
