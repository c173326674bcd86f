/*
 * Builds an XML request envelope asking for a document thumbnail from the parameters of an HTTP
 * servlet request, then sends it through the inherited request method and returns the reply text.
 * The document source and id go on the GetThumbnailDocumentRequest element, while mime type,
 * extensions and url go on a nested ThumbnailData element.
 */
package com.melralix.ui.service.http.exa;

import com.melralix.ui.service.ThumbnailService;

import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ExaThumbnailService extends ExaRequestService implements ThumbnailService {
    /**
     * Created on the first getThumbnail call, then reused for every later request from this
     * instance.
     */
    private String _requestId = null;
    private static final Random random = new Random();

    /**
     * Builds and sends the request to obtain the thumbnail data.
     * @param param An accepted object type.
     * @return The thumbnail data.
     */
    public String getThumbnail(Object param) {
        try {
            // Any argument that is not a servlet request yields null, and nothing is sent.
            if (!(param instanceof HttpServletRequest)) {
                return null;
            }
            if (_requestId == null) {
                _requestId = "id_" + Long.toString(Math.abs(random.nextLong()), 36);
            }
            HttpServletRequest req = (HttpServletRequest) param;
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version='1.0' encoding='UTF-8'?>");
            sb.append("<RequestEnvelope xmlns='exa:com.exalead.xmlapplication' version='1.0'>");
            sb.append("<requests>");
            String tmp = req.getParameter("documentsource");
            // A missing source or id becomes an empty string, so the serviceId and id attributes
            // are always written, possibly empty.
            if (tmp == null) {
                tmp = "";
            }
            String url = req.getParameter("documentid");
            if (url == null) {
                url = "";
            }
            // Request values are escaped before being placed in XML attributes.
            sb.append("<GetThumbnailDocumentRequest xmlns='exa:com.exalead.search'")
                .append(" requestId='").append(_requestId).append("'")
                .append(" serviceId='").append(StringEscapeUtils.escapeXml(tmp)).append("'")
                .append(" id='").append(StringEscapeUtils.escapeXml(url)).append("'>")
                .append("<thumbnailData>");
            sb.append("<ThumbnailData");
            tmp = req.getParameter("documentmime");
            // Optional attributes are written only when the parameter is non-null and non-empty.
            if (!StringUtils.isEmpty(tmp)) sb.append(" mime='").append(StringEscapeUtils.escapeXml(tmp)).append("'");
            tmp = req.getParameter("documentdetectedext");
            if (!StringUtils.isEmpty(tmp)) sb.append(" detectedExt='").append(StringEscapeUtils.escapeXml(tmp)).append("'");
            tmp = req.getParameter("documentext");
            if (!StringUtils.isEmpty(tmp)) sb.append(" ext='").append(StringEscapeUtils.escapeXml(tmp)).append("'");
            if (!StringUtils.isEmpty(url)) sb.append(" url ='").append(StringEscapeUtils.escapeXml(url)).append("'");
            sb.append("/>")
                .append("</thumbnailData></GetThumbnailDocumentRequest></requests></RequestEnvelope>");
            return this.request(sb.toString());
        } catch (Exception ex) {
            // A failure while building or sending returns the exception message in place of
            // thumbnail data, so callers receive a string either way.
            return ex.getMessage();
        }
    }
}
