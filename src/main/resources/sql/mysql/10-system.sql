-- System administration: menus, resources (pages) and their permissions, roles, sequences (MariaDB 10.11)
-- Ids come from SequenceUtils (WFO_SEQUENCE), not AUTO_INCREMENT:
--   ACWS_RES       MENU_ID, RES_ID, AUTH_ID
--   ACWS_ROLE      ROLE_ID
--   ACWS_MENU_AUTH ID of WFO_MENU_RES, WFO_ROLE_AUTH, WFO_ROLE_MENU_RES, WFO_ROLE_USER
-- Codes:
--   WFO_MENU.STATUS             1 = enabled (chgMenuStatus, saveOrUpdateMenuInfo), other = disabled
--   WFO_MENU.PARENT_MENU_ID     0 = top level
--   WFO_MENU_RES.IS_ENTER       1 = may be a role's entry page of the menu, 0 = not
--   WFO_RESOURCE.IS_DEV         2 = created in the administration UI (AcwsResourceServiceImpl)
--   WFO_RESOURCE_AUTH.TYPE      1 = operation permission, 2 = data permission
--   WFO_RESOURCE_AUTH.STATUS    1 = enabled, 2 = disabled
--   WFO_RESOURCE_AUTH.GROUP_TYPE (data permissions) 1 = single choice in the group, 2 = multiple choice
--   WFO_ROLE.TYPE               1 = built-in role, 2 = role created in the UI (saveOrUpdateRoleInfo)
--   WFO_ROLE.STATUS             1 = enabled

CREATE TABLE IF NOT EXISTS WFO_MENU (
  MENU_ID        BIGINT        NOT NULL,
  PARENT_MENU_ID BIGINT        NOT NULL DEFAULT 0,
  MENU_NAME      VARCHAR(200),
  MEMO           VARCHAR(1000),
  ICON1          VARCHAR(200),
  STATUS         INT,
  SEQNO          INT,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (MENU_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS WFO_RESOURCE (
  RES_ID         BIGINT        NOT NULL,
  RES_NAME       VARCHAR(200),
  TYPE           INT,
  PATH           VARCHAR(1000),
  MEMO           VARCHAR(1000),
  MEMO_SETTINGS  TEXT,
  IS_DEV         INT,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (RES_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS WFO_MENU_RES (
  ID             BIGINT        NOT NULL,
  MENU_ID        BIGINT        NOT NULL,
  RES_ID         BIGINT        NOT NULL,
  IS_ENTER       INT           NOT NULL DEFAULT 0,
  SEQNO          INT,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (ID),
  UNIQUE KEY UK_WFO_MENU_RES (MENU_ID, RES_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS WFO_RESOURCE_AUTH (
  AUTH_ID        BIGINT        NOT NULL,
  RES_ID         BIGINT        NOT NULL,
  AUTH_NAME      VARCHAR(200),
  TYPE           INT,
  STATUS         INT,
  GROUP_TYPE     INT,
  GROUP_NUM      INT,
  SEQNO          INT,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (AUTH_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS WFO_ROLE (
  ROLE_ID        BIGINT        NOT NULL,
  ROLE_NAME      VARCHAR(200),
  TYPE           INT,
  STATUS         INT,
  SEQNO          INT,
  MEMO           VARCHAR(1000),
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (ROLE_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS WFO_ROLE_AUTH (
  ID             BIGINT        NOT NULL,
  ROLE_ID        BIGINT        NOT NULL,
  AUTH_ID        BIGINT        NOT NULL,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a role's entry page (RES_ID) of a menu: one per role and menu (settingEnterPage deletes, then inserts)
CREATE TABLE IF NOT EXISTS WFO_ROLE_MENU_RES (
  ID             BIGINT        NOT NULL,
  ROLE_ID        BIGINT        NOT NULL,
  MENU_ID        BIGINT        NOT NULL,
  RES_ID         BIGINT        NOT NULL,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (ID),
  UNIQUE KEY UK_WFO_ROLE_MENU_RES (ROLE_ID, MENU_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- USER_ID: id of a user of the user-admin platform (no user table here)
CREATE TABLE IF NOT EXISTS WFO_ROLE_USER (
  ID             BIGINT        NOT NULL,
  ROLE_ID        BIGINT        NOT NULL,
  USER_ID        BIGINT        NOT NULL,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (ID),
  UNIQUE KEY UK_WFO_ROLE_USER (ROLE_ID, USER_ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- one row per key and subkey ('' = none): VAL = last value handed out (blocks of 100, AcwsSequenceMysqlServiceImpl)
CREATE TABLE IF NOT EXISTS WFO_SEQUENCE (
  SKEY           VARCHAR(100)  NOT NULL,
  SUBKEY         VARCHAR(100)  NOT NULL DEFAULT '',
  VAL            BIGINT        NOT NULL DEFAULT 0,
  PRIMARY KEY (SKEY, SUBKEY)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- built-in roles (SecurityBase: ROLEID_SUPER, ROLEID_ADMIN, ROLEID_LOGIN, ROLEID_NOTLOGIN)
INSERT IGNORE INTO WFO_ROLE (ROLE_ID, ROLE_NAME, TYPE, STATUS, SEQNO, MEMO, CREATE_DATE, UPDATE_DATE) VALUES
  (10000, '超级管理员', 1, 1, 1, '系统内置角色', NOW(), NOW()),
  (10001, '管理员',     1, 1, 2, '系统内置角色', NOW(), NOW()),
  (10002, '登录用户',   1, 1, 3, '系统内置角色：所有已登录的用户', NOW(), NOW()),
  (10003, '未登录用户', 1, 1, 4, '系统内置角色：未登录的访问者', NOW(), NOW());
