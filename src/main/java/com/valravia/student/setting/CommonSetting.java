/*
 * Typed accessors over a settings store that the parent class opens under the given file name. It
 * holds app-wide values such as the login identity, the auth token, the first-start flag, the
 * version code, push ids, and offline-download and hint preferences. Each getter reads one key
 * with a fixed default (null for strings, 0 for ints, false for booleans), and the matching setter
 * writes that same key. The launcher reads and writes the first-start flag through the instance
 * held by the app context.
 */
package com.valravia.student.setting;

import android.content.Context;

import com.valravia.student.model.UserAccount;
import com.common.lib.appcompat.AbstractSetting;

public class CommonSetting extends AbstractSetting {
	
	
	public CommonSetting(Context context, String filename) {
		super(context, filename);
	}
	
	/**
	 * These constants are the key names in the store, so renaming one leaves data already saved
	 * under the old name unreachable.
	 */
	public static final String HOME_UPDATE = "HOME_UPDATE";
	public static final String UID = "UID";
	public static final String UUID = "UUID";
	public static final String USER_ACCOUNT = "USER_ACCOUNT";
	public static final String AUTH_TOKEN = "AUTH_TOKEN";
	public static final String FIRST_START = "FIRST_START";
	public static final String LAST_LOGON_PHONE = "LAST_LOGON_PHONE";
	public static final String VERSION_CODE = "VERSION_CODE";
	public static final String PLAYER_TYPE = "PLAYER_TYPE";
	public static final String OFFLINE_VIDEO_DEFINITION = "OFFLINE_VIDEO_DEFINITION";
	public static final String DOWNLOAD_INSTRUCTION = "DOWNLOAD_INSTRUCTION";
	public static final String FAVOURITE_INSTRUCTION = "FAVOURITE_INSTRUCTION";
	public static final String FOLLOW_INSTRUCTION = "FOLLOW_INSTRUCTION";
	public static final String FAVOURITE_NEWS_INSTRUCTION = "FAVOURITE_NEWS_INSTRUCTION";
	public static final String OFFLINE_MOBILE_DOWNLOAD = "OFFLINE_MOBILE_DOWNLOAD";

	/*
	 * 获取首页更新类型
	 */
	public String getUpdate() {
		return getString(HOME_UPDATE, null);
	}
	
	/*
	 * 设置首页更新类型
	 */
	public void setUpdate(String update) {
		putString(HOME_UPDATE, update);
	}
	
	
	public String getUID() {
		return getString(UID, null);
	}
	
	public void setUID(String userId) {
		putString(UID, userId);
	}
	
	public String getUUID() {
		return getString(UUID, null);
	}
	
	public void setUUID(String uuid) {
		putString(UUID, uuid);
	}

	/**
	 * The whole account object is stored and rebuilt under one key through the parent's model
	 * helpers, with the class passed in so the parent knows what to rebuild.
	 */
	public UserAccount getUserAccount() {
		return getModel(USER_ACCOUNT, UserAccount.class);
	}
	
	public void setUserAccount(UserAccount userAccount) {
		putModel(USER_ACCOUNT, userAccount);
	}
		
	public String getAuthToken() {
		return getString(AUTH_TOKEN, null);
	}
	
	public void setAuthToken(String authToken) {
		putString(AUTH_TOKEN, authToken);
	}
		
	public void setFirstStart(int firstStart) {
		putInt(FIRST_START, firstStart);
	}
	
	/**
	 * Any stored value other than 0 means the app has started before. With nothing stored, the
	 * default 0 makes this true, and after setFirstStart(1) it turns false, which is how the
	 * launcher shows the guide only once.
	 */
	public boolean isFirstStart() {
		int firstStart = getInt(FIRST_START, 0);
		if (firstStart == 0) {
			return true;
		} 
		
		return false;
	}

	public String getLastLogonPhone() {
		return getString(LAST_LOGON_PHONE, null);
	}
	
	public void setLastLogonPhone(String logonPhone) {
		putString(LAST_LOGON_PHONE, logonPhone);
	}
	
	
	/**
	 * Returns 0 until a version code has been recorded.
	 */
	public int getVersionCode() {
		return getInt(VERSION_CODE, 0);
	}
	
	public void setVersionCode(int versionCode) {
		putInt(VERSION_CODE, versionCode);
	}
	
	/**
	 * The channel id itself is the key rather than a fixed constant, so each channel keeps its own
	 * push id in the same store.
	 */
	public void setPushId(String channelId, String pushId) {
		putString(channelId, pushId);
	}
		
	public String getPushId(String channelId) {
		return getString(channelId, null);
	}
		
	/**
	 * Holds a quality value from the player SDK, which the launcher seeds on first start; before
	 * that the value is 0.
	 */
	public void setOfflineDownloadDefinition(int definition) {
		putInt(OFFLINE_VIDEO_DEFINITION, definition);
	}
	
	public int getOfflineDownloadDefinition() {
		return getInt(OFFLINE_VIDEO_DEFINITION, 0);
	}
	
	/**
	 * Defaults to false, so downloading over mobile data stays off until it is set.
	 */
	public void setOfflineMobileDownload(boolean isAllow) {
		putBoolean(OFFLINE_MOBILE_DOWNLOAD, isAllow);
	}

	public boolean getOfflineMobileDownload() {
		return getBoolean(OFFLINE_MOBILE_DOWNLOAD, false);
	}

	/**
	 * Each hint flag reads false until its setter stores true, so on a fresh install every hint
	 * counts as not yet shown.
	 */
	public boolean isDownloadInstructionShown() {
		return getBoolean(DOWNLOAD_INSTRUCTION, false);
	}
	
	public void setDownloadInstruction(boolean isShow) {
		putBoolean(DOWNLOAD_INSTRUCTION, isShow);
	}

	public boolean isFavouriteInstructionShown() {
		return getBoolean(FAVOURITE_INSTRUCTION, false);
	}
	
	public void setFavouriteInstruction(Boolean isShow) {
		putBoolean(FAVOURITE_INSTRUCTION, isShow);
	}
	
	public boolean isFollowInstructionShown() {
		return getBoolean(FOLLOW_INSTRUCTION, false);
	}
	
	public void setFollowInstruction(Boolean isShow) {
		putBoolean(FOLLOW_INSTRUCTION, isShow);
	}
	
	public boolean isFavouriteNewsInstructionShown() {
		return getBoolean(FAVOURITE_NEWS_INSTRUCTION, false);
	}
	
	public void setFavouriteNewsInstruction(Boolean isShow) {
		putBoolean(FAVOURITE_NEWS_INSTRUCTION, isShow);
	}

	/**
	 * Returns 0 until a player type has been stored.
	 */
	public void setPlayerType(int type) {
		putInt(PLAYER_TYPE, type);
	}
	
	public int getPlayerType() {
		return getInt(PLAYER_TYPE, 0);
	}
	
		
	
}
