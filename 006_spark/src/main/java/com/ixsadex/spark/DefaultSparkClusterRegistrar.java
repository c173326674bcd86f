/*
 * Reads the spark.master setting once, when the injector builds the registrar, and logs whether it
 * is set. The nested DefaultSparkCluster gets the same registrar injected and reads its masterURL
 * field, so a missing setting does not fail start-up but only a later getMasterURL call.
 */
package com.ixsadex.spark;

import com.google.inject.Inject;
import com.ixsadex.apollo.component.ConfigurationComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the default Spark cluster at start-up: its master URL (spark://host:port) is the
 * spark.master setting of the configuration.
 */
public class DefaultSparkClusterRegistrar {
    public static final String SPARK_MASTER = "spark.master";
    private static final Logger log = LoggerFactory.getLogger(DefaultSparkClusterRegistrar.class);
    private final String masterURL;

    @Inject
    public DefaultSparkClusterRegistrar(ConfigurationComponent configurationComponent) {
        // The null default keeps an unset spark.master as null instead of failing here.
        masterURL = configurationComponent.getString(SPARK_MASTER, null);
        if (masterURL != null) {
            log.info("Default Spark cluster has master " + masterURL);
        } else {
            log.warn("No Spark master configured (" + SPARK_MASTER + ")");
        }
    }

    /**
     * The default Spark cluster, as registered at start-up.
     */
    public static class DefaultSparkCluster {
        private final DefaultSparkClusterRegistrar registrar;

        @Inject
        public DefaultSparkCluster(DefaultSparkClusterRegistrar registrar) {
            this.registrar = registrar;
        }

        /**
         * Throws IllegalStateException while no master is set; its message starts "No Spark master
         * known", which SparkWorkerTest checks.
         */
        public String getMasterURL() {
            if (registrar.masterURL == null) {
                throw new IllegalStateException("No Spark master known: set " + SPARK_MASTER + "=spark://host:port");
            }
            return registrar.masterURL;
        }
    }
}
