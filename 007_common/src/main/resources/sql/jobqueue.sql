-- Job queue and media store of com.melralix.common (MySQL / MariaDB dialect).
-- Load into the database that SystemConfig.DatabaseServerName names, e.g.
--   mariadb -h 127.0.0.1 -u root melralix < jobqueue.sql
-- Enums are stored as ordinals: jobAction ADD=0, DELETE=1; state NEW=0, INPROCESS=1, SUCCESS=2,
-- FAILED=3. List columns hold names joined with '|'. lastUpdated is in epoch milliseconds.

CREATE TABLE IF NOT EXISTS jobqueue (
  objectIdHash CHAR(32) NOT NULL PRIMARY KEY,
  objectId VARCHAR(2048) NOT NULL,
  jobAction TINYINT NOT NULL,
  state TINYINT NOT NULL,
  priority INT NOT NULL,
  metadata MEDIUMTEXT,
  pipeline VARCHAR(255),
  processorId VARCHAR(64),
  queued TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  INDEX jobqueue_next (state, pipeline, priority)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS media (
  objectIdHash CHAR(32) NOT NULL PRIMARY KEY,
  objectId VARCHAR(2048) NOT NULL,
  contentHash CHAR(32) NOT NULL,
  thumbnailFilenames TEXT NOT NULL,
  previewFilenames TEXT NOT NULL,
  metadataFilenames TEXT NOT NULL,
  securityTokens TEXT NOT NULL,
  isPublic BOOLEAN NOT NULL DEFAULT FALSE,
  postProcess BOOLEAN NOT NULL DEFAULT FALSE,
  lastUpdated BIGINT NOT NULL,
  INDEX media_content (contentHash),
  INDEX media_updated (lastUpdated)
) DEFAULT CHARSET=utf8mb4;

DROP PROCEDURE IF EXISTS jobAdd;
DROP PROCEDURE IF EXISTS jobGetNext;
DROP PROCEDURE IF EXISTS jobUpdateWip;
DROP PROCEDURE IF EXISTS mediaUpdate;
DROP PROCEDURE IF EXISTS mediaDelete;
DROP PROCEDURE IF EXISTS mediaLookup;
DROP PROCEDURE IF EXISTS mediaContentLookup;
DROP PROCEDURE IF EXISTS mediaUpdatedAfter;

DELIMITER //

-- Queues a job; a job queued again for the same object replaces the earlier one and is NEW again.
CREATE PROCEDURE jobAdd(IN objectIdHash CHAR(32), IN jobAction TINYINT, IN state TINYINT, IN priority INT,
                        IN objectId VARCHAR(2048), IN metadata MEDIUMTEXT, IN pipeline VARCHAR(255))
BEGIN
  INSERT INTO jobqueue (objectIdHash, objectId, jobAction, state, priority, metadata, pipeline, processorId, queued)
  VALUES (objectIdHash, objectId, jobAction, state, priority, metadata, pipeline, NULL, CURRENT_TIMESTAMP(3))
  ON DUPLICATE KEY UPDATE jobqueue.objectId = objectId, jobqueue.jobAction = jobAction, jobqueue.state = state,
    jobqueue.priority = priority, jobqueue.metadata = metadata, jobqueue.pipeline = pipeline,
    jobqueue.processorId = NULL, jobqueue.queued = CURRENT_TIMESTAMP(3);
END //

-- Claims the NEW job of one of the comma-separated pipelines with the highest priority (oldest
-- first) for the processor and returns it, now INPROCESS; no row when there is none.
CREATE PROCEDURE jobGetNext(IN supportedPipelines TEXT, IN procId VARCHAR(64))
BEGIN
  DECLARE nextHash CHAR(32) DEFAULT NULL;
  DECLARE CONTINUE HANDLER FOR NOT FOUND SET nextHash = NULL;
  START TRANSACTION;
  SELECT j.objectIdHash INTO nextHash FROM jobqueue j
   WHERE j.state = 0 AND FIND_IN_SET(j.pipeline, supportedPipelines) > 0
   ORDER BY j.priority DESC, j.queued LIMIT 1 FOR UPDATE;
  UPDATE jobqueue j SET j.state = 1, j.processorId = procId WHERE j.objectIdHash = nextHash;
  COMMIT;
  SELECT j.objectId, j.jobAction, j.metadata, j.pipeline, j.state FROM jobqueue j WHERE j.objectIdHash = nextHash;
END //

-- Sets the status of the object's job that is in process.
CREATE PROCEDURE jobUpdateWip(IN objectIdHashToUpdate CHAR(32), IN newState TINYINT)
BEGIN
  UPDATE jobqueue j SET j.state = newState WHERE j.objectIdHash = objectIdHashToUpdate AND j.state = 1;
END //

CREATE PROCEDURE mediaUpdate(IN objectIdHash CHAR(32), IN objectId VARCHAR(2048), IN contentHash CHAR(32),
                             IN thumbnailFilenames TEXT, IN previewFilenames TEXT, IN metadataFilenames TEXT,
                             IN securityTokens TEXT, IN isPublic BOOLEAN, IN postProcess BOOLEAN, IN lastUpdated BIGINT)
BEGIN
  INSERT INTO media (objectIdHash, objectId, contentHash, thumbnailFilenames, previewFilenames, metadataFilenames,
                     securityTokens, isPublic, postProcess, lastUpdated)
  VALUES (objectIdHash, objectId, IFNULL(contentHash, ''), IFNULL(thumbnailFilenames, ''), IFNULL(previewFilenames, ''),
          IFNULL(metadataFilenames, ''), IFNULL(securityTokens, ''), isPublic, postProcess, lastUpdated)
  ON DUPLICATE KEY UPDATE media.objectId = objectId, media.contentHash = IFNULL(contentHash, ''),
    media.thumbnailFilenames = IFNULL(thumbnailFilenames, ''), media.previewFilenames = IFNULL(previewFilenames, ''),
    media.metadataFilenames = IFNULL(metadataFilenames, ''), media.securityTokens = IFNULL(securityTokens, ''),
    media.isPublic = isPublic, media.postProcess = postProcess, media.lastUpdated = lastUpdated;
END //

CREATE PROCEDURE mediaDelete(IN objectIdHash CHAR(32))
BEGIN
  DELETE FROM media WHERE media.objectIdHash = objectIdHash;
END //

CREATE PROCEDURE mediaLookup(IN objectIdHash CHAR(32))
BEGIN
  SELECT m.objectId, m.objectIdHash, m.contentHash, m.thumbnailFilenames, m.previewFilenames, m.metadataFilenames,
         m.securityTokens, m.isPublic, m.postProcess, m.lastUpdated
    FROM media m WHERE m.objectIdHash = objectIdHash;
END //

-- The first object stored with that content.
CREATE PROCEDURE mediaContentLookup(IN contentHash CHAR(32))
BEGIN
  SELECT m.objectId, m.objectIdHash, m.contentHash, m.thumbnailFilenames, m.previewFilenames, m.metadataFilenames,
         m.securityTokens, m.isPublic, m.postProcess, m.lastUpdated
    FROM media m WHERE m.contentHash = contentHash ORDER BY m.lastUpdated LIMIT 1;
END //

-- Ids of the objects stored after lastTime (epoch milliseconds), oldest first.
CREATE PROCEDURE mediaUpdatedAfter(IN lastTime BIGINT)
BEGIN
  SELECT m.objectId FROM media m WHERE m.lastUpdated > lastTime ORDER BY m.lastUpdated;
END //

DELIMITER ;
