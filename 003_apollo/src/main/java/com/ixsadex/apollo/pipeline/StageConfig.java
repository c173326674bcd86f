/*
 * Abstract base for stage configuration, read and written by Jackson 1. The subclass is chosen by
 * a "type" property whose value comes from the subclass's @JsonTypeName. The constructor fixes the
 * id and the skip flag and derives the type and a default label, while label and condition stay
 * settable. JSON fields with no matching property are kept in additionalProperties and written
 * back at the top level. A static cache maps each subclass to its type name, and newId clones a
 * config with a new id by a round trip through a JSON tree.
 */
package com.ixsadex.apollo.pipeline;

import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.ixsadex.apollo.pipeline.schema.Annotations;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeInfo;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.node.ObjectNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration for a {@link Stage}, includes {@link #id}, {@link #type}, {@link #condition}, {@link #label}
 * and {@link #additionalProperties}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public abstract class StageConfig {

    private static final Logger log = LoggerFactory.getLogger(StageConfig.class);

    /**
     * Always present after construction, because the constructor substitutes a random UUID when no
     * id is given.
     */
    protected final Optional<String> id;

    @Annotations.SchemaProperty(title = "Skip This Stage", hints = "advanced", defaultValue = "false")
    protected final boolean skip;

    @Annotations.SchemaProperty(title = "Label")
    @Annotations.StringProperty(maxLength = 255)
    protected String label;

    @Annotations.SchemaProperty(title = "Conditional Script", hints = {"code", "javascript", "advanced"})
    protected String condition;

    /**
     * Filled by the any-setter from unknown JSON fields and written back flat by the any-getter;
     * it is not part of equals or hashCode.
     */
    protected final Map<String, Object> additionalProperties = new HashMap<>();

    protected final String type;

    protected StageConfig(String id) {
        this(id, false);
    }

    protected StageConfig(String id, Boolean skip) {
        this(id, skip, null);
    }

    protected StageConfig(String id, Boolean skip, String condition) {
        this(id, skip, condition, null);
    }

    protected StageConfig(String id, Boolean skip, String condition, String label) {

        // Example: with id null and skip null, the config gets skip false and a fresh random UUID
        // string as its id, so two such configs have different ids and are not equal.
        if (skip == null) { this.skip = false; } else { this.skip = skip; }        // Default to false
        if (id == null) { this.id = Optional.of(UUID.randomUUID().toString()); } else { this.id = Optional.of(id); }

        this.condition = condition;
        // this.getClass() is the runtime subclass, so the type reflects the concrete config class
        // rather than StageConfig.
        this.type = getType(this.getClass());

        // A missing label falls back to the type name, for example "ref" for StageRef.
        if (label == null) { this.label = type; } else { this.label = label; }
    }

    public Optional<String> getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public static String getType(Class<? extends StageConfig> stageConfigClass) {
        try {
            return cache.get(stageConfigClass);
        } catch (ExecutionException e) {
            log.error("Error getting type for StageConfig class " + stageConfigClass.getCanonicalName() + ": ", e);
            return null;
        } catch (CacheLoader.InvalidCacheLoadException e){
            log.error("Error getting type for StageConfig: ", e);
            return null;
        }
    }

    /**
     * Bounded to 200 classes; once the bound is passed, entries are evicted, and the annotation is
     * read again on the next lookup.
     */
    private static LoadingCache<Class<? extends StageConfig>, String> cache = CacheBuilder.newBuilder().maximumSize(200).build(new CacheLoader<Class<? extends StageConfig>, String>() {
        @Override
        public String load(Class<? extends StageConfig> key) throws Exception {
            JsonTypeName typeName = key.getAnnotation(JsonTypeName.class);
            if (typeName != null) {
                return typeName.value();
            }
            return null;
        }
    });

    public static String getType(StageConfig stageConfig) {
        return getType(stageConfig.getClass());
    }

    @JsonProperty("skip")
    public boolean getSkip() { return skip; }

    @JsonProperty("condition")
    public String getCondition() { return condition; }

    @JsonProperty("condition")
    public void setCondition(String condition) { this.condition = condition; }

    @JsonProperty("label")
    public String getLabel() { return label; }

    @JsonProperty("label")
    public void setLabel(String label) { this.label = label; }

    @JsonAnySetter
    public void addAdditionalProperty(String key, Object value) {
        this.additionalProperties.put(key, value);
    }

    @JsonAnyGetter
    public Map<String,Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public static <T> T newId(ObjectMapper mapper, T obj, String id) throws IOException {
        ObjectNode existing = (ObjectNode)mapper.valueToTree(obj);
        existing.put("id", id);
        return (T) mapper.readValue(existing, obj.getClass());
    }

    /**
     * Two configs are equal when class, id and type all match; label, condition, skip and
     * additional properties are ignored, and hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StageConfig that = (StageConfig) o;

        if (!id.equals(that.id)) return false;
        if (!type.equals(that.type)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

}
