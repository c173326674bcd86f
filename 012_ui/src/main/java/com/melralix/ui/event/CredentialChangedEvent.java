/*
 * Event that pairs a source with a Visit; its getters read the username and password from that
 * visit's user.
 */
package com.melralix.ui.event;

import com.melralix.ui.domain.User;
import com.melralix.ui.domain.Visit;

import java.util.EventObject;

public class CredentialChangedEvent extends EventObject {
    Visit _visit = null;

    /**
     * The visit must not be null, because both credential getters dereference it without a check.
     */
    public CredentialChangedEvent(Object source, Visit visit) {
        super(source);
        _visit = visit;
    }

    public Visit getVisit() {
        return _visit;
    }

    public String getUsername() {
        User user = _visit.getUser();
        // A visit without a user gives null rather than an exception.
        if( user == null )
            return null;

        return user.getUsername();
    }

    public String getPassword() {
        User user = _visit.getUser();
        if( user == null )
            return null;

        return user.getPassword();
    }

}
