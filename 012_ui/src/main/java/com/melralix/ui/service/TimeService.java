package com.melralix.ui.service;

import java.util.Date;

/**
 * Service for providing the current time.
 *
 */
public interface TimeService {
	
	/**
	 * Implementations choose the clock; TimeServiceBase returns the system time.
	 */
	public Date getNow();
}
