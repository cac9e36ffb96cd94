package com.valravia.student.common.store.db.base;

/**
 * A list model that can be kept in the local database.
 *
 * @param <T> the row class the model converts into
 */
public interface DBDataModel<T extends DBTableEntity> {

    /**
     * Identity of the item within its list.
     */
    String getSeqId();

    Class getDataClass();

    T convertToDBEntity();

    Class getDBClass();
}
