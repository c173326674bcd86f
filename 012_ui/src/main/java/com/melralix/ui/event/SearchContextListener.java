/*
 * Listener told through a SearchContextEvent when a search context is selected or added.
 */
package com.melralix.ui.event;

import java.util.EventListener;

public interface SearchContextListener extends EventListener
{

	void selectedSearchContext(SearchContextEvent e);
	
	void addedSearchContext(SearchContextEvent e);
	
}
