/*
 * Holds per-run pipeline state: an optional pipeline id, a thread-safe property map, a metric
 * registry and a Guava EventBus. Contexts form a chain: newScopedContext makes a child that shares
 * the id and the metric registry but has its own properties and its own bus. Property reads fall
 * back from child to parent. Writes go to the local map, except setSharedProperty, which writes to
 * the immediate parent.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * A context for Pipeline execution, can be used to track state of the ongoing Pipeline.  Should be passed to
 * Stages for execution.
 */
public class PipelineContext {

    /**
     * Well-known property keys that callers use with getProperty and setProperty; this class
     * itself reads none of them.
     */
    public static final String COLLECTION_PROPERTY = "collection";
    public static final String HTTP_METHOD = "httpMethod";
    public static final String ASYNC = "async";

    public static final String REQUEST_HANDLER = "requestHandler";
    public static final String EXCLUDE_EXTENSIONS = "exclude_extensions";
    public static final String SIMULATE = "simulate";
    public static final String STAGE_INDEX = "stageIndex";
    public static final String REQUEST_PARAMS = "solrParams";
    public static final String RESPONSE_TRANSFORMER = "responseTransformer";

    public static final String EVENTS_PIPELINE = "eventsPipeline";
    public static final String EVENTS_COLLECTION = "eventsCollection";
    public static final String EVENT_TYPES = "eventTypes";

   public static final String AUTHZ_CONTEXT = "authorizationContext";


    private final Optional<String> pipelineId;
    private final Optional<PipelineContext> parentContext;
    /**
     * ConcurrentHashMap rejects null keys and values, so setProperty skips nulls, and a null from
     * get means the key is absent at this level.
     */
    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private final MetricRegistry metrics;
    private final EventBus bus;


    public PipelineContext() {
        this(null, null, new MetricRegistry());
    }

    public PipelineContext(String pipelineId) {
        this(pipelineId, null, new MetricRegistry());
    }

    private PipelineContext(String pipelineId, PipelineContext parent, MetricRegistry metrics) {
        this.pipelineId = Optional.fromNullable(pipelineId);
        this.parentContext = Optional.fromNullable(parent);
        this.metrics = metrics;
        // Each context builds its own EventBus, a scoped child included, so an event posted on a
        // child reaches only the handlers registered on that child.
        bus = new EventBus();
    }

    public void registerEventHandler(Object handler){
        bus.register(handler);
    }

    public void unregisterEventHandler(Object handler){
        bus.unregister(handler);
    }


    public void postEvent(Object event){
        bus.post(event);
    }

    /**
     * Creates a new context under this one, which inherits all the properties from the context under which it is created.
     */
    public PipelineContext newScopedContext() {
        // The child receives this context's metric registry object, so anything it records shows
        // up in the parent's registry as well.
        return new PipelineContext(pipelineId.orNull(), this, metrics);
    }

    public MetricRegistry getMetrics() {
        return metrics;
    }

    public Optional<String> getPipelineId() {
        return pipelineId;
    }


    /**
     * Builds a fresh HashMap: the parent chain is copied first and this context's entries last, so
     * a local value overrides an inherited one with the same key. Changing the result does not
     * affect the context.
     */
    public Map<String, Object> getProperties() {
        Map<String, Object> props = new HashMap<>();
        if (parentContext.isPresent()) {
            props.putAll(parentContext.get().getProperties());
        }
        props.putAll(properties);
        return props;
    }

    public Object removeProperty(String key) {
        // Removes only from this context, not from the parent
        return properties.remove(key);
    }

    /**
     * Example: removeProperty("k", 5) returns 5 when k is not set locally, even if a parent holds
     * k, and getProperty("k") still finds the parent's value afterwards.
     */
    public <T> T removeProperty(String key, T def) {
        // Removes only from this context, not from the parent
        Object val = removeProperty(key);
        return val == null ? def : (T) val;
    }

    /**
     * Checks this context only, so a key inherited from a parent gives false here even though
     * getProperty finds it.
     */
    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }

    /**
     * Looks here first and then recursively up the parents. The first non-null value wins, and
     * null means no context in the chain holds the key.
     */
    public Object getProperty(String name) {
        Object value = properties.get(name);
        if (value == null && parentContext.isPresent()) {
            value = parentContext.get().getProperty(name);
        }
        return value;
    }

    /**
     * Returns def only when the whole chain lacks the key. The cast is unchecked, so a stored
     * value of another type fails only at the caller's assignment.
     */
    public <T> T getProperty(String name, T def) {
        Object val = getProperty(name);
        if (val == null) {
            return def;
        }
        return (T) val;
    }


    public <T> T getProperty(String name, Class<T> clazz) {
        Object obj = getProperty(name);
        return (T) obj;
    }


    public <T> T getProperty(String name, TypeReference<T> type) {
        Object obj = getProperty(name);
        return castFromTypeReference(obj, type);
    }

    public <T> T getProperty(String name, T def, Class<T> clazz){
        return getProperty(name, def);
    }

    /**
     * def is substituted before the cast, so it is checked against the type reference the same way
     * a stored value is.
     */
    public <T> T getProperty(String name, T def, TypeReference<T> type){
        Object obj  = getProperty(name, def);
        return castFromTypeReference(obj, type);
    }



    /**
     * For a parameterized reference such as TypeReference<List<String>>, only the raw class List
     * is checked, so element types are not verified. Class.cast passes null through and throws
     * ClassCastException on a mismatch.
     */
    protected <T> T castFromTypeReference(Object obj, TypeReference<T> type) {
        Type realType = type.getType();
        if (realType instanceof ParameterizedType) {
            return ((Class<T>) ((ParameterizedType) realType).getRawType()).cast(obj);
        } else {
            return ((Class<T>) type.getType()).cast(obj);
        }
    }


    /**
     * A null key or value is silently ignored, so setting null cannot clear a property;
     * removeProperty does that.
     */
    public void setProperty(String key, Object value) {
        if (key != null && value != null) {
            this.properties.put(key, value);
        }
    }

    /**
     * Writes straight into the ConcurrentHashMap, so a null key or value in props throws
     * NullPointerException instead of being skipped.
     */
    public void setProperties(Map<String, Object> props) {
        this.properties.putAll(props);
    }

    /**
     * The shared context is the first one up in the chain
     */
    public void setSharedProperty(String key, Object value) {
        // This goes one level up only: in a context two levels deep the value lands in the direct
        // parent, not in the root. Through the parent's setProperty nulls are ignored, while at
        // the root the put reaches the map directly.
        if (parentContext.isPresent()) {
            parentContext.get().setProperty(key, value);
        } else {
            properties.put(key, value);
        }
    }

    @Override
    public String toString() {
        // Includes the parent's toString, so a nested context prints its whole chain.
        return "PipelineContext [pipelineId=" + pipelineId + ", properties=" + properties + ", parentContext="
                + parentContext + ", metrics=" + metrics + "]";
    }

}
