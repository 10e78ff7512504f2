/*
 * Stand-in for the user-admin platform's remote user query interface (an EJB that no package
 * registry serves): only the members ACWS calls.
 */
package ejbModule.userAdmin.user;

import ejbModule.domain.userAdmin.TUser;

public interface QueryUserMgr {
	TUser queryUserById(String userId);
}
