/*
 * Hands out the next number of a named counter kept through AcwsSequenceDao and keyed by key plus
 * an optional subKey. Each pass reads the counter row, then inserts a new row or updates the
 * existing one from the value just read, and the pass repeats until the DAO reports a nonzero row
 * count.
 */
package com.bravotor.framework.core.sequence.service.impl;

import com.bravotor.framework.core.sequence.service.AcwsSequenceService;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.system.dao.AcwsSequenceDao;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service(value="acwsSequenceService")
public class AcwsSequenceMysqlServiceImpl implements AcwsSequenceService{
	/**
	 * Static, so it is looked up once on the first call and then shared by every instance.
	 */
	private static AcwsSequenceDao sequenceDao= null;

	/**
	 * When called through the Spring proxy, REQUIRES_NEW runs this in its own transaction, which
	 * commits apart from any caller's transaction.
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW,
	isolation = Isolation.READ_COMMITTED, rollbackFor = Exception.class,timeout=500) 
	public long getNextValueByRequiresNew(String key,String subKey) {
		if(StringUtils.isBlank(key)){
			throw new IllegalArgumentException("SequenceUtils:#getNextValue()参数key必须指定!");
		}
		if(sequenceDao==null){
			sequenceDao = (AcwsSequenceDao)ApplicationContextHelper.getBean("acwsSequenceDaoImpl");
		}
		int cnt = 0;
		long nextValue = 0;
		do{
			Map<String,Object> record = this.sequenceDao.select(key,subKey);
			if(record==null){
				nextValue = 1;
				record = new HashMap<String,Object>();
				record.put("SKEY", key);
				if(StringUtils.isNotBlank(subKey))
					record.put("SUBKEY", subKey);
				record.put("VAL", 100);
				cnt = this.sequenceDao.save(record);
			}else{
				long currentValue = MapUtils.getLong(record, "VAL");
				nextValue = currentValue+1;
				// The value just read is passed in, and a zero count from here sends the loop back
				// for a fresh select.
				cnt = this.sequenceDao.updateNextValue(key,subKey, currentValue, 100);
			}
		}while(cnt==0);
		return nextValue;
	}
}
