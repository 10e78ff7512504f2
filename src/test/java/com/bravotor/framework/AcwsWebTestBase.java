package com.bravotor.framework;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.bravotor.framework.core.util.JsonUtil;
import com.bravotor.framework.web.PageVisitFilter;

import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program's own web configuration on the test database, with PageVisitFilter in front as in web.xml.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:acws-context.xml")
public abstract class AcwsWebTestBase {
	public static final String ADMIN_PASSWORD = "ADMIN_PASSWORD_HASH_PLACEHOLDER";

	@Autowired
	protected WebApplicationContext context;

	protected MockMvc mvc;

	protected JdbcTemplate jdbc;

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new PageVisitFilter()).build();
		jdbc = new JdbcTemplate(context.getBean("dsAcwsMysql", javax.sql.DataSource.class));
	}

	/** POSTs a JSON body as the pages do and returns the JSON reply as a map */
	protected Map<String, Object> postJson(MockHttpSession session, String uri, String json) throws Exception {
		String body = mvc.perform(post(uri).session(session).content(json)).andReturn().getResponse()
				.getContentAsString();
		return JsonUtil.toHashMap(body);
	}

	/** shows the captcha, then logs in with what it showed */
	protected Map<String, Object> login(MockHttpSession session, String userName, String password) throws Exception {
		mvc.perform(get("/acws/default/yzm.do").session(session));
		return postJson(session, "/acws/default/login.ajax", "{\"userName\":\"" + userName + "\",\"password\":\""
				+ password + "\",\"checkcode\":\"" + session.getAttribute("randCode") + "\"}");
	}
}
