package com.valravia.student.common.store.db.table;

import com.valravia.student.common.store.db.base.DBTableEntity;

/**
 * Row class of a teacher's course.
 */
public class TeacherCourseTable extends DBTableEntity {
}
