/*
 * Listener hooks for before and after a login change, and before logout.
 */
package com.melralix.ui.event;

import java.util.EventListener;

public interface LoginListener extends EventListener
{
	void userLoginBeforeChanged(LoginEvent e);
	
	void userLoginAfterChanged(LoginEvent e);
	
	void userBeforeLogout(LoginEvent e);
	
}
