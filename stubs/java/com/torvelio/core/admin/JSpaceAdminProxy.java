/* Stand-in for the space API's local admin proxy type (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

/** An admin proxy that keeps the space config at hand; the stand-in space hands out its remote stub instead. */
public abstract class JSpaceAdminProxy implements IRemoteJSpaceAdmin {
}
