package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.io.Serializable;

/**
 * 毕业倒计时模型
 * 
 */
public class CountDownModel implements BaseModel, Serializable {

    /**
     * 提示语
     */
    public String text;
    /**
     * 毕业状态
     */
    public int level;
    
}
