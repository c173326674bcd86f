package com.melralix.ui.media.service;

import com.melralix.common.conf.ComponentConfiguration;
import com.melralix.common.db.DbException;
import com.melralix.common.mediaservice.MediaRecord;
import com.melralix.common.mediaservice.MediaService;
import com.melralix.ui.dat.Config;
import com.melralix.ui.service.http.HttpTokenSecurityService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.AccessControlException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Servlet that acts as a front-end for MediaService by streaming thumbnails or
 * previews through the UI host.
 */
public class MediaServlet extends HttpServlet {
    //artifacts
    MediaService mediaService;
    ComponentConfiguration configuration;

    /**
     * Servlet init method.
     * @param config ServletConfig for initialization, which should include the Config component for this servlet container.
     * @throws ServletException
     */
    @Override
    public void init( ServletConfig config ) throws ServletException {
        // Must run first: it stores the config that getServletContext() and log() rely on later in
        // this servlet.
        super.init( config );

        //retrieve the Config object
        Config uiConfig = (Config) config.getServletContext().getAttribute( "appConfig" );

        //grab the wrapped component configuration
        this.configuration = uiConfig.getComponentConfig();

        //get a media service
        try {
            // A DbException here becomes a ServletException, so the container never puts this
            // servlet into service with a null mediaService.
            this.mediaService = new MediaService(this.configuration);
        } catch (DbException ex) {
            Logger.getLogger(MediaServlet.class.getName()).fatal(ex);
            throw new ServletException(ex);
        }
    }

    /**
     * Retrieves a thumbnail from the media service for the document specified in the 'objectId' parameter.
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void processGetThumbnailRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //get the objectId parameter
        String objectId = request.getParameter(MediaConstants.OBJECT_ID);

        //get the num parameter
        int thumbnailNumber = 0;
        // A missing or non-numeric num leaves the index at 0, since parseInt(null) also throws.
        try {
            thumbnailNumber = Integer.parseInt(request.getParameter(MediaConstants.NUMBER));
        } catch (Exception ex) {
            //ignore exxception
        }

        //check the objectId parameter for validity
        if (objectId != null && !objectId.isEmpty()) {

            OutputStream out = null;

            //GZIP the response if possible
            String encoding = request.getHeader("Accept-Encoding");
            // Any Accept-Encoding value containing "gzip" turns on compression. The header must be
            // set before the body starts.
            if (StringUtils.isNotEmpty(encoding) && encoding.indexOf("gzip") != -1) {
                response.setHeader("Content-Encoding", "gzip");
                // From here on every byte goes through the compressor, including the default
                // thumbnail written on failure.
                out = new GZIPOutputStream(response.getOutputStream(), 2048);
            } else {
                out = response.getOutputStream();
            }

            try {
                //try to find the document
                MediaRecord mr = mediaService.getMediaRecord(objectId);
                // Each failure below is thrown rather than answered directly, so that the single
                // catch serves the default thumbnail.
                if (mr == null) {
                    throw new FileNotFoundException("No record found for" + objectId);
                }

                //get the thumbnail
                if (mr.thumbnailFilenames.length <= thumbnailNumber) {
                    throw new FileNotFoundException("No thumbnail[" + thumbnailNumber + "] defined for " + mr.objectId);
                }

                //See content security check
                if (this.configuration.getUIEnableSeeContentSecurity()) {

                    //retrieve the service
                    HttpSession session = request.getSession();
                    // The security service is looked up in the session. Without it access is
                    // refused, even for public content.
                    HttpTokenSecurityService security = (HttpTokenSecurityService) session.getAttribute("securSer");
                    if (security == null || security.getSecurityTokens() == null) {
                        //No token service!
                        throw new AccessControlException("No security tokens!");
                    }

                    //content is public if security tokens doesn't exist and is-public flag set
                    boolean isPublicContent = false;
                    // Content counts as public only when it has no tokens and isPublic is set.
                    // Public content that carries tokens still needs matching credentials.
                    if (mr.securityTokens.length == 0 && mr.isPublic == true) {
                        isPublicContent = true;
                    }

                    //check user's credentials
                    if (!isPublicContent && !security.checkSeeContentCredentials(mr.securityTokens)) {
                        throw new AccessControlException("See content denied!");
                    }
                }

                File[] thumbnailFiles = mediaService.getThumbnailFiles(mr);
                // The bound check above used thumbnailFilenames; this indexes the array returned
                // by getThumbnailFiles, and any out-of-range index lands in the catch below.
                File thumbnailFile = thumbnailFiles[thumbnailNumber];

                if (!thumbnailFile.exists()) {
                    throw new FileNotFoundException("Thumbnail file doesn't exist in media store!");
                }

                //set the response content type, if possible
                String contentType = getServletContext().getMimeType(thumbnailFile.getName());
                if (contentType != null) {
                    response.setContentType(contentType);
                }

                // Headers have to be set before writeFileToStream, because once the body is
                // written the response is committed.
                response.setHeader("Content-disposition", "attachment; filename=" + thumbnailFile.getName());
                // Expires is one day ahead: 1000*60*60*24 = 86,400,000 ms, which still fits in an
                // int.
                response.setDateHeader("Expires", new Date().getTime() + 1000 * 60 * 60 * 24);
                //write thumbnail file to response stream
                writeFileToStream(thumbnailFile, out);

            } catch (Exception ex) {
                // This catches every Exception, including a denied access check, so a client gets
                // a default image with normal status rather than an error.
                log ("Exception processing: " +  objectId + "\r\n" + ex.toString());
                // objectId is reused as a URI here so that the default image can be chosen by its
                // authority.
                File defaultThumbnail = getDefaultThumbnail(objectId);

                //set the response content type, if possible
                String contentType = getServletContext().getMimeType(defaultThumbnail.getName());
                if (contentType != null) {
                    response.setContentType(contentType);
                }

                response.setHeader("Content-disposition", "attachment; filename=" + defaultThumbnail.getName());
                response.setDateHeader("Expires", new Date().getTime() + 1000 * 60 * 60 * 24);
                //write thumbnail file to response stream
                writeFileToStream(defaultThumbnail, out);


            } finally {
                // Closing is required on both paths. For a GZIPOutputStream it writes the trailer,
                // and without that the client receives a truncated stream.
                out.close();
            }
        }
        else {
            throw new ServletException("Missing 'objectId' parameter!");
        }
    }

    /**
     * Retrieves a preview file from the media service for the document specified in the 'objectId' parameter.
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void processGetPreviewRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //get the objectId parameter
        String objectId = request.getParameter(MediaConstants.OBJECT_ID);

        //get the num parameter
        int previewNumber = 0;
        try {
            previewNumber = Integer.parseInt(request.getParameter(MediaConstants.NUMBER));
        } catch (Exception ex) {
            //ignore exxception
        }

        // Only the presence of nodownload matters; any value, even an empty one, suppresses the
        // attachment header.
        boolean noDownload = request.getParameter("nodownload")!=null;

        //check the objectId parameter for validity
        if (objectId != null && !objectId.isEmpty()) {

            //setup output, not supporting GZIP for previews
            OutputStream out = response.getOutputStream();

            // Unlike thumbnails, failures here produce a status code, and only FileNotFound, array
            // index and AccessControl are mapped. Other exceptions propagate after the finally block.
            try {
                //try to find the document
                MediaRecord mr = mediaService.getMediaRecord(objectId);
                if (mr == null) {
                    throw new FileNotFoundException("No record found for" + objectId);
                }

                //get the preview
                if (mr.previewFilenames.length <= previewNumber) {
                    throw new FileNotFoundException("No preview[" + previewNumber +"] defined for " + mr.objectId);
                }

                //See content security check
                if (this.configuration.getUIEnableSeeContentSecurity()) {

                    //retrieve the service
                    HttpSession session = request.getSession();
                    HttpTokenSecurityService security = (HttpTokenSecurityService) session.getAttribute("securSer");
                    if (security == null || security.getSecurityTokens() == null) {
                        //No token service!
                        throw new AccessControlException("No security tokens!");
                    }

                    //content is public if security tokens doesn't exist and is-public flag set
                    boolean isPublicContent = false;
                    if (mr.securityTokens.length == 0 && mr.isPublic == true) {
                        isPublicContent = true;
                    }

                    //check user's credentials
                    if (!isPublicContent && !security.checkSeeContentCredentials(mr.securityTokens)) {
                        throw new AccessControlException("See content denied!");
                    }
                }

                File[] previewFiles = mediaService.getPreviewFiles(mr);
                File previewFile = previewFiles[previewNumber];

                if (!previewFile.exists()) {
                    throw new FileNotFoundException("Preview file doesn't exist in media store!");
                }

                //set the response content type, if possible
                String contentType = getServletContext().getMimeType(previewFile.getName());
                if (contentType != null) {
                    response.setContentType(contentType);
                }

                // Without the attachment disposition, the browser may display the preview inline.
                if (!noDownload) {
                    response.setHeader("Content-disposition", "attachment; filename=" + previewFile.getName());
                }
                response.setContentLength((int)previewFile.length());

                //write preview file to response stream
                writeFileToStream(previewFile, response.getOutputStream());

            } catch (FileNotFoundException ex) {

                // Setting the status works because nothing has been written to out before this
                // point.
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);

            } catch (ArrayIndexOutOfBoundsException ex) {

                response.setStatus(HttpServletResponse.SC_NOT_FOUND);

            } catch (AccessControlException ex) {

                response.setStatus(HttpServletResponse.SC_FORBIDDEN);

            } finally {
                out.close();
            }
        }
        else {
            throw new ServletException("Missing 'objectId' parameter!");
        }
    }

     /**
     * Retrieves a preview file extension from the media service for the document specified in the 'objectId' parameter.
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    protected void processGetPreviewExtensionRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        //get the objectId parameter
        String objectId = request.getParameter(MediaConstants.OBJECT_ID);

        //get the num parameter
        int previewNumber = 0;
        try {
            previewNumber = Integer.parseInt(request.getParameter(MediaConstants.NUMBER));
        } catch (Exception ex) {
            //ignore exxception
        }

        //check the objectId parameter for validity
        if (objectId != null && !objectId.isEmpty()) {

            //setup output, not supporting GZIP for previews
            OutputStream out = response.getOutputStream();

            try {
                //try to find the document
                MediaRecord mr = mediaService.getMediaRecord(objectId);
                if (mr == null) {
                    throw new FileNotFoundException("No record found for" + objectId);
                }

                //get the preview
                if (mr.previewFilenames.length <= previewNumber) {
                    throw new FileNotFoundException("No preview[" + previewNumber +"] defined for " + mr.objectId);
                }

                //See content security check
                if (this.configuration.getUIEnableSeeContentSecurity()) {

                    //retrieve the service
                    HttpSession session = request.getSession();
                    HttpTokenSecurityService security = (HttpTokenSecurityService) session.getAttribute("securSer");
                    if (security == null || security.getSecurityTokens() == null) {
                        //No token service!
                        throw new AccessControlException("No security tokens!");
                    }

                    //content is public if security tokens doesn't exist and is-public flag set
                    boolean isPublicContent = false;
                    if (mr.securityTokens.length == 0 && mr.isPublic == true) {
                        isPublicContent = true;
                    }

                    //check user's credentials
                    if (!isPublicContent && !security.checkSeeContentCredentials(mr.securityTokens)) {
                        throw new AccessControlException("See content denied!");
                    }
                }

                File[] previewFiles = mediaService.getPreviewFiles(mr);
                File previewFile = previewFiles[previewNumber];

                if (!previewFile.exists()) {
                    throw new FileNotFoundException("Preview file doesn't exist in media store!");
                }

                //extract and set the preview file extension
                String previewFileExtension = "";
                // lastIndexOf gives -1 when there is no dot, so start becomes 0 and the extension
                // stays empty. For "page.png" the index is 4, start is 5, and the result is "png".
                int extensionStart = previewFile.getName().lastIndexOf(".")+1;
                if (extensionStart > 0) {
                    previewFileExtension =  previewFile.getName().substring(extensionStart);
                }

                response.setContentLength(previewFileExtension.length());
                response.getOutputStream().println(previewFileExtension);

            } catch (FileNotFoundException ex) {

                response.setStatus(HttpServletResponse.SC_NOT_FOUND);

            } catch (ArrayIndexOutOfBoundsException ex) {

                response.setStatus(HttpServletResponse.SC_NOT_FOUND);

            } catch (AccessControlException ex) {

                response.setStatus(HttpServletResponse.SC_FORBIDDEN);

            } finally {
                out.close();
            }
        }
        else {
            throw new ServletException("Missing 'objectId' parameter!");
        }
    }

    /**
     * Writes a file object to an output stream.
     * @param file
     * @param out
     * @throws IOException
     */
    private void writeFileToStream(File file, OutputStream out) throws IOException
    {
        //open the file
        FileInputStream fileIn = new FileInputStream(file);

        // The caller keeps ownership of out, so only the file stream is closed here.
        try {
            //transfer the bytes
            byte[] buf = new byte[1024];
            int count = 0;
            // FileInputStream.read returns -1 only at end of file, and that ends the loop.
            while ((count = fileIn.read(buf)) >= 0)
            {
                    out.write(buf, 0, count);
            }
        } finally {
            //close the stream
            fileIn.close();
        }
    }

    /**
     * Get a default (unknown) thumbnail for this type of document.
     * @param uri URI of the document from which we should locate a default thumbnail.
     * @return thumbnail file for 'unknown' type of document.
     */
    protected File getDefaultThumbnail(String uri) {

        try {

            // This throws IllegalArgumentException for malformed syntax, which is logged below
            // before the last-resort image is used.
            URI objectUri = URI.create(uri);

            String thumbnailPath = null;
            File thumbnailFile = null;
            Properties defaultThumbnails = this.configuration.getUIDefaultThumbnails();

            //absolute path
            if (objectUri.getScheme() != null) {

                //try by content type
                thumbnailPath = defaultThumbnails.getProperty(objectUri.getAuthority());

                //found a thumbnail based on content type
                if (thumbnailPath != null) {

                    // getRealPath may return null, and new File(null) then throws
                    // NullPointerException, which the RuntimeException catch turns into the
                    // fallback.
                    thumbnailFile = new File(getServletContext().getRealPath(thumbnailPath));

                    if (thumbnailFile.exists()) {
                        return thumbnailFile;
                    } else {
                        // When the path does not resolve inside the web app, it is returned as
                        // given, and that file may not exist.
                        return new File(thumbnailPath);
                    }
                }

                //try wildcard
                thumbnailPath = defaultThumbnails.getProperty("*");

                if (thumbnailPath != null) {

                    thumbnailFile = new File(getServletContext().getRealPath(thumbnailPath));

                    if (thumbnailFile.exists()) {
                        return thumbnailFile;
                    } else {
                        return new File(thumbnailPath);
                    }
                }

                log ("No default thumbnail defined for " + uri);
            }

        } catch (IllegalArgumentException ex) {
            // This catch must stay before RuntimeException, its superclass, or it would be
            // unreachable and fail to compile.
            log ("Trouble getting defaultThumbnail: " + ex.getMessage());
        } catch (RuntimeException ex) {
            //e.g. no authority or unresolvable path, use the fallback below
        }

        //absolute last resort, if all else failed
        return new File(getServletContext().getRealPath("images/unknown.gif"));
    }

    /**
     * Utility for writing a file to an output stream.
     * @param f
     * @param out
     * @throws IOException
     */
    protected void writeFile( File f, OutputStream out ) throws IOException {
            // Same copy loop as writeFileToStream. The caller keeps ownership of out.
            FileInputStream fileIn = new FileInputStream(f);
            try {
                    byte[] buf = new byte[1024];
                    int count = 0;
                    while ((count = fileIn.read(buf)) >= 0) {
                            out.write(buf, 0, count);
                    }
            } finally {
                    fileIn.close();
            }
    }

    /**
     * Servlet get request handler.
     * @param request
     * @param response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        //simple process, either get the thumbnail or the preview
        if (request.getPathInfo() != null) {

            //handle request for thumbnail
            if (request.getPathInfo().equalsIgnoreCase("/getthumbnail")) {
                processGetThumbnailRequest(request, response);
            }

           //handle request for preview
            else if (request.getPathInfo().equalsIgnoreCase("/getpreview")) {
                processGetPreviewRequest(request, response);
            }

            //handle request for preview extension
            else if (request.getPathInfo().equalsIgnoreCase("/getpreviewextension")) {
                processGetPreviewExtensionRequest(request, response);
            }

            //no thumbnail request
            else {
                throw new ServletException("Unsupported request!");
            }
        }
        else  {
            throw new ServletException("No request.  Use /getthumbnail or /getpreview.");
        }
    }

    /**
     * Servlet post request handler.
     * @param request
     * @param response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Only GET is served. Every POST is rejected.
        throw new ServletException("Unsupported request!");
    }

    /**
     * Returns a short description of the servlet.
     */
    @Override
    public String getServletInfo() {
        return "Servlet front-end for the Melralix Media Service";
    }
}
