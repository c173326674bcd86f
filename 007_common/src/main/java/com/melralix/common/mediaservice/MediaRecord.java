/*
 * Holds the stored state of one media object: its id and derived id hash, its content hash, the
 * file names grouped as thumbnails, previews and metadata, security tokens, a public flag, a
 * post-process flag and a last-update time. The three constructors chain, so the hash is computed
 * in the shortest one. The arrays start empty rather than null unless a longer constructor passes
 * null.
 */
package com.melralix.common.mediaservice;

import org.apache.commons.codec.digest.DigestUtils;

public class MediaRecord {
    public final String objectIdHash;
    public final String objectId;
    public String contentHash;
    public String[] thumbnailFilenames = new String[0];
    public String[] previewFilenames = new String[0];
    public String[] metadataFilenames = new String[0];
    public String[] securityTokens = new String[0];
    public boolean isPublic = false;
    public boolean shouldPostProcess;
    /**
     * Stays 0 unless the nine-argument constructor is used.
     */
    public long lastUpdated;
    
    public MediaRecord(String objectId, String contentHash, boolean shouldPostProcess) {
        this.objectId = objectId;
        this.objectIdHash = hashObjectId(objectId);
        this.contentHash = contentHash;
        this.shouldPostProcess = shouldPostProcess;
    }
    
    public MediaRecord(String objectId, String contentHash, String[] thumbnailFilenames, String[] previewFilenames,
            String[] metadataFilenames,  String[] securityTokens, boolean isPublic, boolean shouldPostProcess) {
        this(objectId, contentHash, shouldPostProcess);
        this.thumbnailFilenames = thumbnailFilenames;
        this.previewFilenames = previewFilenames;
        this.metadataFilenames = metadataFilenames;
        this.securityTokens = securityTokens;
        this.isPublic = isPublic;
    }
    
    public MediaRecord(String objectId, String contentHash, String[] thumbnailFilenames, String[] previewFilenames,
            String[] metadataFilenames,  String[] securityTokens, boolean isPublic, boolean shouldPostProcess,
            long lastUpdated) {
        this(objectId, contentHash,thumbnailFilenames, previewFilenames, 
        metadataFilenames,  securityTokens, isPublic, shouldPostProcess);
        this.lastUpdated = lastUpdated;
    }
    
    public static String hashObjectId(String objectId){
        // Lower-casing first makes ids that differ only in case share one 32-character hex hash,
        // and so one storage folder in MediaService; a null id throws NullPointerException.
        return DigestUtils.md5Hex(objectId.toLowerCase());
    }
}
