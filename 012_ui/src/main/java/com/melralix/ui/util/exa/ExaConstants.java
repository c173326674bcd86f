/*
 * Holds the string constants the UI code uses to build search-engine requests and read their
 * responses: query-string parameter names, tree and attribute paths, response element names, error
 * keys and URL fragments for the 5.1 interface. The class has only public static final String
 * fields and no methods, so each value is inlined at compile time into the classes that use it,
 * and changing a value takes a rebuild of those users.
 */
package com.melralix.ui.util.exa;

public class ExaConstants {

    // query string
    public static final String SA = "sa";
    /**
     * CONTEXT and CHAR_C below both hold "C", so comparing against either gives the same result,
     * but changing one does not change the other.
     */
    public static final String CONTEXT = "C";
    public static final String NOQ = "noq";

    /**
     * EXA_TREE is the prefix of the next two: EXA_TREE + "Top" equals EXA_TREE_TOP, and
     * EXA_TREE_TOP + "/Source" equals EXA_TREE_SOURCE, so a change to the prefix must be repeated
     * in both.
     */
    public static final String EXA_TREE = "corporate/tree:";
    public static final String EXA_TREE_TOP = "corporate/tree:Top";
    public static final String EXA_TREE_SOURCE = "corporate/tree:Top/Source";
    
    /**
     * "Top/Attributes/" + "Date" gives FULLPATH_DATE, so it lies under the FULLPATH_ATTRIBUTES
     * prefix; FULLPATH_DATE_51 does not share that prefix.
     */
    public static final String FULLPATH_DATE = "Top/Attributes/Date";
    public static final String FULLPATH_DATE_51 = "Top/date/lastmodified";
    
    public static final String ZAPID = "zapId";
    public static final String FULLPATH_ATTRIBUTES = "Top/Attributes/";

    // port query string
    public static  final String WTH = "wth";
    public static  final String SEARCH_RESULT_INDEX = "searchresultindex";
    public static  final String FILE_ATTRIBUTES_EXT = "FileAttributes/Extension";
    public static  final String CHAR_Q = "q";
    public static  final String CHAR_C = "C";
    /**
     * Holds two characters in one constant: appended after a parameter name it closes that
     * parameter with an empty value and starts the next one, e.g. "q" + "=&" gives "q=&".
     */
    public static  final String SIGN_EQUALAND = "=&";
    public static  final String VALUE = "value";
    public static  final String SCORE = "score";
    public static  final String DID = "did";
    public static  final String SECURITY = "Security";
    public static  final String PATH = "path";
    public static  final String GET = "GET";
    public static  final String POST = "POST";
    public static  final String ID = "id";
    public static  final String HIGHLIGHTED = "highlighted";
    public static  final String SERVICEID = "serviceid";

    public static   final String XMLV10 = "xmlv10";
    /**
     * The Java escapes leave literal backslashes in the value, which is 10\/search\-api\/xmlv10 at
     * run time; used as a regular expression it matches the plain text "10/search-api/xmlv10",
     * while XMLV10 holds only the last segment.
     */
    public static   final String PORT_XMLV10 = "10\\/search\\-api\\/xmlv10";

    // get document response
    public static   final String DOCUMENTID = "documentid";
    public static   final String DOCUMENTMIME = "documentmime";
    public static   final String DOCUMENTEXT = "documentext";
    public static   final String DOCUMENTEXTENSION = "documentextension";
    public static   final String DOCUMENTSOURCE = "documentsource";
    public final static String DOCUMENTDETECTEDEXT = "documentdetectedext";

    public static   final String HITINDEX = "hitindex";

    //resources
    public static   final String DETECTEDEXT = "detectedExt";
    public static   final String METATEXT = "MetaText";
    public static   final String METASTRING = "MetaString";
    public static   final String TEXTSEG = "TextSeg";
    /**
     * METAS_META through ARGSARG are relative parent/child element paths read from a current node,
     * while DOCUMENTRES begins with "/" and names the get-document response from the document
     * root.
     */
    public static   final String METAS_META = "metas/Meta";
    public static   final String GROUPSANS = "groups/AnswerGroup";
    public static   final String CATSCAT = "categories/Category";
    public static   final String ARGSARG = "args/Arg";
    public static   final String COMMONATTR = "commonAttributes";
    public static   final String FIELDATTR = "fieldAttributes";
    public static   final String DOCUMENTRES = "/ResponseEnvelope/responses/GetDocumentResponse";

    //quicktreeresponse
    public static   final String FULLPATH = "fullPath";
    public static   final String COUNT = "count";

    public static   final String GROUPSCATS = "SearchFieldCategoryGroup";
    public static   final String SEARCHFIELDCAT = "SearchFieldCategory";



    //error code:1-4
    public static   final String ERROR_1                                          = "ExaErrorNotFound";
    public static   final String ERROR_2                                          = "ExaErrorNotSupported";
    //error code:1xx
    public static   final String ERROR_101                                        = "ExaErrorConnectionFailure";
    public static   final String ERROR_102                                        = "ExaErrorConnectionReset";
    //error code:1000
    public static   final String ERROR_1000                                       = "ExaErrorUnknown";

    public static   final String ERROR_1001                                       = "ExaErrorFavoritesDuplicate";
    public static   final String ERROR_1002                                       = "ExaErrorFavoritesNotFound";
    public static   final String ERROR_1003                                       = "ExaErrorFavoritesAddError";
    public static   final String ERROR_1004                                       = "ExaErrorFavoritesDeleteError";
    public static   final String ERROR_1005                                       = "ExaErrorFavoritesGetError";
    //error code:1100

    public static   final String ERROR_1100                                       = "ExaErrorSavedQueriesDuplicate";
    public static   final String ERROR_1101                                       = "ExaErrorSavedQueriesNotFound";
    public static   final String ERROR_1103                                       = "ExaErrorSavedQueriesAddError";
    public static   final String ERROR_1104                                       = "ExaErrorSavedQueriesDeleteError";
    public static   final String ERROR_1105                                       = "ExaErrorSavedQueriesGetError";
    //error code:1200
    public static   final String ERROR_1200                                       = "ExaErrorSearchAlertConfigNotFound";
    public static   final String ERROR_1201                                       = "ExaErrorSearchAlertUnknownJob";

    //error code:1300
    public static   final String ERROR_1300                                       = "ExaErrorUserProfileDuplicate";
    public static   final String ERROR_1301                                       = "ExaErrorUserProfileNotFound";
    
    public static   final String ERROR_1400                                       = "ExaErrorAlertsDuplicate";
    public static   final String ERROR_1401                                       = "ExaErrorAlertsNotFound";
    public static   final String ERROR_1402                                       = "ExaErrorAlertsAddError";
    public static   final String ERROR_1403                                       = "ExaErrorAlertsDeleteError";
    public static   final String ERROR_1404                                       = "ExaErrorAlertsGetError";


    // 5.1 query string

public static final String EXALEAD = "exalead";
public static  final String REWRITE_BASE = "rewriteBase";



 /**
  * PREVIEW and THUMBNAIL end with "?", so parameters follow them directly; THUMBNAIL_SUFFIX begins
  * with "&" and goes after at least one parameter, e.g. "fetch/thumbnail?" + params +
  * "&method=body".
  */
 public final static String EXALEAD_51_PREVIEW = "fetch/preview?";
 public final static String EXALEAD_51_THUMBNAIL = "fetch/thumbnail?";
 public final static String EXALEAD_51_THUMBNAIL_SUFFIX = "&method=body";
 public final static String EXALEAD_51_PORT_THUMBNAIL = "00/search-ui/thumbnail/";
 public final static String EXALEAD_51_FETCH = "/search-api/fetch";
 /**
  * Holds a {0} placeholder that must be replaced before use; with java.text.MessageFormat,
  * format("C.s={0}/standard?", "x") gives "C.s=x/standard?".
  */
 public final static String EXALEAD_51_CONTEXT = "C.s={0}/standard?";
}
