/*
 * A subject choice whose id is kept as a string.
 */
package com.valravia.student.model;

import java.io.Serializable;

/**
 * 科目选项
 */
public class SubjectOption implements Serializable {
    public String id;
    public String name;
}
