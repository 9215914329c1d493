/* Stand-in for the space API's transaction info (not served by any registry); written from its callers. */
package com.torvelio.core.client;

import java.io.Serializable;

/** An open transaction of a space; status values are those of net.jini TransactionConstants. */
public class TransactionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Transaction types. */
    public static final int LOCAL = 1, JINI = 2;

    private final Object txnId;
    private final int type;
    private final int status;

    public TransactionInfo(Object txnId, int type, int status) {
        this.txnId = txnId;
        this.type = type;
        this.status = status;
    }

    public Object getTxnId() {
        return txnId;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
