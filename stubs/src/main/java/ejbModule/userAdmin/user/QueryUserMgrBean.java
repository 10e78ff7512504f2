/*
 * Stand-in for the user-admin platform's user EJB (JNDI ReadPlatform_User/QueryUserMgrBean/remote),
 * which no package registry serves. It keeps the users of the data file
 * $JBOSS_HOME/server/default/conf/userAdmin-users.csv (USER_ID,LOGIN_NAME,USER_NAME,PASSWORD a line)
 * in memory; a changed password lasts until the program stops.
 */
package ejbModule.userAdmin.user;

import ejbModule.domain.userAdmin.TUser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryUserMgrBean implements QueryUserMgr {
	private final Map<Long, TUser> users = new LinkedHashMap<Long, TUser>();
	private final Map<Long, String> passwords = new LinkedHashMap<Long, String>();

	public QueryUserMgrBean() {
		File file = new File(System.getenv("JBOSS_HOME"), "server/default/conf/userAdmin-users.csv");
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] cols = line.split(",");
				if (cols.length < 4 || !cols[0].trim().matches("\\d+")) {
					continue;
				}
				Long userId = Long.valueOf(cols[0].trim());
				users.put(userId, new TUser(userId, cols[1].trim(), cols[2].trim()));
				passwords.put(userId, cols[3].trim());
			}
		} catch (IOException e) {
			throw new IllegalStateException("user data file missing: " + file, e);
		}
	}

	@Override
	public synchronized TUser queryUserById(String userId) {
		return userId == null || !userId.matches("\\d+") ? null : users.get(Long.valueOf(userId));
	}

	@Override
	public synchronized TUser login(String userUid, String password) {
		for (TUser user : users.values()) {
			if (user.getUserUid().equals(userUid) && passwords.get(user.getUserId()).equals(password)) {
				return user;
			}
		}
		return null;
	}

	@Override
	public synchronized List<TUser> queryUsers(String userUid, String userName, Long userId) {
		List<TUser> list = new ArrayList<TUser>();
		for (TUser user : users.values()) {
			if ((userUid == null || user.getUserUid().contains(userUid))
					&& (userName == null || user.getUserName().contains(userName))
					&& (userId == null || user.getUserId().equals(userId))) {
				list.add(user);
			}
		}
		return list;
	}

	@Override
	public synchronized boolean updatePassword(Long userId, String oldPassword, String newPassword) {
		if (userId == null || !passwords.containsKey(userId) || !passwords.get(userId).equals(oldPassword)) {
			return false;
		}
		passwords.put(userId, newPassword);
		return true;
	}
}
