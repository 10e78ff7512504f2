package com.bravotor.framework.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bravotor.example.mq.ExampleMessageReceiver;
import com.bravotor.framework.AcwsWebTestBase;
import com.bravotor.framework.core.config.ConfigPropertiesAdapter;
import com.bravotor.framework.core.mq.MQAdapter;
import com.bravotor.framework.core.mq.RabbitMQAdapter;

import java.util.HashMap;
import java.util.Properties;

import org.junit.Test;

public class MQUtilsTest extends AcwsWebTestBase {

	/** objects sent on two queues at once come to each queue's callback, in the order sent */
	@Test
	public void sendAndReadOnTwoQueues() throws Exception {
		// queues named after the test database, so that test runs on other databases do not share them
		String queue = jdbc.queryForObject("SELECT DATABASE()", String.class);
		// One receiver for each queue, so a message on the wrong queue shows up as a wrong next.
		ExampleMessageReceiver a = new ExampleMessageReceiver();
		ExampleMessageReceiver b = new ExampleMessageReceiver();
		MQAdapter mq = MQUtils.getInstance();
		mq.startRead(queue + "_a", a);
		mq.startRead(queue + "_b", b);

		HashMap<String, Object> record = new HashMap<String, Object>();
		record.put("id", 7);
		// Sends alternate between the queues; each queue must keep its own order.
		mq.send(queue + "_a", "a1");
		mq.send(queue + "_b", "b1");
		// A map goes through as well and must come back equal.
		mq.send(queue + "_a", record);
		mq.send(queue + "_b", "b2");
		mq.send(queue + "_a", "a3");

		assertEquals("a1", a.next(10));
		assertEquals(record, a.next(10));
		assertEquals("a3", a.next(10));
		assertEquals("b1", b.next(10));
		assertEquals("b2", b.next(10));
		// Once drained, each queue answers null, also with a wait of 0.
		assertNull(a.next(1));
		assertNull(b.next(0));
	}

	/** broker out of reach: send and each startRead fail instead of returning as if done */
	@Test
	public void brokerOutOfReach() {
		ConfigPropertiesAdapter noBroker = new ConfigPropertiesAdapter() {
			@Override
			public Properties makeProperties() {
				Properties p = new Properties();
				// The .invalid top-level domain never resolves, so no connection can be made.
				p.setProperty("mq_host", "nohost.invalid");
				p.setProperty("mq_username", "acws");
				p.setProperty("mq_password", "acws");
				p.setProperty("mq_vhost", "acws");
				return p;
			}
		};
		// Loads the properties above before the adapter reads them.
		noBroker.initProperties();
		RabbitMQAdapter mq = new RabbitMQAdapter();
		mq.setConfigAdapter(noBroker);
		try {
			mq.send("q", "a1");
			fail("send");
		} catch (RuntimeException e) {
		}
		// Twice, so a failed first startRead must not leave the second returning as if done.
		for (int i = 0; i < 2; i++) {
			try {
				mq.startRead("q", new ExampleMessageReceiver());
				fail("startRead " + i);
			} catch (RuntimeException e) {
			}
		}
	}
}
