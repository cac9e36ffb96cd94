package com.valravia.student.model;

import com.common.lib.model.BaseModel;

/**
 * 快讯轮播图缓存（UserSetting 的 NEWS_BANNER_LIST）
 */
public class NewsListResult implements BaseModel {
}
