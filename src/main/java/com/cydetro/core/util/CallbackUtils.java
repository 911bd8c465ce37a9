package com.cydetro.core.util;

/**
 * 定义一个抽象工具类，用于异步执行时，获得回调
 */
public abstract class CallbackUtils {

	/**
	 * 定义统一的基类回调方法
	 * @param eventName: 回调事件名称
	 * @param objs: 回调参数，类型和具体顺序视eventName变化
	 */
	public abstract void call(String eventName, Object... objs);
}
