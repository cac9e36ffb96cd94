package com.common.lib.common;

/**
 * Broadcast categories, handed to receivers as the int next to the action.
 */
public interface INotifyType {
    /** 普通通知 */
    int NOTIFY = 0x100000;
    /** 成功, 数据在bundle中 */
    int SUCCESS = 0x100004;
    /** 失败, 错误信息在bundle的"message"中 */
    int FAILURE = 0x100005;
}
