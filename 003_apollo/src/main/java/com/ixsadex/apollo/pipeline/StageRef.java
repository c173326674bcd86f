/*
 * Stage config of JSON type "ref" that points at another stage by id and carries read-only
 * parameters for that use. Unlike its base class it requires an id, and its equality compares the
 * id and the parameters.
 */
package com.ixsadex.apollo.pipeline;

import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("ref")
public class StageRef extends StageConfig {

    private final Map<String,Object> stageParams;

    public StageRef(String stageId, Map<String,Object> stageParams, Boolean skip ) {
        this(stageId, stageParams, skip, null);
    }

    @JsonCreator
    public StageRef(@JsonProperty("id") String stageId, @JsonProperty("stageParams") Map<String,Object> stageParams, @JsonProperty("skip") Boolean skip, @JsonProperty("condition") String condition) {
        super(stageId, skip, condition);
        // Java requires the super call first, and super would replace a null id with a random
        // UUID, so only the argument itself can be checked for null here.
        if (stageId == null) {
            throw new IllegalArgumentException("id must not be null");
        }
        if (stageParams != null) {
            // This is an unmodifiable view of the caller's map rather than a copy; a missing map
            // becomes an empty one.
            this.stageParams = Collections.unmodifiableMap(stageParams);
        } else
            this.stageParams = Collections.emptyMap();
    }



    public Map<String, Object> getStageParams() {
        return stageParams;
    }

    /**
     * Equality uses id and stageParams only; skip, condition and label are ignored, and hashCode
     * uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StageRef stageRef = (StageRef) o;

        if (!id.equals(stageRef.id)) return false;
        if (!stageParams.equals(stageRef.stageParams)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + stageParams.hashCode();
        return result;
    }
}
