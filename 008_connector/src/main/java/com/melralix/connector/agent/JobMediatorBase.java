/*
 * Turns engine document-change events into job records and pushes them as one batch onto a job
 * queue. The data source named on the first document selects the source configuration. Each
 * document's URL extension then picks a file type, which decides whether a job is made and which
 * stage pipeline it targets. Both the config and the queue must be set through the setters before
 * any event arrives.
 */
package com.melralix.connector.agent;

import com.melralix.common.conf.FileType;
import com.melralix.common.conf.SourceConfiguration;
import com.melralix.common.jobqueue.JobQueue;
import com.melralix.common.jobqueue.JobRecord;
import com.melralix.connector.domain.IndexDocument;
import com.melralix.connector.domain.IndexDocumentBase;
import com.melralix.connector.manager.Config;
import com.melralix.connector.service.EngineServiceEvent;
import com.melralix.connector.service.EngineServiceException;
import com.rendafen.util.io.FileHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class JobMediatorBase implements JobMediator
{
	private static final Logger LOGGER = Logger.getLogger(JobMediatorBase.class.getName());

	private JobQueue _jobQueue = null;
	private Config _config = null;

	public Config getConfig()
	{
		return _config;
	}

	public void setConfig(Config config)
	{
		_config = config;
	}

	public JobQueue getJobQueue()
	{
		return _jobQueue;
	}

	public void setJobQueue(JobQueue jobQueue)
	{
		_jobQueue = jobQueue;
	}

	public void onChangedDocuments(EngineServiceEvent event) throws EngineServiceException
	{
		// The config is needed as well: a null config fails at the data source lookup below,
		// outside the try block, so it is neither logged nor wrapped.
		if (_jobQueue == null)
			throw new NullPointerException("Unexpected error: Job queue has not assigned yet.");

		IndexDocument[] docs = event.getIndexDocuments();
		// An event with no documents returns early, so no push is made, not even an empty one.
		if ((docs == null) || (docs.length == 0))
			return;
		// ------------------------------------------------
		// Get the latest datasource name as a config key
		// ------------------------------------------------
		Object[] dsNames = docs[0].getMetaValueAsArray(IndexDocumentBase.META_DATASOURCE);
		if ((dsNames == null) || (dsNames.length == 0))
			return;
		// addMeta turns repeated values into a list in insertion order, so the last entry is the
		// most recent; values [a, b] give b. The first document's source governs the whole batch.
		String dsName = dsNames[dsNames.length - 1].toString();
		if (StringUtils.isEmpty(dsName))
			return;
		SourceConfiguration dsConfig = _config.getDataSourceConfig(dsName);
		// An unknown data source silently drops every document in the event.
		if (dsConfig == null)
			return;

		// ------------------------------------------------
		// Add the job to the queue
		// ------------------------------------------------
		String action = event.getAction();
		List<JobRecord> jobs = new ArrayList<JobRecord>();
		IndexDocument doc = null;
		try
		{
			for (int idx = 0; idx < docs.length; idx++)
			{
				doc = docs[idx];
				String url = (String) doc.getMetaValue(IndexDocumentBase.META_URL);
				String ext = FileHelper.getExtension(url);
				FileType fileType = this._config.getFileTypeFromExt(ext, dsConfig);
				// Documents with no matching file type, or whose type has sendToProcessor off, get
				// no job and no status meta.
				if ((fileType != null) && (fileType.sendToProcessor))
				{
					// This is added before createJob so an ADD job's XML includes it. If the key
					// already exists, addMeta appends rather than replaces.
					doc.addMeta(IndexDocumentBase.META_STATUS_NOTIFIED, String.valueOf(fileType.statusNotified));
					jobs.add(createJob(doc, action, fileType.stagePipelineName));
				}
			}
			// All jobs go in one push. Any exception, from one document or from the push, drops
			// the whole batch; it is logged and rethrown. The logged id is the document being
			// handled when it failed, or the last document if the push failed.
			_jobQueue.pushJobs(jobs.toArray(new JobRecord[jobs.size()]));
		}
		catch (Exception ex)
		{
			// doc is set before any call that can throw inside the try, so it is non-null here.
			LOGGER.log(Level.SEVERE, MessageFormat.format("Could not add the job with the id \"{0}\" to the job queue - {1}", new Object[] { doc.getMetaValue(IndexDocumentBase.META_ID), ex.toString() }));
			throw new EngineServiceException(ex.toString(), ex);
		}
	}

	protected JobRecord createJob(IndexDocument doc, String action, String pipeline)
	{
		// Only the exact, case-sensitive string "Add" yields ADD; "add", "Update" or any other
		// value becomes DELETE.
		JobRecord.JobAction jobAction = action.equals("Add") ? JobRecord.JobAction.ADD : JobRecord.JobAction.DELETE;
		// DELETE jobs carry an empty metadata string; only ADD jobs serialize the full document.
		String metaData = jobAction == JobRecord.JobAction.ADD ? doc.toXML() : "";
		return new JobRecord((String) doc.getMetaValue(IndexDocumentBase.META_ID), jobAction, metaData, pipeline);
	}
}
