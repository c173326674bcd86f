-- Table behind the realm-config namespace: one row per realm config. config and role_names hold
-- EDN text, read back by deserialize.
CREATE TABLE IF NOT EXISTS realm_config (
  id VARCHAR(36) NOT NULL PRIMARY KEY,
  name VARCHAR(255) NOT NULL,
  realm_type VARCHAR(32) NOT NULL,
  enabled BOOLEAN NOT NULL,
  created_at DATETIME(3) NOT NULL,
  updated_at DATETIME(3) NULL,
  role_names TEXT NULL,
  config TEXT NULL
);
