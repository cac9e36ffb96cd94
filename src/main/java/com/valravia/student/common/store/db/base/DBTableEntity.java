package com.valravia.student.common.store.db.base;

/**
 * Base of the row classes that a {@link DBDataModel} converts itself into.
 */
public class DBTableEntity {
}
