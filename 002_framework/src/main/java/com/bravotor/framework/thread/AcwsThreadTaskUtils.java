/*
 * Static helpers for scheduling task instances and working out when a task next runs. Each call
 * fetches the task manager service bean from the application context, so these work only once that
 * context is available. getNextExecTime reads a task's settings and uses a loop task's cron for
 * loop tasks. For other tasks it returns the current system date when they run immediately, or
 * otherwise builds a cron with convert2CronExpression from the one-time execution time. Every cron
 * is resolved through getNextValidTime.
 */
package com.bravotor.framework.thread;

import com.bravotor.framework.core.BusinessException;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.DateUtil;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;
import com.bravotor.framework.system.codebook.TaskExecTypeEnum;
import com.bravotor.framework.system.codebook.TaskTypeEnum;
import com.bravotor.framework.system.service.AcwsThreadTaskManagerService;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.quartz.CronExpression;

public class AcwsThreadTaskUtils {
	public static Logger logger = LoggerFactory.getLogger(AcwsThreadTaskUtils.class);
	
	/**
	 * 根据cron表达式和指定日期，获取指定日期之后的最近的一次的有效时间
	 * @param cronExpression
	 * @param paramDate
	 * @return
	 */
	public static Date getNextValidTime(String cronExpression, Date... paramDate) {
		try {
			// Uses Quartz cron syntax; an unparsable expression is logged and the current date is
			// returned instead of failing.
			CronExpression ce = new CronExpression(cronExpression);
			
			Date giveDate = null;
			// With no date argument the base time comes from the service's system date rather than
			// the local clock.
			if (paramDate != null && paramDate.length > 0) {
				giveDate = paramDate[0];
			} else {
				AcwsThreadTaskManagerService service = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
				giveDate = service.getSysdate();
			}
			
			return ce.getNextValidTimeAfter(giveDate);
		} catch (ParseException e) {
			e.printStackTrace();
			
			AcwsThreadTaskUtils.logger.error(e.getMessage());
		}
		
		return DateUtil.getCurDate();
	}
	
	/**
	 * 功能：增加任务
	 * @param taskCd
	 * @param businessId
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public static Date addTaskInst(String taskCd, String businessId, Long operUserId, Map<String, String> params) throws BusinessException {
		AcwsThreadTaskManagerService service = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
		return service.addTaskInst(taskCd, businessId, operUserId, params);
	}
	
	/**
	 * 功能：移除任务
	 * @param taskCd
	 * @param businessId
	 * @throws BusinessException
	 */
	public static Integer removeTaskInst(String taskCd, String businessId) throws BusinessException {
		AcwsThreadTaskManagerService service = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
		return service.removeTaskInst(taskCd, businessId);
	}

	/**
	 * 根据任务编码获取下次执行时间
	 * @param taskCd
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Date getNextExecTime(String taskCd) throws BusinessException {
		AcwsThreadTaskManagerService service = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
		// MapUtils in this file is Apache Commons Collections, whose getInteger and getString
		// return null for missing keys; an absent TASK_TYPE therefore falls through to the
		// one-time branch.
		Map<String, Object> taskMap = service.selectTaskInfoByParams(null, taskCd);
		if (taskMap != null && taskMap.size() > 0) {
			Integer taskType = MapUtils.getInteger(taskMap, "TASK_TYPE");
			if (TaskTypeEnum.LOOP.getValue().equals(taskType)) {	// 循环任务
				return AcwsThreadTaskUtils.getNextValidTime(MapUtils.getString(taskMap, "CRON"));
			} else {	// 一次性任务
				Integer taskExecType = MapUtils.getInteger(taskMap, "TASK_EXEC_TYPE");
				if (TaskExecTypeEnum.NOW.getValue().equals(taskExecType)) {
					return service.getSysdate();
				} else {
					// A one-time exec time becomes a cron without a year, so if that moment has
					// already passed this year the result is the same date next year.
					return AcwsThreadTaskUtils.getNextValidTime(AcwsThreadTaskUtils.convert2CronExpression(MapUtils.getString(taskMap, "TASK_EXEC_TIME")));
				}
			}
		} else {
			throw new BusinessException("不存在对应的任务信息，任务编号=" + taskCd);
		}
	}
	
	/**
	 * 功能：获取任务实例的参数
	 * @param taskCd
	 * @param businessId
	 * @throws BusinessException
	 */
	public static Map<String, String> getTaskInstParams(String taskCd, String businessId) throws BusinessException {
		AcwsThreadTaskManagerService service = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
		// The service takes businessId before taskCd, the reverse of this method's parameters; the
		// same holds for the history variant below.
		return service.getTaskInstParams(businessId, taskCd);
	}
	
	/**
	 * 功能：获取任务实例或者任务实例历史数据
	 */
	public static Map<String, String> getTaskInstParamsOrHisParams(String taskCd, String businessId) throws BusinessException {
		AcwsThreadTaskManagerService service = (AcwsThreadTaskManagerService) ApplicationContextHelper.getBean("acwsThreadTaskManagerService");
		return service.getTaskInstParamsOrHisParams(businessId, taskCd);
	}
	
	/**
	 * 功能：将时间参数转换为CronExpression表达式
	 * @param taskExecTime
	 * @return
	 * @throws BusinessException
	 */
	public static String convert2CronExpression(String taskExecTime) throws BusinessException {
		// Expects ten digits laid out as month, day, hour, minute, second. For example 0315143005
		// becomes 5 30 14 15 3 ?, with leading zeros dropped by Integer.valueOf and ? filling
		// day-of-week. Shorter input throws StringIndexOutOfBoundsException and non-digits throw
		// NumberFormatException, not BusinessException.
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.valueOf(taskExecTime.substring(8))).append(" ");	// 秒
		sb.append(Integer.valueOf(taskExecTime.substring(6, 8))).append(" ");	// 分钟
		sb.append(Integer.valueOf(taskExecTime.substring(4, 6))).append(" ");	// 小时
		sb.append(Integer.valueOf(taskExecTime.substring(2, 4))).append(" ");	// 日
		sb.append(Integer.valueOf(taskExecTime.substring(0, 2))).append(" ");	// 月
		sb.append("?");
		
		return sb.toString();
	}
}
