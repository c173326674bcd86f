/*
 * Routes GET requests by their path info to handlers that turn media-service preview links into
 * redirects, stream server files as downloads, relay search-engine pages, run an NTLM exchange to
 * read the Windows user name, and report the authenticated user. doGet compares the path info,
 * ignoring case, against the path constants, and rejects POST and unknown paths with a
 * ServletException. Previews take two requests: processPreview either redirects back to the media
 * servlet with an extension, or redirects to a /preprocess/solrpreview URL whose path info
 * searchApi handles. Most failures are written to the page as short red HTML spans that start with
 * MSG_BEGIN, not as HTTP error statuses.
 */
package com.melralix.ui.util;

import com.melralix.ui.domain.PreferenceType;
import com.melralix.ui.service.http.HttpRequestServiceBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The Media Service returns the URL for download. This class helps to change the URL back to a local path and
 * transfer the content instead.
 */
public class PreProcessServlet extends HttpServlet {
    
    /**
     * MessageFormat pattern whose {0} receives the HTML-escaped url in processDownload.
     */
    private static String FILE_NOTFOUND = "File {0} not found.";
    /**
     * MessageFormat pattern used by searchApi; {0} is the filename parameter if it is present,
     * otherwise the url.
     */
    private static String HTTP_ERROR = "An error occured while retrieving the preview of the file {0}.";
    /**
     * Opening tag of every inline error message; each writer appends the text and then closes the
     * tag with "</span>".
     */
    private static String MSG_BEGIN = "<span style=\"color:red;font-size:11px;font-family: " +
                    "arial,helvetica,sans-serif;\">";
    /**
     * Path info values that doGet matches case-insensitively, so "/Download" is routed the same
     * way as "/download".
     */
    private static String DOWNLOAD = "/download";
    private static String PREVIEW = "/preview";
    private static String CHECK_USER = "/checkuser";
    private static String AUTO_LOGIN = "/autologin";
    private static String GET_USER = "/getuser";
    private static String MATRIX_LOGIN = "/matrixlogin";
    private static String EXA_PREVIEW = "/exapreview";
    private static String SOLR_PREVIEW = "/solrpreview";
    
    /**
     * Redirects a Media Service preview URL (containing an objectId) either to the preview itself, when the
     * file extension can be retrieved, or to the Solr extraction preview otherwise.
     */
    protected void processPreview(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        String url = request.getParameter("url");
        
        // getSession(false) does not create a session; without one the id is empty, and
        // getPreviewExtension then sends no session id.
        HttpSession session = request.getSession(false);
        String sessionId = (session != null) ? session.getId(): "";

        // search url path
        String searchPath = request.getParameter("searchUrl");
        
        // The content type is set before getWriter so the writer is created with UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter pw = response.getWriter();

        try {
            // only this application's own media servlet is asked, with the user's session
            if (url.startsWith(FacesContextHelper.getRequestServerPath(request) + "/mediaservlet/")) {
                // Everything after "objectId" and the character that follows it is the id. For
                // example, "…/getpreview?objectId=a b" gives "a b", and a url ending in
                // "objectId=" gives an empty id, which takes the "is invalid" branch.
                int idx = url.indexOf("objectId");
                String objectId = (idx != -1) ? url.substring(idx + "objectId".length() + 1) : null;
                
                if (StringUtils.isNotEmpty(objectId)) {

                    String rootUrl = url.substring(0, idx + "objectId".length() + 1);
                    // Only the id part is URL-encoded, so "a b" becomes "a+b" and the root keeps
                    // its own query syntax.
                    String encodedObjectId = URLEncoder.encode(objectId, "UTF-8");
                    String previewUrl = rootUrl + encodedObjectId;
                    String previewExt = "";

                    // ask the Media Service for the file extension
                    previewExt = getPreviewExtension(previewUrl, sessionId);

                    // A reply that contains "HttpError" anywhere counts as a failure, the same as
                    // an empty reply, and leads to the Solr fallback.
                    if (StringUtils.isNotEmpty(previewExt) && previewExt.indexOf("HttpError") == -1) {
                        previewUrl = previewUrl + "&ext=." + previewExt;

                        // pdf and dwf previews get the extra flag "&nodownload". For example,
                        // extension "pdf" gives "…objectId=x&ext=.pdf&nodownload".
                        if (previewExt.equalsIgnoreCase("pdf") || previewExt.equalsIgnoreCase("dwf")) {
                            previewUrl = previewUrl + "&nodownload";
                        }

                        // The return still runs the finally block, which flushes and closes the
                        // writer after the redirect.
                        response.sendRedirect(previewUrl);
                        return;
                        
                    } else {
                    
                        String filename = "";
                        // Without "docid=" the whole object id is used as the file name; with it,
                        // only the text after "docid=" is kept and then cut to its path part.
                        idx = objectId.indexOf("docid=");
                        if (idx == -1) {
                            filename = objectId;
                        } else {
                            filename = objectId.substring(idx + "docid=".length());  // ignore the word "docid="

                            // keep only the path part of the document id
                            idx = PathHelper.getStartPathIndex(filename, true);
                            if (idx != -1) filename = filename.substring(idx);
                        }
                        
                        // The application root is the part of url before
                        // "/mediaservlet/getpreview?", and the fallback URL is built on it.
                        idx = url.indexOf("/mediaservlet/getpreview?");
                        String serverPath = url.substring(0, idx);
                        
                        // The whole Solr extract request is encoded as one url parameter. The
                        // trailing literal is already percent-encoded
                        // ("&extractOnly=true&indent=true&xpath=/descendant::node()"), so after
                        // encoding it stays inside that parameter and is not split into outer
                        // parameters.
                        previewUrl = serverPath + "/preprocess/solrpreview?url=" + URLEncoder.encode(searchPath + "/update/extract?stream.file=", "UTF-8");
                        // the whole XHTML page (the core's default xpath keeps only the body's content), cut at its body by searchApi
                        previewUrl = previewUrl + URLEncoder.encode(filename, "UTF-8") + "%26extractOnly%3Dtrue%26indent%3Dtrue%26xpath%3D%2Fdescendant%3A%3Anode()";
                        // The file name is also passed on its own, so searchApi can name the file
                        // in its error message instead of the long url.
                        previewUrl = previewUrl + "&filename=" + URLEncoder.encode(filename, "UTF-8");
                        response.sendRedirect(previewUrl);
                        return;
                        
                    }
                    
                } else {
                    // Escaping makes the echoed url show as text rather than markup.
                    pw.write(MSG_BEGIN + StringEscapeUtils.escapeHtml(url) + " is invalid.</span>");
                }
            } else if (url.indexOf("message::") == 0) {
                // A url starting with "message::" carries text to display; the prefix is removed
                // and the rest is escaped and shown.
                pw.write(MSG_BEGIN + StringEscapeUtils.escapeHtml(url.substring("message::".length())) + "</span>");
            } else {
                pw.write(MSG_BEGIN + StringEscapeUtils.escapeHtml(url) + " not found.</span>");
            }
        } catch (IOException ex) {
            // Catches IOExceptions thrown while asking the media service or redirecting; the
            // return is followed by the finally block, which closes the writer.
            pw.write(MSG_BEGIN + "Failed to access to Media Service.</span>");
            return;
        } finally {
            pw.flush();
            pw.close();
        }
    }
    
    /**
     * Retrieves the file extension of the preview from the Media Service.
     */
    private String getPreviewExtension(String url, String sessionId) throws IOException {
    
        // A new service object is created for each lookup, so no request state is shared between
        // calls.
        HttpRequestServiceBase service = new HttpRequestServiceBase();
        // Only the endpoint name changes; the encoded objectId query is sent unchanged to the
        // extension endpoint.
        url = url.replace("/mediaservlet/getpreview?", "/mediaservlet/getpreviewextension?");
        // The session id is passed only when it is non-empty, which is the case only if
        // processPreview found an existing session.
        if (StringUtils.isNotEmpty(sessionId)) {
            service.setSessionId(sessionId);
        }

        service.setLinkAddress(url);
        service.setMethod("GET");
        // The raw reply body is returned, either an extension such as "pdf" or text containing
        // "HttpError", and the caller decides which it is.
        return service.request();
    }
    
    /**
     * Sends the server file named by the url parameter as an attachment, or shows an inline
     * message for "message::" urls and for files that cannot be opened.
     */
    protected void processDownload(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    
        String url = request.getParameter("url");
        if (url.indexOf("message::") == 0) {
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter pw = response.getWriter();
            pw.write(MSG_BEGIN + StringEscapeUtils.escapeHtml(url.substring("message::".length())) + "</span>");
            pw.flush();
            pw.close();
            return;
        }
        
        // The url parameter is used directly as a local file system path.
        File file = new File(url);
        try {
            FileInputStream is = new FileInputStream(file);
            try {
            // The MIME type comes from the file name's extension through the activation type map,
            // which uses application/octet-stream for unknown extensions.
            String type = new MimetypesFileTypeMap().getContentType(url);
            
            response.setContentType(type);
            response.setContentLength((int) file.length());
            
            String filename = file.getName();
            // Only the base name of the path goes into the attachment header. For example,
            // "/data/a.pdf" is sent as "a.pdf".
            response.setHeader("Content-disposition", "attachment; filename=\"" + filename + "\"");
            
            OutputStream os = response.getOutputStream();
            FileHelper.writeToStream(is, os);
            os.close();
            } finally {
                // The inner finally closes the input stream even when writing to the response
                // fails.
                is.close();
            }
        } catch(FileNotFoundException ex) {
            // FileInputStream throws this exception for a missing, unreadable or directory path;
            // any other IOException is passed on to the container.
            String msg = MessageFormat.format(FILE_NOTFOUND, StringEscapeUtils.escapeHtml(url));
            
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter pw = response.getWriter();
            pw.write(MSG_BEGIN + msg + "</span>");
            pw.flush();
            pw.close();
        }
    }
    
    /**
     * Retrieves the content of the given URL from the search engine and writes it back to the browser.
     */
    protected void searchApi(HttpServletRequest request, HttpServletResponse response, String searchEngine) throws ServletException, IOException {
        // For solrpreview this is the extract URL that processPreview encoded; getParameter
        // returns it already decoded.
        String url = request.getParameter("url");
        
        String filename = request.getParameter("filename");

        HttpRequestServiceBase service = new HttpRequestServiceBase();
        
        service.setLinkAddress(url);
        service.setContentType("application/x-www-form-urlencoded");
        service.setMethod("GET");

        String ret = null;
        try {
            // only pages of the configured search engine are fetched
            URI engine = URI.create(PreferenceType.getEnumManager().getInstanceByCode(Constants.SEARCHURL).getDescription());
            ret = url.startsWith(engine.getScheme() + "://" + engine.getRawAuthority() + "/") ? service.request() : null;

            // Here "HttpError" counts as a failure only at the start of the reply, unlike
            // processPreview, which looks for it anywhere.
            if (StringUtils.isEmpty(ret) || ret.indexOf("HttpError") == 0) {
                ret = MSG_BEGIN +
                    MessageFormat.format(HTTP_ERROR, StringEscapeUtils.escapeHtml(StringUtils.isNotEmpty(filename) ? filename : url)) + "</span>";
            }

        } catch(IOException ex) {
            ret = MSG_BEGIN +
                MessageFormat.format(HTTP_ERROR, StringEscapeUtils.escapeHtml(StringUtils.isNotEmpty(filename) ? filename : url)) + "</span>";
        }
        
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter pw = response.getWriter();
        
        // Only solrpreview replies are cut down to their body; exapreview replies and error spans
        // are written unchanged.
        if (searchEngine.equalsIgnoreCase(SOLR_PREVIEW)) {

            int idx = ret.indexOf("&lt;body&gt;");
            if (idx != -1) {
                // 12 is the length of "&lt;body&gt;", so the text starts right after the escaped
                // opening tag.
                ret = ret.substring(idx+12);  // ignore the tag "&lt;body&gt;"
                // If no closing tag is found, everything after the opening tag is kept and stays
                // escaped.
                idx = ret.indexOf("&lt;/body&gt;");
                if (idx != -1) {
                    ret = ret.substring(0, idx);

                    // HTML codes are returned escaped from Solr, unescape them manually
                    ret = ret.replace("&lt;", "<");
                    // Only &lt; and &gt; are turned back into markup; any other entities are left
                    // as they are for the browser to decode.
                    ret = ret.replace("&gt;", ">");
                }
            }
        }

        pw.write(ret);
        pw.flush();
        pw.close();
    }
    
    /**
     * Writes a page with a hidden form holding fixed login field values and a script that fills
     * the form and submits it to an external login servlet as soon as the page loads.
     */
    protected void matrixLogin(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter pw = response.getWriter();
        
        pw.write("<form id=\"form1\">");
        pw.write("<input type=\"hidden\" name=\"login_name\" style=\"width: 215px;\" />");
        pw.write("<input type=\"hidden\" name=\"login_password\" style=\"width: 215px;\" />");
        pw.write("</form>");

        pw.write("<script type=\"text/javascript\">");
        pw.write("var objForm = document.getElementById(\"form1\");");
        pw.write("objForm.login_name.value = \"demo-user\";");
        pw.write("objForm.login_password.value = \"PASSWORD_PLACEHOLDER\";");
        
        pw.write("objForm.action = \"http://matrix.example/ematrix/servlet/login\";");
        pw.write("objForm.submit();");
        pw.write("</script>");
        
        pw.flush();
        pw.close();
    }
    
    protected void autoLogin(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        String user = request.getRemoteUser();
        
        // getSession() creates a session if none exists.
        HttpSession session = request.getSession();
        String dynContext = null;
        if (session != null) {
            // "dyn-context" is read once and removed at once, so a reload without a new value
            // shows the direct-access message.
            dynContext = (String) session.getAttribute("dyn-context");
            
            if (dynContext != null) {
                session.removeAttribute("dyn-context");
            }
        }
        
        // A redirect to the protected search page needs both a container-authenticated user and a
        // context; the user is then stored in the session as "loggedIn".
        if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(dynContext)) {
            session.setAttribute("loggedIn", user);
        
            response.sendRedirect(dynContext + "/faces/protected/" +
                                  "search.jsp");
        } else {
            if (StringUtils.isNotEmpty(dynContext)) {
                // When there is a context but no user, the browser is sent to that context's login
                // page.
                response.sendRedirect(dynContext + "/faces/login.jsp");
            } else {
                response.setContentType("text/html;charset=UTF-8");
                PrintWriter pw = response.getWriter();
                pw.write(MSG_BEGIN + "You could not access this page directly!</span>");
                pw.flush();
                pw.close();
            }
        }
    }
    
    /**
     * Writes the container's remote user name as the whole body, or an empty body when no one is
     * authenticated.
     */
    protected void getUser(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        response.setContentType("text/html;charset=UTF-8");
        PrintWriter pw = response.getWriter();
        pw.write(StringUtils.isNotEmpty(request.getRemoteUser()) ? request.getRemoteUser() : "");
        pw.flush();
        pw.close();
    }
    
    /**
     * Fixed bytes that checkUser sends, Base64-encoded, as its NTLM challenge; the same bytes are
     * sent on every exchange.
     */
    private static final byte CHALLENGE_MESSAGE[] = {
            (byte) 0x4E, (byte) 0x54, (byte) 0x4C, (byte) 0x4D, (byte) 0x53, (byte) 0x53,
            (byte) 0x50, (byte) 0x00,
            (byte) 0x02, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x28, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x82,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x02, (byte) 0x02, (byte) 0x02, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,(byte)  0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00,
    };
    
    /**
     * Runs a browser NTLM exchange in three requests: no header gets a 401 that asks for NTLM, the
     * first NTLM message gets the fixed challenge, and the third message has the user name read
     * from it and shown on a small HTML page.
     */
    protected void checkUser(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    
        try {

            String auth = request.getHeader("Authorization");
            if (auth == null) {
                response.setContentLength(0);
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setHeader("WWW-Authenticate", "NTLM");
                response.flushBuffer();
                return;
            }
            
            // A request with any other Authorization scheme gets an empty response with the
            // default status.
            if (!auth.startsWith("NTLM ")) {
                return;
            }
            
            // substring(5) removes the "NTLM " prefix before Base64 decoding.
            byte msg[] = Base64.decodeBase64(auth.substring(5));
            // The ninth byte chooses the step: 1 is answered with the challenge, 3 has the user
            // name read from it, and any other value gets an empty response.
            if (msg[8] == 1) {
                response.setContentLength(0);
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.setHeader("WWW-Authenticate", "NTLM " + Base64.encodeBase64String(CHALLENGE_MESSAGE));
                response.flushBuffer();
            } else if (msg[8] == 3) {
                // Workaround to extract Windows User without SSO
                int off = 30;
                // Two little-endian 16-bit fields are read at bytes 38–39 (length) and 40–41
                // (offset). For example, bytes 0x0C,0x00 give length 12, and 0x48,0x00 give offset
                // 72.
                int length = ((msg[off + 9] & 0xFF) << 8) + (msg[off + 8] & 0xFF);
                int offset = ((msg[off + 11] & 0xFF) << 8) + (msg[off + 10] & 0xFF);
                // The bytes are decoded with the platform default charset; removeBlanks then drops
                // every character at or below space, including NUL characters.
                String user = new String(msg, offset, length);

                response.setContentType("text/html");
                PrintWriter out = response.getWriter();

                out.println("<html>");
                out.println("<head>");
                out.println("<title>NT User Login Info</title>");
                out.println("</head>");
                out.println("<body>");

                out.println("Server: " + request.getRemoteUser() + "<br><br>");
                out.println("Username: " + removeBlanks(user) + "<br>");

                out.println("</body>");
                out.println("</html>");
            }
        } catch (Throwable ex) {
            // Every failure, including out-of-range reads of a short message, is passed on wrapped
            // in a ServletException.
            throw new ServletException(ex);
        }
    }
    
    /**
     * Each recognised path info is sent to its handler; exapreview and solrpreview share
     * searchApi, which gets the path to choose its post-processing.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        
        String pathInfo = request.getPathInfo();
        if (pathInfo.equalsIgnoreCase(DOWNLOAD)) {
            this.processDownload(request, response);
        } else if (pathInfo.equalsIgnoreCase(PREVIEW)) {
            this.processPreview(request, response);
        } else if (pathInfo.equalsIgnoreCase(AUTO_LOGIN)) {
            this.autoLogin(request, response);
        } else if (pathInfo.equalsIgnoreCase(CHECK_USER)) {
            this.checkUser(request, response);
        } else if (pathInfo.equalsIgnoreCase(GET_USER)) {
            this.getUser(request, response);
        } else if (pathInfo.equalsIgnoreCase(MATRIX_LOGIN)) {
            this.matrixLogin(request, response);
        } else if (pathInfo.equalsIgnoreCase(EXA_PREVIEW) || pathInfo.equalsIgnoreCase(SOLR_PREVIEW)) {
            this.searchApi(request, response, pathInfo);
        } else {
            throw new ServletException("Not supported yet");
        }
    }
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        
        throw new ServletException("Not supported yet");
    }

    @Override
    public String getServletInfo() {
        return "Pre-process the response before giving back to the browser";
    }

    /**
     * Keeps only characters above U+0020. For example, "a b\t\0c" becomes "abc".
     */
    private String removeBlanks(String s) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c > ' ') {
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
