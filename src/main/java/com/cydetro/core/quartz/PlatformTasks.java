/*
 * Loads every dictionary record from DictionaryService into the DictCache cache shortly after
 * startup, so lookups can read it from the cache.
 */
package com.cydetro.core.quartz;

import com.cydetro.core.cache.CacheService;
import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.platform.service.DictionaryService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class PlatformTasks {
	@Autowired
	private CacheService cacheService;
	@Autowired
	private DictionaryService dictionaryService;

	/**
	 * The first run waits 5000 ms; the fixed delay of 1555200000000 ms is about 49 years, so in
	 * practice the task runs once.
	 */
	@Scheduled(fixedDelay = 1555200000000L,initialDelay=1000*5)
	public void onStart() {
		/*
		 * 此处完成系统启动时的时时加载、生成之类的操作
		 */
		System.out.println("字典数据读取开始.....................................");
		List<Dictionary> dictionaryList = dictionaryService.findAll();
		// Clearing first drops entries for dictionaries deleted since an earlier load.
		cacheService.getCache("DictCache").clear();
		for (Dictionary dictionary : dictionaryList) {
			// Catalog code A and dict code 1 give the key DICT-CCA-DC1; a later record with the
			// same pair overwrites the earlier one.
			cacheService.getCache("DictCache").put("DICT-CC" + dictionary.getCatalogcode() + "-DC" + dictionary.getDictcode(), dictionary);// 放进缓存中
		}
		System.out.println("字典数据读取结束....................................");
	}
}
