/*
 * Stand-in for the user-admin platform's remote authority interface (an EJB that no package
 * registry serves): only the members ACWS calls.
 */
package ejbModule.userAdmin.authority;

public interface AuthorityMgr {
	/** the operations a user holds on a resource */
	String[] getOperationByResource(String userUid, String resourceName);
}
