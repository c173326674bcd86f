/*
 * Uploads a Solr config set and creates a SolrCloud collection, using the cluster client that
 * SearchClusterComponent provides. createCollection first resolves the cluster and connects to it.
 * When a replace is asked for, or no config node exists yet for the collection's id, it copies the
 * class-path config files into a temporary directory with defaultConfigSet. It uploads them under
 * the collection's id and then removes the directory with deleteConfigSet, even if the upload
 * fails. It then sends a Create request naming that config, and turns any failure into a 500
 * RESTError.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.solr.client.SolrCloudClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.ws.rs.core.Response;

import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.client.solrj.response.CollectionAdminResponse;
import org.apache.solr.common.cloud.ZkStateReader;

/**
 * Creates collections on their search cluster, each with its own copy of the default config set
 * (solr/configsets/apollo/conf on the class path: schema with dynamic fields *_s, *_ss, *_txt...).
 */
@Singleton
public class CollectionManager {
  /**
   * Class-path prefix that ends in a slash, so each entry of CONFIG_FILES is appended directly to
   * it.
   */
  static final String CONFIGSET = "solr/configsets/apollo/conf/";
  /**
   * Only these files go into the temporary config set, and each must be on the class path or
   * defaultConfigSet throws.
   */
  static final String[] CONFIG_FILES = {"solrconfig.xml", "schema.xml"};

  private final SearchClusterComponent searchClusters;

  @Inject
  public CollectionManager(SearchClusterComponent searchClusters) {
    this.searchClusters = searchClusters;
  }

  /**
   * Creates the collection; replaceConfig uploads the default config set again even when the
   * collection's config set is already in ZooKeeper.
   */
  public void createCollection(Collection collection, boolean replaceConfig) throws RESTError {
    // A collection with no search cluster id goes to the default cluster.
    String clusterId = collection.searchClusterId != null ? collection.searchClusterId : SearchClusterComponent.DEFAULT_CLUSTER;
    try {
      SolrCloudClient client = searchClusters.getClusterClient(clusterId);
      client.connect();
      // Config sets are named after the collection id, so a collection "news" is checked under the
      // config sets node as "news".
      String configPath = ZkStateReader.CONFIGS_ZKNODE + "/" + collection.id;
      // The second argument asks the Solr ZooKeeper client to retry the existence check on
      // connection loss.
      if (replaceConfig || !client.getZkStateReader().getZkClient().exists(configPath, true)) {
        Path configDir = defaultConfigSet();
        // The finally block removes the temporary directory even when the upload throws, so no
        // temporary directories pile up.
        try {
          client.uploadConfig(configDir, collection.id);
        } finally {
          deleteConfigSet(configDir);
        }
      }
      // The config name equals the collection id, which matches the set that was just uploaded or
      // already existed.
      CollectionAdminRequest.Create create = new CollectionAdminRequest.Create();
      create.setCollectionName(collection.id);
      create.setConfigName(collection.id);
      // A shard count of zero or less becomes one.
      create.setNumShards(collection.numShards > 0 ? collection.numShards : 1);
      create.setReplicationFactor(1);
      CollectionAdminResponse response = create.process(client);
      // Solr can answer without throwing and still report a failure, so this turns that answer
      // into an error that carries Solr's messages.
      if (!response.isSuccess()) {
        throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General,
            "Unable to create collection " + collection.id + ": " + response.getErrorMessages());
      }
    } catch (RESTError e) {
      // A RESTError is rethrown as is, so the catch below does not wrap it a second time.
      throw e;
    } catch (Exception e) {
      // Any other failure becomes a 500, including the IllegalArgumentException for an unknown
      // cluster id.
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
    }
  }

  /**
   * Copies each CONFIG_FILES resource into a new temporary directory. On any failure it deletes
   * the partly filled directory before rethrowing, so a directory is returned only when every file
   * was copied, and the caller must delete it.
   */
  private static Path defaultConfigSet() throws IOException {
    Path dir = Files.createTempDirectory("apollo-configset");
    try {
      for (String name : CONFIG_FILES) {
        // getResourceAsStream gives null for a resource that is absent, which the check below
        // turns into an IOException.
        try (InputStream in = CollectionManager.class.getClassLoader().getResourceAsStream(CONFIGSET + name)) {
          if (in == null) {
            throw new IOException("Missing " + CONFIGSET + name + " on the class path");
          }
          Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
      }
    } catch (IOException | RuntimeException e) {
      deleteConfigSet(dir);
      throw e;
    }
    return dir;
  }

  /**
   * Deletes only the direct entries of dir and then dir itself. If listFiles gives null, for
   * example when dir is not a directory, no entries are deleted.
   */
  private static void deleteConfigSet(Path dir) {
    File[] files = dir.toFile().listFiles();
    if (files != null) {
      for (File f : files) {
        f.delete();
      }
    }
    dir.toFile().delete();
  }
}
