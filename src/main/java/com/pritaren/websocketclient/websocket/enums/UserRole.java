/*
 * User roles with numeric codes (student 10, teacher 20, admin 30) and a Chinese description.
 */
package com.pritaren.websocketclient.websocket.enums;

public enum UserRole {

    ROLE_TEACHER(20, "老师"),
    ROLE_STUDENT(10, "学生"),
    ROLE_ADMIN(30, "管理员");





    private Integer role;
    private String desc;

    UserRole(int role, String desc) {
        this.role = role;
        this.desc = desc;
    }

	public String getDesc() {
		return desc;
	}

    public Integer getRole() {
        return role;
    }
}
