package com.melralix.ui.control;

import com.melralix.ui.service.http.BaseService;

/**
 * A basic controller interface. Other controllers can implement it directly
 * to fill service to the controller. The user code can hold it to get the
 * current service instance.
 */
public interface Controller {
    
    /**
     * Set the current service
     * 
     * @param service a service
     */
    void setService(BaseService service);
    /**
     * Get the current service
     * 
     * @return the current service
     */
    BaseService getService();
}
