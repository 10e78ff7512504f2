/*
 * Stand-in for the user-admin platform's user entity (an EJB server's domain class that no
 * package registry serves): only the members ACWS calls.
 */
package ejbModule.domain.userAdmin;

import java.io.Serializable;

public class TUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userUid;
	private String userName;

	/** 登录名 */
	public String getUserUid() {
		return userUid;
	}

	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
