/*
 * Looks up messages from the Spring message source, always for Locale.CHINA, and re-decodes them
 * as UTF-8; the overloads then replace literal {1}, {2} and {3} placeholders with the arguments
 * given.
 */
package com.cydetro.core.util;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.stereotype.Component;

/**
 * 读取国际化资源
 */
@Component
public class ResourceUtils {

	@Autowired
	private ResourceBundleMessageSource messageSource;

	/**
	 * 获取国际化资源
	 */
	public String getResource(String key) {
		String result = this.messageSource.getMessage(key, null, Locale.CHINA);
		// 解决过程项目中读取资源文件时乱码的问题
		try {
			// Under ISO8859-1 each char up to U+00FF becomes one byte, so text read from a UTF-8
			// file as Latin-1 is rebuilt by decoding those bytes as UTF-8; on failure the text is
			// returned undecoded.
			result = new String(result.getBytes("ISO8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取国际化资源
	 */
	public String getResource(String key, String arg1) {
		return this.getResource(key, arg1, null);
	}

	/**
	 * 获取国际化资源
	 */
	public String getResource(String key, String arg1, String arg2) {
		return this.getResource(key, arg1, arg2, null);
	}

	/**
	 * 获取国际化资源，替换国际化消息的模板参数{1},{2},{3}
	 */
	public String getResource(String key, String arg1, String arg2, String arg3) {
		// Arguments are inserted after decoding so they are not decoded again; a null argument
		// leaves its placeholder in place, and each placeholder is replaced wherever it occurs.
		String value = this.getResource(key);
		if (arg1 != null) {
			value = org.springframework.util.StringUtils.replace(value, "{1}", arg1);
		}
		if (arg2 != null) {
			value = org.springframework.util.StringUtils.replace(value, "{2}", arg2);
		}
		if (arg3 != null) {
			value = org.springframework.util.StringUtils.replace(value, "{3}", arg3);
		}
		return value;
	}
}
