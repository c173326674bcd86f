/*
 * Contract for an engine-service listener that holds a connector configuration and a job queue,
 * both set and read through accessors.
 */
package com.melralix.connector.agent;

import com.melralix.common.jobqueue.JobQueue;
import com.melralix.connector.manager.Config;
import com.melralix.connector.service.EngineServiceListener;

public interface JobMediator extends EngineServiceListener
{
	public Config getConfig();

	public void setConfig(Config config);

	public JobQueue getJobQueue();

	public void setJobQueue(JobQueue jobQueue);
}
