package com.bravotor.framework;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.bravotor.framework.core.util.JsonUtil;
import com.bravotor.framework.web.PageVisitFilter;

import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.http.MockHttpOutputMessage;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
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
		// webAppContextSetup does not read web.xml, so the filter is added here by hand.
		mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new PageVisitFilter()).build();
		// The program's own data source, so tests can check and clear rows directly.
		jdbc = new JdbcTemplate(context.getBean("dsAcwsMysql", javax.sql.DataSource.class));
	}

	/** POSTs a JSON body as the pages do and returns the JSON reply as a map */
	protected Map<String, Object> postJson(MockHttpSession session, String uri, String json) throws Exception {
		// The session carries login and captcha state from one call to the next.
		String body = mvc.perform(post(uri).session(session).content(json)).andReturn().getResponse()
				.getContentAsString();
		return JsonUtil.toHashMap(body);
	}

	/**
	 * POSTs a multipart form (name/value pairs and the file) as a browser sends it, so that the program's
	 * multipartResolver parses it, and returns the JSON reply as a map
	 */
	protected Map<String, Object> upload(MockHttpSession session, String uri, MockMultipartFile file, String... params)
			throws Exception {
		MultiValueMap<String, Object> parts = new LinkedMultiValueMap<String, Object>();
		// params are name/value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < params.length; i += 2) {
			parts.add(params[i], params[i + 1]);
		}
		// A ByteArrayResource has no file name of its own; giving it one makes the converter write
		// the part as a file with a filename, not as a plain field.
		parts.add(file.getName(), new ByteArrayResource(file.getBytes()) {
			@Override
			public String getFilename() {
				return file.getOriginalFilename();
			}
		});
		MockHttpOutputMessage body = new MockHttpOutputMessage();
		// Writing through FormHttpMessageConverter produces a real multipart body with a boundary,
		// for the program's multipartResolver to parse.
		new FormHttpMessageConverter().write(parts, MediaType.MULTIPART_FORM_DATA, body);
		// The content type from the written headers carries the generated boundary; without it the
		// body cannot be split into parts.
		return JsonUtil.toHashMap(mvc.perform(post(uri).session(session).contentType(body.getHeaders().getContentType())
				.content(body.getBodyAsBytes())).andReturn().getResponse().getContentAsString());
	}

	/** POSTs /framework/download2.do with the form parameter ACWS_DOWNLOAD_PARAMS (JSON) as the pages do */
	protected MockHttpServletResponse download2(MockHttpSession session, String params) throws Exception {
		// params is the JSON text of the download parameters.
		return mvc.perform(post("/framework/download2.do").session(session).param("ACWS_DOWNLOAD_PARAMS", params)).andReturn()
				.getResponse();
	}

	/** shows the captcha, then logs in with what it showed */
	protected Map<String, Object> login(MockHttpSession session, String userName, String password) throws Exception {
		// Showing the captcha puts its code in the session attribute randCode, which is read back
		// just below, so this call must come first.
		mvc.perform(get("/acws/default/yzm.do").session(session));
		// Name and password go into the JSON unescaped, so a quote or backslash in them breaks the
		// body.
		return postJson(session, "/acws/default/login.ajax", "{\"userName\":\"" + userName + "\",\"password\":\""
				+ password + "\",\"checkcode\":\"" + session.getAttribute("randCode") + "\"}");
	}
}
