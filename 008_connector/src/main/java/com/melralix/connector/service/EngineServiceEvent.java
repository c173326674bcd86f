/*
 * Carries one processed batch to listeners: the event source is the IndexDocument array, and the
 * action says whether the batch was added or deleted. getIndexDocuments casts the source back, so
 * the source must be an IndexDocument array.
 */
package com.melralix.connector.service;

import com.melralix.connector.domain.IndexDocument;

import java.util.EventObject;

public class EngineServiceEvent extends EventObject {
    public static final String ACTION_ADD    = "Add";
    public static final String ACTION_DELETE = "Delete";
    public static final String ACTION_UPDATE = "Update";

    private final String _action;
    
    public EngineServiceEvent(Object source, String action) {
        super(source);
        
        _action = action;
    }
    
    public IndexDocument[] getIndexDocuments() {
        if (source != null) {
            return (IndexDocument[])source;
        }
        
        return null;
    }
    
    public String getAction() {
        return _action;
    }
}
