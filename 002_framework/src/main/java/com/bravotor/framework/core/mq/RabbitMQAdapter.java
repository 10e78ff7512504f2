/*
 * Connects to a RabbitMQ broker through one lazily built CachingConnectionFactory and maps each
 * logical queue name to a queue, a direct exchange and a routing key. getConfigs resolves that
 * triple and falls back to configured defaults when the name is blank. startRead declares the
 * queue, exchange and binding, then starts a listener container that wraps each message body in an
 * MQBean for the callback. send reuses or builds a per-queue RabbitTemplate and turns failures
 * into ERR-U error codes.
 */
package com.bravotor.framework.core.mq;

import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownSignalException;
import com.bravotor.framework.core.util.ExceptionUtils;
import com.bravotor.framework.log.Logger;
import com.bravotor.framework.log.LoggerFactory;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;

public class RabbitMQAdapter extends MQBaseAdapter {
	private static final Logger logger = LoggerFactory
			.getLogger(RabbitMQAdapter.class);
	private CachingConnectionFactory connectionFactory;
	/**
	 * Keys are resolved queue names and the value is only a marker; it is read and written only
	 * inside synchronized startRead.
	 */
	private volatile Map<String, String> startedMap = new ConcurrentHashMap<String, String>();
	/**
	 * One template per resolved queue name, filled lazily by getTemplate and shared by every later
	 * send to that queue.
	 */
	private volatile Map<String, RabbitTemplate> templateMap = new ConcurrentHashMap<String, RabbitTemplate>();

	@Override
	public synchronized void startRead(String queueName,final MQReceiveCallback callback) {
		// The name is resolved before the check, so a blank name and the configured default name
		// share one entry: with mq_queuename "orders", both map to key "orders".
		String[] configs = getConfigs(queueName);
		String myQueueName  = configs[0];
		String myEchange = configs[1];
		String myRouteKey = configs[2];
		// A repeated call for a started queue returns at once, and the callback it passed is never
		// registered.
		if (startedMap.containsKey(myQueueName)) {
			return;
		}

		// 1.链接到mq服务
		CachingConnectionFactory connectionFactory = getConnectionFactory();
		RabbitAdmin admin = new RabbitAdmin(connectionFactory);

		Queue objQueue = new Queue(myQueueName);
		admin.declareQueue(objQueue);

		DirectExchange objexchange = new DirectExchange(myEchange);
		admin.declareExchange(objexchange);

		// The binding routes messages that carry the resolved routing key to this queue, which is
		// the key getTemplate sets on its template.
		admin.declareBinding(BindingBuilder.bind(objQueue).to(objexchange)
				.with(myRouteKey));
		// 5.设置消息监听类
		SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(
				this.connectionFactory);
		Object listener = new Object() {
			public void handleMessage(Object obj) {
				MQBean bean = new MQBean();
				bean.setBody(obj);
				callback.onReceive(bean);
			}
		};
		AcwsMessageListenerAdapter adapter = new AcwsMessageListenerAdapter(
				listener, new AcwsMessageConverter());

		container.setMessageListener(adapter);
		container.setQueueNames(myQueueName);
		container.start();
		// The queue is marked only after start returns, so a failure while declaring or starting
		// leaves it unmarked and a later call tries again.
		startedMap.put(myQueueName, "1");
	}

	@Override
	public void send(String queueName,Object message) {
		// The template is resolved before the null check, so configuration or connection errors
		// surface ahead of the empty-message error.
		RabbitTemplate template = getTemplate(queueName);
		if (message == null) {
			logger.error("ERR-U004", "MQ\u53d1\u9001\u6d88\u606f\u4e0d\u80fd\u4e3a\u7a7a!");
			ExceptionUtils.throwAcwsException("ERR-U004");
		}
		try {
			template.convertAndSend(message);
		} catch (ShutdownSignalException e) {
			logger.error("ERR-U005", "MQ\u53d1\u9001\u5931\u8d25\uff0cMQ\u8fde\u63a5\u65ad\u5f00!");
			ExceptionUtils.throwAcwsException(getErrMsg("ERR-U005", e));
		} catch (AmqpException e) {
			logger.error("ERR-U005", "MQ\u53d1\u9001\u5931\u8d25\uff0cMQ\u8fde\u63a5\u65ad\u5f00!");
			ExceptionUtils.throwAcwsException(getErrMsg("ERR-U005", e));
		} catch (Throwable e) {
			logger.error("ERR-U006", "MQ\u53d1\u9001\u5931\u8d25!");
			ExceptionUtils.throwAcwsException(getErrMsg("ERR-U006", e));
		}
	}

	/**
	 * Synchronized so that two threads sending to a new queue cannot each build and store their
	 * own template.
	 */
	private synchronized RabbitTemplate getTemplate(String queueName) {
		String[] configs = getConfigs(queueName);
		String myQueueName  = configs[0];
		String myEchange = configs[1];
		String myRouteKey = configs[2];
		// 存在template则直接返回
		RabbitTemplate myTemplate = templateMap.get(myQueueName);
		if(myTemplate==null){
			// 1.链接到mq服务
			CachingConnectionFactory connectionFactory = getConnectionFactory();
			// 2.template
			myTemplate = new RabbitTemplate(connectionFactory);
			// Mandatory publishing asks the broker to return unroutable messages; the factory
			// enables publisher returns for this.
			myTemplate.setMandatory(true);
			myTemplate.setDefaultReceiveQueue(myQueueName);
			myTemplate.setExchange(myEchange);
			myTemplate.setRoutingKey(myRouteKey);
			myTemplate.setMessageConverter(new AcwsMessageConverter());
			templateMap.put(myQueueName, myTemplate);
		}

		return myTemplate;
	}

	/**
	 * Builds the factory on first use and caches it in the field; the lock ensures only one
	 * instance is ever created.
	 */
	private synchronized CachingConnectionFactory getConnectionFactory() {
		if (this.connectionFactory != null) {
			return connectionFactory;
		}
		try {
			Properties p = getConfigAdapter().getProperties();
			String host = p.getProperty("mq_host");
			String username = p.getProperty("mq_username");
			String password = p.getProperty("mq_password");
			String vhost = p.getProperty("mq_vhost");
			ConnectionFactory srcConnFactory = new ConnectionFactory();
			srcConnFactory.setHost(host);
			srcConnFactory.setUsername(username);
			srcConnFactory.setPassword(password);
			srcConnFactory.setVirtualHost(vhost);
			// The Java client reconnects after a lost connection and redeclares queues, exchanges
			// and bindings it has declared.
			srcConnFactory.setAutomaticRecoveryEnabled(true);
			srcConnFactory.setTopologyRecoveryEnabled(true);

			connectionFactory = new CachingConnectionFactory(
					srcConnFactory);
			connectionFactory.setPublisherConfirms(true);
			connectionFactory.setPublisherReturns(true);
			// Up to 20 channels are kept open for reuse instead of being closed after each
			// operation.
			connectionFactory.setChannelCacheSize(20);

			return connectionFactory;
		} catch (Throwable e) {
			ExceptionUtils.throwAcwsException(getErrMsg("ERR-U001", e));
			return null;
		}
	}

	private String[] getConfigs(String queueName) {
		Properties p = getConfigAdapter().getProperties();
		String defaultExchange = p.getProperty("mq_exchange");
		String defaultQueuename = p.getProperty("mq_queuename");
		String defaultRoutekey = p.getProperty("mq_routekey");

		String myQueueName  = "";
		String myEchange = "";
		String myRouteKey = "";
		// A blank name takes mq_queuename; with "orders" and no mq_exchange or mq_routekey this
		// gives "orders_exchange" and "orders_route". A given name such as "bill" always gives
		// "bill_exchange" and "bill_route", and the configured exchange and routing key are
		// ignored.
		if (StringUtils.isBlank(queueName)) {
			myQueueName = defaultQueuename;
			myEchange = StringUtils.isBlank(defaultExchange)?myQueueName+"_exchange":defaultExchange;
			myRouteKey = StringUtils.isBlank(defaultRoutekey)?myQueueName+"_route":defaultRoutekey;
		} else {
			// echange、routekey从queueName获得。
			myQueueName = queueName;
			myEchange = myQueueName+"_exchange";
			myRouteKey = myQueueName+"_route";
		}
		
		// Callers read the array by position: queue, exchange, routing key.
		return new String[] {myQueueName, myEchange, myRouteKey };
	}
}
