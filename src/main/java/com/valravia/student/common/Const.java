/*
 * Groups the string and int keys that other classes share: storage path templates, database type
 * codes, Bundle keys, list model types, notification action names, a view id and byte sizes.
 * Senders and receivers match only on the string or number, so each must go through the same
 * constant.
 */
package com.valravia.student.common;

import com.common.lib.common.INotifyAction;
import com.common.lib.common.INotifyType;

/**
 * Holds only static members and nested holder classes; nothing here has state beyond the
 * constants.
 */
public class Const {
	
	/**
	 * The %s is filled with String.format, so a package "a.b" gives "/Android/data/a.b/files".
	 */
	public static final String DIR_SANDBOX_DIRECTORY = "/Android/data/%s/files";
	/**
	 * Starts with a slash, so it is appended to a root path that has none at its end.
	 */
	public static final String DIR_EXTERNAL_DIRECTORY = "/KaoYan";
	/**
	 * Has slashes on both sides, so a file name can follow it directly.
	 */
	public static final String DIR_VIDEO_DIRECTORY = "/v/";
	
	/**
	 * Not final, unlike the path constants, so any code can reassign it and change what
	 * DB_TYPE_COMMON means everywhere.
	 */
	public static int DB_TYPE_COMMON = 0;
	
	/**
	 * Also not final; it must stay different from DB_TYPE_COMMON for the two database types to be
	 * told apart.
	 */
	public static int DB_TYPE_USER = 1;
	
	/**
	 * A string, not an int, so it is compared with equals; the event type is sent as "2".
	 */
	public static String HUBBLE_EVENT_TYPE_CLICK = "2";
	
	
	/**
	 * Declares no members of its own; it exists so the INotifyType type can be referred to through
	 * Const.
	 */
	public static class NOTIFY_TYPE implements INotifyType {
		
	}
	
	/**
	 * A Bundle written under one key and read under another finds nothing, so extras must be put
	 * and read through these fields and not through literals.
	 */
	public static class BUNDLE_KEY {
		public static final String NOTIFICATION = "notification";
		public static final String MESSAGE = "message";
		public static final String TAG = "tag";
		public static final String CLIENT = "client";
		public static final String SUB_URL = "sub_url";
		public static final String URL = "url";
		/**
		 * The stored key is "requst_type", spelled as it stands; a reader using the literal
		 * "request_type" misses it.
		 */
		public static final String REQUEST_TYPE = "requst_type";
		public static final String REFRESH = "refresh";
		public static final String MODEL = "model";
		public static final String ARRAY = "array";
		public static final String LIST = "list";
		public static final String STYLE = "style";
		public static final String INDEX = "index";
		public static final String PAGE = "page";
		public static final String SIZE = "size";
		public static final String FLAG = "flag";
		public static final String CONTENT = "content";
		public static final String STATE = "state";
		public static final String EXIT = "exit";
		/**
		 * Carries the same name as the auth_token request parameter that ServiceApi sends; the two
		 * are separate constants, so changing one leaves the other as it was.
		 */
		public static final String AUTH_TOKEN = "auth_token";
		public static final String IM_TOKEN = "im_token";
		public static final String CREATE = "create";
		public static final String PHOTO_SELECTED = "photo_selected";
		public static final String SUB_ID = "sub_id";
		public static final String TITLE = "title";
		public static final String ITEM = "item";
		public static final String NUMBER = "number";
		public static final String TYPE = "type";
		public static final String DURATION = "duration";
		public static final String NAME = "name";
		public static final String TOTAL = "total";
		public static final String REFERER = "referer";
		public static final String ID = "id";
		public static final String POSITION = "position";
		public static final String PHONE = "phone";
		public static final String TIME = "time";
		public static final String LIMIT = "limit";
		public static final String CODE = "code";
	}
	
	/**
	 * DEFAULT is the only model type defined here.
	 */
	public static class LIST_DATA_MODEL_TYPE {
		public static final String DEFAULT = "DEFAULT";
	}
	
	/**
	 * Implements INotifyAction so its names can be passed as actions; a listener matches on the
	 * string value, which for ACTION_ORDER_STATUS is not the field name.
	 */
	public static class NOTIFY_ACTION implements INotifyAction {
		public static final String ACTION_LOGON = "ACTION_LOGON";
		public static final String ACTION_LOGOFF = "ACTION_LOGOFF";
		public static final String ACTION_REGISTER = "ACTION_REGISTER";
		public static final String ACTION_EXIT = "ACTION_EXIT";
		public static final String ACTION_COMPLETE_INFO_FOR_REGISTER = "ACTION_COMPLETE_INFO_FOR_REGISTER";
		public static final String ACTION_SETTING_UPDATE_MOBILE_DOWNLOAD = "ACTION_SETTING_UPDATE_MOBILE_DOWNLOAD";
		public static final String ACTION_SETTING_UPDATE_NO_DISTURB = "ACTION_SETTING_UPDATE_NO_DISTURB";
		public static final String ACTION_SETTING_UPDATE_DEFINITION = "ACTION_SETTING_UPDATE_DEFINITION";
		public static final String ACTION_SUBJECT_LIST = "ACTION_SUBJECT_LIST";
		public static final String ACTION_VIDEO_COURSE_DETAIL = "ACTION_VIDEO_COURSE_DETAIL";
		public static final String ACTION_LIVE_COURSE_SECTION = "ACTION_LIVE_COURSE_SECTION";
		public static final String ACTION_MY_COURSE_REFRESH = "ACTION_MY_COURSE_REFRESH";
		public static final String ACTION_LIVE_COURSE_DETAIL = "ACTION_LIVE_COURSE_DETAIL";
		public static final String ACTION_ORDER_STATUS = "ACTION_ORDER_LIST";
		public static final String ACTION_REPLAY_INFO = "ACTION_REPLAY_INFO";
		public static final String ACTION_USER_ACCOUNT = "ACTION_USER_ACCOUNT";
		public static final String ACTION_USER_UPDATE_INFO = "ACTION_USER_UPDATE_INFO";
		public static final String ACTION_VIDEO_INFO = "ACTION_VIDEO_INFO";
		public static final String ACTION_USER_UPLOAD_PORTRAIT = "ACTION_USER_UPLOAD_PORTRAIT";
		public static final String ACTION_EXAM_UPDATE_INFO = "ACTION_EXAM_UPDATE_INFO";
		public static final String ACTION_UNREAD_MSG = "ACTION_UNREAD_MSG";
		public static final String ACTION_TEACHER_INFO = "ACTION_TEACHER_INFO";
		public static final String ACTION_GROUP_COURSE_DETAIL = "ACTION_GROUP_COURSE_DETAIL";
		public static final String ACTION_EXCHANGE_COURSE_CODE = "ACTION_EXCHANGE_COURSE_CODE";
		public static final String ACTION_GET_SIMPLE_TEACHER_LIST = "ACTION_GET_SIMPLE_TEACHER_LIST";
		public static final String ACTION_OFFLINE_DOWNLOAD_PROGRESS = "ACTION_OFFLINE_DOWNLOAD_PROGRESS";
		public static final String ACTION_OFFLINE_DOWNLOAD_COMPLETE = "ACTION_OFFLINE_DOWNLOAD_COMPLETE";
		public static final String ACTION_OFFLINE_DOWNLOAD_START = "ACTION_OFFLINE_DOWNLOAD_START";
		public static final String ACTION_OFFLINE_DOWNLOAD_STOP = "ACTION_OFFLINE_DOWNLOAD_STOP";
		public static final String ACTION_OFFLINE_DELETE_VIDEO = "ACTION_OFFLINE_DELETE_VIDEO";
		public static final String ACTION_OFFLINE_DOWNLOAD_STATE_CHANGE = "ACTION_OFFLINE_DOWNLOAD_STATE_CHANGE";
		public static final String ACTION_OFFLINE_DOWNLOAD_ADD_TASK = "ACTION_OFFLINE_DOWNLOAD_ADD_TASK";
		public static final String ACTION_OFFLINE_DOWNLOAD_DELETE_TASK = "ACTION_OFFLINE_DOWNLOAD_DELETE_TASK";
		public static final String ACTION_OFFLINE_DOWNLOAD_ALL_PAUSE = "ACTION_OFFLINE_DOWNLOAD_ALL_PAUSE";
		public static final String ACTION_OFFLINE_DOWNLOAD_ALL_START = "ACTION_OFFLINE_DOWNLOAD_ALL_START";
		public static final String ACTION_OFFLINE_FETCH_COURSE_DETAIL = "ACTION_OFFLINE_FETCH_COURSE_DETAIL";
		public static final String ACTION_OFFLINE_DELETE_COURSE = "ACTION_OFFLINE_DELETE_COURSE";
		public static final String ACTION_COURSE_ADD = "ACTION_COURSE_ADD";
		public static final String ACTION_ADD_FOLLOW = "ACTION_ADD_FOLLOW";
		public static final String ACTION_DELETE_FOLLOW = "ACTION_DELETE_FOLLOW";
		public static final String ACTION_ADD_FAVOURITE_ARTICLE = "ACTION_ADD_FAVOURITE_ARTICLE";
		public static final String ACTION_DELETE_FAVOURITE_ARTICLE = "ACTION_DELETE_FAVOURITE_ARTICLE";
		public static final String ACTION_ADD_FAVOURITE_COURSE = "ACTION_ADD_FAVOURITE_COURSE";
		public static final String ACTION_DELETE_FAVOURITE_COURSE = "ACTION_DELETE_FAVOURITE_COURSE";
		public static final String ACTION_FETCH_PUBMED_NEW_CATEGORY = "ACTION_FETCH_PUBMED_NEW_CATEGORY";
		public static final String ACTION_FETCH_PUBMED_IS_FAVORITE = "ACTION_FETCH_PUBMED_IS_FAVORITE";
	}
	
	/**
	 * Gives views created in code a fixed id, here 1 for the edit button.
	 */
	public static class ID {
		public static final int EDIT_BUTTON_ID = 1;
	}
	
	/**
	 * Sizes in bytes, for dividing a byte count into larger units.
	 */
	public static class ByteConstants {
	    public static final int KB = 1024;
	    /**
	     * 1024 × 1024; for example 3145728 / MB = 3.
	     */
	    public static final int MB = 1048576;
	}
}
