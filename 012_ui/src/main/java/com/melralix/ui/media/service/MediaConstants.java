/*
 * String constants for the media servlet: path prefixes for its thumbnail, preview and
 * preview-extension endpoints, request parameter names, and names for the service and an access
 * error.
 */
package com.melralix.ui.media.service;

public class MediaConstants {
    //servlet locations
    public final static String MEDIASERVLET = "/mediaservlet/";
    /**
     * Each endpoint constant ends in "?" so a query can follow, e.g.
     * "/mediaservlet/getthumbnail?objectId=...".
     */
    public final static String MEDIASERVLET_GETTHUMBNAIL = MEDIASERVLET + "getthumbnail?";
    public final static String MEDIASERVLET_GETPREVIEW = MEDIASERVLET + "getpreview?";
    public final static String MEDIASERVLET_GETPREVIEWEXTENSION = MEDIASERVLET + "getpreviewextension?";

    //servlet request attributes
    public final static String DOC_ID = "uri";
    public final static String OBJECT_ID = "objectId";
    /**
     * The servlet reads "num" as a zero-based index into the record's files; a missing or
     * non-numeric value becomes 0.
     */
    public final static String NUMBER = "num";

    public final static String MEDIA_SERVICE_NAME = "mediaservice";

    public final static String ERROR_ACCESS = "ErrorAccessMediaService";
}
