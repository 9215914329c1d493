/* Stand-in for the space API's transaction-locked entry info (not served by any registry); written from its callers. */
package com.torvelio.core.client;

import java.io.Serializable;

/** An entry a transaction holds a lock on. */
public class UnderTxnLockedObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Lock types. */
    public static final int LOCK_READ = 1, LOCK_WRITE = 2;
    /** Operation types. */
    public static final int OP_READ = 1, OP_WRITE = 2, OP_TAKE = 3, OP_UPDATE = 4;

    private final Object uid;
    private final String className;
    private final int lockType;
    private final int operationType;

    public UnderTxnLockedObject(Object uid, String className, int lockType, int operationType) {
        this.uid = uid;
        this.className = className;
        this.lockType = lockType;
        this.operationType = operationType;
    }

    public Object getUid() {
        return uid;
    }

    public String getClassName() {
        return className;
    }

    public int getLockType() {
        return lockType;
    }

    public int getOperationType() {
        return operationType;
    }
}
