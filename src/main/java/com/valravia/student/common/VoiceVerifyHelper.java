package com.valravia.student.common;

/**
 * 语音验证码辅助类。注册页保留了该类型的字段，语音验证码（sendSmsCode 的 voice 参数为 "1"）
 * 目前没有入口，因此这里没有成员。
 */
public class VoiceVerifyHelper {
}
