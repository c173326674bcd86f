/*
 * Hooks through which a stage's owner hears about a message: a status report, completion, and an
 * error that the handler may rethrow.
 */
package com.ixsadex.apollo.pipeline;

/**
 * How status gets communicated back to the owner of the Pipeline.
 */
public interface StageCallback<T> {

    /**
     * No-op implementation for callers with nothing to track; its onError ignores the exception
     * instead of rethrowing it.
     */
    public static StageCallback<Object> DEFAULT = new StageCallback<Object>() {

        @Override
        public void report(Object o, String s, Stage stage, PipelineContext context, StageConfig stageConfig) {
        }

        @Override
        public void onComplete(Object o, Stage stage, PipelineContext context, StageConfig stageConfig) {
        }

        @Override
        public void onError(Object o, Stage stage, PipelineContext context, StageConfig stageConfig, Exception e) throws Exception {
        }
    };

    void report(T message, String status, Stage stage, PipelineContext context, StageConfig stageConfig);

    void onComplete(T message, Stage stage, PipelineContext context, StageConfig stageConfig);

    void onError(T message, Stage stage, PipelineContext context, StageConfig stageConfig, Exception err) throws Exception;

}
