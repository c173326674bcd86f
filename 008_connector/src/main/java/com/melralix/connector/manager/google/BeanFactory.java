/*
 * Single shared access point that lazily fetches the connector's collaborators as named beans from
 * the connector manager's Context and caches them. getConfig sets the common directory as the root
 * path and loads config.properties. getEngineService and getJobMediator both depend on that
 * Config. The engine service also needs the job mediator, which it registers as a listener, while
 * the job mediator gets a job queue built from the component configuration. A failed
 * initialisation leaves the field null so a later call retries.
 */
package com.melralix.connector.manager.google;

import com.melralix.common.db.DbException;
import com.melralix.common.jobqueue.JobQueue;
import com.melralix.connector.agent.JobMediator;
import com.melralix.connector.manager.Config;
import com.melralix.connector.manager.ConfigException;
import com.melralix.connector.service.EngineService;
import com.melralix.connector.service.EngineServiceException;
import com.google.enterprise.connector.instantiator.Instantiator;
import com.google.enterprise.connector.manager.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class BeanFactory {
	
	private static final Logger LOGGER = Logger.getLogger(BeanFactory.class.getName());
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static BeanFactory INSTANCE = new BeanFactory();
	
	private Config _config = null;
	private EngineService _engineService = null;
	private JobMediator _jobMediator = null;
	private ConnectorContext _connectorContext = null;

	public static BeanFactory getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return Context.getInstance();
	}

	public Instantiator getInstantiator() {
		return (Instantiator)getContext().getBean("Instantiator", Instantiator.class);
	}
	
	/**
	 * Only a non-null lookup result is cached, so a null bean is looked up again on the next call.
	 */
	public ConnectorContext getConnectorContext() {
		if(_connectorContext == null) {
			_connectorContext = (ConnectorContext)getContext().getBean("ACMConnectorContext", ConnectorContext.class);
		}
		
		return _connectorContext;
	}

	/**
	 * When the common directory path is empty, null is returned and nothing is cached, so later
	 * calls try again. A false result from loadConfig becomes a ConfigException carrying the
	 * recorded error, and the config is not cached either.
	 */
	public Config getConfig() throws ConfigException {
		if (_config == null) {
			LOGGER.log(Level.INFO, "Loading configuration ...");
			Context context = getContext();
			Config config = (Config)context.getRequiredBean("ACMConfig", Config.class);
			if (config != null) {
				String path = context.getCommonDirPath();
				if (StringUtils.isEmpty(path)) {
					return null;
				}

				config.setRootPath(path);
				if (!config.loadConfig("config.properties")) {
					throw new ConfigException(config.getError());
				}
				
				_config = config;
				LOGGER.log(Level.INFO, "Completely loaded configuration.");
			}
		}

		return _config;
	}

	/**
	 * On the first call the config and URL are resolved first, then the job mediator, then the
	 * engine bean. The ping runs on every call, including ones returning the cached instance. A
	 * failed ping becomes an IllegalStateException, but the instance stays cached.
	 */
	public EngineService getEngineService() throws IllegalStateException {
		if (_engineService == null) {
			Config config = null;
			URL url = null;
			try {
				config = BeanFactory.getInstance().getConfig();
				url = config.getSearchEngineUrl().toURL();
			} catch (ConfigException ex) {
				throw new IllegalStateException(ex.toString(), ex);
			} catch (MalformedURLException ex) {
				throw new IllegalStateException(ex.toString(), ex);
			}

			LOGGER.log(Level.INFO, "Initializing engine service ...");            
			Context context = getContext(); 
			JobMediator jobMediator = getJobMediator();
			_engineService = (EngineService)context.getRequiredBean("ACMEngineService", EngineService.class);
			if (_engineService != null) {
				_engineService.setSearchEngineUrl(url);
				_engineService.setConfig(config);
				
				if(_engineService.getFeedParser() == null) {
					// Clearing the field makes the next call build and check the service again
					// instead of returning one without a feed parser.
					_engineService = null;				
					throw new IllegalStateException("Feed parser need to be assigned.");
				}
				_engineService.addEngineServiceListener(jobMediator);
				LOGGER.log(Level.INFO, "Completed the initial process for engine service.");
			}
		}
		
		if (_engineService != null) {
			try {
				LOGGER.log(Level.INFO, "Checking search engine connection ...");
				_engineService.ping();
				LOGGER.log(Level.INFO, "Successfully connected to search engine.");
			}
			catch(EngineServiceException ex) {
				throw new IllegalStateException(ex.toString(), ex);
			}
		}
		
		return _engineService;
	}

	public JobMediator getJobMediator() throws IllegalStateException {
		if(_jobMediator == null) {
			Config config = null;
			try {
				config = getInstance().getConfig();
			} catch (ConfigException ex) {
				throw new IllegalStateException(ex.toString(), ex);
			}

			LOGGER.log(Level.INFO, "Initializing engine service ...");            
			Context context = getContext(); 
			_jobMediator = (JobMediator)context.getRequiredBean("ACMJobMediator", JobMediator.class);
			if (_jobMediator != null) {
				_jobMediator.setConfig(config);
				
				JobQueue jobQueue = null;
				try {
					// On a DbException the mediator is cleared so the next call rebuilds it.
					jobQueue = new JobQueue(config.getComponentConfig());
				}
				catch(DbException ex) {
					LOGGER.log(Level.INFO, ex.toString());
					_jobMediator = null;
					throw new IllegalStateException(ex.toString(), ex);
				}
				if(jobQueue != null) {
					_jobMediator.setJobQueue(jobQueue);
					LOGGER.log(Level.INFO, "Completed the initial process for engine service.");
				}
			}
		}
		
		return _jobMediator;
	}
	
}
