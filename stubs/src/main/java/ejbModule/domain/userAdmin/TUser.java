/*
 * Stand-in for the user-admin platform's user entity (an EJB server's domain class that no
 * package registry serves): only the members ACWS and the stand-in user manager use.
 */
package ejbModule.domain.userAdmin;

import java.io.Serializable;

public class TUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long userId;
	private String userUid;
	private String userName;

	public TUser(Long userId, String userUid, String userName) {
		this.userId = userId;
		this.userUid = userUid;
		this.userName = userName;
	}

	public Long getUserId() {
		return userId;
	}

	/** 登录名 */
	public String getUserUid() {
		return userUid;
	}

	public String getUserName() {
		return userName;
	}
}
