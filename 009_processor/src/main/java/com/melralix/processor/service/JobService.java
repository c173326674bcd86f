package com.melralix.processor.service;

import com.melralix.common.db.DbException;
import com.melralix.common.jobqueue.JobQueue;
import com.melralix.common.jobqueue.JobRecord;
import com.melralix.common.mediaservice.MediaRecord;
import com.melralix.common.mediaservice.MediaService;
import com.melralix.processor.domain.JobInfo;
import com.melralix.processor.domain.ProcessorInfo;
import com.melralix.processor.manager.StageFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A worker of the job service pool. On its own thread, named after the service (JS<n>), it takes
 * the next job for the processor's pipelines, runs the pipeline's stages on the job's file, stores
 * the outputs in the media service and sets the job status, until the queue has no job for it;
 * then it tells its listeners that it has left.
 */
public class JobService implements TimedCancelable {

    private final String _name;
    private final ProcessorInfo _processorInfo;
    private final StageFactory _stageFactory;
    private final StagesExecutor _stagesExecutor;
    private final JobQueue _jobQueue;
    private final MediaService _mediaService;

    private final List<JobServiceListener> _listeners = new ArrayList<JobServiceListener>();
    private volatile boolean _isCancelled = false;

    private final Logger _logger;

    public JobService(String name, ProcessorInfo processorInfo, StageFactory stageFactory, StagesExecutor stagesExecutor,
            JobQueue jobQueue, MediaService mediaService) {
        _name = name;
        _processorInfo = processorInfo;
        _stageFactory = stageFactory;
        _stagesExecutor = stagesExecutor;
        _jobQueue = jobQueue;
        _mediaService = mediaService;
        _logger = Logger.getLogger(Constants.APP_LOGGER_NAME + "." + name);
    }

    public String getName() {
        return _name;
    }

    public void addJobServiceListener(JobServiceListener listener) {
        _listeners.add(listener);
    }

    /**
     * Starts the service on a thread of its own name, so the stage processors it creates log to
     * the per-thread log of that name.
     */
    public void execute() {
        new Thread(this, _name).start();
    }

    /**
     * The job under way is finished; no further job is taken.
     */
    public void cancel() {
        _isCancelled = true;
    }

    public void timeout(TaskHandle taskHandle) {
        _logger.warn(MessageFormat.format("The \"{0}\" job service timed out.", _name));
        cancel();
    }

    public void run() {
        try {
            while (!_isCancelled) {
                _logger.info(Constants.LOGGING_GETJOB);
                JobRecord jobRecord = _jobQueue.getNextJob(_processorInfo.getProcessorId(), _processorInfo.getPipelines());
                if (jobRecord == null) {
                    _logger.info(MessageFormat.format(Constants.LOGGING_NOJOB, _name));
                    break;
                }

                _logger.info(MessageFormat.format(Constants.LOGGING_SUBMITJOB, jobRecord.objectId));
                JobInfo job = new JobInfo(jobRecord, _processorInfo.isDeleteTempFiles());
                try {
                    processJob(job);
                } catch (Exception ex) {
                    _logger.error(MessageFormat.format(Constants.LOGGING_PROCESS_JOB_UNKNOWNEXCEPTION, job.getID()), ex);
                    job.setJobStatus(JobRecord.JobStatus.FAILED);
                }
                _jobQueue.updateWipJob(job.getID(), job.getJobStatus());
                deleteTempFiles(job);
            }
        } catch (DbException ex) {
            _logger.error(ex.toString());
        } finally {
            fireRemoved();
        }
    }

    /**
     * A DELETE job removes the object's record and files. An ADD job runs the pipeline on the
     * file named by the job's url; files of an object with the same content are reused, and
     * stages whose outputs they already hold are not run again.
     */
    private void processJob(JobInfo job) throws Exception {
        if (job.getAction() == JobRecord.JobAction.DELETE) {
            _mediaService.deleteRecord(job.getID());
            job.setJobStatus(JobRecord.JobStatus.SUCCESS);
            return;
        }

        List<StageProcessor> stageProcessors = _stageFactory.getStageProcessors(job.getPipeline());
        if (stageProcessors == null) {
            _logger.error(MessageFormat.format("The \"{0}\" pipeline is not defined.", job.getPipeline()));
            job.setJobStatus(JobRecord.JobStatus.FAILED);
            return;
        }

        readMetadata(job);
        File workingFile = job.getWorkingFile();
        if (workingFile == null || !workingFile.exists()) {
            _logger.error(MessageFormat.format(Constants.LOGGING_INPUT_FILE_NOTFOUND, workingFile));
            job.setJobStatus(JobRecord.JobStatus.FAILED);
            return;
        }

        for (StageProcessor stageProcessor : stageProcessors) {
            if (stageProcessor.isUseTempInputDirectory()) {
                job.setUseTempInputDirectory(true);
            }
        }
        job.createTempDirectories(_processorInfo.getTempFilesBaseLocation());
        if (job.isUseTempInputDirectory()) {
            FileUtils.copyFileToDirectory(workingFile, job.getInputTempLocation());
        }

        job.hashContent();
        MediaRecord equivalent = _mediaService.copyEquivalentData(job.getContentHash(), job.getID());
        if (equivalent != null) {
            job.addThumbnailFilenames(equivalent.thumbnailFilenames);
            job.addPreviewFilenames(equivalent.previewFilenames);
            job.addMetadataFilenames(equivalent.metadataFilenames);
            for (StageProcessor stageProcessor : stageProcessors) {
                stageProcessor.updateProcessingStatus(job);
            }
        }

        _stagesExecutor.execute(job, stageProcessors);

        if (job.getJobStatus() != JobRecord.JobStatus.FAILED) {
            // Reused files are already in the object's folder, so it is cleared only when every
            // stage ran.
            _mediaService.storeFiles(job.getID(), job.getContentHash(), job.getFilesToStore(),
                    job.getThumbnailFilenames(), job.getPreviewFilenames(), job.getMetadataFilenames(),
                    job.getSecurityTokens(), job.isPublic(), !job.isReused(), true);
            job.setJobStatus(JobRecord.JobStatus.SUCCESS);
        }
    }

    /**
     * Reads the url, security, ispublic and statusnotified metas of the job metadata
     * (MetadataFile/doc/meta[@name]).
     */
    private void readMetadata(JobInfo job) throws Exception {
        String metadata = job.getMetadata();
        if (StringUtils.isEmpty(metadata)) {
            return;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        NodeList metas = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(metadata.getBytes(Constants.UTF8)))
                .getElementsByTagName(Constants.XML_TAG_META);

        List<String> securityTokens = new ArrayList<String>();
        for (int idx = 0; idx < metas.getLength(); idx++) {
            Element meta = (Element) metas.item(idx);
            String name = meta.getAttribute(Constants.STR_NAME);
            String value = meta.getTextContent();
            if (name.equalsIgnoreCase(JobInfo.METADATA_URL)) {
                job.initWorkingFile(value);
            } else if (name.equalsIgnoreCase(JobInfo.METADATA_SECURITY)) {
                if (StringUtils.isNotEmpty(value)) {
                    securityTokens.add(value);
                }
            } else if (name.equalsIgnoreCase(JobInfo.METADATA_ISPUBLIC)) {
                job.setPublic(Boolean.parseBoolean(value));
            } else if (name.equalsIgnoreCase(JobInfo.METADATA_STATUSNOTIFIED)) {
                job.setStatusNotified(Boolean.parseBoolean(value));
            }
        }
        job.setSecurityTokens(securityTokens.toArray(new String[securityTokens.size()]));
    }

    private void deleteTempFiles(JobInfo job) {
        if (!job.isDeleteTempFiles()) {
            return;
        }
        FileUtils.deleteQuietly(job.getOutputTempLocation());
        if (job.isUseTempInputDirectory()) {
            FileUtils.deleteQuietly(job.getInputTempLocation());
        }
    }

    private void fireRemoved() {
        JobServiceEvent event = new JobServiceEvent(this);
        for (JobServiceListener listener : _listeners) {
            listener.onRemoved(event);
        }
    }
}
