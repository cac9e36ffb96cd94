/*
 * Wraps a video course response with purchase and expiry status and adapts it to ICourseDetail.
 * getCourseOriginalPrice and getHtmlIntroduce return constants. Every other ICourseDetail getter
 * reads the nested detail, and the teacher getters go on into detail.teacher, so both must be
 * non-null or those getters throw NullPointerException. Unlike the group and live results, the
 * favourite flag comes from the nested course.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.valravia.student.application.AppContext;
import com.valravia.student.ui.activities.detail.ICourseDetail;
import com.valravia.student.ui.utils.StringUtil;
import com.common.lib.model.BaseModel;
import com.common.lib.utils.DipPixUtil;

import java.io.Serializable;

public class VideoCourseDetailResult implements BaseModel, Serializable, ICourseDetail {

    @JSONField(name = "video_course")
    public VideoCourseDetailModel detail;
    @JSONField(name = "has_buy_course")
    public boolean                hasBuy;
    @JSONField(name = "within_expire")
    public boolean                withinExpire;
    @JSONField(name = "expire_time")
    public long                   expireTime;
    public String                 scheme;
    @JSONField(name = "order_url")
    public String                 orderUrl;
    @JSONField(name = "purchase_id")
    public String                 purchaseId;
    @JSONField(name = "share_info")
    public ShareInfoModel         share_info;

    @Override
    public int getSubjectId() {
        return detail.subjectId;
    }

    @Override
    public String getDate() {
        // The date text is the expiry description, expireDesc.
        return detail.expireDesc;
    }

    @Override
    public String getPropel() {
        return detail.studentCountStr;
    }

    @Override
    public String getCourseTitle() {
        return detail.name;
    }

    @Override
    public CharSequence getCoursePrice() {
        return StringUtil.priceFormat(detail.price, DipPixUtil.sp2px(AppContext.getInstance(), 10), DipPixUtil.sp2px(AppContext.getInstance(), 15));
    }

    @Override
    public String getCourseOriginalPrice() {
        return "";
    }

    @Override
    public String getCourseIntroduce() {
        // Reads detail.introduce; the detail.detail text is not used by any getter here.
        return detail.introduce;
    }

    @Override
    public String getTeacherName() {
        return detail.teacher.name;
    }

    @Override
    public String getTeacherIntroduce() {
        return detail.teacher.introduce;
    }

    @Override
    public String getTeacherPortrait() {
        return detail.teacher.avatar;
    }

    @Override
    public String getTeacherNumber() {
        // A teacher number of 88 becomes the text "88".
        return String.valueOf(detail.teacher.number);
    }

    @Override
    public String getHtmlIntroduce() {
        // Returns null, unlike the empty strings returned for other absent values, so callers must
        // check for null.
        return null;
    }

    @Override
    public boolean isFavourite() {
        return detail.favorite;
    }

    public ShareInfoModel getShare_info() {
        return share_info;
    }

    public void setShare_info(ShareInfoModel share_info) {
        this.share_info = share_info;
    }
}
