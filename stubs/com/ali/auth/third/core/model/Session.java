// Stand-in for the sign-in SDK: no sign-in server is here.
package com.ali.auth.third.core.model;

/** The signed-in user. */
public class Session {
	public String openId;
	public String userid;
	public String openSid;
	public String nick;
	public String avatarUrl;
	public String topAccessToken;
	public String topAuthCode;
	public String topExpireTime;
}
