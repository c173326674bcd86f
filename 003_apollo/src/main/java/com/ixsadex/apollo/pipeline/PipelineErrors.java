/*
 * Defines the pipeline error types, each registered with ErrorType at class load under component
 * "PIP" with codes 0 through 5.
 */
package com.ixsadex.apollo.pipeline;

import com.ixsadex.apollo.common.error.ErrorType;

public class PipelineErrors {
    public static final String COMPONENT = "PIP";

    public static final ErrorType Unknown = register(0, "An unknown Pipeline error occurred");
    public static final ErrorType UnknownStage = register(1, "Unknown Stage reference");
    public static final ErrorType UnknownStageType = register(2, "Unknown Stage type");
    public static final ErrorType UnknownPipeline = register(3, "Unknown Pipeline");
    public static final ErrorType PipelineInitError = register(4, "Pipeline initialization error");
    public static final ErrorType PipelineRuntimeError = register(5, "Pipeline runtime error");


    /**
     * Every constant passes through here, so they all share one component. COMPONENT is a
     * compile-time constant and is therefore set before these initializers run.
     */
    private static ErrorType register(int code, String message) {
        return ErrorType.register(COMPONENT, code, message);
    }
}
