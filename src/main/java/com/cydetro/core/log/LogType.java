package com.cydetro.core.log;

/**
 * Category passed to the log writer; the aspect here always uses NETWORK.
 */
public enum LogType {
    /**
     * 系统业务日志
     */
	SYSTEM,
    /**
     * 操作日志
     */
	OPERATOR,
    /**
     * 设备日志
     */
	DEVICE,
    /**
     * 接口调用日志
     */
	NETWORK
}
