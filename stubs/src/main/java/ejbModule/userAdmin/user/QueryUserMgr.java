/*
 * Stand-in for the user-admin platform's remote user interface (an EJB that no package registry
 * serves): the members ACWS calls to find users, log them in and change their password.
 */
package ejbModule.userAdmin.user;

import ejbModule.domain.userAdmin.TUser;

import java.util.List;

public interface QueryUserMgr {
	/** the user with this id, or null */
	TUser queryUserById(String userId);

	/** the user with this login name and password, or null */
	TUser login(String userUid, String password);

	/** users whose login name and user name contain the given texts and whose id is userId; null matches all */
	List<TUser> queryUsers(String userUid, String userName, Long userId);

	/** false when the old password is wrong */
	boolean updatePassword(Long userId, String oldPassword, String newPassword);
}
