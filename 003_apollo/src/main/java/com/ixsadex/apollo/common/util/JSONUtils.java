package com.ixsadex.apollo.common.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixsadex.apollo.common.recommendation.SolrResult;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of utilities for Jackson json parsing
 */
public class JSONUtils {

    /**
     * Shared by all read methods below and never reconfigured after creation.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private JSONUtils() {}

    /**
     * Gets the JSON file as a list of Map objects.
     *
     * @param inStream - an InputStream of the file to read
     * @return List<Map<String,Object>> - list of maps of key-values
     * @throws Exception - if there's a problem getting the file
     */
    public static List<Map<String, Object>> getListFromJSONFile(InputStream inStream) throws Exception {
        // The top-level JSON value must be an array of objects, otherwise readValue throws.
        return mapper.readValue(inStream, new TypeReference<List<Map<String, Object>>>() {
        });
    }

    /**
     * Gets the JSON file as a map of String to List of SolrResult objects.
     *
     * @param inStream - an InputStream of the file to read
     * @return Map<String, List<SolrResult>> - map of keys to lists of SolrResult objects
     * @throws Exception - if there's a problem getting the file
     */
    public static Map<String, List<SolrResult>> getSolrResultsMapFromJSONFile(InputStream inStream) throws Exception {
        Map<String, List<SolrResult>> solrResultsMap = new HashMap<String, List<SolrResult>>();
        // The top level must be a JSON object whose values are all arrays of objects. A key mapped
        // to JSON null leaves jsonList null, and the inner loop then throws NullPointerException.
        Map<String, List<Map<String, Object>>> map = mapper.readValue(inStream, new TypeReference<Map<String, List<Map<String, Object>>>>() {
        });
        for (Map.Entry<String, List<Map<String, Object>>> entry : map.entrySet()) {
            String key = entry.getKey();
            List<Map<String, Object>> jsonList = entry.getValue();
            List<SolrResult> solrResultsList = new ArrayList<SolrResult>();
            for (Map<String, Object> jsonDocument : jsonList) {
                solrResultsList.add(SolrResult.getResultFromMap(jsonDocument));
            }
            // Keys keep their own lists, but key order is not preserved because the result is a
            // HashMap.
            solrResultsMap.put(key, solrResultsList);
        }
        return solrResultsMap;
    }

    /**
     * Gets the JSON file as a list of SolrResult objects.
     *
     * @param inStream - an InputStream of the file to read
     * @return List<SolrResult> - a list of SolrResult objects
     * @throws Exception - if there's a problem getting the file
     */
    public static List<SolrResult> getSolrResultsListFromJSONFile(InputStream inStream) throws Exception {
        List<SolrResult> solrResultsList = new ArrayList<SolrResult>();
        // Each array element becomes one SolrResult, in array order.
        List<Map<String, Object>> jsonList = getListFromJSONFile(inStream);
        for (Map<String, Object> jsonDocument : jsonList) {
            solrResultsList.add(SolrResult.getResultFromMap(jsonDocument));
        }
        return solrResultsList;
    }

    /**
     * Writes an object to a JSON file with a given filename.
     *
     * @param object         - an Object (typically a Map or List)
     * @param outputFilename - string representing the filename to write to
     */
    public static void writeObjectToJSONFile(Object object, String outputFilename) {
        try {
            // Failures are rethrown as an unchecked RuntimeException so the caller is signalled.
            // An existing file at outputFilename is overwritten.
            ObjectMapper mapper = new ObjectMapper();
            mapper.writeValue(new File(outputFilename), object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
