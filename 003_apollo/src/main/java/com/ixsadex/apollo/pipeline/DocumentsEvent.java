/*
 * Pipeline event that carries PipelineDocument values under a caller-chosen type name, created
 * with no parameters.
 */
package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

public class DocumentsEvent extends PipelineEvent<PipelineDocument> {

    public DocumentsEvent(Stage stage, PipelineContext context, String type) {
        super(stage, context, type, null);
    }

}
