/*
 * Holds a group course's JSON data and adapts it to ICourseDetail. The model has no teacher or
 * date fields, so the teacher getters and getDate return empty strings and getSubjectId returns 0.
 * The price getters turn the float prices into formatted text through StringUtil.priceFormat, with
 * sizes converted from sp to pixels via the application context.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.valravia.student.application.AppContext;
import com.valravia.student.ui.activities.detail.ICourseDetail;
import com.valravia.student.ui.utils.StringUtil;
import com.common.lib.model.BaseModel;
import com.common.lib.utils.DipPixUtil;

import java.io.Serializable;
import java.util.List;

public class GroupCourseDetailModel implements BaseModel, Serializable, ICourseDetail {
	public String cover;
	public String  name;
	public float    price;
	@JSONField(name = "original_price")
	public float    originalPrice;
	public String   information;
	public String introduction;
	public long number;
	public boolean    favorite;

	public List<GroupCourseItem> list;

	@JSONField(name = "student_count_str")
	public String studentCountStr;
	@JSONField(name = "student_count")
	public int    studentCount;
	public ButtonModel          button;
	@JSONField(name = "share_info")
	public ShareInfoModel       share_info;

	public void setShare_info(ShareInfoModel share_info) {
		this.share_info = share_info;
	}

	public ShareInfoModel getShare_info() {
		return share_info;
	}

	@Override
	public int getSubjectId() {
		return 0;
	}

	@Override
	public String getDate() {
		return "";
	}

	@Override
	public String getPropel() {
		// The propel text is the preformatted student count string, not the numeric studentCount.
		return studentCountStr;
	}

	@Override
	public String getCourseTitle() {
		return name;
	}

	@Override
	public CharSequence getCoursePrice() {
		return StringUtil.priceFormat(price, DipPixUtil.sp2px(AppContext.getInstance(), 10), DipPixUtil.sp2px(AppContext.getInstance(), 15));
	}

	@Override
	public CharSequence getCourseOriginalPrice() {
		// An original price of exactly 0 counts as absent and yields null; any other value is
		// formatted like the price but with 14 sp instead of 15 sp as the second size.
		return originalPrice == 0 ? null : StringUtil.priceFormat(originalPrice, DipPixUtil.sp2px(AppContext.getInstance(), 10), DipPixUtil.sp2px(AppContext.getInstance(), 14));
	}

	@Override
	public String getCourseIntroduce() {
		return information;
	}

	@Override
	public String getTeacherName() {
		return "";
	}

	@Override
	public String getTeacherIntroduce() {
		return "";
	}

	@Override
	public String getTeacherPortrait() {
		return "";
	}

	@Override
	public String getTeacherNumber() {
		return "";
	}

	@Override
	public String getHtmlIntroduce() {
		return introduction;
	}

	@Override
	public boolean isFavourite() {
		return favorite;
	}

}
