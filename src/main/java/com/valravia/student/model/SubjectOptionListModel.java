package com.valravia.student.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐班级科目列表
 * 
 */
public class SubjectOptionListModel implements Serializable{
    /**
     * 科目列表
     */
    public ArrayList<SubjectOption> list;
}
