/*
 * Callback interface that receives a CredentialChangedEvent carrying a visit and its user.
 */
package com.melralix.ui.event;

import java.util.EventListener;

public interface CredentialChangeListener extends EventListener
{
    void processCredentialChanged(CredentialChangedEvent event);
}
