/*
 * Supplies subclasses with the database system date through a DAO that is looked up in the
 * application context on first use and then cached, so no injection step is needed first.
 */
package com.bravotor.framework.system.service;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.system.dao.AcwsSystemCommonDao;

import java.util.Date;

public abstract class AcwsThreadAbstractManagerService implements AcwsThreadBaseManagerService {
	
	/**
	 * Stays null until the first getSysdate call resolves it.
	 */
	private AcwsSystemCommonDao acwsSystemCommonDao;

	@Override
	public Date getSysdate() throws BusinessException {
		return this.getAcwsSystemCommonDao().getSysdate();
	}

    private AcwsSystemCommonDao getAcwsSystemCommonDao() {
        if (acwsSystemCommonDao == null) {
            acwsSystemCommonDao = (AcwsSystemCommonDao) ApplicationContextHelper.getBean("acwsSystemCommonDao");
        }
        // Reached when the context returns no acwsSystemCommonDao bean, and the failure is
        // reported through ExceptionUtils.throwAcwsException.
        if (acwsSystemCommonDao == null) {
            ExceptionUtils.throwAcwsException("AcwsSystemCommonDao没有注入");
        }
        return acwsSystemCommonDao;
    }
}
