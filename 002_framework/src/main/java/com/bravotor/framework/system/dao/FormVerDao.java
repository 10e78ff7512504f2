/*
 * Form version DAO that adds no methods to the inherited BaseDao.
 */
package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

public interface FormVerDao extends BaseDao{
}
