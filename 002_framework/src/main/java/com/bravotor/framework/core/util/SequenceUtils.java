/*
 * Hands out sequence numbers per key and subKey pair. A block is drawn from the
 * AcwsSequenceService bean, and later values are served from memory until the block's limit. A
 * single-permit semaphore serializes all callers across all keys, so the two maps and the lazily
 * cached service reference change together.
 */
package com.bravotor.framework.core.util;

import com.bravotor.framework.core.sequence.service.AcwsSequenceService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

public class SequenceUtils {
	public static final int STEP_SEQUENCE = 100;

	private static ConcurrentHashMap<String,Long> mySequence = new ConcurrentHashMap<String,Long>();
	private static ConcurrentHashMap<String,Long> mySequenceLimit = new ConcurrentHashMap<String,Long>();
	private static AcwsSequenceService acwsSequenceService = null;
	private static Semaphore sem = new Semaphore(1);
	/**
	 * 返回当前sequence的最新值
	 * @param key 主键key
	 * @param subKey 主键subKey
	 * @return
	 */
	public static long getNextValue(String key,String subKey){
		Long retSeq = 0L;
		// Retries until a non-zero value is produced, which covers both an interrupted acquire and
		// a service result of 0.
		while(retSeq==0){
			boolean acquired = false;
			try {
				sem.acquire();
				acquired = true;
				String myKey = key+"$$##|ACWS|##$$"+subKey;
				Long myseq = mySequence.get(myKey);
				Long myseqLimit = mySequenceLimit.get(myKey);
				// On the first call for a key both maps hold null, so control falls to the fetch
				// branch.
				if(myseqLimit!=null && myseqLimit.compareTo(myseq)>0){
					++myseq;
					mySequence.put(myKey, myseq);
					return myseq;
				}else{
					if(acwsSequenceService==null){
						acwsSequenceService = (AcwsSequenceService)ApplicationContextHelper.getBean("acwsSequenceService");
					}
					// 从数据库取一段新的序列号，本地缓存 STEP_SEQUENCE 个
					myseq = acwsSequenceService.getNextValueByRequiresNew(key, subKey);
					mySequence.put(myKey, myseq);
					// The block spans the fetched value plus 99 more. A fetch of 501 sets the
					// limit to 600, so calls return 501, then 502 up to 600 from memory, and the
					// call after 600 fetches again.
					mySequenceLimit.put(myKey, myseq-1+STEP_SEQUENCE);
					retSeq = myseq;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}finally{
				// Release happens only after a successful acquire, so an interrupted wait does not
				// add a permit.
				if(acquired){
					sem.release();
				}
			}
		}
		return retSeq;
	}
	public static void main(String[] args){
	}
}
