/*
 * Carries no logic; nothing here stops several items from being marked selected.
 */
package com.valravia.student.model;

import java.io.Serializable;

/**
 * 选择列表中的一项：name 为显示文字，value 为提交的值，isSelected 标记当前选中项
 */
public class SpinnerModel implements Serializable {
    public boolean isSelected;
    public String name;
    public String value;
}
