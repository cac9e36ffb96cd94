/*
 * Holds a button's settings as read from JSON; fastjson fills the two colour fields from the
 * snake_case keys named in their annotations.
 */
package com.valravia.student.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.common.lib.model.BaseModel;

import java.io.Serializable;

public class ButtonModel implements BaseModel, Serializable {
    public String   name;
    public String   scheme;
    public String   toast;
    public boolean  disabled;
    @JSONField(name = "background_color")
    public String backgroundColor;
    @JSONField(name = "text_color")
    public String textColor;
}
