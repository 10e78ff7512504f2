-- The data access example (com.bravotor.example.data), in the program's database

-- ExampleItemDaoImpl: table CRUD from metadata, mapped and raw SQL, streaming, BLOB
CREATE TABLE IF NOT EXISTS EXAMPLE_ITEM (
  ID             BIGINT        NOT NULL AUTO_INCREMENT,
  NAME           VARCHAR(100)  NOT NULL,
  AMOUNT         INT,
  PHOTO          BLOB,
  CREATE_USERID  BIGINT,
  UPDATE_USERID  BIGINT,
  CREATE_DATE    DATETIME,
  UPDATE_DATE    DATETIME,
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ExampleShardDaoImpl: EXAMPLE_SHARD + (SHOP_ID % 2)
CREATE TABLE IF NOT EXISTS EXAMPLE_SHARD0 (
  ID             VARCHAR(32)   NOT NULL,
  SHOP_ID        BIGINT        NOT NULL,
  NAME           VARCHAR(100),
  PRIMARY KEY (ID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS EXAMPLE_SHARD1 LIKE EXAMPLE_SHARD0;
