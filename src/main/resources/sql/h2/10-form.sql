-- Forms (H2, data source dsAcwsH2): a form, its versions, the fields of a version, base-data options.
-- Loaded at every start: missing tables are added, data is kept.
-- Codes:
--   WFO_FORM.CURRENT_VER_ID          the version that /framework/form.ajax builds
--   WFO_FORM_FIELD.PARENT_FIELD_ID   '0' = a field of the form itself, else the acws-table field it sits in
--   WFO_FORM_FIELD.WFO_FORM_STATUS_CD the form state the row is for (Q query, D voucher, R print):
--                                    a field has one row per state it shows in
--   WFO_FORM_FIELD.STATUS            1 = shown read-only, 2 = editable
--   WFO_FORM_FIELD.BASEDATAID        the WFO_BASEDATA_DETAIL.WFO_BASEDATA_ID of its options ('0' or empty = none)

CREATE TABLE IF NOT EXISTS WFO_FORM (
  WFO_FORM_ID    VARCHAR(32)   NOT NULL,
  FORM_NAME      VARCHAR(200),
  CURRENT_VER_ID VARCHAR(32),
  MEMO           VARCHAR(1000),
  UPDATE_USERID  BIGINT,
  UPDATE_DATE    TIMESTAMP,
  PRIMARY KEY (WFO_FORM_ID)
);

CREATE TABLE IF NOT EXISTS WFO_FORM_VER (
  WFO_FORM_VER_ID VARCHAR(32)  NOT NULL,
  WFO_FORM_ID     VARCHAR(32)  NOT NULL,
  TABLE_CSS       VARCHAR(200),
  TD_CSS          VARCHAR(200),
  TD_T_CSS        VARCHAR(200),
  TD_TS_CSS       VARCHAR(200),
  MEMO            VARCHAR(1000),
  PRIMARY KEY (WFO_FORM_VER_ID)
);

CREATE TABLE IF NOT EXISTS WFO_FORM_FIELD (
  WFO_FORM_FIELD_ID  VARCHAR(32)   NOT NULL,
  WFO_FORM_VER_ID    VARCHAR(32)   NOT NULL,
  PARENT_FIELD_ID    VARCHAR(32)   DEFAULT '0' NOT NULL,
  WFO_FORM_STATUS_CD VARCHAR(10)   NOT NULL,
  STATUS             VARCHAR(10),
  SEQNO              INT,
  DT_KEY             VARCHAR(100),
  DT_NAME            VARCHAR(200),
  EL_TYPE            VARCHAR(50),
  VIEW_TYPE          VARCHAR(50),
  BASEDATAID         VARCHAR(32),
  OPTIONS            VARCHAR(2000),
  VIEW_OPTIONS       VARCHAR(2000),
  EDIT_OPTIONS       VARCHAR(2000),
  CSS                VARCHAR(200),
  VIEW_CSS           VARCHAR(200),
  EDIT_CSS           VARCHAR(200),
  VALID              VARCHAR(500),
  MEMO               VARCHAR(1000),
  STYLES             VARCHAR(1000),
  SCRIPTS            VARCHAR(4000),
  VAL                VARCHAR(1000),
  PRIMARY KEY (WFO_FORM_FIELD_ID)
);

CREATE TABLE IF NOT EXISTS WFO_BASEDATA_DETAIL (
  WFO_BASEDATA_ID VARCHAR(32)  NOT NULL,
  ID              VARCHAR(32)  NOT NULL,
  VAL             VARCHAR(200),
  SEQNO           INT,
  PRIMARY KEY (WFO_BASEDATA_ID, ID)
);
