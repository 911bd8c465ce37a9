/*
 * Jackson serializer for dictionary-coded string fields that writes the raw value and then a
 * sibling field "c_" plus the field name holding the readable value. The readable value is looked
 * up in the "DictCache" cache by catalog code and dictionary code. When no entry is found, the raw
 * value is repeated in that sibling field.
 */
package com.cydetro.core.serialize;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.cydetro.core.cache.CacheService;
import com.cydetro.core.platform.model.Dictionary;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;

public class DictionarySerialize extends JsonSerializer<String> {

    //注入字典缓存
    @Autowired
    private CacheService cacheService;

    @Override
    public void serialize(String value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonProcessingException {
        //获取当前序列化的字段名
        String fieldName = jgen.getOutputContext().toString().replaceAll("\\{", "").replaceAll("\\}", "").replace("\"", "");
        try {
            Dictionary o = new Dictionary();
            // The raw value is written before the lookup, so it is kept under the original field
            // name whatever the lookup returns.
            jgen.writeString(value);
            //从缓存中获取对应字段值的基础数据
            Dictionary dictionary = cacheService.getCache("DictCache").get(o, new String[]{"catalogcode", "dictcode"}, new String[]{fieldName, value});
            if (null != dictionary) {
                jgen.writeStringField("c_" + fieldName, dictionary.getDictvalue());
            } else {
                jgen.writeStringField("c_" + fieldName, value);
            }
        } catch (Exception e) {
            // The value is already written when the lookup fails, so only c_<field> follows it.
            jgen.writeStringField("c_" + fieldName, value);
        }

    }

}
