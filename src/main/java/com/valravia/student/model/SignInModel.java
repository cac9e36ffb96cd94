/*
 * Holds a sign-in reply parsed by fastjson, where the JSONField annotations map snake_case keys
 * such as has_sign onto these camelCase fields.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class SignInModel implements BaseModel, Serializable {
    
    /**
     * With no annotation this field is filled from the key named text.
     */
    public String text;
    @JSONField(name="sign_in_text")
    public String signInText;
    /**
     * 0：代表未签到   1：已经签到
     */
    @JSONField(name="has_sign")
    public int hasSign;
    /**
     * 总学分
     */
    @JSONField(name="total_point")
    public int totalPoint;
    /**
     * 得到学分
     */
    @JSONField(name="gain_point")
    public int gainPoint;
    
    
}
