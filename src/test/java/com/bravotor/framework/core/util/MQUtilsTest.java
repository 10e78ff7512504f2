package com.bravotor.framework.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravotor.example.mq.ExampleMessageReceiver;
import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.mq.MQAdapter;

import java.util.HashMap;

import org.junit.Test;

public class MQUtilsTest extends AcwsWebTestBase {

	/** objects sent on two queues at once come to each queue's callback, in the order sent */
	@Test
	public void sendAndReadOnTwoQueues() throws Exception {
		// queues named after the test database, so that test runs on other databases do not share them
		String queue = jdbc.queryForObject("SELECT DATABASE()", String.class);
		ExampleMessageReceiver a = new ExampleMessageReceiver();
		ExampleMessageReceiver b = new ExampleMessageReceiver();
		MQAdapter mq = MQUtils.getInstance();
		mq.startRead(queue + "_a", a);
		mq.startRead(queue + "_b", b);

		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("id", 7);
		mq.send(queue + "_a", "a1");
		mq.send(queue + "_b", "b1");
		mq.send(queue + "_a", record);
		mq.send(queue + "_b", "b2");
		mq.send(queue + "_a", "a3");

		assertEquals("a1", a.next(10));
		assertEquals(record, a.next(10));
		assertEquals("a3", a.next(10));
		assertEquals("b1", b.next(10));
		assertEquals("b2", b.next(10));
		assertNull(a.next(1));
		assertNull(b.next(0));
	}
}
