/*
 * Holds a user account read from JSON and turns its numeric gender code into display text and
 * picker options. Gender is filled from the sex key and uid from number; code 0 means male, 1
 * female, and any other value counts as not selected.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.valravia.student.application.AppContext;
import com.valravia.student.graduate.R;
import com.common.lib.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAccount implements BaseModel,Serializable {
    public int usertype;
    @JSONField(name = "display_name")
    public String displayName;
    public String avatar;
    public String nickname;      //昵称
    @JSONField(name = "real_name")
    public String realName;
    @JSONField(name = "sex")
    public int    gender;
    @JSONField(name = "number")
    public long   uid;
    public boolean realname_locked;
    @JSONField(name = "mobile")
    public String  mobileNumber;
    @JSONField(name = "exam_information")
    public ExamInfo examInfo;
    public static class ExamInfo implements Serializable {
        @JSONField(name = "subject_id")
        public int    subjectId;
        @JSONField(name = "subject_name")
        public String subjectName;
        public int  year;
    }

    public UserAccount() {
    }

    /**
     * Reads string resources through the application context; any code other than 0 or 1 gives the
     * not-selected label.
     */
    public String getStrGender() {
        if (gender == 0) {
            return AppContext.getInstance().getString(R.string.common_male);
        } else if (gender == 1) {
            return AppContext.getInstance().getString(R.string.common_female);
        }
        return AppContext.getInstance().getString(R.string.common_not_select);
    }

    /**
     * Builds a new list on each call, female first and then male; only the entry matching gender
     * is selected, so a gender of 2 selects neither. Names are fixed text and values are the codes
     * as strings.
     */
    public ArrayList<SpinnerModel> getGenderOption() {
        ArrayList<SpinnerModel> list = new ArrayList<>();

        SpinnerModel male = new SpinnerModel();
        male.name = "男";
        male.value = "0";
        if (gender == 0) {
            male.isSelected = true;
        }
        SpinnerModel female = new SpinnerModel();
        female.name = "女";
        female.value = "1";
        if (gender == 1) {
            female.isSelected = true;
        }
        list.add(female);
        list.add(male);
        return list;
    }
}
