/* Stand-in for the security directory's role manager (not served by any registry); written from its callers. */
package com.mileren.security.directory;

import com.mileren.security.Authority;

import java.util.ArrayList;
import java.util.List;

public class RoleManager {

    private static final String ROLE = "role.";

    private final DirectoryManager _directory;

    RoleManager(DirectoryManager directory) {
        _directory = directory;
    }

    public List<RoleDetails> getRoles() throws UserDataAccessException {
        List<RoleDetails> roles = new ArrayList<RoleDetails>();
        for (String role : _directory.names(ROLE))
            roles.add(getRole(role));
        return roles;
    }

    /**
     * @return the role, or null if the directory has none of that name. Unknown authority names are skipped.
     */
    public RoleDetails getRole(String role) throws UserDataAccessException {
        String authorities = _directory.get(ROLE + role);
        if (authorities == null)
            return null;
        List<Authority> list = new ArrayList<Authority>();
        for (String text : DirectoryManager.split(authorities)) {
            Authority authority = Authority.valueOf(text);
            if (authority != null)
                list.add(authority);
        }
        return new Role(role, list.toArray(new Authority[list.size()]));
    }

    public void createRole(RoleDetails role) throws UserDataAccessException {
        if (getRole(role.getRole()) != null)
            throw new RoleAlreadyExistsException(role.getRole());
        put(role);
    }

    public void updateRole(RoleDetails role) throws UserDataAccessException {
        if (getRole(role.getRole()) == null)
            throw new UserDataAccessException("Role [" + role.getRole() + "] does not exist");
        put(role);
    }

    public void deleteRole(String role) throws UserDataAccessException {
        if (getRole(role) == null)
            throw new UserDataAccessException("Role [" + role + "] does not exist");
        _directory.put(ROLE + role, null);
    }

    private void put(RoleDetails role) throws UserDataAccessException {
        List<String> authorities = new ArrayList<String>();
        for (Authority authority : role.getAuthorities())
            authorities.add(authority.toString());
        _directory.put(ROLE + role.getRole(), String.join(",", authorities));
    }
}
