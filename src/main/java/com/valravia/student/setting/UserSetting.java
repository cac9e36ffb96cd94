/*
 * Per-user cached data and preferences kept in a settings store that the parent class opens under
 * the given file name. It covers the cached home page, version and news banner models, cache size,
 * profile fetch time, the do-not-disturb mode, the last message id, per-subject tab lists and read
 * news ids. Getters return the stored value or a fixed default, and model getters rebuild objects
 * through the parent's helpers from the class they are given.
 */
package com.valravia.student.setting;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.valravia.student.model.HomePageResult;
import com.valravia.student.model.NewsListResult;
import com.valravia.student.model.TabModel;
import com.valravia.student.model.VersionModel;
import com.common.lib.appcompat.AbstractSetting;

import java.util.List;

public class UserSetting extends AbstractSetting {

	public UserSetting(Context context, String filename) {
		super(context, filename);
	}

	public static final String LAST_MESSAGE_ID = "LAST_MESSAGE_ID";
	public static final String HOME_UPDATE = "HOME_UPDATE";
	public static final String HOME_PAGE = "HOME_PAGE";
	public static final String GET_PROFILE_TIME = "GET_PROFILE_TIME";
	public static final String HOME_VERSION = "HOME_VERSION";
	public static final String NEWS_BANNER_LIST = "NEWS_BANNER_LIST";
	public static final String NO_DISTURB = "NO_DISTURB";
	public static final String SUBJECT_TAB = "SUBJECT_TAB";
	public static final String CACHE_SIZE = "CACHE_SIZE";
	public static final String NEWS_READ = "NEWS_READ";

	public int getCacheSize() {
		return getInt(CACHE_SIZE, 0);
	}
	
	public void setCacheSize(int cacheSize) {
		putInt(CACHE_SIZE, cacheSize);
	}
	
	/**
	 * A long value, which is 0 until a fetch time has been saved.
	 */
	public long getProfileTime() {
		return getLong(GET_PROFILE_TIME, 0);
	}
	
	public void setProfileTime(long longTime) {
		putLong(GET_PROFILE_TIME, longTime);
	}
		
	public void setHomePage(HomePageResult result) {
		putModel(HOME_PAGE, result);
	}
	
	public HomePageResult getHomePage(){
		return getModel(HOME_PAGE, HomePageResult.class);
	}
	
	public void setHomeVersion(VersionModel model) {
		putModel(HOME_VERSION, model);	
	}
	
	public VersionModel getVersionModel() {
		return getModel(HOME_VERSION, VersionModel.class);
	}
	
	public void setNewsBannerList(NewsListResult model) {
		putModel(NEWS_BANNER_LIST, model);
	}
	
	public NewsListResult getNewsBannerList() {
		return getModel(NEWS_BANNER_LIST, NewsListResult.class);
	}
	
	public void setNoDisturb(int noDisturb) {
		putInt(NO_DISTURB, noDisturb);
	}
	
	public int getNoDisturb() {
		return getInt(NO_DISTURB, 0);
	}
	
	/**
	 * Each subject gets its own key by appending its id to the prefix. For example, subId "12"
	 * reads and writes under "SUBJECT_TAB12", so lists for different subjects do not overwrite
	 * each other.
	 */
	public void setSubjectTabList(String subId, List<TabModel> result) {
		putModelList(SUBJECT_TAB + subId, result);
	}
	
	public List<TabModel> getSubjectTabList(String subId) {
		return getModelList(SUBJECT_TAB + subId, TabModel.class);
	}
	
	/**
	 * Defaults to the string "0" rather than null, so callers get a usable id before any message
	 * has been stored.
	 */
	public String getLastMessageId() {
		return getString(LAST_MESSAGE_ID, "0");
	}
	
	public void setLastMessageId(String messageId) {
		putString(LAST_MESSAGE_ID, messageId);
	}

	/**
	 * Read ids are kept as one JSON array string; for example, "[3,7]" parses to a list of two
	 * Longs. This returns null, not an empty list, when nothing has been stored.
	 */
	public List<Long> getNewsRead(){
		String idList = getString(NEWS_READ,null);
		List<Long> news_ids = null;
		if (idList != null) {
			news_ids = JSON.parseArray(idList,Long.class);
		}
		return  news_ids;
	}

	/**
	 * A null list writes a null string under the key. Any other list is serialized to a JSON array
	 * that getNewsRead parses back.
	 */
	public void setNewsRead(List<Long> newsId){
		String idList = null;
		if (newsId != null){
			idList = JSON.toJSONString(newsId);
		}
		putString(NEWS_READ,idList);
	}
}
