package com.cydetro.core.platform.service.mapper;

import java.util.List;
import java.util.Map;

/**
 * Every column of each result row comes back as a string in a map.
 */
public interface SchemaMapper {
	
	/**
	 * 动态sql查询
	 * @param sql sql语句
	 * @return 查询结果
	 */
	public List<Map<String, String>> querySchemaDynamicSql(String sql);
	
}
