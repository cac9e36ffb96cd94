/*
 * Android update data: the latest version string and its message text.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

/**
 * 版本更新信息，如 android_version "1.2.3"
 */
public class VersionModel implements BaseModel {

    public String android_version;
    public String android_message;
}
