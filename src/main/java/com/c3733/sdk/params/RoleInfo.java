/*
 * Holds the role passed to the core by submitRoleInfo; GameSDKTest checks that the core receives
 * this very instance.
 */
package com.c3733.sdk.params;

/**
 * 游戏角色信息
 */
public class RoleInfo {
	public String roleId;
	public String roleName;
	public String serverId;
	public String serverName;
	public int roleLevel;
	/** 角色创建时间 */
	public long createTime;

	public RoleInfo(String roleId, String roleName, String serverId,
			String serverName, int roleLevel, long createTime) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleLevel = roleLevel;
		this.createTime = createTime;
	}
}
