package com.valravia.student.manager.listdata;

import android.os.Bundle;

import com.common.lib.http.HttpResponse;

/**
 * Events of a {@link ListDataManager}, delivered on the main thread.
 */
public interface IDataListener<T> {

    /** The list was reloaded from its first page. */
    int EVENT_REFRESHED = 1;
    /** A request failed; message says why. */
    int EVENT_MESSAGE = 2;
    /** Items were added: a further page, or the cached first page. */
    int EVENT_MORE = 3;

    /**
     * @param tag      one of the EVENT_ values
     * @param message  the failure text for EVENT_MESSAGE, else null
     * @param manager  the manager, whose getList() holds all items
     * @param response the server response, null for cached data and failures
     * @param bundle   extra data, never null
     */
    void onEvent(int tag, String message, ListDataManager<T> manager, HttpResponse response, Bundle bundle);
}
