package com.rendafen.util.service;

/**
 * Permit to obtain a service from its ID context
 */
public interface ServiceContext {
    /**
     * Gets service based on its unique ID
     * @param serviceId service id
     * @return service if found, null otherwise
     */
    public Object getService(final String serviceId);
}
