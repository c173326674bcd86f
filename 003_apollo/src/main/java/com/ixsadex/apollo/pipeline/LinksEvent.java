/*
 * Pipeline event that carries Link values, is always typed "links" and is created without
 * parameters.
 */
package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.common.models.Link;

public class LinksEvent extends PipelineEvent<Link> {
    public LinksEvent(Stage stage, PipelineContext context) {
        super(stage, context,"links", null);
    }

}
