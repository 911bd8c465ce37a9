/*
 * Repository for Personalize rows keyed by Long ids, adding one bulk JPQL delete to BaseService.
 */
package com.cydetro.core.platform.service;

import com.cydetro.core.platform.model.Personalize;
import com.cydetro.core.service.BaseService;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface PersonalizeService extends BaseService<Personalize, Long> {

	/**
	 * 按用户删除数据
	 * @param username 用户所属登录名
	 * @param modulecode 模块简化名称
	 * @param widgetid 组件ID
	 * @param widgettype 组件类型
	 */
	@Transactional
	@Modifying
	@Query("delete from Personalize where username= ?1 and modulecode = ?2 and widgetid = ?3 and widgettype = ?4")
	public void deleteByUser(String username, String modulecode, String widgetid, String widgettype);
	
}
