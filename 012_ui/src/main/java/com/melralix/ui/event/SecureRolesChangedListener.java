/*
 * Callback that receives a SecureRolesChangedEvent with the changed role values.
 */
package com.melralix.ui.event;

public interface SecureRolesChangedListener
{
    public void processSecureRolesChanged(SecureRolesChangedEvent event);
}
