/*
 * Callback run for each added or deleted batch; a throw stops the remaining listeners.
 */
package com.melralix.connector.service;

import java.util.EventListener;

public interface EngineServiceListener extends EventListener {
    public void onChangedDocuments(EngineServiceEvent event) throws EngineServiceException;
}
