package com.melralix.ui.view.exa;

import com.melralix.common.conf.SourceConfiguration;
import com.melralix.ui.dat.Config;
import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.domain.xml.XMLHit;
import com.melralix.ui.faces.ui.util.HrefBase;
import com.melralix.ui.util.FacesContextHelper;
import com.melralix.ui.util.FileHelper;
import com.melralix.ui.util.Info;
import com.melralix.ui.util.URLHelper;
import com.melralix.ui.util.log.Logger;
import com.melralix.ui.view.HitView;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.w3c.tools.codec.Base64FormatException;

/**
 * Hit view for Exalead results; the behaviour of many methods depends on the hit's version string
 * ("4.6", "5.1" or "APIFRONT").
 */
public class ExaHitView
    extends HitView {
  /**
   * The name of the parameter containing the exalead object ID.
   */
  private static final String OBJECTID = "oid";

  /**
   * The name of the Exalead matrix parameter which represents the object ID.
   */
  private static final String MATRIX_OBJECTID = "objectId";

  /**
   * The name of the Exalead matrix parameter which represents the file name.
   */
  private static final String MATRIX_FILENAME = "fileName";

  private transient SourceConfiguration _sourceConfig = null;
  
  /**
   * Reset to false by every getPreview call and set to true only when that call takes the Exalead
   * preview branch.
   */
  private boolean _isExaleadPreview;
  
  /**
   * Constructor
   * @param hit
   */
  public ExaHitView(int id, XMLHit hit, Map<String, Object> attrs, HrefBase href) {
    super(id, hit, attrs, href);
    // Resolved once from the current row's source name; a null here makes the methods below return
    // "" or defer to the base class.
    this._sourceConfig = getDataSourceConfig();
  }
  
  public boolean isExaleadPreview() {
    return this._isExaleadPreview;
  }
  
  public void setExaleadPreview(boolean value) {
    this._isExaleadPreview = value;
  }
  
  /**
   * Get the object profile for the current result.
   * 
   * @return an empty string if no data source configuration is available, otherwise the
   *         URL built without a base URL.
   */
  public String getObjectProfile() {
    if (_sourceConfig == null) {
      return "";
    }
    return getUrl(null, getCurrentRowObject());
  }

  /**
   * Returns one of the following terms: url  or documenturl
   * depending on the source version.  v.5.1 should use "url", all other
   * exalead versions should use documenturl
   */
  @Override
  protected String getURLMetaName() {
    // The hit's ver must be non-null, since equals is called on it directly.
    return getCurrentRowObject().ver.equals("5.1") ? "url" : "documenturl";
  }

  /**
   * V5.1 needs to be a UNC Path so replace the windows drive letter with a $ and add
   * the path to the specified server. 
   */
  @Override
  protected String reFormatURL(String url) {
    if (getCurrentRowObject().ver.equals("5.1")) {
      // Only a leading drive letter matches; any other URL is returned unchanged.
      Pattern pattern = Pattern.compile("^([a-zA-Z]:)");
      if (!pattern.matcher(url).find()) {
        return url;
      }
      // Turns the drive into an administrative share, e.g. "C:\docs\a.txt" becomes
      // "C$\docs\a.txt", and with server "srv" it becomes "\\srv\C$\docs\a.txt".
      url = url.charAt(0) + "$" + url.substring(2);
      
      final Config config = FacesContextHelper.getConfig();
      
      if (config != null) {
	      final String server = config.getSearchEngineServer();
	      
	      // Without a configured server the "$" form is returned with no host prefix.
	      if (StringUtils.isNotEmpty(server)) {
	      		url = "\\\\" + server + "\\" + url;
	      }
      }
    }
    return url;
  }
  
  /**
   * Get the document url from Exalead.
   * @return String - the document link.
   */
  @Override
  public String getDocURL() {
    if (_sourceConfig != null) {
      XMLHit hit = getCurrentRowObject();
      String url= getUrl(null, hit);
      
      try {
	      // A null or empty URL is returned as it is.
	      if (!StringUtils.isNotEmpty(url)) {
	        return url;
	      }
	      
	      String fn = hit.getFileName();
	      
	      // A hit without a file name yields "" rather than the bare URL.
	      if (!StringUtils.isEmpty(fn)) {
	        //use UNC path for fileshare connector
	        fn = hit.getFullFileName();
	        
	        String pathToReplace = null;
	        String replacement = null;
	        
	        if (StringUtils.isNotEmpty(pathToReplace)) {
	          fn = StringUtils.replace(fn, pathToReplace, replacement);
	        }
	        
	        url += "&fileName=" + fn;
	        return url;
        } else {
          return "";
        }
      } catch (Base64FormatException ex) {
	      // The exception message is returned in place of the URL, so callers always receive a
	      // string.
	      return ex.getMessage();
      }
    }
    else {
    	return super.getDocURL();
    }
  }

  /**
   * Create a URL string pointing to the object represented by the supplied hit.
   *
   * @param baseURL
   *          - The base URL.
   * @param hit
   *          - The XML data for the current row.
   */
  private String getUrl(String baseURL, XMLHit hit) {
    if (StringUtils.isNotEmpty(baseURL)) {
      String oid = hit.getDispMeta(OBJECTID);
      if (StringUtils.isNotEmpty(oid)) {
        // Adds "&" only if the base does not already end with one, e.g. "a?x=1&" with oid "42"
        // gives "a?x=1&objectId=42".
        return baseURL
            + (baseURL.charAt(baseURL.length() - 1) != '&' ? "&" : "") + MATRIX_OBJECTID + "="
            + oid;
      }
    }
    // A null or empty base, or a hit with no oid, returns the base unchanged.
    return baseURL;
  }

  /**
   * Get the data source configuration object for the source of the current row,
   * or null if no configuration is available.
   * @return SourceConfiguration
   */
  private SourceConfiguration getDataSourceConfig() {
    final Config config = FacesContextHelper.getConfig();

    if (config == null) {
      return null;
    }
    return config.getDataSourceConfig(getCurrentRowObject().getSourceName());
  }

  /**
   * Get the url for the result preview or an empty string if no preview is available.
   * @param hit
   * @param query
   * @throws NullPointerException
   * @throws UnsupportedEncodingException
   * @return the preview url for the result.
   */
  @Override
  protected String getPreview(XMLHit hit, String query)
      throws NullPointerException, UnsupportedEncodingException {
    if (_sourceConfig != null) {
      String fn = hit.getFileName();
      
      // With a source configuration, a hit without a file name has no preview.
      if (StringUtils.isEmpty(fn)) {
        return "";
      }
    }
    
    String url = hit.getMeta("url");
    
    if (StringUtils.isEmpty(url)) {
      String tmp = hit.getMeta("title");
      String msg = MessageFormat.format(Info.getDisplayString("ErrorNullPointer"),
          "url" + (StringUtils.isNotEmpty(tmp) ? " of " + tmp : ""));
      Logger.reportError(FacesContextHelper.getFacesContext(), msg, true);      
      // A missing url meta returns null, not "", after the error has been logged.
      return null;
    }
    
    {
      setExaleadPreview(false);
      
      //check if PreviewURL exists or not
      String previewurl = hit.getMeta("PreviewURL");
      // An explicit PreviewURL, from meta or display meta, takes precedence over a built Exalead
      // preview.
      if (previewurl == null) {
        previewurl = hit.getDispMeta("PreviewURL");
      }
      
      if (previewurl == null && isExaleadURL(url, hit.getDispMeta("media_source"))) {
        String serverPath = PreferenceType.getEnumManager().getInstanceByCode("searchUrl")
            .getDescription();
        
        if (hit.ver.equals("4.6")) {
          if (StringUtils.isNotEmpty(serverPath)) {
            // Example: ".../xmlv10" becomes ".../search?action=getDocumentPreview&", and the query
            // from getDocumentPreview follows.
            serverPath = serverPath.replace("xmlv10", "search") + "?action=getDocumentPreview&";
          }
          previewurl = (serverPath != null) ? serverPath : "";
          previewurl += getDocumentPreview();
        }
        else if (hit.ver.equals("5.1")) {
          String reqServerPath = FacesContextHelper.getRequestServerPath() ;
          if (StringUtils.isNotEmpty(reqServerPath)) {
            reqServerPath += "/preprocess/exapreview?url=";
          }
          // The Exalead fetch URL is encoded as a single parameter to the local
          // "/preprocess/exapreview" handler, so its own query is encoded too.
          serverPath = reqServerPath + URLEncoder.encode(serverPath.replace("xmlv10",
              "fetch/preview?"), "UTF-8");
          previewurl = (serverPath != null) ? serverPath : "";
          previewurl += URLEncoder.encode(getDocumentPreview(), "UTF-8");
          
          String filename = hit.getDispMeta("file_name");

          if (StringUtils.isEmpty(filename)) {
            // Falls back to the url display meta when there is no file_name.
            filename = hit.getDispMeta("url");
          }

          if (StringUtils.isNotEmpty(filename)) {
            previewurl += "&filename=" + URLEncoder.encode(filename, "UTF-8");
          }	
        }
        
        setExaleadPreview(true);
      }
      if (!StringUtils.isEmpty(previewurl)) {
        // URLEncoder already writes spaces as "+", so this only affects spaces in unencoded parts
        // such as a stored PreviewURL.
        previewurl = previewurl.replace(" ", "%20");
      }
      
      String previewType = FileHelper.getExtension(previewurl).toLowerCase();
      if (previewType.equals("3d")) {
      }
      return previewurl;
    }
  }
  
  /**
   * Get the url for the condensed icon or an empty string if no icon is available.
   * 
   * @param hit
   * @return the path of the image.
   */
  @Override
  protected String getThumbnailUrl(XMLHit hit) throws MalformedURLException,
      UnsupportedEncodingException {
    if (hit.ver.equals("APIFRONT")) {
      return "not yet implemented!!!";
    }
    // Only 4.6 and 5.1 hits get a thumbnail; any other version yields null.
    if (!hit.ver.equals("4.6") && !hit.ver.equals("5.1")) {
      return null;
    }
    
    String thumbnailurl = null;
    
    String url = hit.getMeta("url");
    
    if (StringUtils.isEmpty(url)) {
      return Info.getDisplayString("IconThumbnailDefault");
    }
    
    // A non-empty thumbnail from the base class takes precedence over the Exalead and media
    // servlet URLs.
    thumbnailurl = super.getThumbnailUrl(hit);
    if (StringUtils.isNotEmpty(thumbnailurl)) {
      return thumbnailurl;
    }
    
    if (isExaleadURL(url, hit.getDispMeta("media_source"))) {
      thumbnailurl = getDocumentThumbnail(hit);
    }
    else {
      // Lookup order: uri meta, then uri display meta, then the url meta.
      String tmp = hit.getMeta("uri");
      if (StringUtils.isEmpty(tmp)) {
        tmp = hit.getDispMeta("uri");
      }
      if (StringUtils.isEmpty(tmp)) {
        tmp = url;
      }

      if (StringUtils.isEmpty(tmp)) {
        return Info.getDisplayString("IconThumbnailDefault");
      }

      thumbnailurl = "/mediaservlet/getthumbnail?";
      thumbnailurl += ("objectId" + "=" + URLEncoder.encode(tmp, "UTF-8"));
    }
    
    if (thumbnailurl != null) {
      thumbnailurl = thumbnailurl.replace(" ", "%20");
    }
    
    return thumbnailurl;
  }
  
  /**
   * Get the url for the condensed Document icon or an empty string if no icon is available.
   * 
   * @param hit
   * @return the path of the image.
   */
  private String getDocumentThumbnail(XMLHit hit) throws UnsupportedEncodingException {
    
    String thumbnailurl = null;
    
    if (hit.ver.equals("4.6")) {
      // Exalead 4.6 (ver 4.6)
      thumbnailurl = "/thumbnail?";
      // Optional parameters below are added only when the meta is non-null; empty values are still
      // appended.
      thumbnailurl += (("documentid" + "=" + URLEncoder.encode(hit.getMeta("url"), "UTF-8")));
      
      String tmp = hit.getMeta("mime");
      if (tmp != null) {
        thumbnailurl += ("&" + "documentmime" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }

      tmp = hit.getMeta("ext");
      if (tmp != null) {
        thumbnailurl += ("&" + "documentext" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
        
      tmp = hit.getMeta("Source");
      if (tmp != null) {
        thumbnailurl += ("&" + "documentsource" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      tmp = hit.getMeta("detectedExt");
      if (tmp != null) {
        thumbnailurl += ("&" + "documentdetectedext" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }

    }
    else if (hit.ver.equals("5.1")) {
      // Exalead 5.1 (ver 5.1)
      String serverPath = PreferenceType.getEnumManager().getInstanceByCode("searchUrl")
          .getDescription();
      
      // Replaces only the first "xmlv10" in the configured search URL.
      serverPath = serverPath.replaceFirst("xmlv10", "fetch/thumbnail?");
      thumbnailurl = (serverPath != null) ? serverPath : "";
      
      String source = hit.getDispMeta("Source".toLowerCase());
      if (source == null) {
        return Info.getDisplayString("IconThumbnailDefault");
      }

      thumbnailurl += (("Source".toLowerCase() + "=" + URLEncoder.encode(source, "UTF-8")));
      
      String uri = hit.getDispMeta("url");
      if (uri == null) {
        return Info.getDisplayString("IconThumbnailDefault");
      }

      thumbnailurl = thumbnailurl + "&" + "uri" + "=" + URLEncoder.encode(uri, "UTF-8");
      
      thumbnailurl += ("&method=body");
      try {
        // Falls back to the default icon unless URLHelper.exists confirms the built thumbnail URL.
        if (URLHelper.exists(thumbnailurl)) {
          return thumbnailurl;
        }
        else {
          return Info.getDisplayString("IconThumbnailDefault");
        }
      } catch (MalformedURLException ex) {
        return Info.getDisplayString("IconThumbnailDefault");
      }
    }
    
    return thumbnailurl;
  }
  
  /**
   * Get the link to preview the result.
   * 
   * @return the preview link.
   */
  private String getDocumentPreview() throws UnsupportedEncodingException {
    XMLHit hit = getCurrentRowObject();
    
    // Without a current row the preview query is empty.
    if (hit == null) {
      return "";
    }
    
    String ret = "";
    
    String tmp = null;
    
    if (hit.ver.equals("4.6")) {

      String wseq = getWseq();
      
      // A 4.6 preview needs wseq; a null or empty value yields an empty query.
      if (StringUtils.isEmpty(wseq)) {
        return "";
      }
      
      tmp = hit.getMeta("url");

      if (tmp != null) {
        // When url is missing, the query starts with "&wth=" instead of documentid.
        ret += ("documentid" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      
      ret += ("&" + "wth" + "=" + URLEncoder.encode(wseq, "UTF-8"));
      
      tmp = hit.getMeta("hitindex");

      if (tmp != null) {
        ret += ("&" + "searchresultindex" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      
      tmp = hit.getMeta("mime");

      if (tmp != null) {
        ret += ("&" + "documentmime" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      
      tmp = hit.getMeta("ext");

      if (tmp != null) {
        ret += ("&" + "documentextension" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      
      tmp = hit.getMeta("Source");

      if (tmp != null) {
        ret += ("&" + "documentsource" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      
      tmp = hit.getMeta("detectedExt");

      if (tmp != null) {
        ret += ("&" + "documentdetectedext" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
    }
    else if (hit.ver.equals("5.1")) {
      tmp = hit.getDispMeta("Source".toLowerCase());
      if (tmp != null) {
        ret += ("Source".toLowerCase() + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
   
      tmp = hit.getDispMeta("url");
      if (tmp != null) {
        ret += ("&" + "uri" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      tmp = hit.getDispMeta("file_name");
      if (tmp != null) {
        ret += ("&" + "filename" + "=" + URLEncoder.encode(tmp, "UTF-8"));
      }
      // Always appended for 5.1, even when none of the optional parameters were present.
      ret += ("&rewriteBase=/search-api/fetch");
    }
    
    return ret;
  }
  
  /**
   * Get the wseq attribute with its URL-safe characters mapped back.
   */
  private String getWseq() {
    String wseq = getAttributeString("$wseq");
    if (StringUtils.isEmpty(wseq)) {
      return wseq;
    }
    
    // Maps the substitute characters back to Base64 ones, e.g. "ab!c*d_" becomes "ab+c/d=".
    wseq = wseq.replace('_', '=');
    wseq = wseq.replace('!', '+');
    wseq = wseq.replace('*', '/');
    
    return wseq;
  }

  /**
   * Get whether a url is an Exalead URL for preview.
   */
  private boolean isExaleadURL(String url, String mediaSource) {
    // False only for a URL not starting with "exalead" whose media source is exactly
    // "mediaservice"; url must be non-null.
    return url.startsWith("exalead") || StringUtils.isEmpty(mediaSource) ||
           !mediaSource.equals("mediaservice");
  }

}
