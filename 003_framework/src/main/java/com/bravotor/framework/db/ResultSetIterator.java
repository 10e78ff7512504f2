package com.bravotor.framework.db;

import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

public class ResultSetIterator
  implements Iterator<Map<String, Object>>
{
  private static final int BUFFER_SIZE = 1024;
  private static final int MAX_BLOB_LENGTH = 5242880;
  private Logger logger = LoggerFactory.getLogger(ResultSetIterator.class);
  private ResultSet resultSet = null;
  private List<Map<String, Object>> columns = new ArrayList();
  private boolean canQueryBlobAsString = false;
  private boolean canQueryBlobAsBytes = false;
  private boolean canQueryBlobAsInputStream = false;

  public ResultSetIterator(ResultSet resultset, boolean canQueryBlobAsString, boolean canQueryBlobAsBytes, boolean canQueryBlobAsInputStream)
  {
    this.resultSet = resultset;

    this.canQueryBlobAsString = canQueryBlobAsString;
    this.canQueryBlobAsBytes = canQueryBlobAsBytes;
    this.canQueryBlobAsInputStream = canQueryBlobAsInputStream;
    if (resultset == null) {
      throw new IllegalArgumentException("resultset can not null.");
    }
    try {
      Connection conn = resultset.getStatement().getConnection();
      DatabaseMetaData dbmd = conn.getMetaData();
      String dbProductName = dbmd.getDatabaseProductName();
      ResultSetMetaData rsmd = resultset.getMetaData();

      boolean isOracle = StringUtils.containsIgnoreCase(dbProductName, "Oracle");

      for (int i = 0; i < rsmd.getColumnCount(); ++i) {
        Map column = new HashMap();
        String columnName = "";
        if (isOracle)
          columnName = rsmd.getColumnName(i + 1).toUpperCase();
        else {
          columnName = rsmd.getColumnLabel(i + 1).toUpperCase();
        }
        column.put("columnName", columnName);
        column.put("colType", Integer.valueOf(rsmd.getColumnType(i + 1)));

        this.columns.add(column);
      }
    }
    catch (Throwable e)
    {
      ExceptionUtils.throwAcwsException(e);
    }
  }

  public boolean hasNext()
  {
    if (Thread.currentThread().isInterrupted()) {
      ExceptionUtils.throwAcwsException("ERR-0001", new String[0]);
      return false;
    }

    if (this.resultSet == null) return false;
    try {
      if (this.resultSet.isClosed()) return false; 
    }
    catch (Throwable ignored)
    {
    }
    try {
      if (this.resultSet.isAfterLast()) return false; 
    }
    catch (Throwable e) {
      return false;
    }
    try {
      return (!this.resultSet.isLast()); } catch (Throwable e) {
    }
    return true;
  }

  public Map<String, Object> next()
  {
    if (Thread.currentThread().isInterrupted()) {
      ExceptionUtils.throwAcwsException("ERR-0001", new String[0]);
      return null;
    }

    try {
      if (!(this.resultSet.next())) return null;

      return resultSet2Map(); } catch (Throwable e) {
      ExceptionUtils.throwAcwsException(e);
    }
    return null;
  }

  public void remove()
  {
    throw new RuntimeException("ResultSetIterator can not remove!");
  }

  public Map<String, Object> resultSet2Map()
  {
    HashMap hm = new HashMap();
    int colCount = this.columns.size();
    try {
      for (int i = 0; i < colCount; ++i) {
        Object objColInfo = this.columns.get(i);
        String columnName = MapUtils.getString((Map)objColInfo, "columnName");
        int colType = MapUtils.getIntValue((Map)objColInfo, "colType");
        Object value = "";
        if ((colType == 91) || (colType == 93))
        {
          Timestamp tmp = this.resultSet.getTimestamp(columnName);
          if (tmp != null)
            value = DateUtil.formatTimeMilliSecond(tmp);
        }
        else if (colType == 2)
        {
          value = this.resultSet.getString(columnName);
          if ((StringUtils.isNotBlank((String)value)) && 
            (String.valueOf(value).startsWith(".")))
            value = "0" + value;
        }
        else if ((colType == 2004) && (this.canQueryBlobAsString))
        {
          InputStream is = this.resultSet.getBinaryStream(columnName);
          if (is != null) {
            byte[] bytes = getBytes(is);
            value = new String(bytes);
            is.close();
          } else {
            value = "";
          }
        }
        else if ((colType == 2004) && (this.canQueryBlobAsBytes)) {
          InputStream is = this.resultSet.getBinaryStream(columnName);
          if (is != null) {
            value = getBytes(is);
            is.close();
          } else {
            value = null;
          }

        }
        else if ((colType == 2004) && (this.canQueryBlobAsInputStream))
        {
          value = this.resultSet.getBinaryStream(columnName);
        }
        else {
          value = this.resultSet.getString(columnName);
        }

        if ((value == null) && (colType != 2004)) {
          value = "";
        }
        hm.put(columnName, value);
      }
    }
    catch (Throwable e)
    {
      ExceptionUtils.throwAcwsException(e);
    }
    return hm;
  }

  private byte[] getBytes(InputStream is)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] b = new byte[1024];

    int len = 0; int sumLen = 0;
    try {
      while ((len = is.read(b, 0, 1024)) != -1) {
        if (Thread.currentThread().isInterrupted()) {
          ExceptionUtils.throwAcwsException("ERR-0001", new String[0]);
          return null;
        }
        sumLen += len;

        if (sumLen <= 5242880) {
          baos.write(b, 0, len);
        }
        else
        {
          // 超过5M时停止读取，只保留前5M
          this.logger.warn("从BLOB字段一次性读取内容大小超过5M、只读取了前5M.");
          break;
        }
      }
      baos.flush();
    } catch (Exception e) {
      ExceptionUtils.throwAcwsException(e);
    }
    return baos.toByteArray();
  }

  public ResultSet getResultSet() {
    return this.resultSet;
  }

  public void setResultSet(ResultSet resultSet) {
    this.resultSet = resultSet;
  }
}
