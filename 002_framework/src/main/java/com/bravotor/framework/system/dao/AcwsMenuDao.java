package com.bravotor.framework.system.dao;

import com.bravotor.framework.core.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * MenuDao接口
 */
public interface AcwsMenuDao extends BaseDao {

	/**
	 * 获取菜单内容
	 * @param inParam
	 * @return
	 */
	public List<Map<String,Object>> getMenuList(Map<String,Object> inParam);
	
	/**
	 * 查询当前最大的序列号
	 * @param inParam
	 * @return
	 */
	public Integer getCurMaxSeqNo(Map<String,Object> inParam);
	
	/**
	 * 根据当前序号增加序号值
	 * @param curSeqNo
	 * @param excludeId
	 * @return
	 */
	public Integer incSeqNoByCurSeqNo(Integer curSeqNo,Long excludeId);

	/**
	 * 根据ID查询菜单列表
	 * @param inParam
	 * @return
	 */
	public List<Map<String,Object>> selectMenuListById(Map<String,Object> inParam);
	
}
