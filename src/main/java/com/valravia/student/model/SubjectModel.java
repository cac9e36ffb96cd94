/*
 * Holds a titled subject block with a more_url and a list of nested SubjectItem entries, each
 * carrying title, sub_title, pic_url and url strings.
 */
package com.valravia.student.model;

import com.common.lib.model.BaseModel;

import java.util.List;

public class SubjectModel implements BaseModel {

    public int  subject_id;
    public String   title;    public static class SubjectItem implements BaseModel {
        public String   title;
        public String   sub_title;
        public String   pic_url;
        public String   url;

    }
    public String   more_url;
    public List<SubjectItem> list;


}
