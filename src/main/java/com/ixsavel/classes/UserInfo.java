package com.ixsavel.classes;

/**
 * Payload type of the user-info row of the My Home list (MyHomeRow.userInfo, section eUserInfo).
 * No code reads or writes any field of it yet.
 */
public class UserInfo {
}
