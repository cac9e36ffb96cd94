package com.common.lib.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of per-user managers. {@link #release()} runs on log off, so the next user starts
 * with fresh managers.
 */
public class ManagerPool {

    /**
     * A manager that holds per-user state.
     */
    public interface IManager {
        void release();
    }

    private static final List<IManager> managers = new ArrayList<IManager>();

    public static synchronized void register(IManager manager) {
        if (manager != null && !managers.contains(manager)) {
            managers.add(manager);
        }
    }

    /**
     * Releases every registered manager and empties the pool.
     */
    public static void release() {
        List<IManager> list;
        synchronized (ManagerPool.class) {
            list = new ArrayList<IManager>(managers);
            managers.clear();
        }
        for (IManager manager : list) {
            manager.release();
        }
    }
}
