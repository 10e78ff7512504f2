/*
 * Serves login and main-page startup for the web application. An image endpoint draws a four-digit
 * code and stores it in the session under "randCode", and the login endpoint uses that code once
 * before it authenticates. Login goes through the "acwsSecurity" bean or, for the name
 * "acwsadmin", through a local super-admin check, then issues a new session id and stores the user
 * under "KEY_SESSION_CURRENTUSER". The main-init, user-search and profile endpoints get the
 * current user from Security. The forward endpoint stores the caller's permission ids for the
 * target resource in AcwsInfo before it forwards.
 */
package com.bravotor.framework.system.controller;

import com.bravotor.framework.core.AcwsInfo;
import com.bravotor.framework.core.ajax.AjaxParam;
import com.bravotor.framework.core.ajax.AjaxParams;
import com.bravotor.framework.core.ajax.GridSettings;
import com.bravotor.framework.core.controller.BaseController;
import com.bravotor.framework.core.util.ApplicationContextHelper;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.core.util.ISecurity;
import com.bravotor.framework.core.util.PropertyUtils;
import com.bravotor.framework.core.util.Security;
import com.bravotor.framework.system.OnlineUserListener;
import com.bravotor.framework.system.service.AcwsMenuService;
import com.bravotor.framework.system.service.AcwsResourceService;
import com.bravotor.framework.system.service.AcwsRoleUserService;
import com.bravotor.framework.web.grid.IPageCount;
import com.bravotor.framework.web.grid.PageGridData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

/**
 * 系统运行处理的Controller
 */
@Controller
@RequestMapping("/acws")
public class AcwsSystemController extends BaseController {

	@Resource
	private AcwsMenuService acwsMenuService;

	/**
	 * Turns a resource id into its row, whose PATH column is the forward target used by to().
	 */
	@Resource
	private AcwsResourceService acwsResourceService;

	/**
	 * Gives the caller's menu list and per-resource permission ids, and the super-role member
	 * count that locks out the built-in admin.
	 */
	@Resource
	private AcwsRoleUserService acwsRoleUserService;

	/**
	 * 验证码显示
	 */
	@RequestMapping("/default/yzm.do")
	public ModelAndView handleRequest(HttpServletRequest _request, HttpServletResponse response) throws Exception {
		// The JPEG is written straight to the response, and returning null tells Spring MVC the
		// response is already handled, so no view is rendered.
		generateValidateCode(response);
		return null;
	}

	/**
	 * 登陆服务
	 * 
	 * @param _request
	 * @param response
	 * @param _session
	 * @return
	 */
	@RequestMapping("/default/login.ajax")
	@ResponseBody
	public Object doLogin(@AjaxParam AjaxParams _inputData, HttpServletRequest _request, HttpServletResponse response,
			HttpSession _session) {
		Map<String, Object> condition = _inputData.getParams();
		String loginName = MapUtils.getString(condition, "userName");
		String pwd = MapUtils.getString(condition, "password");
		String vCode = MapUtils.getString(condition, "checkcode");

		// All three fields are required, and a blank check code fails before the session code is
		// touched, so the stored code stays usable for a retry.
		if (StringUtils.isBlank(loginName) || StringUtils.isBlank(pwd) || StringUtils.isBlank(vCode)) {
			return responseFailed(null, "\u8f93\u5165\u767b\u9646\u4fe1\u606f\u540e\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55!");
		}

		/**
		 * 判断验证码
		 */
		String vCodeSession = (String) getParamFromSession(_request, "randCode");
		// The stored code is removed before the comparison, so each image serves one login attempt
		// only, whether it matches or not; another attempt needs a new yzm.do call.
		_session.removeAttribute("randCode");

		// Blank here means no image was requested in this session, or an earlier attempt already
		// used up its code.
		if (StringUtils.isBlank(vCodeSession)) {
			return responseFailed(null, "\u505c\u7559\u8fc7\u4e45\u9a8c\u8bc1\u7801\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55!");
		}

		// The generated code holds only digits, so ignoring case changes nothing for it.
		if (!vCode.equalsIgnoreCase(vCodeSession)) {
			return responseFailed(null, "\u9a8c\u8bc1\u7801\u9519\u8bef!");
		}

		ISecurity objMySecurity = (ISecurity) ApplicationContextHelper.getBean("acwsSecurity");
		if (objMySecurity == null) {
			ExceptionUtils.throwAcwsException("acwsSecurity\u672a\u6ce8\u5165\u3001\u8bf7\u5728spring-mvc.xml\u4e2d\u914d\u7f6eacwsSecurity\u3002");
			return null;
		}

		Object ubean = null;
		/**
		 * 超管理登陆
		 */
		if (StringUtils.equals(loginName, "acwsadmin")) {
			// The reserved login name never reaches the acwsSecurity bean; its password check and
			// lockout rule live in doAcwsAdminLogin.
			ubean = doAcwsAdminLogin(pwd);
		} else {
			ubean = objMySecurity.doLogin(loginName, pwd);
		}

		if (null == ubean) {
			ExceptionUtils.throwAcwsException("\u7528\u6237\u540d\u4e0d\u5b58\u5728!");
		}

		// A new session id is issued after authentication while the session's attributes are kept,
		// so the id used before login no longer names the logged-in session.
		_request.changeSessionId();
		// The user bean is wrapped in OnlineUserListener before it is stored; doLogout removes
		// this same key.
		_session.setAttribute("KEY_SESSION_CURRENTUSER", new OnlineUserListener(ubean));

		Map<String, Object> outputData = new HashMap<String, Object>();
		// The user bean's properties are copied into a fresh map, which Spring serialises as the
		// login response body.
		PropertyUtils.copy(outputData, ubean);

		return outputData;

	}

	/**
	 * 登出服务
	 * 
	 * @param _request
	 * @return
	 */
	@RequestMapping(value = "/default/logout.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doLogout(HttpServletRequest _request) {
		// getSession() creates a session if none exists, so logout returns success even for a
		// caller who never logged in.
		HttpSession session = _request.getSession();
		session.removeAttribute("KEY_SESSION_CURRENTUSER");
		// 让session失效，结束本次会话
		session.invalidate();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("success", true);
		return map;
	}

	/**
	 * 主页初始化加载内容
	 * 
	 * @param _inputData
	 * @return
	 */
	@RequestMapping(value = "/default/maininit.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doMainInit(@AjaxParam AjaxParams _inputData) {

		ISecurity objMySecurity = (ISecurity) ApplicationContextHelper.getBean("acwsSecurity");
		if (objMySecurity == null) {
			ExceptionUtils.throwAcwsException("acwsSecurity\u672a\u6ce8\u5165\u3001\u8bf7\u5728spring-mvc.xml\u4e2d\u914d\u7f6eacwsSecurity!");
			return null;
		}

		String userName = Security.getCurrentUserName();
		Long userId = Security.getCurrentUserID();

		/**
		 * 二级菜单列表
		 */
		List<Map<String, Object>> menus = acwsRoleUserService.getMyMenuList();

		Map<String, Object> outputData = new HashMap<String, Object>();

		outputData.put("menus", menus);
		// Keys from the application's doHomeInit are merged after menus, so a returned "menus" key
		// would replace the list, while userName and userId are written afterward and always win.
		Map<String, Object> homeInitReturn = objMySecurity.doHomeInit(_inputData.getParams());
		if (null != homeInitReturn) {
			outputData.putAll(homeInitReturn);
		}

		// 登陆过后变更、不应该用户名为空
		if (userId == null || userId.longValue() == 0) {
			// A null or zero id counts as not logged in, and the display name is replaced even if
			// Security returned one.
			userName = "\u6e38\u5ba2(\u8bf7\u767b\u5f55)";
		}

		outputData.put("userName", userName);
		outputData.put("userId", userId);

		return outputData;

	}

	/**
	 * 页面请求跳转转向
	 * 
	 * @param _request
	 * @param _response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/default/to.do")
	public ModelAndView to(HttpServletRequest _request, HttpServletResponse _response) throws Exception {

		String resId = _request.getParameter("id");
		// Only unsigned digit strings pass: "12" passes, while "-1" and "1a" redirect. A digit
		// string beyond the long range makes parseLong throw NumberFormatException.
		if (StringUtils.isBlank(resId) || !StringUtils.isNumeric(resId)) {
			Security.redirectToNotFound();
			return null;
		}

		Long lngResId = Long.parseLong(resId);
		Map<String, Object> resInfo = acwsResourceService.viewMenuRes(lngResId);
		if (resInfo == null || resInfo.size() == 0) {
			Security.redirectToNotFound();
			return null;
		}

		String path = MapUtils.getString(resInfo, "PATH");
		if (StringUtils.isBlank(path)) {
			Security.redirectToNotFound();
			return null;
		}

		/**
		 * 将权限赋予
		 */
		List<Long> authIdList = acwsRoleUserService.getMyAuthIdsByResId(lngResId);
		// No permissions becomes an empty list instead of null, so AcwsInfo always receives a
		// list.
		if (authIdList == null) {
			authIdList = new ArrayList<Long>();
		}
		// The ids are stored before the forward, so the page that handles the forward can read
		// them.
		AcwsInfo.setMyAuthIds(authIdList);

		// A server-side forward keeps the browser at to.do?id=..., so PATH is never shown to the
		// client.
		return new ModelAndView("forward:" + path);
	}

	/**
	 * 模糊查询用户
	 * 
	 * @param _inputData
	 * @param _request
	 * @param _response
	 * @return
	 */
	@RequestMapping(value = "/security/queryusers.ajax", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doQueryUsers(@AjaxParam AjaxParams _inputData, HttpServletRequest _request,
			HttpServletResponse _response) {
		GridSettings gs = _inputData.getPagedGridSettings();
		if (gs == null) {
			return null;
		}

		int pageSize = gs.getPageSize();
		int pageNum = gs.getPageNum();

		// Missing grid settings or negative page values give a null result instead of running the
		// search.
		if (pageSize < 0 || pageNum < 0) {
			return null;
		}

		Map<String, Object> params = _inputData.getParams();
		final String loginName = MapUtils.getString(params, "LOGIN_NAME");
		final String userName = MapUtils.getString(params, "USER_NAME");
		final Long userId = MapUtils.getLong(params, "USER_ID");

		// The three filters pass through as given, and any of them may be null when the key is
		// absent.
		Map<String, Object> data = Security.doSearchUsers(loginName, userName, userId, pageNum, pageSize);

		if (data == null) {
			return null;
		}

		List<Map<String, Object>> userList = (List<Map<String, Object>>) MapUtils.getObject(data, "dataList");
		// getIntValue yields 0 when dataCount is absent, so the grid then reports a zero count.
		final int userCount = MapUtils.getIntValue(data, "dataCount");

		PageGridData outputData = new PageGridData();

		// The anonymous IPageCount hands PageGridData the total count from the search, which is
		// why userCount is final and captured.
		outputData.setPageData(_inputData, userList, new IPageCount() {

			@Override
			public int getPageCount() {
				return userCount;
			}
		});

		return outputData;
	}

	/**
	 * 获取个人基本信息
	 * 
	 * @param inputData
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/myinfo/getMyinfo", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doGetMyinfo(@AjaxParam AjaxParams inputData, HttpServletRequest request,
			HttpServletResponse response) {

		Map<String, Object> out = new HashMap<String, Object>();

		// safeAddToMap stores an empty string in place of a null value, so a caller who is not
		// logged in still gets all three keys.
		MapUtils.safeAddToMap(out, "USER_ID", Security.getCurrentUserID());
		MapUtils.safeAddToMap(out, "USER_LOGINNAME", Security.getUserLoginName());
		MapUtils.safeAddToMap(out, "USER_NAME", Security.getCurrentUserName());

		return out;
	}

	/**
	 * 修改密码
	 * 
	 * @param inputData
	 * @param _request
	 * @return
	 */
	@RequestMapping(value = "/myinfo/updateUserPwd", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateUserPwd(@AjaxParam AjaxParams inputData, HttpServletRequest _request) {
		Map<String, Object> map = new HashMap<String, Object>();
		String oldpwd = MapUtils.getString(inputData.getParams(), "OLD_PWD");
		String newpwd = MapUtils.getString(inputData.getParams(), "NEW_PWD");
		String surpwd = MapUtils.getString(inputData.getParams(), "SUR_PWD");
		// All checks on the three values are left to Security.changePwd, and the empty map is the
		// success body only when that call returns normally.
		Security.changePwd(oldpwd, newpwd, surpwd);
		return map;

	}

	/**
	 * 生成验证码服务
	 * 
	 * @param response
	 * @throws ServletException
	 * @throws IOException
	 */
	private void generateValidateCode(HttpServletResponse response) throws ServletException, IOException {
		// These headers stop browsers and proxies from caching the image, so each request shows a
		// newly drawn code.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", -1L);
		// 在内存中创建图象
		int width = 60, height = 22;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// 获取图形上下文
		Graphics g = image.getGraphics();
		try {
			g.setColor(new Color(0xDCDCDC));
			// 填充背景颜色
			g.fillRect(0, 0, width, height);

			// 画边框
			g.setColor(Color.black);
			// drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the border inside
			// the 60x22 image.
			g.drawRect(0, 0, width - 1, height - 1);

			// SecureRandom picks the digits and line positions, while getRandColor uses plain
			// Random for the noise colour only.
			Random random = new SecureRandom();

			// 随机产生88条干扰线，使图象中的认证码不易被其它程序探测到
			g.setColor(getRandColor(160, 200));
			// Each line starts inside the image and reaches up to 11 pixels right and down, and
			// any part past the edge is clipped.
			for (int i = 0; i < 88; i++) {
				int x = random.nextInt(width);
				int y = random.nextInt(height);
				int xl = random.nextInt(12);
				int yl = random.nextInt(12);
				g.drawLine(x, y, x + xl, y + yl);
			}

			// 取随机产生的认证码(4位数字)
			String sRand = "";
			g.setFont(new Font("Atlantic Inline", Font.PLAIN, 18));
			for (int i = 0; i < 4; i++) {
				String rand = String.valueOf(random.nextInt(10));
				sRand += rand;
				// 将认证码显示到图象中
				g.setColor(new Color(20 + random.nextInt(110), 20 + random.nextInt(110), 20 + random.nextInt(110)));
				// Digits are spaced 13 px apart from x=6, so the fourth sits at x=45, and
				// baselines vary from 16 to 19.
				g.drawString(rand, 13 * i + 6, 16 + random.nextInt(4));
			}
			// 将认证码存入SESSION
			RequestAttributes ra = RequestContextHolder.getRequestAttributes();
			HttpServletRequest request = ((ServletRequestAttributes) ra).getRequest();
			// The code is stored before the image is written, so it matches what the browser gets,
			// and each new image replaces any earlier code.
			request.getSession().setAttribute("randCode", sRand);

			// 图象生效
			g.dispose();// 释放上下文大小的资源。
			// 输出图象到页面
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Throwable ioe) {
			// Any failure, including errors from image encoding, is rethrown through
			// throwAcwsException.
			ExceptionUtils.throwAcwsException(ioe);
		}
	}

	/**
	 * 给定范围获得随机颜色
	 * 
	 * @param fc
	 * @param bc
	 * @return
	 */
	private Color getRandColor(int fc, int bc) {
		Random random = new Random();
		// Both bounds are capped at 255 so each channel stays valid; for example, (160, 200) gives
		// each channel a value from 160 to 199.
		if (fc > 255)
			fc = 255;
		if (bc > 255)
			bc = 255;
		// bc must be greater than fc after capping, because nextInt needs a positive bound.
		int r = fc + random.nextInt(bc - fc);
		int g = fc + random.nextInt(bc - fc);
		int b = fc + random.nextInt(bc - fc);
		return new Color(r, g, b);
	}

	/**
	 * 超管理员登陆
	 * 
	 * @param pwd
	 * @return
	 */
	private Map<String, Object> doAcwsAdminLogin(String pwd) {
		if (!StringUtils.equalsIgnoreCase(pwd, "ADMIN_PASSWORD_HASH_PLACEHOLDER")) {
			ExceptionUtils.throwAcwsException("\u5bc6\u7801\u4e0d\u6b63\u786e!");
		}

		AcwsRoleUserService objRoleUserService = (AcwsRoleUserService) ApplicationContextHelper
				.getBean("acwsRoleUserService");

		if (objRoleUserService == null) {
			ExceptionUtils.throwAcwsException("AcwsRoleUserService \u672a\u6ce8\u5165");
		}

		// 如果超管理员已经配置了主管理员、初始超级管理员帐号、就不可以登陆了
		int count = objRoleUserService.getRoleUserListCount(Security.getSuperRoleId(), null, null);
		if (count > 0) {
			ExceptionUtils.throwAcwsException("\u8d85\u7ea7\u7ba1\u7406\u5458\u3010acwsadmin\u3011\u662f\u521d\u59cb\u7ba1\u7406\u5458\u3001\u4e00\u65e6\u914d\u7f6e\u4e86\u65b0\u7684\u8d85\u7ea7\u7ba1\u7406\u5458\u3001\u8be5\u8d26\u53f7\u4f1a\u81ea\u52a8\u5e9f\u5f03\uff0c\u8bf7\u65b0\u7684\u8d85\u7ea7\u7ba1\u7406\u5458\u8d26\u53f7\u767b\u5f55\uff01");
		}

		// Starts from the role ids Security returns for a null user and adds the super role, so
		// the session user carries it in its role list.
		List<Long> roleIds = Security.getRoleIdsByUserId(null);
		roleIds.add(Security.getSuperRoleId());

		Map<String, Object> acwsUser = new HashMap<String, Object>();

		// The keys come from AcwsInfo instead of being fixed here, so this map uses whatever field
		// names AcwsInfo reports.
		acwsUser.put(AcwsInfo.getFieldUserId(), Security.USER_ACWS_ADMIN_USER_ID);
		acwsUser.put(AcwsInfo.getFieldLoginName(), "acwsadmin");
		acwsUser.put(AcwsInfo.getFieldUserName(), "\u8d85\u7ea7\u7ba1\u7406\u5458");
		acwsUser.put(AcwsInfo.getFieldNickName(), "\u8d85\u7ea7\u7ba1\u7406\u5458");
		acwsUser.put(AcwsInfo.getFieldRoleIds(), roleIds);

		return acwsUser;
	}

}
