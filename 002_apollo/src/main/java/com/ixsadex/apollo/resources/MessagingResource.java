/*
 * Routes outgoing messages to one MessageService per message type and manages those services'
 * configurations. The constructor indexes the injected builders by each type they support.
 * whenReady, which runs after startup, must run before anything that uses the scheduler or item
 * store: it creates the ZooKeeper-backed item store under "/messaging", rebuilds services from the
 * saved configurations and adds a default logging service when no "log" configuration was loaded.
 * Unscheduled messages go straight to their type's service with optional throttling and storage.
 * Scheduled messages are saved and registered with the scheduler as a PUT callback that later
 * reaches sendScheduled.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.client.resources.SchedulerClientResource;
import com.ixsadex.apollo.common.MessagingConstants;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.CallMethod;
import com.ixsadex.apollo.common.models.CallParams;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.common.models.Schedule;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.ItemStore;
import com.ixsadex.apollo.messaging.MessageService;
import com.ixsadex.apollo.messaging.MessageServiceBuilder;
import com.ixsadex.apollo.messaging.log.LoggingMessageServiceConfiguration;
import com.ixsadex.apollo.messaging.store.MessageStore;
import com.ixsadex.apollo.pipeline.schema.ObjectType;
import com.ixsadex.apollo.pipeline.schema.SchemaGenerator;
import com.ixsadex.apollo.pipeline.schema.validation.RESTValidationError;
import com.ixsadex.apollo.pipeline.schema.validation.SchemaValidator;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationResult;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.apollo.store.ItemReaders;
import com.ixsadex.apollo.store.ItemWriters;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposes messaging
 */
@Singleton
@ServiceName("messaging")
@Path("/messaging")
@Produces({ MediaType.APPLICATION_JSON})
@Consumes({ MediaType.APPLICATION_JSON})
public class MessagingResource extends CuratorRegisteredResource implements MessagingClientResource {
  private static transient Logger log = LoggerFactory.getLogger(MessagingResource.class);

  // Tags every schedule this resource creates, and is the creator type scheduled() filters on when
  // it reads schedules back.
  public static final String MESSAGING_CREATOR_TYPE = "messaging";
  private final MessageStore msgStore;
  private final MessageConfiguration msgConfig;
  //cached state, since we can't instantiate the service in startup
  protected SchedulerClientResource scheduler;

  // Synchronized because send paths read it without holding the object lock while add, update and
  // remove change it under that lock; builderMap is filled only in the constructor and only read
  // afterwards.
  private Map<String, MessageService> servicesMap = Collections.synchronizedMap(new HashMap<String, MessageService>());
  private Map<String, MessageServiceBuilder> builderMap = new HashMap<>();

  private final MetricRegistry metricRegistry;
  private final ObjectMapper mapper;

  // Assigned in whenReady; saves each service configuration keyed by its service type, so there is
  // at most one saved configuration per type.
  private ItemStore<MessageServiceConfiguration> itemStore;
  private final SchemaValidator schemaValidator;


  @Inject
  public MessagingResource(CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore, ConfigurationComponent config,
                           ServletContext context, Set<MessageServiceBuilder> builders, MessageConfiguration msgConfig,
                           Injector injector, MetricRegistry metricRegistry, ObjectMapper mapper, MessageStore msgStore) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    this.msgStore = msgStore;
    this.msgConfig = msgConfig;
    this.metricRegistry = metricRegistry;
    this.mapper = mapper;
    schemaValidator = new SchemaValidator(mapper);


    // Each type must map to exactly one builder; if a second builder also claims a type, for
    // example two builders both listing "email", construction fails with an exception.
    for (MessageServiceBuilder builder : builders) {
      Set<String> types = builder.getSupportedTypes();
      for (String type : types) {
        if (builderMap.containsKey(type) == false) {
          builderMap.put(type, builder);
        } else {
          throw new Exception("Only one service per type is currently allowed in the MessageService: type: " + type);
        }
      }
    }

  }

  @WhenReady
  public void whenReady(SchedulerClientResource sched, CuratorComponent curatorComponent) throws MessageException, RESTError {
    this.scheduler = sched;

    // Jackson reader and writer turn the saved items to and from MessageServiceConfiguration
    // objects.
    this.itemStore = new ItemStore<>(curatorComponent, metricRegistry, "/messaging", ItemReaders.newJacksonReader(mapper, MessageServiceConfiguration.class),
            ItemWriters.newJacksonWriter(mapper, MessageServiceConfiguration.class));
    itemStore.init(curatorComponent);
    //load up the ItemStore
    List<String> itemIds = itemStore.listItems();
    boolean logServiceCreated = false;
    if (itemIds != null && itemIds.isEmpty() == false) {
      log.info("Loading {} Message Services from storage", itemIds.size());
      for (String itemId : itemIds) {
        // Item ids are the service types, because services are saved with putItem(serviceType,
        // config).
        ItemReadStore.ItemAndVersion<MessageServiceConfiguration> item = itemStore.getItem(itemId);
        MessageServiceConfiguration config = item.get();
        //already persisted, so don't store it again
        addService(config, false);
        // A saved "log" configuration stops the default logger below from replacing it.
        if (config.getServiceType().equals("log")) {
          logServiceCreated = true;
        }
      }
    }
    // The one-argument overload saves the default logging configuration, so on the next start it
    // is loaded from storage like any other.
    if (logServiceCreated == false) {
      //add in a default logger
      //TODO: should we restrict this to only the instances that are configured to EXEC messages?
      addService(new LoggingMessageServiceConfiguration());
    }


  }

  public ItemStore<MessageServiceConfiguration> getItemStore() {
    return itemStore;
  }

  @Override
  public void shutdown() throws Exception {
    // Shuts down every live service, but deletes no saved configuration, so a later whenReady can
    // rebuild them.
    for (MessageService service : servicesMap.values()) {
      service.shutdown();
    }
  }

  @Override
  public List<MessageServiceConfiguration> serviceConfigurations() {
    // Returns the saved configurations, not the live services, so a configuration can appear here
    // even if its service is not in servicesMap.
    return Collections.unmodifiableList(itemStore.getItems());
  }

  @Override
  public synchronized void addService(MessageServiceConfiguration config) throws MessageException, RESTError {
    addService(config, true);
  }

  @SuppressWarnings("unchecked")
  protected synchronized void addService(MessageServiceConfiguration config, boolean store) throws MessageException, RESTError {
    if (config != null) {
      //determine the type
      String serviceType = config.getServiceType();

      //get the schema for the entire MessageServiceConfiguration
      ObjectType schema = getMessageServiceSchema(serviceType);
      // getMessageServiceSchema returns null when no builder exists, so an unknown type is
      // rejected here before validation.
      if (schema != null) {
        ValidationResult validation = schemaValidator.validate(config, schema);
        if (validation.isValid()) {
          MessageServiceBuilder blder = builderMap.get(serviceType);
          if (blder != null) {
            MessageService service = blder.build(config);
            // Rejects a built service whose own supported types do not include the requested type,
            // so it is never registered under that key.
            if (service != null && service.getSupportedTypes().contains(serviceType)) {
              log.info("Adding {} MessageService for config type: {}", service.getServiceName(), serviceType);
              // put returns the service it replaced; only a distinct previous instance is shut
              // down, so the newly installed one keeps running.
              MessageService previous = servicesMap.put(serviceType, service);
              if (previous != null && previous != service) {
                previous.shutdown();
              }
              if (store == true) {
                itemStore.putItem(serviceType, config);
              }
            } else {
              throw new MessageException("Unable to create the MessageService for the given configuration of type: " + serviceType);
            }
          } else {
            throw new MessageException("Unable to find an appropriate builder for the MessageService of type: " + serviceType);
          }
        } else {
          throw new RESTValidationError(validation.getErrors());
        }
      } else {
        throw new MessageException("Can not find a schema for the configuration of type: " + serviceType);
      }
    } else {
      throw new MessageException("Configuration must not be null");
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized void updateService(String messageType, MessageServiceConfiguration config) throws MessageException, RESTError {
    if (config != null && messageType != null) {
      // For example, messageType "email" with a configuration of type "sms" is rejected before any
      // validation.
      if (messageType.equals(config.getServiceType()) == false) {
        throw new MessageException("Configuration type " + config.getServiceType() + " does not match message type " + messageType);
      }
      ValidationResult validationResult = schemaValidator.validate(config, getMessageServiceSchema(messageType));
      if (validationResult.isValid()) {
        MessageServiceBuilder blder = builderMap.get(config.getServiceType());
        if (blder != null) {
          MessageService service = blder.build(config);
          if (service != null) {
            log.info("Updating {} MessageService", messageType);
            MessageService previous = servicesMap.put(messageType, service);
            if (previous != null && previous != service) {
              previous.shutdown();
            }
            itemStore.putItem(messageType, config);
          } else {
            throw new MessageException("Unable to create the MessageService for the given configuration");
          }
        } else {
          throw new MessageException("Unable to find an appropriate builder for the MessageService of type: " + config.getServiceType());
        }
      } else {
        throw new RESTValidationError(validationResult.getErrors());
      }
    } else {
      throw new MessageException("Configuration and/or type must not be null");
    }
  }

  @Override
  public synchronized void removeService(String messageType) throws MessageException, RESTError {
    // Removing from the map first means concurrent sends find no service straight away. If the
    // store delete fails it is only logged, so the saved configuration would come back at the next
    // whenReady.
    MessageService service = servicesMap.remove(messageType);
    if (service != null) {
      log.info("Removing {} Message Service", service.getServiceName());
      service.shutdown();
      //Should we also remove the builder?
      //YES, but not 100% sure what the implications are.  For example, if in a cluster, what happens to other clustermates that don't care about this message service?
      boolean deleted = itemStore.deleteItem(messageType);
      if (deleted == false) {
        log.debug("Unable to remove the service from the underlying ItemStore");
      }
    } else {
      // An unknown type is reported to the REST caller as 400 Bad Request.
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General, "No service is configured for " + messageType + " messageType.  Did you perhaps pass in the 'type' entry instead of 'messageType'?");
    }
  }



  @Override
  public MessageResponse send(List<Message> toSend) throws MessageException {
    //Throttling is handled here, in one place.
    MessageResponse result = new MessageResponse();
    // The configuration is read once per call, so a changed rate limit or storage flag takes
    // effect on the next batch, not partway through one.
    int rateLimit = msgConfig.rateLimit.get().intValue();
    boolean store = msgConfig.storeAllMessages.get().booleanValue();

    // Messages are handled in list order; if scheduling throws, the rest of the batch is skipped
    // while messages already sent stay sent.
    for (Message msg : toSend) {
      if (msg.getSchedule() == null) {
        //send it now
        sendMessageNow(result, rateLimit, store, msg);
      } else {
        scheduleMessage(msg, result);
      }
    }
    return result;
  }

  // An unsupported type does not throw; it sets an error code and message on the shared response
  // and the loop goes on. The sleep runs before each send, so three messages with a 100 ms limit
  // wait about 300 ms in all.
  protected void sendMessageNow(MessageResponse result, int rateLimit, boolean store, Message msg) throws MessageException {
    MessageService service = servicesMap.get(msg.getType());
    if (service != null) {
      if (rateLimit > 0) {
        //throttle this
        try {
          Thread.sleep(rateLimit);
          // The flag is set only when the sleep finishes; an interrupt is swallowed and the
          // message is still sent.
          result.setRateLimited(true);
        } catch (InterruptedException e) {
          //Do we care?
        }
      }
      //send the message
      MessageResponse sent = service.send(msg);
      // The message is saved only after the service returns, so a send that throws leaves nothing
      // stored.
      result.add(sent.getReceipts());
      if (store == true) {
        msgStore.save(msg);
      }
    } else {
      result.setErrorCode(MessagingConstants.UNSUPPORTED_TYPE);
      result.setErrorMessage("No service available to send messages of type " + msg.getType() + " for message id: " + msg.getId());
    }
  }

  @Override
  public List<String> supportedMessageTypes() {
    // Lists types that have a builder, whether or not a service for that type has been configured.
    return new ArrayList<>(builderMap.keySet());
  }

  public Map<String, Schedule> scheduled() throws MessageException {
    //TODO: I'd like to filter by type too, but for now, this will do.
    Map<String, Schedule> result = new HashMap<>();
    try {
      // Only schedules whose creator is this class are returned; each is keyed by the "id" query
      // parameter that scheduleMessage sets, and schedules without it are skipped.
      List<Schedule> schedules = scheduler.getSchedules(MESSAGING_CREATOR_TYPE, MessagingResource.class.getName());
      for (Schedule schedule : schedules) {
        String id = (String) schedule.callParams.queryParams.get("id");
        if (id != null) {
          result.put(id, schedule);
        }
      }
    } catch (RESTError restError) {
      throw new MessageException("Unable to get schedules", restError);
    }
    return result;
  }

  protected void scheduleMessage(Message message, MessageResponse result) throws MessageException {
    if (message != null) {
      // Requires a live service for the type now, even though the message is sent later.
      if (servicesMap.containsKey(message.getType())){

        Schedule schedule = message.getSchedule();
        if (schedule != null) {
          try {
            log.info("Scheduling msg " + message.getId());
            if (schedule.callParams == null){
              schedule.callParams = new CallParams();
            }
            schedule.callParams.method=CallMethod.PUT;
            //construct the schedule
            //need to make sure to enter this as PUT so that the message needs to be saved.
            schedule.callParams.uri = "service://messaging/send/" + message.getType() + '/' + message.getId();
            schedule.creatorId = MessagingResource.class.getName();
            schedule.creatorType = MESSAGING_CREATOR_TYPE;
            // This id is what scheduled() uses to map a schedule back to its message.
            schedule.callParams.queryParams.put("id", message.getId());
            Map<String, Object> schedResult = scheduler.addSchedule(schedule);
            // The message is saved only after the scheduler accepts the schedule, so a scheduler
            // error leaves no stored message; sendScheduled later loads it by id and type.
            msgStore.save(message);
            result.scheduled(message.getId(), schedResult);
          } catch (RESTError restError) {
            log.error("Exception", restError); //TODO: better handling
            //TODO: what to do about this error
            throw new MessageException("Unable to schedule message: " + message.getId(), restError);
          }
        } else {
          throw new MessageException("Null or unschedulable message passed in");
        }
      } else {
        throw new MessageException("No MessageService is available to service a message of type " + message.getType() + " Please instantiate the service first.");
      }
    } else {
      throw new MessageException("Invalid message");
    }
  }

  @Override
  public MessageResponse update(String id, Message message) throws MessageException {
    MessageResponse result = new MessageResponse();
    //TODO: handle ordering issues here
    msgStore.save(message);
    //TODO: missing the ScheduleInfo;
    result.scheduled(id, Collections.<String, Object>emptyMap());
    return result;
  }

  /**
   * Send a scheduled message that has already been constructed/persisted and is now ready to be sent.
   *
   * @param messageType The type that the message is
   * @param id          The id of the message
   * @return The Receipts for the message
   * @throws MessageException if the message can not be sent.
   */
  @Override
  public MessageResponse sendScheduled(String messageType, String id) throws MessageException {
    // Unlike sendMessageNow this neither throttles nor saves, since the message was loaded from
    // storage; a missing service or message throws instead of setting an error code.
    MessageResponse result = new MessageResponse();
    MessageService service = servicesMap.get(messageType);
    if (service != null) {
      Message msg = msgStore.load(id, messageType);
      if (msg != null) {
        //send it now
        MessageResponse sent = service.send(msg);
        result.add(sent.getReceipts());
      } else {
        throw new MessageException("Unable to load message " + id + " from storage");
      }
    } else {
      throw new MessageException("No service configured for type " + messageType);
    }
    return result;
  }

  /**
   * Delete a scheduled item
   *
   * @param id   The id of the message
   * @param type The type to get
   * @return A MessageResponse containing "removed"
   * @throws MessageException
   */
  @Override
  public MessageResponse deleteScheduledItem(String id, String type) throws MessageException {
    MessageResponse result = new MessageResponse();
    // Deletes only the stored message; the scheduler entry is not touched here.
    msgStore.delete(id, type);
    result.removed(new String[]{id});
    return result;
  }


  // The schema is generated from the builder's configuration class on every call and is null for a
  // type with no builder.
  public ObjectType getMessageServiceSchema(String messageType) throws RESTError {
    MessageServiceBuilder bldr = builderMap.get(messageType);
    ObjectType result = null;
    if (bldr != null) {
      result = SchemaGenerator.processObject(bldr.getConfigClass());
    }
    return result;
  }

  /**
   *
   * @return  a map of the message type to the Schema
   * @throws RESTError
   */
  public Map<String, ObjectType> listMessageServiceSchemas() throws RESTError {
    // Keys come from the configuration class's type info, not from builderMap keys, so types
    // served by one builder (one config class) end up as a single entry.
    Map<String, ObjectType> result = new HashMap<>();
    for (Map.Entry<String, MessageServiceBuilder> entry : builderMap.entrySet()) {
      ObjectType objType = getMessageServiceSchema(entry.getKey());
      String messageType = MessageServiceConfiguration.getMessageTypeInfo(entry.getValue().getConfigClass());
      result.put(messageType, objType);
    }
    return result;
  }



}
