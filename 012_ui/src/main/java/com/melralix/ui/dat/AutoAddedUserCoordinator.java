package com.melralix.ui.dat;

import com.melralix.ui.domain.User;
import com.melralix.ui.exception.DataStoreException;
import com.melralix.ui.exception.ObjectExistedException;
import com.melralix.ui.exception.ObjectNotFoundException;

/**
 *
 * This unusual type of user coordinator looks up user information from dat;
 * if the user does not exist, it is added as a new user.
 */
public class AutoAddedUserCoordinator extends UserCoordinator {

    public AutoAddedUserCoordinator() { }

    /**
     * Construction from a Config can fail with DataStoreException raised by the superclass.
     */
    public AutoAddedUserCoordinator(Config config) throws DataStoreException {
        super(config);
    }

    /** Override of the getUser function that adds the user if the user
     * isn't found. If adding the user throws an ObjectExistedException,
     * a DataStoreException is thrown.
     *
     * @param login - a String with the user's login
     * @return the found or newly added user
     * @throws DataStoreException
     * @throws ObjectNotFoundException
     * @see UserCoordinator#getUser(java.lang.String)
     */
    @Override
    public User getUser(String login) throws DataStoreException, ObjectNotFoundException {
        User user = null;
        try {
            // Only ObjectNotFoundException triggers the add. A DataStoreException from the lookup
            // propagates unchanged.
            user = getUserFromDat(login, true);

            if (user == null) return user;

        } catch (ObjectNotFoundException e) {

            try {
                // A login not found is added on the spot, so this case returns a user instead of
                // ObjectNotFoundException.
                user = addUser(login, User.USER_TYPE_DEFAULT);
                return user;
            } catch (ObjectExistedException ex) {
                throw new DataStoreException(ex);
            }
        }
        return user;
    }
}
