/*
 * Checks that DictionarySerialize writes the field's code and then a sibling field named c_ plus
 * the field name, holding the dictionary value found in DictCache. When the lookup finds nothing,
 * or the mapper has no cache, the sibling holds the raw code. The cache key is built from the
 * field name as catalog and the code, here "DICT-CCGENDER-DC1".
 */
package com.cydetro.core.serialize;

import static org.junit.Assert.assertEquals;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.cache.CacheService;
import com.cydetro.core.platform.model.Dictionary;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class DictionarySerializeTest extends ContextTestSupport {

	/**
	 * The field name GENDER doubles as the dictionary catalog code.
	 */
	public static class Person {
		@JsonSerialize(using = DictionarySerialize.class)
		public String GENDER;

		Person(String gender) {
			this.GENDER = gender;
		}
	}

	@Autowired
	private ObjectMapper objectMapper;

	@Autowired
	private CacheService cacheService;

	@Test
	public void writesTheCachedDictionaryValueBesideTheCode() throws Exception {
		Dictionary male = new Dictionary();
		male.setCatalogcode("GENDER");
		male.setDictcode("1");
		male.setDictvalue("男性");
		cacheService.getCache("DictCache").put("DICT-CCGENDER-DC1", male);

		assertEquals("{\"GENDER\":\"1\",\"c_GENDER\":\"男性\"}", objectMapper.writeValueAsString(new Person("1")));
		// Code "9" has no cache entry, so its raw value is copied into c_GENDER.
		assertEquals("{\"GENDER\":\"9\",\"c_GENDER\":\"9\"}", objectMapper.writeValueAsString(new Person("9")));
		// a mapper that does not inject the cache: the lookup fails and the raw value follows
		assertEquals("{\"GENDER\":\"1\",\"c_GENDER\":\"1\"}", new ObjectMapper().writeValueAsString(new Person("1")));
	}
}
