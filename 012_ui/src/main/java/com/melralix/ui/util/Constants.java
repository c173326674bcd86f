/*
 * Holds the string, char and int constants that the rest of the web application reads: request
 * parameter and attribute names, scope prefixes with their keys, JSF bean expressions and
 * component ids, resource-bundle message keys, some literal message texts, locale names and
 * file-type names. The class has no methods and no logic, so nothing needs calling in any order,
 * and classes read a field as Constants.NAME. Almost every field is a static final compile-time
 * constant, which Java copies into each class that reads it, so a changed value reaches other
 * classes only when they are recompiled. Several fields hold equal text, so code comparing with
 * equals cannot tell them apart.
 */
package com.melralix.ui.util;

/**
 * The <code>Constants</code> class declares constants used throughout
 * the web application in a number of different contexts.
 *
 */
public class Constants {

    // Resource Bundle

    public static final String CATALINA_BASE = "catalina.base";
    /**
     * Holds the same text as BUNDLE_BASENAME further down; the two are separate literals, so
     * editing one leaves the other as it was.
     */
    public static final String RESOURCE_BUNDLE_NAME = "resources";
    public static final String NETWORK_PROTOCOL_SMB = "smb:";
    /**
     * The encoded forms replace the colon with its percent-encoding "%3A", which is what
     * URLEncoder.encode produces with UTF-8, so "smb:" becomes "smb%3A"; keeping both forms lets
     * code spot a protocol prefix whether or not the text has been URL-encoded.
     */
    public static final String NETWORK_PROTOCOL_ENCODEDSMB = "smb%3A";
    public static final String NETWORK_PROTOCOL_HTTP = "http:";
    public static final String NETWORK_PROTOCOL_ENCODEDHTTP = "http%3A";
    /**
     * These three are char values given as Unicode code points: 47 is '/', 92 is '\\' and 38 is
     * '&', matching the one-character strings CHAR_SLASH, PATH_SEPARATOR_BACKSLASH and SIGN_AND
     * but usable where a char is required, such as String.indexOf(int) or a charAt comparison.
     */
    public static final char CHAR_SEPARATOR_SLASH = 47;
    public static final char CHAR_SEPARATOR_BACKSLASH = 92;
    public static final char CHAR_AND = 38;
    public static final String SIGN_EQUAL = "=";
    public static final String SIGN_AND = "&";
    public static final String SIGN_COLON = ":";
    public static final String SIGN_NUMBBER = "#";
    public static final String SIGN_REFINE = "@@";

    /**
     * Both link prefixes end with '?', so a query can be appended directly: THUMBNAIL_LINK + URL +
     * SIGN_EQUAL + "x" gives "/thumbnail?url=x".
     */
    public static final String THUMBNAIL_LINK = "/thumbnail?";
    public static final String PREVIEW_LINK = "/preview?";
    /**
     * Has a slash at both ends; ICON_FOLDER and ICON_EMPTY below are full literals under this
     * folder and are not built from it, so moving the folder means editing them too.
     */
    public static final String IMAGE_FOLDER = "/images/";

    public static final String OR = "OR";
    public static final String AND = "AND";
    public static final String CONTEXT = "context";
    public static final String TOKEN = "token";
    public static final String CONTENT_TYPE = "contentType";
    /**
     * A standard charset name, accepted by Charset.forName and by the URLEncoder and URLDecoder
     * methods that take a charset name.
     */
    public static final String UTF8 = "UTF-8";
    public static final String R = "r";
    public static final String ZR = "zr";
    public static final String ASTERISK = "*";
    /**
     * A single character, written with Java's backslash escape; its length is 1.
     */
    public static final String DOUBLEQUOTE = "\"";
    public static final String MEDIA = "media";
    /**
     * Reads as MEDIA + SIGN_COLON + "success" but is a separate literal, so renaming MEDIA does
     * not change it.
     */
    public static final String MEDIA_SUCESS = "media:success";
    public static final String MEDIA_FAILURE = "media:failure";
    public static final String MEDIA_SOURCE = "media_source";

    /**
     * Same text as SEARCH below; PAGE_SEARCH holds "search.jsp", a different string.
     */
    public static final String FACES_NAV_SEARCH = "search";

    // JSF specific

    public static final String ATTRIBUTE_VIEWMODE = "viewMode";
    public static final String ATTRIBUTE_SORTMODE = "s";
    /**
     * DROPDOWN and CHART are mixed case while SLIDER is all upper case; String.equals is
     * case-sensitive, so "Slider" would match none of them.
     */
    public static final String DROPDOWN = "Dropdown";
    public static final String CHART = "Chart";
    public static final String SLIDER = "SLIDER";
    /**
     * The chart refinement names share the "chart_" prefix with CHART_DATA and CHART_TYPE below
     * but are distinct strings, so "chart_data" and "chart_refineData" never match each other.
     */
    public static final String CHART_REFINE_DATA = "chart_refineData";
    public static final String CHART_REFINE_TYPE = "chart_refineType";
    public static final String CHART_REFINE_3D = "chart_refine3D";

    public static final String TIMELINE = "Timeline";

    public static final String CHART_DATA = "chart_data";
    public static final String CHART_TYPE = "chart_type";

    // param names

    public static final String SESSION_TRACKER = "sess-tracker";
    /**
     * HTTP method names are case-sensitive and upper case, so these match a request method only
     * when compared by exact text.
     */
    public static final String HTTP_REQUEST_GET = "GET";
    public static final String HTTP_REQUEST_POST = "POST";

    public static final String PARAMS = "params";
    public static final String FILE_PATH = "file_path";
    public static final String DOCUMENTURL = "documenturl";
    public static final String TITLE = "title";
    public static final String DATE = "date";
    public static final String NUMERIC = "numeric";
    public static final String SIZE = "size";
    /**
     * EXT, FILE_EXTENSION, FILETYPE and DOCTYPE are four different names; equals never treats one
     * as another.
     */
    public static final String EXT = "ext";
    public static final String FILE_EXTENSION = "file_extension";
    public static final String FILETYPE = "filetype";
    public static final String DOCTYPE = "doctype";
    public static final String URL = "url";

    public static final String ALL = "all";
    public static final String SOURCE = "Source";
    public static final String KIND = "kind";
    public static final String MIME = "mime";

    public static final String SEARCH = "search";
    public static final String SUMMARY = "summary";
    public static final String CONTENT = "content";
    public static final String TEXT = "text";

    public static final String QUERY = "query";
    public static final String CONFIGURATION = "Configuration";

    public static final String URI = "uri";
    /**
     * FILENAME and FILE_NAME differ only by the underscore in their values, "filename" against
     * "file_name", so using the wrong one yields a different parameter.
     */
    public static final String FILENAME = "filename";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_SIZE = "file_size";
    public static final String LASTMODIFIEDDATE = "lastmodifieddate";
    public static final String FROM = "From";
    public static final String TO = "To";
    public static final String COMPANY = "Company";
    public static final String PHONE = "Phone";
    public static final String USER = "User";
    /**
     * The value contains a space, unlike USER and the other single-word names around it.
     */
    public static final String USERNAME = "User Name";
    public static final String FILETYPENAME = "FileTypeName";
    public static final String FILEGROUPNAME = "FileGroupName";
    public static final String STAGEPIPELINE = "StagePipeline";
    public static final String EXTENSION = "Extension";
    public static final String FILEGROUP = "FileGroup";
    public static final String ICON_THUMBNAIL_DEFAULT = "IconThumbnailDefault";
    /**
     * Equal in text to CATEGORY_DELIMINATOR below; DELIMINATOR_SPACE adds a trailing space.
     */
    public static final String DELIMINATOR = ",";
    /**
     * Has four slashes after the colon, so the text is "file:" followed by "////".
     */
    public static final String START_FILEPATH = "file:////";
    public static final String DELIMINATOR_SPACE = ", ";
    /**
     * Joined with the one before it: "a" + DELIMINATOR_SPACE + "b" + DELIMINATOR_AND + "c" gives
     * "a, b, and c".
     */
    public static final String DELIMINATOR_AND = ", and ";
    public static final String DELIMINATOR_TOKEN = ":";
    public static final String CATEGORY_DELIMINATOR = ",";
    /**
     * TOKEN_DELIMINATOR is a semicolon while DELIMINATOR_TOKEN above is a colon; the two names
     * differ only in word order.
     */
    public static final String TOKEN_DELIMINATOR = ";";    
    public static final String SOURCES_SEARCHED = "sources-searched";
    public static final String CATS_VIEWED = "categories-viewed";
    public static final String SEARCHRESULTSFOR = "SearchResultsFor";
    public static final String ALLITEMS = "AllItems";
    public static final String ALLDATASOURCE = "AllDatasource";
    public static final String SEARCH_RESULTS = "SearchResults";
    public static final String SAVEDSEARCH_RESULTS = "SavedSearchResults";
    public static final String RELATEDDOC_QUERY = "relateddoc-query";
    public static final String TAB = "tab";
    public static final String SEARCHURL = "searchUrl";
    public static final String SECURITY_CATID = "securCatId";
    public static final String NUM_SAVED = "numSavedSearches";
    /**
     * Three '.' characters rather than the single ellipsis character, so its length is 3.
     */
    public static final String MOREMORE = "...";
    public static final String NUM_SURROUNDMATCH = "numSurroundMatch";
    public static final String NUM_OPTIONS = "numOptions";
    public static final String ACTIONS_RESULT = "actions-result";
    public static final String ANONYMOUS_LOGIN = "anonymousLogin";
    public static final String LASTEST_REVISION = "LatestRevision";
    public static final String PREVIEW = "Preview";
    public static final String THUMBNAIL = "Thumbnail";
    public static final String ACTIONS = "Actions";
    public static final String THUMBNAILURL = "ThumbnailURL";
    public static final String PREVIEWURL = "PreviewURL";
    public static final String PROFILE = "Profile";
    public static final String DOWNLOAD = "Download";
    public static final String EMAILTOSOMEONE = "EmailToSomeone";
    public static final String REVISION = "Revision";
    public static final String UI_LANG = "ui_lang";
    public static final String RELEVANCE = "relevance";
    public static final String CATPART = "catpart";
    public static final String PATH = "path";
    /**
     * PATH_SEPARATOR is a colon, equal in text to SIGN_COLON and DELIMINATOR_TOKEN; the slash and
     * backslash forms follow.
     */
    public static final String PATH_SEPARATOR = ":";
    public static final String PATH_SEPARATOR_SLASH = "/";
    /**
     * The backslash is escaped in source, so the value is one character long.
     */
    public static final String PATH_SEPARATOR_BACKSLASH = "\\";
    public static final String FULLPATH = "fullPath";
    public static final String ROOT = "root";
    public static final String SIGN_PLUS = "+";
    public static final String SIGN_MINUS = "-";
    public static final String FIELD = "field";
    public static final String SEARCH_ALL = "";
    /**
     * Despite its name this is a String, equal in text to PATH_SEPARATOR_SLASH; the char form is
     * CHAR_SEPARATOR_SLASH.
     */
    public static final String CHAR_SLASH = "/";
    public static final String COUNT = "count";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String MAP_FIELD = "mapfield";
    public static final String STATE = "state";
    public static final String DISPLAY = "display";
    public static final String SELECT = "select";
    public static final String ICON2 = "icon2";
    public static final String ID = "id";
    public static final String ISPUBLIC = "ispublic";
    public static final String SKIN = "skin";
    /**
     * Same text as SETTINGS_SIDEREFINE further down.
     */
    public static final String SIDEBOX = "sidebox";
    public static final String ATTRIBUTES = "Attributes";
    public static final String EMPTY_STRING = "";
    /**
     * The HTML and XML character reference for '&', whereas SIGN_AND is the bare character; markup
     * text needs the escaped form for a literal ampersand.
     */
    public static final String AMPERSAND = "&amp;";
    public static final String EXCLUDE = "Exclude";
    public static final String REMOVE_REFINEMENT = "RemoveRefinement";
    public static final String ASCENDING = "Ascending";
    public static final String DESCENDING = "Descending";
    public static final String ACTIVE = "Active";

    // view criteria
    public static final String FILTER_CRITERIA = "filterCriteria";
    /**
     * Names of the view criteria values: whether sorting is ascending, which column sorts, and the
     * start and size of a page.
     */
    public static final String SORT_ASCENDING = "sortAscending";
    public static final String SORT_COLUMNID = "sortColumnId";
    public static final String PAGE_START = "pageStart";
    public static final String PAGE_SIZE = "pageSize";
    /**
     * ICON_FOLDER and ICON_EMPTY are image paths, while ICON_MINUS and ICON_PLUS between them hold
     * plain names that contain no path.
     */
    public static final String ICON_FOLDER = "/images/treetable/category.gif";
    public static final String ICON_MINUS = "IconMinus";
    public static final String ICON_PLUS = "IconPlus";
    public static final String ICON_EMPTY = "/images/treetable/empty_request_icon.gif";

    /**
     * Security type labels are compared as exact text: two contain spaces and BUILTIN is lower
     * case with a hyphen, so "Built-in" would not match.
     */
    public static final String SECURITY_TYPE_ACTIVEDIRECTORY = "Active Directory";
    public static final String SECURITY_TYPE_WINDOWSAUTHENTICATION = "Windows Authentication";
    public static final String SECURITY_TYPE_BUILTIN = "built-in";
    public static final String SECURITY_TYPE_INNOVATOR = "Innovator";
    
    /**
     * The value contains a space.
     */
    public static final String WHERE_USED = "Where used";
    
    public static final String SUGGESTION_EMAIL = "suggestEmail";

    public static final String APP_FEEDBACK = "AppFeedback";
    public static final String APP_LINKTODOC = "AppLinkToDoc";

    public static final String ALTD_NOTE = "ALTDNote";

    // date specific
    public static final String MONTH = "Month";

    // Document types
    public static final String DOC_TYPE_HTML = "html";
    /**
     * File types are lower-case extensions without a leading dot, so text such as "PDF" or ".pdf"
     * does not equal DOC_TYPE_PDF; DOC_TYPE_EXCEL and DOC_TYPE_ANY below are names, not
     * extensions.
     */
    public static final String DOC_TYPE_HTM = "htm";
    public static final String DOC_TYPE_PDF = "pdf";

    public static final String DOC_TYPE_PPT = "ppt";
    public static final String DOC_TYPE_TXT = "txt";
    /**
     * The constant is named WRD but holds "doc".
     */
    public static final String DOC_TYPE_WRD = "doc";
    public static final String DOC_TYPE_XML = "xml";
    public static final String DOC_TYPE_XSL = "xsl";

    public static final String DOC_TYPE_XLS = "xls";
    public static final String DOC_TYPE_EXCEL = "excel";
    public static final String DOC_TYPE_ANY = "any";

    public static final String QUERY_PARAM_LANG = "Lang";

    /**
     * Standard MIME type names, the form used in a Content-Type header.
     */
    public static final String MIMETYPE_HTML = "text/html";
    public static final String MIMETYPE_XML = "text/xml";

    // used to detect MatrixOne Search Collections
    public static final String PATTERN_MATRIXONE = "^((mx)[0-9])";
    
    /**
     * The regex just above matches text that starts with "mx" and one digit: Matcher.find accepts
     * "mx3docs", while matches requires the whole text to be exactly "mx3". LANG differs from
     * QUERY_PARAM_LANG only by its trailing underscore.
     */
    public static final String LANG = "Lang_";

    // Locale or UI Language name

    public static final String LOCALE_EN = "en";
    /**
     * Two-letter ISO 639 language codes, the form Locale.getLanguage returns; only these two codes
     * have constants here.
     */
    public static final String LOCALE_FR = "fr";

    /**
     * English language names; each constant's suffix is that language's two-letter ISO 639 code,
     * such as JA for Japanese and ZH for Chinese.
     */
    public static final String LOCALE_LANG_EN = "English";
    public static final String LOCALE_LANG_FR = "French";
    public static final String LOCALE_LANG_ES = "Spanish";
    public static final String LOCALE_LANG_RU = "Russian";
    public static final String LOCALE_LANG_AR = "Arabic";
    public static final String LOCALE_LANG_JA = "Japanese";
    public static final String LOCALE_LANG_CA = "Catalan";
    public static final String LOCALE_LANG_CS = "Czech";
    public static final String LOCALE_LANG_DA = "Danish";
    public static final String LOCALE_LANG_DE = "German";
    public static final String LOCALE_LANG_ET = "Estonian";
    public static final String LOCALE_LANG_IT = "Italian";
    public static final String LOCALE_LANG_NL = "Dutch";
    public static final String LOCALE_LANG_NO = "Norwegian";
    public static final String LOCALE_LANG_PL = "Polish";
    public static final String LOCALE_LANG_PT = "Portuguese";
    public static final String LOCALE_LANG_RO = "Romanian";
    public static final String LOCALE_LANG_ZH = "Chinese";

    // user preferences

    public static final String USER_PREFERENCES = "userPreferences";
    /**
     * Names of the lists of choices a user's preferences draw on; the SETTINGS_ names below name
     * the single chosen values.
     */
    public static final String UI_LANGUAGES = "uiLanguages";
    public static final String QUERY_LANGUAGES = "queryLanguages";
    public static final String HITS_PER_PAGE = "hitsPerPage";
    public static final String VIEW_TYPES = "viewTypes";

    public static final String SETTINGS_COLOR = "color";
    public static final String SETTINGS_VIEWTYPE = "viewType";
    /**
     * Value is "sidebox", equal to SIDEBOX, even though the constant is named SIDEREFINE.
     */
    public static final String SETTINGS_SIDEREFINE = "sidebox";
    public static final String SETTINGS_UI_LANGUAGE = "uiLanguage";
    public static final String SETTINGS_QUERY_LANGUAGE = "queryLanguage";

    /**
     * Differs from EXCEPTION_NOTSUPPORTED further down only by the final period, so the two are
     * not equal under equals.
     */
    public static final String NOT_SUPPORTED = "Not supported yet.";

    /**
     * Two distinct int indices, 0 and 1, for the option models.
     */
    public static final int OPTIONS_MODEL_HITSPERPAGE = 0;
    public static final int OPTIONS_MODEL_SORTABLECOLUMNS = 1;

    public static final int PREFERENCES_NUM = 6;

    public static final String ROLETYPE_UNSPECIFIED = "Unspecified";
    /**
     * Equal in text to USER above.
     */
    public static final String ROLETYPE_USER = "User";
    public static final String ROLETYPE_ADMINISTRATOR = "Administrator";

    // keys used to reference global values in scope objects

    public static final String SECURITY_KEY_SCOPE = "sessionScope.";
    public static final String SECURITY_KEY = "securSer";
    public static final String ADMIN_KEY = "adminSer";

    public static final String PARAM_ADMIN = "frmAdmin";
    /**
     * The value ends in two colons.
     */
    public static final String PARAM_OF = "o::";
    /**
     * The request parameter name under which standard JSF posts the saved view state.
     */
    public static final String PARAM_JSF_VIEWSTATE = "javax.faces.ViewState";
    public static final String PARAM_OF_ACTIONLISTENER = "_of_actionListener";
    public static final String PARAM_OPENFACES = "_openFaces";

    public static final String CONTROL_MASHUP = "ctrlMashup";

    // for SelectItem collection used to set up List values
    public static final String SELECTITEMS_KEY_SCOPE = "sessionScope.";
    /**
     * Matches the bean name inside JBR_SELECTITEMS, "#{selectItems}"; renaming one without the
     * other breaks that match.
     */
    public static final String SELECTITEMS_KEY = "selectItems";

    // for login operation
    public static final String LOGIN_SCOPE = "sessionScope.";
    /**
     * Joined with LOGIN_SCOPE above, this gives "sessionScope.loggedIn".
     */
    public static final String LOGIN_KEY = "loggedIn";

    // original view ids
    public static final String ORIGINAL_VIEW_SCOPE = "sessionScope.";
    /**
     * User and admin views keep their tree ids under separate keys, so one does not overwrite the
     * other.
     */
    public static final String ORIGINAL_VIEW_KEY = "originalTreeId";
    public static final String ORIGINAL_ADMIN_VIEW_KEY = "originalAdminTreeId";

    // login views
    public static final String LOGIN_VIEW = "/faces/login.jsp";
    /**
     * Both login views are context-relative paths starting with "/faces/", unlike PAGE_SEARCH and
     * PAGE_DUMP, which have no leading slash.
     */
    public static final String ADMINLOGIN_VIEW = "/faces/adminlogin.jsp";

    // for search criteria coordinator operation

    public static final String SEARCH_CRITERIA_COORDINATOR_SCOPE = "sessionScope.";
    /**
     * Joined with its scope prefix, this gives "sessionScope.criteriaCoordinator".
     */
    public static final String SEARCH_CRITERIA_COORDINATOR_KEY = "criteriaCoordinator";

    // for search service operation

    public static final String SEARCH_SERVICE_SCOPE = "sessionScope.";
    /**
     * Joined with its scope prefix, this gives "sessionScope.searchService".
     */
    public static final String SEARCH_SERVICE_KEY = "searchService";

    // for outcome operation

    public static final String SUCCESS_OUTCOME = "success";
    /**
     * JSF matches navigation outcomes by exact text, so these values must equal the outcomes named
     * in the navigation rules.
     */
    public static final String CANCEL_OUTCOME = "cancel";
    public static final String FAILURE_OUTCOME = "failure";
    public static final String ERROR_OUTCOME = "error";
    /**
     * Contains a colon and upper-case letters, so it cannot equal ERROR_OUTCOME.
     */
    public static final String ERROR_COLON = "Error:";
    public static final String LOGOUT_OUTCOME = "logout";

    // for all operation

    public static final String APP_SCOPE = "applicationScope.";
    /**
     * COMP_RELOAD_NEEDED is built from this value, so renaming it also changes that component id.
     */
    public static final String RELOAD_NEEDED = "reload_needed";

    // for result set project coordinator operation

    public static final String RESULT_SET_PROJECT_COORDINATOR_KEY = "resultSetProjectCoordinator";

    // for app config instance
    public static final String APPCONFIG_KEY = "appConfig";

    // For tracker operation
    public static final String TRACKER_SESS_KEY = "trkrSess";

    /**
     * These coordinator keys carry no scope prefix of their own in this class.
     */
    public static final String OPT_COORDINATOR_KEY = "optCoordinator";
    public static final String SECURITY_COORDINATOR_KEY = "securityCoordinator";
    public static final String USER_SECURITY_COORDINATOR_KEY = "userSecurityCoordinator";
    public static final String USER_COORDINATOR_KEY = "userCoordinator";
    public static final String SECUREUSER_COORDINATOR_KEY = "secureUserCoordinator";
    public static final String SAVEDSEARCH_COORDINATOR_KEY = "savedSearchCoordinator";
    public static final String PREFERENCE_COORDINATOR_KEY = "preferenceCoordinator";

    // MEDIA SCOPE
    public static final String MEDIA_COORDINATOR_SCOPE = "applicationScope.";
    /**
     * Joined with the application-scope prefix above, which has the same text as APP_SCOPE, this
     * names an object held in application scope and shared by every session, not in one user's
     * session.
     */
    public static final String MEDIA_COORDINATOR_KEY = "mediaCoordinator";

    // for Source Coordinator operation
    public static final String SOURCE_COORDINATOR_KEY = "sourceCoord";

    public static final String CATREFINE_COORDINATOR_KEY = "catRefineCoord";
    public static final String PREFERENCE_DEFAULT_KEY = "preferenceDefault";
    public static final String PREFERENCE = "preference";
    /**
     * Same text as RESOURCE_BUNDLE_NAME near the top.
     */
    public static final String BUNDLE_BASENAME = "resources";

    // JSF bean references

    public static final String JBR_ATTRMGR = "#{attrMgr}";
    /**
     * Each JBR_ value is an EL expression in "#{name}" form naming one bean; the name inside the
     * braces must match the bean's declared name exactly.
     */
    public static final String JBR_SRCMGR = "#{srcMgr}";
    public static final String JBR_CATREFINEMGR = "#{catRefineMgr}";
    public static final String JBR_CATREFINES = "#{catRefines}";
    public static final String JBR_SLIDERREFINE = "#{sliderRefine}";
    public static final String JBR_DROPDOWNREFINE = "#{dropdownRefine}";
    public static final String JBR_CHARTREFINE = "#{chartRefine}";
    public static final String JBR_CHARTMAIN = "#{chartMain}";
    public static final String JBR_PROFILE = "#{exaProfile}";
    public static final String JBR_MAIL_LINKTODOC = "#{mailerLinkToDoc}";
    public static final String JBR_PREVIEW = "#{preview}";
    public static final String JBR_SEARCH = "#{exaSearch}";
    public static final String JBR_SELECTITEMS = "#{selectItems}";
    public static final String JBR_FIELDQUERYBUILDER = "#{exaFieldsQueryBuilder}";
    public static final String JBR_RELATEDDOCQUERY = "#{relatedDocQuery}";
    public static final String JBR_EXAVIEW = "#{exaViewTabular}";
    public static final String JBR_EXARELVIEW = "#{exaRelatedViewTabular}";
    public static final String JBR_EXAREFVIEW = "#{exaRefTabular}";
    public static final String JBR_CHANGEPASS = "#{changePass}";
    public static final String JBR_EXPORT = "#{export}";
    public static final String JBR_CUSTOMSERVICE = "#{customService}";
    public static final String JBR_REFINESERVICE = "#{refineService}"; 
    
    // FACES Components

    public static final String COMP_TABSET_HITS = "fs:tabset-hits";
    public static final String COMP_VIEWMAIN_CONTENT = "fs:view-main-content";
    /**
     * A constant expression, computed at compile time to "fs:reload_needed", so it is still a
     * compile-time constant and stays in step with RELOAD_NEEDED.
     */
    public static final String COMP_RELOAD_NEEDED = "fs:" + RELOAD_NEEDED;
    /**
     * A MessageFormat pattern: formatting it with 2 gives "tab:2", but a number such as 1000 is
     * formatted by the locale's number format, giving "tab:1,000" in English.
     */
    public static final String COMP_PARAMS_TABINDEX = "tab:{0}";

    // database parameter names

    public static final String MYSQL_URL = "mysql.url";
    /**
     * Names of the database settings, not their values.
     */
    public static final String MYSQL_USERNAME = "mysql.username";
    public static final String MYSQL_PASSWORD = "mysql.password";

    // media repository parameter name

    public static final String MEDIA_STORE_ROOT = "mediarepositoryroot";

    public static final String PAGE_SEARCH = "search.jsp";
    /**
     * Page names without a leading slash or the "/faces/" prefix used by the login views.
     */
    public static final String PAGE_DUMP = "dump.jsp";

    /**
     * Plain English text, not a bundle key like the MSG_ values that follow.
     */
    public static final String EXCEPTION_SEARCHQUERY_EMPTY = "The search query field was empty.";

    // Usual Messages
    public static final String MSG_XML_INVALID = "MsgXMLInvalid";
    /**
     * These values are look-up keys; from MSG_INVALID_EMAIL on, the keys drop the "Msg" prefix
     * even though the constant names keep MSG_.
     */
    public static final String MSG_MUST_BEGIN_LETTER = "MsgMustBeginWithLetter";
    public static final String MSG_NEED_DIFF_NAME = "MsgNeedDiffName";
    public static final String MSG_ITEMEXISTS = "MsgItemExists";
    public static final String MSG_ACCESS_DATABASE = "MsgAccessDatabase";
    public static final String MSG_NOPARAM = "MsgNoParam";
    public static final String MSG_FIELDSMUSTDIFFERENT = "MsgFieldsMustDifferent";
    public static final String MSG_ALLFIELDSAREREQUIRED = "MsgAllFieldsAreRequired";
    public static final String MSG_FIELDISREQUIRED = "MsgFieldIsRequired";
    public static final String MSG_NEEDATLEASTONE = "MsgNeedAtLeastOne";
    public static final String MSG_FIELDINCORRECT = "MsgFieldIncorrect";
    public static final String MSG_FIELDSMUSTIDENTICAL = "MsgFieldsMustIdentical";
    public static final String MSG_RECORDDELETED = "MsgRecordDeleted";
    public static final String MSG_ITEM_NEEDDIFFNAME = "MsgItemNeedDiffName";
    public static final String MSG_ITEM_NOEMPTY = "MsgItemNoEmpty";

    public static final String MSG_INVALID_EMAIL = "InvalidEmail";
    public static final String MSG_MISSING_EMAIL_CONFIG = "MissingEmailConfig";
    public static final String MSG_MISSING_FIELDS = "MissingFields";
    public static final String MSG_INVALID_EMAIL_CONFIG = "InvalidEmailConfig";

    public static final String MSG_ERROR_LOADING_USER = "ErrorLoadingUser";
    /**
     * A "_detail" key repeats its base key plus "_detail" but is a separate literal, so renaming
     * the base key does not rename its detail key; the same holds for each _DETAIL pair below.
     */
    public static final String MSG_ERROR_LOADING_USER_DETAIL = "ErrorLoadingUser_detail";
    public static final String MSG_ERROR_NOLOGIN = "ErrorNoLogin";

    public static final String MSG_NOSOURCEINFO = "NoSourceInfo";
    public static final String MSG_NODOMAININFO = "NoDomainInfo";
    public static final String MSG_NOTYPEINFO = "NoTypeInfo";
    public static final String MSG_NONAMEINFO = "NoNameInfo";
    public static final String MSG_NOHOSTINFO = "NoHostInfo";
    public static final String MSG_NOPORTINFO = "NoPortInfo";
    public static final String MSG_NOUSERINFO = "NoUserInfo";
    public static final String MSG_NOPASSWORDINFO = "NoPasswordInfo";
    public static final String MSG_UNKNOWNHOST = "UnknownHost";

    public static final String MSG_MUSTONEACTIVESECSOURCE = "MustOneActiveSecuritySource";   
    public static final String MSG_UNSUPPORTEDSECURITYTYPE = "UnsupportedSecurityType";

    public static final String MSG_REENTER_LOGIN = "ReEnterLogin";
    public static final String MSG_REENTER_LOGIN_DETAIL = "ReEnterLogin_detail";
    /**
     * Its value has no "_detail" partner, unlike the two login keys before it.
     */
    public static final String MSG_NOSECURITYTOKEN = "NoSecurityToken";

    public static final String MSG_EXISTEDUSERNAME = "ExistedUsername";
    public static final String MSG_EXISTEDUSERNAME_DETAIL = "ExistedUsername_detail";
    
    public static final String MSG_REENTERUSERNAME = "ReEnterUsername";
    public static final String MSG_REENTERUSERNAME_DETAIL = "ReEnterUsername_detail";
    
    public static final String MSG_NOTFOUNDUSERNAME = "NotFoundUsername";
    public static final String MSG_NOTFOUNDUSERNAME_DETAIL = "NotFoundUsername_detail";
    
    public static final String MSG_INSERTUSERNAME = "ErrorInsertUsername";
    public static final String MSG_INSERTUSERNAME_DETAIL = "ErrorInsertUsername_detail";
    public static final String MSG_UPDATEUSERNAME = "ErrorUpdateUsername";
    public static final String MSG_UPDATEUSERNAME_DETAIL = "ErrorUpdateUsername_detail";
    
    public static final String MSG_EXISTEDPREFERENCE = "ExistedPreference";
    public static final String MSG_EXISTEDPREFERENCE_DETAIL = "ExistedPreference_detail";
    public static final String MSG_NOTFOUNDPREFERENCE = "NotFoundPreference";
    public static final String MSG_NOTFOUNDPREFERENCE_DETAIL = "NotFoundPreference_detail";

    public static final String MSG_CHARTS_SUPPORTED = "MsgChartsSupported";
    public static final String MSG_SLIDERS_SUPPORTED = "MsgSlidersSupported";

    /**
     * A MessageFormat pattern with literal HTML at the end: formatting it with "Sales" and "host"
     * gives: The data source "Sales" does not have "host" info.<br />. Double quotes pass through
     * unchanged; only single quotes are special in MessageFormat.
     */
    public static final String MSG_DATASOURCE_MISINGINFO = "The data source \"{0}\" does not have \"{1}\" info.<br />";

    public static final String ERROR_CONFIG = "ErrorConfig";

    public static final String ERROR_NOTSUPPORTED = "ErrorUnsupported";
    public static final String ERROR_LOADINGPREFERENCE = "ErrorLoadingPreference";
    public static final String ERROR_LOADINGPREFERENCE_DETAIL = "ErrorLoadingPreference_detail";
    /**
     * Unlike the fields around them, this field and the next are not final: they are not
     * compile-time constants, each read fetches the current value, and any code can assign them.
     */
    public static String ERROR_LOADINGLOCALE = "ErrorLoadingLocale";
    public static String ERROR_LOADINGLOCALE_DETAIL = "ErrorLoadingLocale_detail";
    /**
     * A MSG_ key placed among the ERROR_ keys; its value has no prefix.
     */
    public static final String MSG_NORESULTS = "NoResults";
    public static final String ERROR_BADLOGIN = "ErrorBadLogin";
    
    public static final String ERROR_LDAPCOMM_NOHOST = "LDAPCommNoHost";

    public static final String ERROR_ACCESS_SEARCHENGINE = "ErrorAccessSearchEngine";
    public static final String ERROR_NOTSUPPORTED_SEARCHENGINE = "ErrorNotSupportedSearchEngine";
    public static final String ERROR_ACCESS_DB = "ErrorAccessDb";
    public static final String ERROR_DBPARAM_NOTFOUND = "ErrorDbParamNotFound";

    public static final String ERROR_SAVEDSEARCH_LOAD = "ErrorSavedSearchLoad";
    public static final String ERROR_SAVEDSEARCH_SAVE = "ErrorSavedSearchSave";

    public static final String ERROR_INITLOAD = "ErrorInitLoad";    
    public static final String ERROR_UNKNOWN = "ErrorUnknown";
    public static final String ERROR_ADMINLOGIN = "ErrorAdminLogin";

    public static final String ERROR_NOPERMISSION = "ErrorNoPermission";
    public static final String ERROR_OPER_PERMISSION = "ErrorOperPermission";
    public static final String ERROR_CONFIG_PERMISSION = "ErrorConfigPermission";
    public static final String ERROR_ADMIN_PERMISSION = "ErrorAdminPermission";

    public static final String ERROR_DECODE = "ErrorDecode";
    public static final String ERROR_NULLPOINTER = "ErrorNullPointer";
    public static final String ERROR_FORMAT_UNKNOWN = "ErrorFormatUnknown";
    public static final String ERROR_FILE_NOTFOUND = "ErrorFileNotFound";
    public static final String ERROR_FILE_NOFILENAME = "ErrorFileNoFilename";

    public static final String ERROR_FORMATINVALID = "ErrorFormatInvalid";

    public static final String ERROR_SOURCESELECTION = "ErrorSourceSelection";
    public static final String ERROR_RESOURCES_NOTFOUND = "ErrorResourcesNotFound";
    public static final String ERROR_ACTIFY_LOAD = "ErrorActifyLoad";
    public static final String ERROR_URL_NOTFOUND = "ErrorURLNotFound";
    public static final String ERROR_URL_MALFORMED = "ErrorURLMalformed";
    public static final String ERROR_URL_UNSUPPORTEDENCODING = "ErrorUnsupportedEncoding";
    public static final String ERROR_PROFILEURL = "ErrorProfileUrl";
    public static final String ERROR_TOOMANYREDIRECT = "ErrorTooManyRedirect";
    public static final String ERROR_SERVERCONNECT = "ErrorServerConnect";
    public static final String ERROR_CERTEXCEPTION = "ErrorCertException";

    public static final String ERROR_UPDATE_PREFERENCE = "ErrorUpdatePreference";
    public static final String ERROR_DB_ACCESS_PREFERENCE = "ErrorDBAccessPreference";

    public static final String ERROR_GETDEFAULTSOURCES = "ErrorGetDefaultSources";
    public static final String ERROR_DEFAULTSOURCENOTFOUND = "ErrorDefaultSourcesNotFound";

    public static final String ERROR_EMPTYSEARCHINPUT = "ErrorEmptySearchInput";
    public static final String ERROR_PARSERESULTS = "ErrorParseResults";

    /**
     * Literal text with no final period, unlike NOT_SUPPORTED.
     */
    public static final String EXCEPTION_NOTSUPPORTED = "Not supported yet";

    /**
     * A look-up key rather than literal text, although it carries the EXCEPTION_ prefix like the
     * literal text above.
     */
    public static final String EXCEPTION_FILENAME_NOTSET = "ExceptionFilenameNotset";

    /**
     * The ALTD error keys share the "ALTD" prefix with ALTD_NOTE but end in "Error".
     */
    public static final String ERROR_ALTD_UNEXPECTED = "ALTDUnexpectedError";
    public static final String ERROR_ALTD_NOID = "ALTDNoIdError";
    public static final String ERROR_ALTD_MISSINGTO = "ALTDMissingToError";
}
