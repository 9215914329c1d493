/* Stand-in for the security authority (not served by any registry); written from its callers. */
package com.mileren.security;

import com.mileren.security.authorities.GridAuthority.GridPrivilege;
import com.mileren.security.authorities.MonitorAuthority.MonitorPrivilege;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.authorities.SpaceAuthority.SpacePrivilege;
import com.mileren.security.authorities.SystemAuthority.SystemPrivilege;

import java.io.Serializable;

/**
 * Grants one privilege. Its text form is "<privilege kind>.<privilege>", e.g. "GridPrivilege.PROVISION_PU".
 */
public abstract class Authority implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Every privilege, by kind. */
    public static final Privilege[][] PRIVILEGES = { GridPrivilege.values(), MonitorPrivilege.values(),
            SpacePrivilege.values(), SystemPrivilege.values() };

    private final Privilege _privilege;

    protected Authority(Privilege privilege) {
        _privilege = privilege;
    }

    public Privilege getPrivilege() {
        return _privilege;
    }

    /**
     * @return the authority whose text form is given, or null if there is none.
     */
    public static Authority valueOf(String text) {
        for (Privilege[] privileges : PRIVILEGES)
            for (Privilege privilege : privileges)
                if (toString(privilege).equals(text.trim()))
                    return privilege.toAuthority();
        return null;
    }

    public static String toString(Privilege privilege) {
        return privilege.getClass().getSimpleName() + "." + privilege.name();
    }

    @Override
    public String toString() {
        return toString(_privilege);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Authority && ((Authority) obj)._privilege == _privilege;
    }

    @Override
    public int hashCode() {
        return _privilege.hashCode();
    }
}
