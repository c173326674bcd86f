/*
 * Holds string constants for building and reading Solr requests and responses: element names for
 * parsing, parameter and field names, escape sequences and a timestamp pattern.
 */
package com.melralix.ui.util.solr;

public class SolrConstants 
{
    public static final String VER_1_4 = "solr-1.4";

    public static final String STR = "str";
    public static final String LONG = "long";
    public static final String ARR = "arr";
    public static final String URL = "url";

    public static final String LSTLST = "lst/lst";
    public static final String LST = "lst";
    
    public static final String INT = "int";
    public static final String BOOL = "bool";

    public static final String RESPONSE_HEADER = "responseHeader";
    public static final String HIGHLIGHTING = "highlighting";
    public static final String CONTENT = "content";
    public static final String FQ = "fq";
	public static final String FACET_FIELD = "facet.field";
	
	public static final String LAST_MODIFIEDDATE = "last_modified";
	public static final String STREAM_SIZE = "stream_size";

    /**
     * The match-all query *:* with its colon URL-encoded.
     */
    public static final String SOLR_SEARCH_ALL = "*%3a*";

    /**
     * As a Java literal this is the two characters backslash and colon; SolrUtils.normalize puts
     * it in place of each colon.
     */
    public static final String COLON = "\\:"; // Solr characters for escape
    public static final String SPACE = "\\ "; // Solr character for escape

    public static final String SOLR = "solr";
    public static final String DOCID = "docid=";
    
    /**
     * Matches, at the start of the input only, an opening bracket followed by a
     * yyyy-MM-ddTHH:mm:ss.SSSZ timestamp; any text after it is allowed.
     */
    public static final String REGEX_DATE = "^\\[[0-9]{4}-[0-1]\\d-[0-3]\\dT[0-2]\\d:[0-6]\\d:[0-9]{2}\\.[0-9]{3}Z";
}
