/* Stand-in for the security directory's user manager (not served by any registry); written from its callers. */
package com.mileren.security.directory;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    private static final String PASSWORD = "password.";
    private static final String ROLES = "roles.";

    private final DirectoryManager _directory;

    UserManager(DirectoryManager directory) {
        _directory = directory;
    }

    public List<UserDetails> getUsers() throws UserDataAccessException {
        List<UserDetails> users = new ArrayList<UserDetails>();
        for (String username : _directory.names(PASSWORD))
            users.add(getUser(username));
        return users;
    }

    /**
     * @return the user, or null if the directory has none of that name.
     */
    public UserDetails getUser(String username) throws UserDataAccessException {
        String password = _directory.get(PASSWORD + username);
        return password == null ? null
                : new User(username, password, DirectoryManager.split(_directory.get(ROLES + username)));
    }

    public void createUser(UserDetails user) throws UserDataAccessException {
        if (getUser(user.getUsername()) != null)
            throw new UserDataAccessException("User [" + user.getUsername() + "] already exists");
        put(user);
    }

    public void updateUser(UserDetails user) throws UserDataAccessException {
        if (getUser(user.getUsername()) == null)
            throw new UserDataAccessException("User [" + user.getUsername() + "] does not exist");
        put(user);
    }

    public void deleteUser(String username) throws UserDataAccessException {
        if (getUser(username) == null)
            throw new UserDataAccessException("User [" + username + "] does not exist");
        _directory.put(PASSWORD + username, null, ROLES + username, null);
    }

    private void put(UserDetails user) throws UserDataAccessException {
        _directory.put(PASSWORD + user.getUsername(), user.getPassword(),
                ROLES + user.getUsername(), String.join(",", user.getRoles()));
    }
}
