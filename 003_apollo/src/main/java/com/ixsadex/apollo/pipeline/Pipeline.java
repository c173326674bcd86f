/*
 * Named, ordered list of stage configurations, built from JSON by Jackson 1 or built directly,
 * with the id kept as an optional value. The stage list is held as an unmodifiable view, and a
 * null list becomes empty. newId builds a copy that shares the same stage list. Equality and hash
 * use both the id and the stages.
 */
package com.ixsadex.apollo.pipeline;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Pipeline {

    /**
     * The field is excluded from JSON and getId is annotated instead, so JSON output holds the
     * plain id string rather than the Optional.
     */
    @JsonIgnore
    public final Optional<String> id;
    public final List<StageConfig> stages;

    @JsonCreator
    public Pipeline(@JsonProperty("id") String id, @JsonProperty("stages") List<? extends StageConfig> stages) {
        this.id = Optional.fromNullable(id);
        if (stages != null) {
            this.stages = Collections.unmodifiableList(stages);
        } else {
            this.stages = Collections.emptyList();
        }
    }

    public Pipeline(String id) {
        this(id,new ArrayList<StageConfig>());
    }

    public Pipeline newId(String id) {
        return new Pipeline(id, stages);
    }

    @JsonProperty("id")
    public String getId() {
        // Guava's Optional.get throws IllegalStateException when the pipeline was built with a
        // null id.
        return id.get();
    }


    public List<StageConfig> getStages() {
        return stages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Pipeline pipeline = (Pipeline) o;

        if (!id.equals(pipeline.id)) return false;
        if (!stages.equals(pipeline.stages)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + stages.hashCode();
        return result;
    }
}
