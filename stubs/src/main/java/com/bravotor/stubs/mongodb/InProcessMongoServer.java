/*
 * Stand-in for the MongoDB server that the Mongo DAOs (MongoBaseDaoImpl over MongoDbUtils) connect to:
 * no package registry serves MongoDB, so mongo-java-server keeps the documents in this JVM. On top of it
 * this class does what the DAOs send and it lacks: the SCRAM-SHA-1 login of the user the settings name,
 * and the `group` command (key, cond, initial, $reduce; the function runs in Rhino).
 * Settings: the DAOs' ConfigAdapter (server "host:port", db, user, password Druid-encrypted).
 */
package com.bravotor.stubs.mongodb;

import com.alibaba.druid.filter.config.ConfigTools;
import com.bravotor.framework.core.config.ConfigAdapter;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.BsonJavaScript;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class InProcessMongoServer {
	private ConfigAdapter configAdapter;
	private MongoServer server;

	public void setConfigAdapter(ConfigAdapter configAdapter) {
		this.configAdapter = configAdapter;
	}

	public void start() throws Exception {
		Properties p = configAdapter.getProperties();
		String[] address = StringUtils.split(StringUtils.split(p.getProperty("server"), ",")[0], ":");
		int port = address.length > 1 ? Integer.parseInt(address[1]) : 27017;
		server = new MongoServer(new Backend(p.getProperty("db"), p.getProperty("user"),
				ConfigTools.decrypt(p.getProperty("password"))));
		server.bind(address[0], port);
	}

	public void stop() {
		if (server != null) {
			server.shutdownNow();
		}
	}

	static class Backend extends MemoryBackend {
		private static final ContextFactory JS = new ContextFactory() {
			@Override
			protected boolean hasFeature(Context cx, int feature) {
				return feature == Context.FEATURE_ENABLE_JAVA_MAP_ACCESS || super.hasFeature(cx, feature);
			}
		};
		private final String db;
		private final String user;
		/**
		 * The salt is drawn anew whenever a backend is built, so it lasts only as long as this
		 * server, unlike the stored per-user credentials of a MongoDB server.
		 */
		private final byte[] salt = new SecureRandom().generateSeed(16);
		private final byte[] saltedPassword;
		private final AtomicInteger conversationIds = new AtomicInteger();
		/** open logins: conversation id -> client-first-message-bare, server-first-message */
		private final Map<Integer, String[]> conversations = new ConcurrentHashMap<Integer, String[]>();

		Backend(String db, String user, String password) throws Exception {
			this.db = db;
			this.user = user;
			// SCRAM-SHA-1 as MongoDB does it: the password is hex(md5(user:mongo:password))
			byte[] md5 = MessageDigest.getInstance("MD5").digest((user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : md5) {
				hex.append(String.format("%02x", b));
			}
			saltedPassword = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(hex.toString().toCharArray(), salt, 4096, 160)).getEncoded();
		}

		@Override
		public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
			if ("group".equals(command)) {
				return group(databaseName, (Document) query.get("group"));
			}
			if ("saslStart".equals(command) || "saslContinue".equals(command)) {
				try {
					return sasl(databaseName, query);
				} catch (MongoServerError e) {
					throw e;
				} catch (Exception e) {
					throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed: " + e, e);
				}
			}
			return super.handleCommand(channel, databaseName, command, query);
		}

		private Document sasl(String databaseName, Document query) throws Exception {
			Object payload = query.get("payload");
			String message = new String(payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload,
					StandardCharsets.UTF_8);
			Document reply = new Document("done", false);
			if (query.containsKey("saslStart")) {
				String clientFirstBare = message.substring(message.indexOf(",,") + 2);
				String clientNonce = StringUtils.substringAfter(clientFirstBare, ",r=");
				// Only SCRAM-SHA-1, for the one configured user on the configured database, gets
				// past here. A MongoDB server holds many users and also offers SCRAM-SHA-256.
				if (!"SCRAM-SHA-1".equals(query.get("mechanism")) || !databaseName.equals(db)
						|| !clientFirstBare.startsWith("n=" + user + ",")) {
					throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
				}
				String serverFirst = "r=" + clientNonce + Base64.getEncoder().encodeToString(new SecureRandom().generateSeed(18))
						+ ",s=" + Base64.getEncoder().encodeToString(salt) + ",i=4096";
				int id = conversationIds.incrementAndGet();
				conversations.put(id, new String[] { clientFirstBare, serverFirst });
				return reply.append("conversationId", id).append("payload", bin(serverFirst)).append("ok", 1.0);
			}
			Integer id = ((Number) query.get("conversationId")).intValue();
			String[] conversation = conversations.remove(id);
			if (conversation == null) {
				throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
			}
			if (conversation.length == 0) {
				// the client's answer to the server's signature ends the login
				return reply.append("conversationId", id).append("done", true).append("payload", bin("")).append("ok", 1.0);
			}
			String withoutProof = StringUtils.substringBefore(message, ",p=");
			String authMessage = conversation[0] + "," + conversation[1] + "," + withoutProof;
			byte[] clientKey = hmac(saltedPassword, "Client Key");
			byte[] clientSignature = hmac(MessageDigest.getInstance("SHA-1").digest(clientKey), authMessage);
			byte[] proof = new byte[clientKey.length];
			for (int i = 0; i < proof.length; i++) {
				proof[i] = (byte) (clientKey[i] ^ clientSignature[i]);
			}
			if (!withoutProof.contains("r=" + StringUtils.substringBetween(conversation[1], "r=", ","))
					|| !MessageDigest.isEqual(proof, Base64.getDecoder().decode(StringUtils.substringAfter(message, ",p=")))) {
				throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
			}
			conversations.put(id, new String[0]);
			String serverFinal = "v=" + Base64.getEncoder().encodeToString(hmac(hmac(saltedPassword, "Server Key"), authMessage));
			return reply.append("conversationId", id).append("payload", bin(serverFinal)).append("ok", 1.0);
		}

		private static BinData bin(String s) {
			return new BinData(s.getBytes(StandardCharsets.UTF_8));
		}

		private static byte[] hmac(byte[] key, String data) throws Exception {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		}

		/** MongoDB's group command: one document per key, reduced from initial by $reduce */
		private Document group(String databaseName, Document spec) {
			// Only ns, cond, key, initial and $reduce are read, so the keyf and finalize options
			// of MongoDB's group command are ignored here. Each result is the key fields followed
			// by the reduced fields.
			MongoCollection<?> collection = resolveDatabase(databaseName).resolveCollection((String) spec.get("ns"), false);
			Document cond = spec.get("cond") instanceof Document ? (Document) spec.get("cond") : new Document();
			Document keyFields = (Document) spec.get("key");
			Document initial = spec.get("initial") instanceof Document ? (Document) spec.get("initial") : new Document();
			Map<Document, Document> groups = new LinkedHashMap<Document, Document>();
			int count = 0;
			Context cx = JS.enterContext();
			try {
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				Scriptable scope = cx.initStandardObjects();
				Function reduce = function(cx, scope, spec.get("$reduce"));
				Iterable<Document> docs = collection == null ? new ArrayList<Document>() : collection.handleQuery(cond);
				for (Document doc : docs) {
					Document key = new Document();
					for (String field : keyFields.keySet()) {
						key.put(field, doc.get(field));
					}
					Document prev = groups.get(key);
					if (prev == null) {
						prev = initial.cloneDeeply();
						groups.put(key, prev);
					}
					reduce.call(cx, scope, scope, new Object[] { Context.javaToJS(doc, scope), Context.javaToJS(prev, scope) });
					count++;
				}
				List<Document> retval = new ArrayList<Document>();
				for (Map.Entry<Document, Document> group : groups.entrySet()) {
					Document result = new Document(group.getKey());
					result.putAll(group.getValue());
					retval.add(result);
				}
				return new Document("retval", retval).append("count", count).append("keys", groups.size()).append("ok", 1.0);
			} finally {
				Context.exit();
			}
		}

		private static Function function(Context cx, Scriptable scope, Object source) {
			String code = source instanceof BsonJavaScript ? ((BsonJavaScript) source).getCode() : (String) source;
			return cx.compileFunction(scope, code, "group", 1, null);
		}
	}
}
