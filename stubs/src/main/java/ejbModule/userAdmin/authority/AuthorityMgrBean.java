/*
 * Stand-in for the user-admin platform's authority EJB (JNDI ReadPlatform_Auth/AuthorityMgrBean/remote),
 * which no package registry serves. It answers from the data file
 * $JBOSS_HOME/server/default/conf/userAdmin-authority.csv: LOGIN_NAME,RESOURCE_NAME,OPERATIONS a line,
 * the operations separated by ';'.
 */
package ejbModule.userAdmin.authority;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AuthorityMgrBean implements AuthorityMgr {
	/** login name + "," + resource name -> operations */
	private final Map<String, String[]> operations = new HashMap<String, String[]>();

	public AuthorityMgrBean() {
		File file = new File(System.getenv("JBOSS_HOME"), "server/default/conf/userAdmin-authority.csv");
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] cols = line.split(",");
				if (cols.length < 3 || cols[0].trim().equals("LOGIN_NAME")) {
					continue;
				}
				operations.put(cols[0].trim() + "," + cols[1].trim(), cols[2].trim().split("\\s*;\\s*"));
			}
		} catch (IOException e) {
			throw new IllegalStateException("authority data file missing: " + file, e);
		}
	}

	@Override
	public String[] getOperationByResource(String userUid, String resourceName) {
		String[] ops = operations.get(userUid + "," + resourceName);
		return ops == null ? new String[0] : ops.clone();
	}
}
