/* Stand-in for the exception refusing to manage a directory from this tool (not served by any registry); written
 * from its callers. */
package com.mileren.security.directory;

import com.mileren.security.AccessDeniedException;

/**
 * The directory cannot be managed from here (its file is read-only), only with an external tool.
 */
public class DirectoryAccessDeniedException extends AccessDeniedException {

    private static final long serialVersionUID = 1L;

    public DirectoryAccessDeniedException(String message) {
        super(message);
    }
}
