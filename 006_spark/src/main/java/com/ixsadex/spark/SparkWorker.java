/*
 * Starts a Spark worker process from the command line: main parses the arguments with CLIUtils,
 * then builds this CLIMain subclass with one Guice module that binds the ZooKeeper configuration,
 * the Spark cluster registrar, the Curator client, configuration, scheduling, service registry and
 * SparkWorkerComponent as eager singletons.
 */
package com.ixsadex.spark;

import com.google.inject.AbstractModule;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.ScheduledRunnableComponent;
import com.ixsadex.apollo.component.ZooKeeperConfigurationComponent;
import com.ixsadex.apollo.service.CLIMain;

import java.util.Arrays;

import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SparkWorker extends CLIMain {
    private static final Logger log = LoggerFactory.getLogger(SparkWorker.class);
    public SparkWorker() throws Exception {
        super(Arrays.asList(new AbstractModule() {
            @Override
            protected void configure() {
                bind(ZooKeeperConfigurationComponent.class).asEagerSingleton();
                bind(DefaultSparkClusterRegistrar.class).asEagerSingleton();
                bind(CuratorComponent.class).asEagerSingleton();
                // One ObjectMapper instance is shared by every class that injects it, including
                // SparkWorkerComponent for the ZooKeeper payload.
                bind(ObjectMapper.class).toInstance(ObjectMapperFactory.create());
                bind(ConfigurationComponent.class).asEagerSingleton();
                bind(ScheduledRunnableComponent.class).asEagerSingleton();
                bind(CuratorServiceRegistryComponent.class).asEagerSingleton();
                bind(SparkWorkerComponent.class).asEagerSingleton();
            }
        }));
        // Logged only after the superclass constructor has returned without throwing.
        log.info("Spark worker started");
    }

    public static void main(String[] args) {
        try {
            CLIUtils.readCommandlineArgs(args);
            new SparkWorker();
        } catch (Exception e) {
            // Failures from argument parsing or startup are printed and not rethrown, so main
            // returns normally.
            e.printStackTrace();
        }
    }
}
