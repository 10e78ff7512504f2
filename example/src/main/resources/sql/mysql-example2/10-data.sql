-- The data access example's second database (data source dsExample2, acws-example-context.xml)

-- ExampleNoteDaoImpl: written in one transaction with EXAMPLE_ITEM of the program's database
CREATE TABLE IF NOT EXISTS EXAMPLE_NOTE (
  ID             BIGINT        NOT NULL AUTO_INCREMENT,
  ITEM_ID        BIGINT,
  TEXT           VARCHAR(200),
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
