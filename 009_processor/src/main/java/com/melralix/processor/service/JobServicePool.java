/*
 * Keeps up to _maxThreads JobService workers running at once, starting new ones whenever
 * scheduleJob finds free slots. The processor info, job queue and media service set through the
 * setters are handed to each service when it is created, so they must be set before scheduling,
 * and a missing job queue throws. Each new service is registered under a name, gets this pool as
 * its listener and is started. onRemoved drops it again, which frees its slot and its name. The
 * name map is guarded by the pool's own monitor, which scheduling, removal, capacity checks and
 * shutdown all use.
 */
package com.melralix.processor.service;

import com.melralix.common.jobqueue.JobQueue;
import com.melralix.common.mediaservice.MediaService;
import com.melralix.processor.domain.ProcessorInfo;
import com.melralix.processor.manager.StageFactory;
import com.rendafen.util.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobServicePool implements JobServiceListener {

    private final StageFactory _stageFactory;
    private final StagesExecutor _stagesExecutor;

    private ProcessorInfo _processorInfo;

    private JobQueue _jobQueue = null;
    private MediaService _mediaService = null;

    private Map<String, JobService> _jobServices = new HashMap<String, JobService>();
    private int _maxThreads;

    public JobServicePool(final StageFactory stageFactory, final StagesExecutor stagesExecutor) {

        _stageFactory = stageFactory;
        _stagesExecutor = stagesExecutor;
    }

    public StagesExecutor getStagesExecutor() {

        return _stagesExecutor;
    }

    public ProcessorInfo getProcessorInfo() {

        return _processorInfo;
    }

    public void setProcessorInfo(final ProcessorInfo processorInfo) {

        _processorInfo = processorInfo;
    }

    public JobQueue getJobQueue() {

        return _jobQueue;
    }

    public void setJobQueue(final JobQueue jobQueue) {

        _jobQueue = jobQueue;
    }

    public MediaService getMediaService() {

        return _mediaService;
    }

    public void setMediaService(final MediaService mediaService) {

        _mediaService = mediaService;
    }

    public int getMaxThreads() {

        return _maxThreads;
    }

    public void setMaxThreads(final int maxThreads) {

        this._maxThreads = maxThreads;
    }

    public void shutdown() throws InterruptedException {

        // first have the executor cancel any related processing
        if (_stagesExecutor != null) {
            _stagesExecutor.cancel();
        }
        // then cancel all running job services.
        final List<JobService> services;
        // The services are copied under the monitor and cancelled outside it, so the loop never
        // iterates the live map while onRemoved, which also locks this pool, removes entries from
        // it.
        synchronized (this) {
            services = new ArrayList<JobService>(_jobServices.values());
        }
        for (final JobService service : services) {
            service.cancel();
        }

        synchronized (this) {
            _jobServices.clear();
        }
    }

    public void scheduleJobs() {

        scheduleJob();
    }

    /**
     * Synchronized, so the capacity check, name choice and map insert happen together; the nested
     * isAvailable and getJobServiceName calls re-enter the same monitor.
     */
    public synchronized void scheduleJob() {

        if (_jobQueue == null)
            throw new NullPointerException("Job queue must be initialized before job scheduling.");

        // With _maxThreads of 3 and an empty map this starts JS0, JS1 and JS2, then stops; a zero
        // or negative limit starts nothing.
        while (isAvailable()) {

            // Start job services until the pool is full; they all run in parallel.
            final String jobServiceName = getJobServiceName();
            final JobService jobService = new JobService(jobServiceName, _processorInfo, _stageFactory, _stagesExecutor, _jobQueue,
                    _mediaService);
            Logger.log("melralix.processor", MessageFormat.format("Allocated the \"{0}\" job service", jobServiceName));
            jobService.addJobServiceListener(this);
            // The service goes into the map before execute, so it already counts against capacity
            // on the next loop check.
            _jobServices.put(jobService.getName(), jobService);

            Logger.log("melralix.processor", MessageFormat.format("Start executing the \"{0}\" job service", jobServiceName));
            jobService.execute();
        }
    }

    public synchronized void onRemoved(final JobServiceEvent jobServiceEvent) {

        final JobService jobService = (JobService) jobServiceEvent.getSource();

        final String jobServiceName = jobService.getName();
        if (_jobServices.containsKey(jobServiceName)) {
            _jobServices.remove(jobServiceName);
            Logger.log("melralix.processor", MessageFormat.format("Removed the \"{0}\" job service", jobServiceName));
        }
        // Don't schedule another in this case.
    }

    public synchronized boolean isAvailable() {

        return _jobServices.size() < _maxThreads;
    }

    /**
     * Returns the lowest free name from JS0 up to JS(maxThreads-1), so names of removed services
     * are reused; with JS0 and JS2 running the next name is JS1.
     */
    protected synchronized String getJobServiceName() {

        for (int idx = 0; idx < _maxThreads; idx++) {
            String name = "JS" + String.valueOf(idx);
            if (!_jobServices.containsKey(name)) {
                return name;
            }
        }
        return "";
    }
}
