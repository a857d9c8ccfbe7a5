/*
 * Stores and reads the signed-in account, password and session token as strings in one private
 * SharedPreferences file. The file is opened once, when getInstance first builds the shared
 * instance. That call must come before any instance method, because the static prefs field stays
 * null until the constructor assigns it. Every write goes through commit, which writes to disk
 * synchronously, and any failure during a write is rethrown as BaseException.
 */
package com.ixvetor.ktvplantform.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvetor.ktvplantform.bean.UserInfo;
import com.ixvetor.ktvplantform.exception.BaseException;

import java.io.File;

/**
 * @Title LocalAccessor.java
 * @Description 调用android SharedPreference机制实现的key/value数据的本地存取用户数据等相关数据
 */
public class LocalAccessor {

	public  static final String 						PREFS_FILE 																					= "ixvetor.prefs";
	public  static final String 						PREFS_USERACCOUNT 																					= "userAccount";
	public  static final String 						PREFS_PASSWORD 																					= "password";
	public  static final String 						PREFS_SERVICENAME																					= "serviceName";
	public  static final String 						PREFS_HOST																					= "host";
	public  static final String 						PREFS_PORT																					= "port";
	public  static final String 						PREFS_TOKEN																						= "token";

	/**
	 * Assigned only by the constructor. Every method reads this static field, so it is shared
	 * across the process rather than held per instance.
	 */
	public static SharedPreferences prefs 	= null;
	static LocalAccessor 							accessor = null;

	private final Context							context;

	/**
	 * LocalAccessor的单例模式实现，限定一个类只能有一个实例
	 */
	private LocalAccessor(final Context _context) {
		this.context = _context;
		prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * 获得LocalAccessor单例的静态方法
	 */
	public static LocalAccessor getInstance(final Context _context) {
		// Only the context from the first call is used to open the file; contexts passed on later
		// calls are ignored.
		if (accessor == null)
			accessor = new LocalAccessor(_context);
		return accessor;
	}

	/**
	 * 判断PREFS_FILE是否存在
	 */
	public static boolean prefExisted() {
		// Static and independent of prefs, so it can be called before getInstance to check whether
		// anything was ever committed to the backing XML file.
		final File prefs_file = new File("data/data/com.ixvetor.ktvGamePlantform/shared_prefs/" + PREFS_FILE + ".xml");
		return prefs_file.exists();
	}

	/**
	 * 清空本地存储的用户信息
	 */
	public void cleanLocalUserData() {
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			// The keys are overwritten with empty strings rather than removed. getUserInfo then
			// returns "" for both, the same as when nothing was stored. The token is left
			// untouched.
			editor.putString(PREFS_USERACCOUNT, "");
			editor.putString(PREFS_PASSWORD, "");
			editor.commit();
		} catch (final Exception e) {
			throw new BaseException(e);
		}
	} 


	/**
	 * 更新token
	 *
	 * @return 更新成功返回true
	 * @throws BaseException
	 */
	public boolean updateToken(final String token) throws BaseException {
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_TOKEN, token);
			editor.commit();

			return true;
		} catch (final Exception e) {
			throw new BaseException(e.getMessage());
		}
	}

	/**
	 * 得到token
	 *
	 * @return token
	 */
	public String getToken() {
		// Null when no token has been stored yet.
		return prefs.getString(PREFS_TOKEN, null);
	}

	/**
	 * 更新用户
	 *
	 * @return 更新成功返回true
	 * @throws BaseException
	 */
	public boolean updateUserInfo(UserInfo user) {
		try {
			final SharedPreferences.Editor editor = prefs.edit();
			// A null user makes this throw inside the try, so the caller gets a BaseException
			// carrying that exception's message.
			editor.putString(PREFS_USERACCOUNT, user.account);
			editor.putString(PREFS_PASSWORD, user.password);

			editor.commit();
			return true;
		} catch (final Exception e) {
			throw new BaseException(e.getMessage());
		}
	}

	/**
	 * 得到用户信息
	 *
	 * @return 用户信息
	 */
	public UserInfo getUserInfo() {
		UserInfo user = new  UserInfo();
		// The "" defaults mean the returned account and password are never null.
		user.account = prefs.getString(PREFS_USERACCOUNT, "");
		user.password = prefs.getString(PREFS_PASSWORD, "");
		return user;
	}
	
	

}
