package com.melralix.ui.service;

/**
 * User related service.
 * 
 */
public class UserService {
	
	/**
	 * Always returns true. It is package-private.
	 */
	boolean login(){
		return true;
	}
	
}
