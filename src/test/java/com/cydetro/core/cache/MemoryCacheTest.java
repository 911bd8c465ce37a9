/*
 * Exercises MemoryCache lookups by key prefix and by property values, checking the type filter,
 * insertion order, unknown properties and clear.
 */
package com.cydetro.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.privilege.model.Role;

import org.junit.Test;

public class MemoryCacheTest {

	private static Dictionary dict(String catalog, String code, String value) {
		Dictionary d = new Dictionary();
		d.setCatalogcode(catalog);
		d.setDictcode(code);
		d.setDictvalue(value);
		return d;
	}

	@Test
	public void looksUpByPrefixAndByFieldsInLoadOrder() {
		// A new CacheService gives a cache that starts empty.
		MemoryCache cache = new CacheService().getCache("DictCache");
		cache.put("DICT-CCSEX-DC2", dict("SEX", "2", "女"));
		cache.put("DICT-CCSEX-DC1", dict("SEX", "1", "男"));
		cache.put("DICT-CCSEXX-DC1", dict("SEXX", "1", "x"));
		// Its key fits the prefix, but the type filter keeps it out of Dictionary lookups.
		cache.put("DICT-CCSEX-DC9", new Role());

		// 3, not 2: this prefix has no trailing dash, so "DICT-CCSEXX-DC1" matches as well; the
		// Role is dropped by type.
		assertEquals(3, cache.list(new Dictionary(), "DICT-CCSEX").size());
		// DC2 comes first because it was put first, even though DC1 sorts earlier.
		assertEquals("女", cache.list(new Dictionary(), "DICT-CCSEX-").get(0).getDictvalue());
		// Two Dictionary values have catalogcode SEX; the SEXX one does not equal it.
		assertEquals(2, cache.list(new Dictionary(), new String[] { "catalogcode" }, new String[] { "SEX" }).size());
		assertEquals("男", cache.get(new Dictionary(), new String[] { "catalogcode", "dictcode" }, new String[] { "SEX", "1" }).getDictvalue());
		assertNull(cache.get(new Dictionary(), new String[] { "catalogcode", "dictcode" }, new String[] { "SEX", "3" }));
		// The unknown property throws inside matches, which counts as no match, so get returns
		// null.
		assertNull(cache.get(new Dictionary(), new String[] { "nosuchfield" }, new String[] { "SEX" }));

		cache.clear();
		assertEquals(0, cache.list(new Dictionary(), "DICT").size());
	}
}
