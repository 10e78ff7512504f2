package com.bravotor.framework.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.bravotor.framework.AcwsWebTestBase;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The developer pages under /acwsui/dev/ are for super users only, also when the program runs under a context path.
 */
public class PageVisitFilterTest extends AcwsWebTestBase {

	@Test
	public void developerPagesAreRefusedToAUserAlsoUnderAContextPath() throws Exception {
		MockHttpSession session = new MockHttpSession();
		login(session, "zhangsan", "zhangsan123");
		// zhangsan is an ordinary user, so the developer page answers 403.
		assertEquals(403, mvc.perform(get("/acwsui/dev/index.html").session(session)).andReturn().getResponse().getStatus());
		// Below the context path /app, the request path is again /acwsui/dev/index.html, and it
		// must be refused the same way.
		assertEquals(403, mvc.perform(get("/app/acwsui/dev/index.html").contextPath("/app").session(session)).andReturn()
				.getResponse().getStatus());
	}
}
