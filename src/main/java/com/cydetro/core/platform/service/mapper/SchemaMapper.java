package com.cydetro.core.platform.service.mapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * Every column of each result row comes back as a string in a map.
 */
public interface SchemaMapper {
	
	/**
	 * 动态sql查询
	 * @param sql sql语句，其中的 #{values[n]} 绑定 values 的第n个值
	 * @param values 参数值
	 * @return 查询结果
	 */
	public List<Map<String, String>> querySchemaDynamicSql(@Param("sql") String sql, @Param("values") List<String> values);
	
}
