/*
 * Contract for a named messaging backend that lists the message types it supports, sends one or
 * more messages per call for a single response, and can be shut down.
 */
package com.ixsadex.apollo.messaging;

import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageResponse;

import java.util.Set;

public interface MessageService {

    public void shutdown() throws MessageException;

    public String getServiceName();

    public Set<String> getSupportedTypes();

    public MessageResponse send(Message... message) throws MessageException;
}
