/*
 * Listener that receives a SourceEvent through sourceChanged.
 */
package com.melralix.ui.event;

import java.util.EventListener;

public interface SourceListener extends EventListener
{
	void sourceChanged(SourceEvent e);
	
}
