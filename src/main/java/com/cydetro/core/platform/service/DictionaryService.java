/*
 * Repository for Dictionary entities keyed by Long ids; every operation comes from BaseService.
 */
package com.cydetro.core.platform.service;

import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface DictionaryService extends BaseService<Dictionary, Long> {
	
}
