/*
 * Keeps messages in a Solr collection whose name is read from SolrMessageStoreConfiguration on
 * each call. save flattens a Message into a document with messageToSolrDoc and writes it through
 * the buffering client. load queries one document by id and type and rebuilds the Message with
 * solrDocToMessage and getValue, and delete removes by id. Solr and I/O errors reach callers as
 * MessageException, and one ObjectMapper, built in the constructor, serializes the schedule in
 * both directions.
 */
package com.ixsadex.apollo.messaging.store;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageException;
import com.ixsadex.apollo.common.models.Schedule;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton(baseClass = MessageStore.class)
public class SolrMessageStore implements MessageStore {
  private static transient Logger log = LoggerFactory.getLogger(SolrMessageStore.class);
  private final SearchClusterComponent searchClusterComponent;
  private final ObjectMapper mapper;
  private final SolrMessageStoreConfiguration config;


  @Inject
  public SolrMessageStore(SolrMessageStoreConfiguration config,
                          SearchClusterComponent searchClusterComp) {
    this.config = config;
    this.searchClusterComponent = searchClusterComp;
    this.mapper = ObjectMapperFactory.create();
  }

  @Override
  public void save(Message msg) throws MessageException {
      try {
        //write the message into solr
        SolrInputDocument doc = messageToSolrDoc(msg);
        // The 100 is passed as the commit-within time in milliseconds, so the document becomes
        // searchable shortly afterwards without an explicit commit.
        searchClusterComponent.getBufferingSolrServer(config.collectionName.get()).add(doc, 100);
      } catch (SolrServerException|IOException e) {
        throw new MessageException("Unable to save Message to Solr", e);
      }
  }

  protected SolrInputDocument messageToSolrDoc(Message msg) throws IOException {
    SolrInputDocument doc = new SolrInputDocument();
    doc.addField("id", msg.getId());
    // Each recipient is added as a separate value of the multi-valued to_ss field.
    for (String to : msg.getTo()) {
      doc.addField("to_ss", to);
    }
    doc.addField("from_s", msg.getFrom());
    doc.addField("body_txt", msg.getBody());
    doc.addField("subject_txt", msg.getSubject());
    doc.addField("type_s", msg.getType());
    Schedule schedule = msg.getSchedule();
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The schedule is stored as a JSON string in schedule_s; solrDocToMessage parses it back with
    // the same mapper.
    mapper.writeValue(baos, schedule);
    doc.addField("schedule_s", baos.toString("UTF-8"));
    //skipping props for now
    return doc;
  }

  @SuppressWarnings("unchecked")
  private Message solrDocToMessage(Map<String, Object> map) {
    Collection<String> to = new ArrayList<>();
    // Solr may return to_ss as a collection or as a single string; both become a list of strings,
    // and any other type leaves the list empty.
    Object toObj = map.get("to_ss");
    if (toObj != null){
      if (toObj instanceof Collection){
        for (Object o : (Collection)toObj) {
          to.add(o.toString());
        }
      }
      else if (toObj instanceof String){
        to.add(toObj.toString());
      }
    }
    Schedule schedule = null;
    // A schedule that fails to parse is logged, and the message is built with a null schedule
    // instead of failing the load.
    try {
      schedule = mapper.readValue(map.get("schedule_s").toString(), Schedule.class);
    } catch (IOException e) {
      log.error("Exception", e);
    }
    // Properties are not written to the document, so a loaded message always has an empty property
    // map.
    return new Message(
                  getValue(map.get("id")),
                  getValue(map.get("type_s")),
                  to, getValue(map.get("from_s")),
                  getValue(map.get("subject_txt")),
                  getValue(map.get("body_txt")),
                  schedule,
                  Collections.emptyMap());
  }

  /**
   * Returns the first element of a collection, the string itself, or null for null, an empty
   * collection or any other type; for example ["a","b"] gives "a".
   */
  private String getValue(Object obj) {
    String result = null;
    if (obj != null){
      if (obj instanceof Collection){
        Collection coll = (Collection) obj;
        if (!coll.isEmpty()){
          result = coll.iterator().next().toString();
        }
      } else if (obj instanceof String){
        result = obj.toString();
      }
    }
    return result;
  }



  @Override
  public Message load(String id, String type) throws MessageException {
    Message result = null;
    try {
      SolrClient client = searchClusterComponent.getSolrServer(config.collectionName.get());
      if (client != null) {
        try {
          ModifiableSolrParams params = new ModifiableSolrParams();
          // escape the values so they cannot change the query
          params.set("q", "id:" + ClientUtils.escapeQueryChars(String.valueOf(id))
                  + " AND type_s:" + ClientUtils.escapeQueryChars(String.valueOf(type)));
          // Only the first match is fetched; when nothing matches or no client is returned, load
          // gives null.
          params.set("rows", "1");
          QueryResponse response = client.query(params);
          if (response != null) {
            SolrDocumentList results = response.getResults();
            if (results != null && !results.isEmpty()) {
              result = solrDocToMessage(results.get(0));
            }
          }
        } catch (SolrServerException e) {
          throw new MessageException("Unable to load Message from Solr", e);
        }
      }
    } catch (IOException e) {
      throw new MessageException(e);
    }
    return result;
  }

  @Override
  public void delete(String id, String type) throws MessageException {
    try {
      // Deletes by id alone; the type argument is not part of the request.
      SolrClient client = searchClusterComponent.getSolrServer(config.collectionName.get());
      if (client != null){
        log.info("Deleting message: " + id);
        client.deleteById(id);
      }
    } catch (SolrServerException |IOException e) {
      throw new MessageException(e);
    }
  }
}
