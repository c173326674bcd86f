package com.rendafen.util.service;

/**
 * Adds init and destroy calls around execute, each taking free-form arguments like execute.
 */
public interface ServiceExposer extends Service {
    /**
     * Initialises service
     * @throws ServiceException if exception occurs
     */
    public void init(Object... arguments) throws ServiceException;

    /**
     * Destroys service
     * @throws ServiceException if exception occurs
     */
    public void destroy(Object... arguments) throws ServiceException;

    /**
     * Exposed service
     * @return exposed service
     */
    public ServiceExposer getService();
}
