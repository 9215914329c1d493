/* Stand-in for the security manager (not served by any registry); written from its callers. It checks users
 * against the security directory file. */
package com.mileren.security;

import com.mileren.security.authorities.SystemAuthority.SystemPrivilege;
import com.mileren.security.directory.DirectoryAccessDeniedException;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.UserDataAccessException;
import com.mileren.security.directory.UserDetails;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SecurityManager {

    private final Path _directoryFile;

    SecurityManager(Path directoryFile) {
        _directoryFile = directoryFile;
    }

    /**
     * Checks the user's password; the authentication grants the authorities of the user's roles.
     */
    public Authentication authenticate(UserDetails user) throws UserDataAccessException {
        return authenticate(new DirectoryManager(_directoryFile), user);
    }

    /**
     * Opens the directory for a user who may manage it (SystemPrivilege.MANAGE_SECURITY).
     */
    public DirectoryManager createDirectoryManager(UserDetails user) throws UserDataAccessException {
        DirectoryManager directoryManager = new DirectoryManager(_directoryFile);
        if (!authenticate(directoryManager, user).getGrantedAuthorities().isGranted(SystemPrivilege.MANAGE_SECURITY))
            throw new AccessDeniedException("User [" + user.getUsername() + "] may not manage the security directory");
        if (!Files.isWritable(_directoryFile))
            throw new DirectoryAccessDeniedException("The security directory " + _directoryFile + " is read-only");
        return directoryManager;
    }

    private static Authentication authenticate(DirectoryManager directoryManager, UserDetails user)
            throws UserDataAccessException {
        UserDetails known = directoryManager.getUserManager().getUser(user.getUsername());
        if (known == null || !known.getPassword().equals(user.getPassword()))
            throw new AuthenticationException("Wrong user name or password");
        List<Authority> authorities = new ArrayList<Authority>();
        for (String roleName : known.getRoles()) {
            RoleDetails role = directoryManager.getRoleManager().getRole(roleName);
            if (role != null)
                authorities.addAll(Arrays.asList(role.getAuthorities()));
        }
        return new Authentication(new GrantedAuthorities(authorities));
    }
}
