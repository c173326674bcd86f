/*
 * Supplies the current time as a Date and as a locale short-date string; each call reads the clock
 * anew.
 */
package com.melralix.ui.service;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * default implementation for <code>TimeService</code>.
 * 
 */
public class TimeServiceBase implements TimeService {

	public TimeServiceBase() {

	}
	
	public String getShortDate(){
		
		return SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(getNow());
	}
	
	public Date getNow(){
		
		return new Date();
	}
}
