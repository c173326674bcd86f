package com.melralix.ui.service.http.solr;

import com.melralix.ui.domain.Category;
import com.melralix.ui.domain.CategoryConfig;
import com.melralix.ui.domain.DateCategoryConfig;
import com.melralix.ui.domain.preference.Settings;
import com.melralix.ui.service.SecurityService;
import com.melralix.ui.service.http.HttpSearchServiceBase;
import com.melralix.ui.service.http.HttpTokenSecurityService;
import com.melralix.ui.util.CalendarHelper;
import com.melralix.ui.util.solr.SolrUtils;
import com.melralix.ui.xml.dom.XmlDomBaseParse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * A search service for Solr. Serves as a http service that processes requests from the user
 * to the web service and returns the search results and meta fields names.
 */
public class SolrSearchService extends HttpSearchServiceBase {

    private static final long serialVersionUID = 1L;

    private static volatile List<String /* fieldNames */> textFields = new ArrayList<String>();

    private static final String[] operLogics = { "AND", "OR", "NOT" };

    private static final Pattern regexDate = Pattern.compile("^\\[[0-9]{4}-[0-1]\\d-[0-3]\\dT[0-2]\\d:[0-6]\\d:[0-9]{2}\\.[0-9]{3}Z");

    /** the attributes are all the fields to return, field names are separated by commas */
    private transient String _attrs = null;

    /** the preferred summary field for this search service */
    private transient String _summaryField = null;

    /** the excluded field names that are not searched with this search service. */
    private transient String[] _excludedFields = null;

    /** the mapping fields for this search service */
    private transient Properties _maps = null;

    /** the refinement categories for this search service */
    private transient List<Category> _catConfigs = null;

    private transient int _period;

    private transient String _storedMappedFields = "";

    /** default constructor */
    public SolrSearchService() {
        super();
        setMethod("GET");
        setContentType("text/xml; charset='UTF-8'");
    }

    /**
     * Returns the list of the mapped field names for this service.
     * 
     * @return The list of mapped field names separated by comma
     */
    public String getStoredMappedFields() throws Exception {
        if (StringUtils.isEmpty(_storedMappedFields)) {

            _storedMappedFields = getMetaFieldNames(true);
        }
        return _storedMappedFields;
    }

    public String getAttributes() {
        return _attrs;
    }

    public void setAttributes(String attrs) {
        this._attrs = attrs;
    }

    /**
     * In this method, the return value starts with <code>response</code> as the root node, and
     * contains two child nodes: <code>lst</code> and <code>result</code>. The node
     * <code>lst</code> contains the statistics information for the whole search process. The
     * node <code>result</code> would have zero ore more child nodes. Each child node represents
     * one document that met the search criteria.
     */
    @Override
    protected String search(String query, Object params, String queryLang, String cxt, String login, String password,
            int firstHit, int fullHits, String sortBy, boolean isAscending, String noq, String refine, String suppressions) {
        //update dynamic period
        setPeriod(1);
        boolean requestToEngine = true;
        if (params instanceof Object[]) {
            Object[] arr = (Object[]) params;
            if (arr[1] instanceof Boolean) {
                requestToEngine = (Boolean) arr[1];
            }
            params = arr[0];
        }
        try {
            // get the result fields for the request
            String attrs = getAttributes();
            if (StringUtils.isEmpty(attrs)) {
                attrs = getMetaFieldNames(false);
                if (StringUtils.isEmpty(attrs) || attrs.indexOf("HttpError") != -1)
                    throw new IOException("ErrorServerConnect");
                setAttributes(attrs);
            }
            // create the search request
            StringBuilder request = new StringBuilder();
            request.append("/select/?"); // prefix for search field
            if (StringUtils.isNotEmpty(query)) {
                request.append("q=").append(preprocessQuery(query));
            }
            if (StringUtils.isNotEmpty(noq)) { // search within results: the hits must also match noq
                request.append("&fq=").append(preprocessQuery(noq));
            }
            String securityFilters = isIncludedSecurityTokens() ? getSecurityTokens() : null;
            if (StringUtils.isNotEmpty(securityFilters) && (StringUtils.isNotEmpty(query) || StringUtils.isNotEmpty(noq))) {
                request.append("&fq=").append(securityFilters); // a filter query of its own: an OR or NOT of the user's text keeps its meaning
            }
            if (StringUtils.isNotEmpty(refine)) {
                refine = processFilters(refine);
                request.append("&fq=").append(refine);
            }
            if (StringUtils.isNotEmpty(cxt)) {
                request.append(processContext(cxt));
            }

            request.append("&start=").append(firstHit);

            if (fullHits != 0) {
                request.append("&rows=").append(fullHits);
            }
            if (StringUtils.isNotEmpty(sortBy)) {
                // the sort key is a display name ("date", "size"): sort on the field it maps to
                request.append("&sort=").append(encodeParam(_maps != null ? _maps.getProperty(sortBy, sortBy) : sortBy)).append("+").append(isAscending ? "asc" : "desc");
            }
            if (StringUtils.isNotEmpty((String) params)) {//refine categories
                request.append(getCategoriesString((String) params));
            }
            request.append("&fl=").append(attrs);
            String summaryField = getSummaryField();
            if (StringUtils.isNotEmpty(summaryField)) {
                request.append("&hl=true&hl.fl=").append(summaryField).append("&hl.fragsize=200&hl.alternateField=").append(summaryField)
                        .append("&hl.maxAlternateFieldLength=200");
            }

            // set the request address to the super and fire the request
            Settings prefer = getPreference();
            assert prefer != null;
            setLinkAddress(prefer.getUrl() + request.toString());
            return requestToEngine ? request() : request.toString();
        } catch (Exception ex) {
            return getErrorId(ex);
        }
    }

    public String getMetaFieldNames(boolean mapping) throws Exception {
        Settings pref = getPreference();
        assert (pref != null);
        setLinkAddress(pref.getUrl() + "/admin/luke?numTerms=0");

        String xml = request();
        if (xml.indexOf("HttpError") != -1) {
            return xml;
        }
        Document doc = XmlDomBaseParse.getDoc(xml);
        if (doc == null)
            return null;
        XPath xpath = XPath.newInstance("response/lst");
        List<Element> nodes = xpath.selectNodes(doc);
        StringBuilder sb = new StringBuilder();
        Element elm;
        Element attr;
        boolean foundSummaryField = StringUtils.isEmpty(getSummaryField());
        boolean fieldNavigated = false;
        if (nodes != null) {
            List<String> fields = new ArrayList<String>();
            for (int idx = 0, size = nodes.size(); idx < size; idx++) {
                elm = nodes.get(idx);
                if (fieldNavigated) {
                    xpath = XPath.newInstance("str");
                    List<Element> attrNodes = xpath.selectNodes(elm);
                    boolean added = false;
                    boolean isTextField = false;
                    for (int idx2 = 0, size2 = attrNodes.size(); idx2 < size2; idx2++) {
                        attr = attrNodes.get(idx2);
                        if (attr.getAttributeValue("name").equals("type")) {
                            String type = attr.getValue();
                            isTextField = StringUtils.isNotEmpty(type) && type.equals("text");
                        }
                        if (attr.getAttributeValue("name").equals("schema")) {
                            String schema = attr.getValue();
                            added = StringUtils.isNotEmpty(schema) && schema.indexOf("S") != -1;
                            break;
                        }
                    }
                    if (added) {
                        String name = elm.getAttributeValue("name");
                        if (isTextField && !fields.contains(name)) {
                            fields.add(name);
                        }
                        if (!foundSummaryField && isSummaryField(name)) {
                            foundSummaryField = true;
                            if (mapping)
                                name = "summary";
                        } else if (mapping) {
                            String mappingField = mapping ? getMappingField(name) : null;
                            name = StringUtils.isNotEmpty(mappingField) ? mappingField : name;
                        }
                        if (isNotExcluded(name)) {
                            if (isTextField && !fields.contains(name)) {
                                fields.add(name);
                            }
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append(name);
                        }
                    }
                } else if (elm.getAttributeValue("name").equals("fields")) {
                    xpath = XPath.newInstance("lst");
                    nodes = xpath.selectNodes(elm);
                    idx = -1;
                    size = nodes.size();
                    fieldNavigated = true;
                }
            }
            textFields = fields;
        }
        xpath = null;
        if (!foundSummaryField)
            throw new IllegalArgumentException("ErrorSumFieldNotFound");
        return sb.toString();

    }

    /**
     * Add the support for the filter operation
     * 
     * @param filters The string to represent the filter operations as defined in
     *            the term search service
     * @return The encoded string that represents the filter operations
     * @throws UnsupportedEncodingException
     */
    private String processFilters(String filters) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (filters.charAt(0) == '+' || filters.charAt(0) == '-') {
            if (filters.charAt(0) == '-')
                sb.append("!");
            filters = filters.substring(1);
        }
        int idx1 = filters.toLowerCase().indexOf("date");
        if (idx1 == 0) {
            int idx2 = filters.lastIndexOf(":");
            if (idx2 == 4)
                throw new IllegalArgumentException(filters);
            String dt = filters.substring(idx2 + 1).trim();
            updatePeriod(CalendarHelper.getPeriod(dt));
            return sb.append(encodeParam(filters.substring(5, idx2))).append(":").append("%5B").append(CalendarHelper.getDateString(dt)).append("%5D").toString();
        } else {
            idx1 = filters.indexOf(":");
            if (idx1 != -1) {
                sb.append(URLEncoder.encode(filters, "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the tokens of the principals logged in.
     * 
     * @return The security tokens as string
     */
    private String getSecurityTokens() {
        SecurityService tmp = getSecurityService();
        if (!(tmp instanceof HttpTokenSecurityService))
            return null;
        SolrSecurityService service = (SolrSecurityService) tmp;
        if (service == null)
            return null;
        Object obj = service.getSolrSecurityTokens();
        StringBuilder sb = new StringBuilder();
        sb.append("%2B(ispublic:true");
        if (obj instanceof List) {
            @SuppressWarnings("unchecked")
            String[] securTokens = ((List<String>) obj).toArray(new String[((List<String>) obj).size()]);
            for (int idx = 0; idx < securTokens.length; idx++) {
                if (StringUtils.isNotEmpty(securTokens[idx])) {
                    String securToken = securTokens[idx];
                    sb.append("%20");
                    if (securToken.indexOf("+") == -1) {
                        sb.append("security:").append(SolrUtils.normalize(securToken));
                    } else {
                        sb.append("security:(").append(SolrUtils.normalize(securToken)).append(")");
                    }
                }
            }
        }
        if (sb.length() > 0) {
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Returns the context string associated with Solr web service. Each context request corresponds
     * to one or several Solr fq parameters
     * 
     * @param context The context that should be done by this search service
     * @return The encoded string that represents the context search request
     * @throws UnsupportedEncodingException
     */

    private String processContext(String context) throws UnsupportedEncodingException {
        String[] tokens = StringUtils.split(context, ";");
        StringBuilder sb = new StringBuilder();
        for (int idx = 0; idx < tokens.length; idx++) {
            String token = tokens[idx].trim();
            if (StringUtils.isNotEmpty(token)) {
                sb.append("&fq=").append(processFilters(token));
            }
        }
        return sb.toString();
    }

    /**
     * Build the categories list part of an request using an array of categories to show
     * 
     * @param params to specify the categories to be showed
     * @return The string to represent the categories
     */
    private String getCategoriesString(String params) {
        String[] cats = StringUtils.split(params, ",");
        StringBuilder sb = new StringBuilder();
        for (String cat : cats) {
            if (StringUtils.isNotEmpty(cat)) {
                cat = cat.trim();
                Category tmp = getRefinementCategory(cat, true);
                if (sb.length() == 0)
                    sb.append("&facet=true");
                if (tmp != null && tmp instanceof DateCategoryConfig) {
                    DateCategoryConfig config = (DateCategoryConfig) tmp;

                    Date from = config.getFrom();
                    Date to = config.getTo();
                    String period = getActualPeriod(config.getPeriod(from, to));
                    sb.append("&facet.date=").append(encodeParam(cat));
                    sb.append("&facet.date.start=").append(CalendarHelper.getBeginDateString(from));
                    sb.append("&facet.date.end=").append(CalendarHelper.getEndDateString(to, false));
                    sb.append("&facet.date.gap=").append(period);
                    sb.append("&facet.date.hardend=true");

                } else {
                    sb.append("&facet.field=").append(encodeParam(cat));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the summary field of this search service.
     * 
     * @return The summary field of this search service
     */
    public String getSummaryField() {
        return _summaryField;
    }

    /**
     * Sets the new summary field of this search service.
     * 
     * @param summaryField The summary field of this search service
     */
    public void setSummaryField(String summaryField) {
        this._summaryField = summaryField;
    }

    /**
     * Returns the mapped fields of this search service.
     * 
     * @return The mapped fields of this search service
     */
    public Properties getMappingFields() {
        return _maps;
    }

    /**
     * Sets the new mapped fields for this search service
     * 
     * @param mappingFields The new mapped fields for this search service
     */
    public void setMappingFields(Properties mappingFields) {
        _maps = mappingFields;
    }

    /**
     * Sets the new excluded field names for this search service
     * 
     * @param excludedFields The new excluded field names that are not processed
     * 
     */
    public void setExcludedFields(String[] excludedFields) {
        _excludedFields = excludedFields;
    }

    public void setRefinementCategories(List<Category> cats) {
        _catConfigs = cats;
    }

    public int getPeriod() {
        return _period;
    }

    public void setPeriod(int period) {
        this._period = period;
    }

    public String getActualPeriod(int period) {
        if (getPeriod() == 5 || period == 5)
            return "%2B1DAY";
        else if (getPeriod() == 2 || period == 2)
            return "%2B1MONTH";
        return "%2B1YEAR";
    }

    /**
     * Returns the mapping field defined in this search service corresponding to the than name of this
     * category. If there is no mapping for this name the category name is return
     * 
     * @param name of the category
     * @return The map name of this category defined in this search service
     */
    public String getMapField(String name) {
        Category cat = getRefinementCategory(name, false);
        if (cat != null && cat instanceof CategoryConfig) {
            return ((CategoryConfig) cat).getMapField();
        }
        return name;
    }

    /**
     * Returns true if the name is the summary field of this search service. Otherwise, false is returned
     * 
     * @param name The name to be checked
     * @return True if it is summary field, false otherwise
     */
    protected boolean isSummaryField(String name) {
        if (StringUtils.isEmpty(_summaryField))
            throw new IllegalArgumentException("ErrorSumFieldNotSet");
        return _summaryField.equals(name);
    }

    /**
     * Returns true if the name is not excluded fieldnames of this search service. Otherwise, false is returned
     * 
     * @param name The name to be checked
     * @return True if it is not excluded, false otherwise
     */
    protected boolean isNotExcluded(String name) {
        if (_excludedFields == null) {
            return true;
        }
        for (int idx = 0; idx < _excludedFields.length; idx++) {
            String temp = _excludedFields[idx];
            if (temp.equals(name))
                return false;
        }
        return true;
    }

    /**
     * Returns the processed query string. The string is encoded. It replaces mapping field name to
     * real field name and adds the summary field to the plain search terms
     * 
     * @param query String that should be processed
     * @return The processed query to access to the Solr web service
     * @throws UnsupportedEncodingException
     */
    private String preprocessQuery(String query) throws UnsupportedEncodingException {
        Properties maps = getMappingFields();
        String summaryField = getSummaryField();

        boolean summaryAdded = true;
        if (StringUtils.isEmpty(summaryField) || summaryField.equalsIgnoreCase("content")) {
            summaryAdded = false;
        }
        String[] tokens = StringUtils.split(query, " ");
        StringBuilder sb = new StringBuilder();
        int len = tokens.length;
        boolean isQuoted = false;
        for (int idx = 0; idx < len; idx++) {
            if (idx != 0)
                sb.append("%20");
            String token = tokens[idx];
            isQuoted = false;
            int pos = token.indexOf(":");
            if (pos != -1) {
                String oper = "";
                if (token.charAt(0) == '+' || token.charAt(0) == '-') {
                    oper = token.charAt(0) == '+' ? "%2B" : token.substring(0, 1);
                    token = token.substring(1);
                    pos--;
                }
                String key = token.substring(0, pos);
                token = token.substring(pos + 1);
                if (token.startsWith("\"")) {
                    isQuoted = true;
                    if (!token.endsWith("\"")) {
                        while (idx < len - 1) {
                            token += "+";
                            token += tokens[++idx];
                            if (tokens[idx].endsWith("\"")) {
                                break;
                            }
                        }
                    }
                }
                if (isTextField(key) && !isQuoted)
                    token = token.toLowerCase();
                token = SolrUtils.normalize(token);
                String mappingField = maps != null ? maps.getProperty(key) : null;
                if (StringUtils.isNotEmpty(mappingField)) {
                    sb.append(oper).append(mappingField).append(":").append(token);
                } else {
                    if (key.equalsIgnoreCase("id")) {
                        token = token.replace("/", "\\/"); // an id that is a file path: "/" starts a regular expression in Solr
                        final int index = token.indexOf("docid=");
                        if (index != -1) {
                            token = token.substring(0, index) + URLEncoder.encode(token.substring(index), "UTF-8");
                        }
                    }
                    sb.append(oper).append(encodeParam(key)).append(":").append(token);
                }
            } else {
                boolean isSpecialToken = false;
                if (token.startsWith("\"")) {
                    isQuoted = true;
                    if (!token.endsWith("\"")) {
                        while (idx < len - 1) {
                            token += "+";
                            token += tokens[++idx];
                            if (tokens[idx].endsWith("\"")) {
                                break;
                            }
                        }
                    }
                } else {
                    isSpecialToken = isSpecialToken(token);
                    if (!isSpecialToken) {
                        if (summaryField != null && isTextField(summaryField))
                            token = token.toLowerCase();
                    }
                }
                token = SolrUtils.normalize(token);
                if (idx == 0) {
                    // the match-all query is sent without the summary field prefix
                    if (summaryAdded && !(token.equalsIgnoreCase("*%3a*"))) {
                        sb.append(summaryField).append(":");
                    }
                    sb.append(token);
                } else {
                    if (summaryAdded && !isSpecialToken) {
                        sb.append(summaryField).append(":");
                    }
                    sb.append(token);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Gets refinement category of the search service defined by its mapping or map field
     * 
     * @param fieldname The name of request field for this category
     * @param mappfield true if the name is mapping field otherwise the name is field name
     * @return the defined refinement category
     */
    protected Category getRefinementCategory(String fieldname, boolean mappfield) {
        if (_catConfigs == null || _catConfigs.isEmpty())
            return null;
        for (Category cat : _catConfigs) {
            CategoryConfig config = (CategoryConfig) cat;
            String tmp = mappfield ? config.getMapField() : config.getName();
            if (tmp.equals(fieldname)) {
                return config;
            }
        }
        return null;
    }

    private void updatePeriod(int period) {
        if (period == 5) {
            setPeriod(period);
            return;
        }
        if (getPeriod() != 5 && period == 2) {
            setPeriod(2);
            return;
        }
    }

    private String getMappingField(String name) {
        if (_maps == null)
            return name;
        if (_maps.containsValue(name)) {
            Set<Object> keys = _maps.keySet();
            for (Object key : keys) {
                if (_maps.get(key).equals(name)) {
                    return key.toString();
                }

            }
        }
        return name;
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isTextField(String word) {
        for (String field : textFields) {
            if (word.equalsIgnoreCase(field))
                return true;
        }
        return false;
    }

    private static boolean isSpecialToken(String word) {
        if (isLogicalOper(word))
            return true;
        return isDateRange(word);
    }

    private static boolean isLogicalOper(String word) {

        for (int idx = 0; idx < operLogics.length; idx++) {
            if (word.equalsIgnoreCase(operLogics[idx])) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDateRange(String word) {
        if (regexDate == null)
            return false;
        Matcher matcher = regexDate.matcher(word);
        return matcher.find();
    }
}
