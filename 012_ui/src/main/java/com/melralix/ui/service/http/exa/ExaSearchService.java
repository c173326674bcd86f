package com.melralix.ui.service.http.exa;

import com.melralix.ui.dat.Config;
import com.melralix.ui.domain.StringArray;
import com.melralix.ui.service.SecurityService;
import com.melralix.ui.service.http.HttpSearchServiceBase;
import com.melralix.ui.service.http.HttpTokenSecurityService;

import java.net.URL;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/** * <p>Title: ExaSearchService</p> * <p>Description: ExaSearchService is a implementation of search service for the Exalead search engine.</p> */
public class ExaSearchService extends HttpSearchServiceBase {

	/** * Executes a search with the specified parameters against the corpus * * @param query * Expression : A search expression * @param params * Additional params; an Object[] whose second element, if Boolean, tells whether the request is sent to the engine * @param queryLang * the language of the query * @param cxt * default category * @param login * the user login * @param password * the user password * @param firstHit * the first record to be retrieved. * @param fullHits * the number of records to be retrieved * @param sortBy * the target field name used to sort the records * @param isAscending * ascending or descending * @param refine * target value used to refine the records * @param suppressions * comma-separated refinement ids * @return */
	protected String search(String query, Object params, String queryLang, String cxt, String login, String password, int firstHit, int fullHits, String sortBy, boolean isAscending,
			String noq, String refine, String suppressions) {
		// Sending is the default. An Object[] carries the real params at index 0 and an optional
		// Boolean at index 1, so it needs at least two elements.
		boolean notRequestToEngine = true;
		if (params instanceof Object[]) {
			Object[] arr = (Object[]) params;
			if (arr[1] instanceof Boolean) {
				notRequestToEngine = !((Boolean) arr[1]).booleanValue();
			}
			params = arr[0];
		}
		try {
			// Build Exa search request
			StringBuilder request = new StringBuilder();
			request.append("<RequestEnvelope xmlns='exa:com.exalead.xmlapplication' version='1.0'>");
			request.append("<requests>");
			request.append("<SearchRequest xmlns='exa:com.exalead.search' requestId='0'>");
			if (!StringUtils.isEmpty(login)) {
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='_login' value='").append(StringEscapeUtils.escapeXml(login)).append("' />");
				// The password is sent only together with a login.
				if (!StringUtils.isEmpty(password)) {
					request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='_password' value='").append(StringEscapeUtils.escapeXml(password)).append("' />");
				}
			}
			if (StringUtils.isNotEmpty(query)) {
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='q' value='").append(StringEscapeUtils.escapeXml(query)).append("' />");
			}
			if (StringUtils.isNotEmpty(cxt)) {
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='C' value='").append(StringEscapeUtils.escapeXml(cxt)).append("' />");
			}
			if (noq != null) {
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='noq' value='").append(StringEscapeUtils.escapeXml(noq)).append("' />");
			}
			// b is always sent; hf is sent only when fullHits is nonzero.
			request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='b' value='").append(firstHit).append("' />");
			if (fullHits != 0) {
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='hf' value='").append(fullHits).append("' />");
			}

			if (StringUtils.isNotEmpty(refine)) {
				// A refine value starting with '+' or '-' is sent as 'r', any other as 'zr', the
				// same rule getRefinements applies.
				if ((refine.charAt(0) == '+') || (refine.charAt(0) == '-')) {
					request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='r' value='").append(StringEscapeUtils.escapeXml(refine)).append("' />");
				} else {
					request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='zr' value='").append(StringEscapeUtils.escapeXml(refine)).append("' />");
				}
			} else if (StringUtils.isNotEmpty(suppressions)) {
				request.append(getRefinements(suppressions));
			}
			if (StringUtils.isNotEmpty(queryLang)) {
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='l' value='").append(StringEscapeUtils.escapeXml(queryLang)).append("' />");
			}
			if (sortBy != null) {
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='s' value='").append(StringEscapeUtils.escapeXml(sortBy)).append("' />");
				request.append("<Arg xmlns='exa:com.exalead.xmlapplication' name='sa' value='").append(isAscending ? "1" : "0").append("' />");
			}
			// Tokens are added when the security service holds a StringArray or a single token.
			if (isIncludedSecurityTokens()) {
				// Adds security tokens
				String securityTokens = getSecurityTokens();
				if (StringUtils.isNotEmpty(securityTokens))
					request.append(securityTokens);
			}
			request.append("</SearchRequest>");
			request.append("</requests></RequestEnvelope>");
			// When arr[1] was Boolean.TRUE, the envelope is returned unsent with the engine URL
			// appended; otherwise it is sent and the response is returned.
			return notRequestToEngine ? request(request.toString()) : request.append("<SearchEngine>").append(getPreference().getUrl()).append("</SearchEngine>").toString();
		} catch (Exception ex) {
			// Failures return an error id string rather than XML.
			return getErrorId(ex);
		}
	}

	/** * Authenticates the user against the configured security source of the search engine. * * @param login * the user login * @param password * the user password * @param param * the configuration * @return */
	public String authenticate(String login, String password, Object param) {
		Config config = (Config) param;
		try {
			StringBuilder sb = new StringBuilder();
			// Each appended attribute closes the previous quote. With no login or password this
			// gives securitySourceName='X' checkUserPassword='true' />.
			sb.append("<AuthenticateUser xmlns='exa:com.exalead.mercury.mami.master.v10' securitySourceName='").append(StringEscapeUtils.escapeXml(config.getSecuritySourceName()));
			if (StringUtils.isNotEmpty(login)) {
				sb.append("' userLogin='").append(StringEscapeUtils.escapeXml(login));
			}
			if (StringUtils.isNotEmpty(password)) {
				sb.append("' userPassword='").append(StringEscapeUtils.escapeXml(password));
			}
			sb.append("' checkUserPassword='true' />");
			String url = config.getSearchEngineAuth();
			// With no authentication URL configured, no request is made and null is returned.
			return StringUtils.isNotEmpty(url) ? request(new URL(url), sb.toString(), login, password) : null;
		} catch (Exception ex) {
			return getErrorId(ex);
		}
	}

	/** * Returns the mapped field name. The Exa search engine returns the same field name regardless the field is mapped or not. * * @param name */
	public String getMapField(String name) {
		return name;
	}

	/** * Builds the security tokens element from the tokens of the security service */
	private String getSecurityTokens() {
		SecurityService tmp = getSecurityService();
		if (!(tmp instanceof HttpTokenSecurityService))
			return null;
		HttpTokenSecurityService service = (HttpTokenSecurityService) tmp;
		if (service == null)
			return null;
		else {
			Object obj = service.getSecurityTokens();
			// a single token comes as a String
			if (obj instanceof String)
				obj = new StringArray((String) obj);
			if (obj instanceof StringArray) {
				String[] securTokens = ((StringArray) obj).getArray();
				// Only the first getSize() entries are read, and empty ones are skipped.
				int size = ((StringArray) obj).getSize();
				if (size == 0)
					return null;
				StringBuilder sb = new StringBuilder();
				for (int idx = 0; idx < size; idx++) {
					if (StringUtils.isNotEmpty(securTokens[idx])) {
						// The wrapper opens at the first non-empty token, so an all-empty array
						// yields null.
						if (sb.length() == 0)
							sb.append("<securityTokens xmlns='exa:com.exalead.xmlapplication'>");
						sb.append("<SecurityToken xmlns='exa:com.exalead.security' primary='primary' token='").append(StringEscapeUtils.escapeXml(securTokens[idx])).append("'/>");
					}
				}
				if (sb.length() > 0) {
					sb.append("</securityTokens>");
					return sb.toString();
				}
			}
			return null;
		}
	}

	/** * Gets refinements from selected ids * * @param suppressions * comma-separated refine ids */
	private String getRefinements(String suppressions) {
		// split drops empty parts, so "a,,-b" yields a 'zr' arg for "a" and an 'r' arg for "-b".
		String[] ids = StringUtils.split(suppressions, ",");
		if (ids == null)
			return "";
		String ret = "";
		for (String id : ids) {
			if ((id.charAt(0) != '-') && (id.charAt(0) != '+')) {
				ret += "<Arg xmlns='exa:com.exalead.xmlapplication' name='zr' value='" + StringEscapeUtils.escapeXml(id) + "' />";
			} else {
				ret += "<Arg xmlns='exa:com.exalead.xmlapplication' name='r' value='" + StringEscapeUtils.escapeXml(id) + "' />";
			}
		}
		return ret;
	}
}
