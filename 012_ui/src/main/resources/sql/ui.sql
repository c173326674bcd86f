-- Users, security groups, options, preferences, saved searches, mashups and session statistics of the
-- web UI (012_ui), MySQL / MariaDB dialect. Load into the database that SystemConfig.DatabaseServerName
-- names, e.g.
--   mariadb -h 127.0.0.1 -u root melralix < ui.sql
-- Dates are passed in and returned as 'yyyy/MM/dd HH:mm:ss' text. Id lists are comma separated.
-- Permission bits of a security group: 1 search, 2 admin login, 4 administration.
-- User 1 holds the default preference and the options (the first user added, see the README).

CREATE TABLE IF NOT EXISTS lang (
  lang_code VARCHAR(10) NOT NULL PRIMARY KEY,
  lang_name VARCHAR(64) NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sort (
  sort_id INT NOT NULL PRIMARY KEY,
  name VARCHAR(64) NOT NULL,
  ordered INT NOT NULL,
  ascending INT NOT NULL
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS opt (
  user_id INT NOT NULL,
  option_code VARCHAR(64) NOT NULL,
  option_list TEXT,
  PRIMARY KEY (user_id, option_code)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS preference (
  user_id INT NOT NULL PRIMARY KEY,
  skin VARCHAR(64),
  ui_lang VARCHAR(10),
  query_lang VARCHAR(10),
  per_page INT,
  num_saved INT,
  num_beforematch INT,
  num_aftermatch INT,
  num_columns INT,
  gallery_caption VARCHAR(255),
  cats_viewed TEXT,
  st_type INT,
  vw_type VARCHAR(32),
  displayed_fields TEXT,
  layout VARCHAR(32),
  anonymous_allowed INT,
  preserve TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS users (
  user_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  login VARCHAR(255) NOT NULL UNIQUE,
  pw VARCHAR(255),
  user_type INT NOT NULL DEFAULT 0,
  map_to INT NOT NULL DEFAULT -1,
  auth VARCHAR(255) NOT NULL DEFAULT ''
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS security_group (
  group_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(255) NOT NULL UNIQUE,
  permissions BIGINT NOT NULL DEFAULT 0
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_group (
  user_id INT NOT NULL,
  group_id INT NOT NULL,
  PRIMARY KEY (user_id, group_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS saved_search (
  search_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  q TEXT,
  context TEXT,
  breadcrumb TEXT,
  params TEXT,
  date_created DATETIME NOT NULL,
  INDEX saved_search_user (user_id)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mashup (
  mashup_id INT NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  servers TEXT,
  mashup_type VARCHAR(32) NOT NULL,
  parser VARCHAR(255) NOT NULL,
  params TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sess_trkr (
  sess_id VARCHAR(128) NOT NULL PRIMARY KEY,
  login VARCHAR(255),
  sess_url TEXT,
  client_addr VARCHAR(64),
  user_agent VARCHAR(255),
  nvisits INT NOT NULL DEFAULT 0,
  creation DATETIME,
  last_accessed DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sess_page (
  sess_id VARCHAR(128) NOT NULL,
  login VARCHAR(255) NOT NULL DEFAULT '',
  uri VARCHAR(1024) NOT NULL,
  nvisits INT NOT NULL DEFAULT 0,
  first_accessed DATETIME,
  last_accessed DATETIME,
  INDEX sess_page_sess (sess_id)
) DEFAULT CHARSET=utf8mb4;

-- Seed rows start-up needs: languages, sort types, the options and user 1's default preference.
INSERT IGNORE INTO lang (lang_code, lang_name) VALUES ('en', 'English'), ('fr', 'French'), ('de', 'German');
INSERT IGNORE INTO sort (sort_id, name, ordered, ascending) VALUES
  (0, 'relevance', 0, 0), (1, 'date', 1, 0), (2, 'size', 1, 0);
INSERT IGNORE INTO opt (user_id, option_code, option_list) VALUES
  (1, 'hitsPerPage', '10, 20, 50, 100'),
  (1, 'ui_lang', 'en'),
  (1, 'securCatId', 'security'),
  (1, 'numSavedSearches', '10'),
  (1, 'numSurroundMatch', '5'),
  (1, 'numOptions', '10'),
  (1, 'anonymousLogin', 'false'),
  (1, 'sources-searched', ''),
  (1, 'relateddoc-query', ''),
  (1, 'color_bg', '#FFFFFF'),
  (1, 'color_refine', '#FFFFFF'),
  (1, 'color_mainview', '#FFFFFF'),
  (1, 'icon_main', 'melralix.png');
-- The refine panel's views (categories of the component config's RefinementCategoryList): charts,
-- sliders, drop-down lists.
INSERT IGNORE INTO opt (user_id, option_code, option_list) VALUES
  (1, 'chart_refineData', 'Type'),
  (1, 'chart_refineType', 'PieChart'),
  (1, 'chart_refine3D', 'false'),
  (1, 'chart_data', 'Author'),
  (1, 'chart_type', 'PieChart'),
  (1, 'slider_refineData', 'Date'),
  (1, 'slider_refineType', 'date'),
  (1, 'dropdown_refine', 'Author');
-- The actions offered on each hit (hex mask of ViewActions: 1 preview, 10 download, 100 profile,
-- 1000 e-mail), set in the admin console.
INSERT IGNORE INTO opt (user_id, option_code, option_list) VALUES
  (1, 'actions-result', '1111');
INSERT IGNORE INTO preference (user_id, skin, ui_lang, query_lang, per_page, num_saved, num_beforematch,
  num_aftermatch, num_columns, gallery_caption, cats_viewed, st_type, vw_type, displayed_fields, layout,
  anonymous_allowed, preserve)
  VALUES (1, 'blue', 'en', 'en', 10, 10, 50, 150, 5, '', 'Source, Date, Type, Author', 0, 'tabular', 'title, date, size',
          'refineRight', 0, '');
INSERT IGNORE INTO security_group (group_id, name, permissions) VALUES
  (1, 'Administrators', 7), (2, 'Users', 1);

DROP PROCEDURE IF EXISTS getAllUsers;
DROP PROCEDURE IF EXISTS getUsers;
DROP PROCEDURE IF EXISTS isSamePassword;
DROP PROCEDURE IF EXISTS addUser;
DROP PROCEDURE IF EXISTS addInternalUser;
DROP PROCEDURE IF EXISTS updatePassword;
DROP PROCEDURE IF EXISTS updateUser;
DROP PROCEDURE IF EXISTS deleteUser;
DROP PROCEDURE IF EXISTS userExists;
DROP PROCEDURE IF EXISTS getUser;
DROP PROCEDURE IF EXISTS getInternalUser;
DROP PROCEDURE IF EXISTS getSecurityGroups;
DROP PROCEDURE IF EXISTS addSecurityGroup;
DROP PROCEDURE IF EXISTS updateSecurityGroup;
DROP PROCEDURE IF EXISTS deleteSecurityGroup;
DROP PROCEDURE IF EXISTS securityGroupExists;
DROP PROCEDURE IF EXISTS getSecurityGroupIds;
DROP PROCEDURE IF EXISTS getSecurityGroupById;
DROP PROCEDURE IF EXISTS getSecurityGroup;
DROP PROCEDURE IF EXISTS getMashupList;
DROP PROCEDURE IF EXISTS getMashup;
DROP PROCEDURE IF EXISTS getMashupFromType;
DROP PROCEDURE IF EXISTS mashupExists;
DROP PROCEDURE IF EXISTS updateMashup;
DROP PROCEDURE IF EXISTS getSavedSearches;
DROP PROCEDURE IF EXISTS addSavedSearch;
DROP PROCEDURE IF EXISTS updateSavedSearch;
DROP PROCEDURE IF EXISTS deleteSavedSearches;
DROP PROCEDURE IF EXISTS deleteSavedSearchesByName;
DROP PROCEDURE IF EXISTS getSessTrkrs;
DROP PROCEDURE IF EXISTS addSessTrkr;
DROP PROCEDURE IF EXISTS updateSessTrkr;
DROP PROCEDURE IF EXISTS sessExists;
DROP PROCEDURE IF EXISTS addSessPage;
DROP PROCEDURE IF EXISTS updateSessPage;
DROP PROCEDURE IF EXISTS sessPageExists;
DROP PROCEDURE IF EXISTS getSessPages;

DELIMITER //

-- ---------------------------------------------------------------------------------------- users

CREATE PROCEDURE getAllUsers()
BEGIN
  SELECT user_id, login, pw, user_type, map_to, auth FROM users ORDER BY login;
END //

CREATE PROCEDURE getUsers(IN p_type INT)
BEGIN
  SELECT user_id, login, pw, map_to, auth FROM users WHERE user_type = p_type ORDER BY login;
END //

CREATE PROCEDURE isSamePassword(IN p_login VARCHAR(255), IN p_pw VARCHAR(255))
BEGIN
  SELECT COUNT(*) > 0 FROM users WHERE login = p_login AND pw = p_pw;
END //

-- A linked user: signed in by another security source, so no password of its own.
CREATE PROCEDURE addUser(IN p_login VARCHAR(255), IN p_type INT, IN p_map_to INT, IN p_auth VARCHAR(255),
                         IN p_group_ids TEXT)
BEGIN
  INSERT INTO users (login, pw, user_type, map_to, auth) VALUES (p_login, NULL, p_type, p_map_to, p_auth);
  INSERT INTO user_group (user_id, group_id)
    SELECT LAST_INSERT_ID(), group_id FROM security_group WHERE FIND_IN_SET(group_id, p_group_ids);
END //

-- A built-in user, signed in with the password stored here.
CREATE PROCEDURE addInternalUser(IN p_login VARCHAR(255), IN p_pw VARCHAR(255), IN p_type INT, IN p_map_to INT,
                                 IN p_auth VARCHAR(255), IN p_group_ids TEXT)
BEGIN
  INSERT INTO users (login, pw, user_type, map_to, auth) VALUES (p_login, p_pw, p_type, p_map_to, p_auth);
  INSERT INTO user_group (user_id, group_id)
    SELECT LAST_INSERT_ID(), group_id FROM security_group WHERE FIND_IN_SET(group_id, p_group_ids);
END //

CREATE PROCEDURE updatePassword(IN p_login VARCHAR(255), IN p_pw VARCHAR(255))
BEGIN
  UPDATE users SET pw = p_pw WHERE login = p_login;
END //

CREATE PROCEDURE updateUser(IN p_id INT, IN p_login VARCHAR(255), IN p_type INT, IN p_map_to INT,
                            IN p_auth VARCHAR(255), IN p_group_ids TEXT)
BEGIN
  UPDATE users SET login = p_login, user_type = p_type, map_to = p_map_to, auth = p_auth WHERE user_id = p_id;
  DELETE FROM user_group WHERE user_id = p_id;
  INSERT INTO user_group (user_id, group_id)
    SELECT p_id, group_id FROM security_group WHERE FIND_IN_SET(group_id, p_group_ids);
END //

CREATE PROCEDURE deleteUser(IN p_id INT)
BEGIN
  DELETE FROM user_group WHERE user_id = p_id;
  DELETE FROM saved_search WHERE user_id = p_id;
  DELETE FROM preference WHERE user_id = p_id;
  DELETE FROM users WHERE user_id = p_id;
END //

CREATE PROCEDURE userExists(IN p_login VARCHAR(255))
BEGIN
  SELECT COUNT(*) > 0 FROM users WHERE login = p_login;
END //

CREATE PROCEDURE getUser(IN p_login VARCHAR(255))
BEGIN
  SELECT user_id FROM users WHERE login = p_login;
END //

CREATE PROCEDURE getInternalUser(IN p_login VARCHAR(255), IN p_pw VARCHAR(255))
BEGIN
  SELECT user_id FROM users WHERE login = p_login AND pw IS NOT NULL AND pw = p_pw;
END //

-- ------------------------------------------------------------------------------ security groups

CREATE PROCEDURE getSecurityGroups()
BEGIN
  SELECT group_id, name, permissions FROM security_group ORDER BY name;
END //

CREATE PROCEDURE addSecurityGroup(IN p_name VARCHAR(255), IN p_permissions BIGINT, IN p_user_ids TEXT)
BEGIN
  INSERT INTO security_group (name, permissions) VALUES (p_name, p_permissions);
  INSERT INTO user_group (user_id, group_id)
    SELECT user_id, LAST_INSERT_ID() FROM users WHERE FIND_IN_SET(user_id, p_user_ids);
END //

CREATE PROCEDURE updateSecurityGroup(IN p_id INT, IN p_name VARCHAR(255), IN p_permissions BIGINT,
                                     IN p_user_ids TEXT)
BEGIN
  UPDATE security_group SET name = p_name, permissions = p_permissions WHERE group_id = p_id;
  DELETE FROM user_group WHERE group_id = p_id;
  INSERT INTO user_group (user_id, group_id)
    SELECT user_id, p_id FROM users WHERE FIND_IN_SET(user_id, p_user_ids);
END //

CREATE PROCEDURE deleteSecurityGroup(IN p_id INT)
BEGIN
  DELETE FROM user_group WHERE group_id = p_id;
  DELETE FROM security_group WHERE group_id = p_id;
END //

CREATE PROCEDURE securityGroupExists(IN p_name VARCHAR(255))
BEGIN
  SELECT COUNT(*) > 0 FROM security_group WHERE name = p_name;
END //

CREATE PROCEDURE getSecurityGroupIds(IN p_user_id INT)
BEGIN
  SELECT group_id FROM user_group WHERE user_id = p_user_id;
END //

CREATE PROCEDURE getSecurityGroupById(IN p_id INT)
BEGIN
  SELECT name, permissions FROM security_group WHERE group_id = p_id;
END //

CREATE PROCEDURE getSecurityGroup(IN p_name VARCHAR(255))
BEGIN
  SELECT group_id, permissions FROM security_group WHERE name = p_name;
END //

-- -------------------------------------------------------------------------------------- mashups

CREATE PROCEDURE getMashupList()
BEGIN
  SELECT mashup_id, name, servers, mashup_type, parser, params FROM mashup ORDER BY mashup_id;
END //

CREATE PROCEDURE getMashup(IN p_id INT)
BEGIN
  SELECT mashup_id, name, servers, mashup_type, parser, params FROM mashup WHERE mashup_id = p_id;
END //

CREATE PROCEDURE getMashupFromType(IN p_type VARCHAR(32))
BEGIN
  SELECT mashup_id, name, servers, mashup_type, parser, params FROM mashup WHERE mashup_type = p_type
    ORDER BY mashup_id;
END //

CREATE PROCEDURE mashupExists(IN p_id INT)
BEGIN
  SELECT COUNT(*) > 0 FROM mashup WHERE mashup_id = p_id;
END //

CREATE PROCEDURE updateMashup(IN p_id INT, IN p_name VARCHAR(255), IN p_servers TEXT, IN p_type VARCHAR(32),
                              IN p_params TEXT)
BEGIN
  UPDATE mashup SET name = p_name, servers = p_servers, mashup_type = p_type, params = p_params
    WHERE mashup_id = p_id;
END //

-- ------------------------------------------------------------------------------- saved searches

-- p_order is 'name asc' or 'date_created asc'.
CREATE PROCEDURE getSavedSearches(IN p_user_id INT, IN p_order VARCHAR(64))
BEGIN
  SELECT search_id, name, q, context, breadcrumb, params,
         DATE_FORMAT(date_created, '%Y/%m/%d %H:%i:%s') AS dateStr
    FROM saved_search WHERE user_id = p_user_id
    ORDER BY CASE WHEN p_order LIKE 'date_created%' THEN date_created END, name, date_created;
END //

CREATE PROCEDURE addSavedSearch(IN p_q TEXT, IN p_name VARCHAR(255), IN p_user_id INT, IN p_context TEXT,
                                IN p_breadcrumb TEXT, IN p_params TEXT, IN p_date VARCHAR(32))
BEGIN
  INSERT INTO saved_search (user_id, name, q, context, breadcrumb, params, date_created)
    VALUES (p_user_id, p_name, p_q, p_context, p_breadcrumb, p_params, STR_TO_DATE(p_date, '%Y/%m/%d %H:%i:%s'));
END //

CREATE PROCEDURE updateSavedSearch(IN p_q TEXT, IN p_name VARCHAR(255), IN p_user_id INT, IN p_context TEXT,
                                   IN p_breadcrumb TEXT, IN p_params TEXT, IN p_date VARCHAR(32))
BEGIN
  UPDATE saved_search SET q = p_q, context = p_context, breadcrumb = p_breadcrumb, params = p_params,
                          date_created = STR_TO_DATE(p_date, '%Y/%m/%d %H:%i:%s')
    WHERE user_id = p_user_id AND name = p_name;
END //

CREATE PROCEDURE deleteSavedSearches(IN p_user_id INT, IN p_search_id INT)
BEGIN
  DELETE FROM saved_search WHERE user_id = p_user_id AND search_id = p_search_id;
END //

CREATE PROCEDURE deleteSavedSearchesByName(IN p_user_id INT, IN p_name VARCHAR(255))
BEGIN
  DELETE FROM saved_search WHERE user_id = p_user_id AND name = p_name;
END //

-- ---------------------------------------------------------------------------- session tracking

-- p_order may name a column to sort by (login, client_addr, nvisits, last_accessed); else by creation.
CREATE PROCEDURE getSessTrkrs(IN p_order VARCHAR(64))
BEGIN
  SELECT sess_id, login, sess_url, client_addr, user_agent, nvisits,
         DATE_FORMAT(creation, '%Y/%m/%d %H:%i:%s') AS creation,
         DATE_FORMAT(last_accessed, '%Y/%m/%d %H:%i:%s') AS last_accessed
    FROM sess_trkr
    ORDER BY CASE p_order WHEN 'login' THEN login WHEN 'client_addr' THEN client_addr END,
             CASE p_order WHEN 'nvisits' THEN nvisits END,
             CASE p_order WHEN 'last_accessed' THEN sess_trkr.last_accessed END,
             sess_trkr.creation;
END //

-- The three empty arguments the caller passes before the URL are not stored.
CREATE PROCEDURE addSessTrkr(IN p_id VARCHAR(128), IN p_login VARCHAR(255), IN p_nvisits INT,
                             IN p_unused1 VARCHAR(255), IN p_unused2 VARCHAR(255), IN p_unused3 VARCHAR(255),
                             IN p_url TEXT, IN p_addr VARCHAR(64), IN p_agent VARCHAR(255), IN p_creation VARCHAR(32))
BEGIN
  INSERT INTO sess_trkr (sess_id, login, sess_url, client_addr, user_agent, nvisits, creation, last_accessed)
    VALUES (p_id, p_login, p_url, p_addr, p_agent, p_nvisits, STR_TO_DATE(p_creation, '%Y/%m/%d %H:%i:%s'),
            STR_TO_DATE(p_creation, '%Y/%m/%d %H:%i:%s'));
END //

CREATE PROCEDURE updateSessTrkr(IN p_id VARCHAR(128), IN p_login VARCHAR(255), IN p_nvisits INT,
                                IN p_last_accessed VARCHAR(32))
BEGIN
  UPDATE sess_trkr SET login = p_login, nvisits = p_nvisits,
                       last_accessed = STR_TO_DATE(p_last_accessed, '%Y/%m/%d %H:%i:%s')
    WHERE sess_id = p_id;
END //

CREATE PROCEDURE sessExists(IN p_id VARCHAR(128))
BEGIN
  SELECT COUNT(*) > 0 FROM sess_trkr WHERE sess_id = p_id;
END //

CREATE PROCEDURE addSessPage(IN p_id VARCHAR(128), IN p_login VARCHAR(255), IN p_uri VARCHAR(1024), IN p_count INT,
                             IN p_first VARCHAR(32), IN p_last VARCHAR(32))
BEGIN
  INSERT INTO sess_page (sess_id, login, uri, nvisits, first_accessed, last_accessed)
    VALUES (p_id, p_login, p_uri, p_count, STR_TO_DATE(p_first, '%Y/%m/%d %H:%i:%s'),
            STR_TO_DATE(p_last, '%Y/%m/%d %H:%i:%s'));
END //

CREATE PROCEDURE updateSessPage(IN p_id VARCHAR(128), IN p_login VARCHAR(255), IN p_uri VARCHAR(1024),
                                IN p_count INT, IN p_last VARCHAR(32))
BEGIN
  UPDATE sess_page SET nvisits = p_count, last_accessed = STR_TO_DATE(p_last, '%Y/%m/%d %H:%i:%s')
    WHERE sess_id = p_id AND uri = p_uri AND login = p_login;
END //

CREATE PROCEDURE sessPageExists(IN p_id VARCHAR(128), IN p_uri VARCHAR(1024), IN p_login VARCHAR(255))
BEGIN
  SELECT COUNT(*) > 0 FROM sess_page WHERE sess_id = p_id AND uri = p_uri AND login = p_login;
END //

CREATE PROCEDURE getSessPages(IN p_id VARCHAR(128))
BEGIN
  SELECT uri, login, nvisits,
         DATE_FORMAT(first_accessed, '%Y/%m/%d %H:%i:%s') AS first_accessed,
         DATE_FORMAT(last_accessed, '%Y/%m/%d %H:%i:%s') AS last_accessed
    FROM sess_page WHERE sess_id = p_id ORDER BY first_accessed;
END //

DELIMITER ;
