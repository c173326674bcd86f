/*
 * Stores a states list by reference; getSates returns null until setStates has been called.
 */
package com.melralix.ui.service;

import java.util.List;

/**
 * Default implementation for StateService.
 * 
 */
public class StateServiceBase implements StateService {
	
	List<String> _states = null;
	
	public StateServiceBase(){
		
	}

	@Override
	public List<String> getSates() {
		return _states;
	}

	@Override
	public void setStates(List<String> states) {
		_states = states;
	}

}
