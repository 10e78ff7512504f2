/*
 * Stand-in for the log platform's client (not served by any package registry). Instead of sending
 * a log record to the log platform it keeps the record in this JVM, newest last, where the log
 * service stand-in reads it.
 */
package com.bravotor.common.util;

import com.bravotor.logmanage.codebook.ContentLogMapKeyEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

public class TyydLogUtils {
	static final List<HashMap<String, Object>> RECORDS = new ArrayList<HashMap<String, Object>>();

	/**
	 * writes one system log record
	 * @param logType kind of log
	 * @param appId the writing application
	 * @param userId the user (or business id)
	 * @param busiCode business code
	 * @param userOp what was done
	 * @param ext extra values
	 */
	public static void syslog(int logType, int appId, String userId, String busiCode, String userOp,
			Map<String, String> ext) {
		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put(ContentLogMapKeyEnum.OBJ_ID.getKey(), new ObjectId().toHexString());
		record.put("LOG_TYPE", logType);
		record.put("APP_ID", appId);
		record.put("USER_ID", userId);
		record.put("BUSI_CODE", busiCode);
		record.put("USER_OP", userOp);
		record.put("CREATE_TIME", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		record.put(ContentLogMapKeyEnum.EXT.getKey(), ext == null ? new HashMap<String, String>() : new HashMap<String, String>(ext));
		synchronized (RECORDS) {
			RECORDS.add(record);
		}
	}

	/** the kept records, oldest first (a copy of the list; the records themselves are shared) */
	public static List<HashMap<String, Object>> getRecords() {
		synchronized (RECORDS) {
			return new ArrayList<HashMap<String, Object>>(RECORDS);
		}
	}
}
