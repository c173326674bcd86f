package com.rendafen.util.service;

/**
 * Service interface which is executable
 */
public interface Service {
    /**
     * Executes service
     * @param arguments service arguments
     * @throws ServiceException service exception
     */
    public void execute(Object... arguments) throws ServiceException;
}
