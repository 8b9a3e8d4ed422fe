package com.obvadex.union.api;

/**
 * Stand-in for the union SDK, the host that loads the plug-ins.
 * A user whose token the union has verified.
 */
public class UserInfo {
	/** The union's key for the user. */
	public final String userId;

	public UserInfo(String userId) {
		this.userId = userId;
	}
}
