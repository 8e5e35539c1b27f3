/*
 * A plain data holder for a user passed to login listeners, with public mutable fields and a
 * nested Game record for recently played games.
 */
package com.seldato.game.cn.offline.helper;

import java.util.List;

/**
 * <br/>类描述:用户信息
 */
public class FGOnlineUser {

	//用户ID
	public String userId;
	//账号名称
	public String userName;
	//昵称
	public String nickName;
	//用户渠道
	public String channelId;
	//SESSION信息
	public String session;
	//token信息
	public String token;
	//手机号
	public String phone;
	//性别
	public String sex;
	//用户头像
	public String avatar;

	public List<Game> recentgames;

	public int age;

	public String area;

	public String astro;

	public String province;
	public String birthday;

	public String appId;

	public String city;
	public String motto;
	public String avatarLarge;


	@Override
	public String toString() {
		// Leaves out channelId, appId and recentgames. userId and sex are appended directly after
		// the nickname with no separators.
		return "[name:"+userName+" , nick:"+nickName+""+ userId +""+ sex+", phone:"+phone
				+ ", avatar:"+avatar+", token:"+token+", area:"+area+", age:"+age+", astro:"+astro+
		", province:"+province +", birthday:"+birthday +", city:"+city +", motto:"+motto +
		", avatarLarge:"+avatarLarge +", session:"+session ;
	}

	/**
	 * An inner (non-static) class, so creating a Game requires an enclosing FGOnlineUser instance.
	 */
	public class Game {
		// 游戏名称。
		public String name;
		// 游戏 ID。
		public String id;
		// 游戏包名。
		public String pname;
		// 游戏图标地址。
		public String logoURL;
		public String downloadTime;


	}
}
