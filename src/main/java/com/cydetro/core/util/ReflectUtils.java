/*
 * Reads entity classes through reflection, given an instance or a class name: field types, getter
 * values, the attributes of the Fields annotation and the Table name. Getter lookups build a
 * get-prefixed name from the field name. The listing methods gather the class's own declared
 * fields followed by those of its direct superclass only, and turn each field into a map keyed by
 * fieldName, fieldType and the annotation's attribute names. Most methods catch reflection errors
 * and return null or an empty value instead of throwing.
 */
package com.cydetro.core.util;

import com.cydetro.core.annotation.Fields;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;

import org.springframework.stereotype.Component;

@Component
public class ReflectUtils {

	/**
	 * 根据填入的obj对象，触发get方法获取指定字段值，1、获取数据类型；2、获取值
	 * 2个参数，1是实体对象，2是field字段
	 * 
	 * @return 获取失败时返回null；字段名为空时返回空map
	 */
	public Map<Type, Object> getFieldTypeAndValue(Object obj, String fieldName) {
		// Holds at most one entry, the declared field type mapped to the getter value; it stays
		// empty for a null or empty name, and any failure returns null instead.
		Map<Type, Object> result = new HashMap<>();
		String methodStr = "get";
		if (fieldName != null && fieldName.length() > 0) {
			String firstChar = fieldName.substring(0, 1);
			// Only the first letter is upper-cased, so the field name userName calls getUserName.
			methodStr += firstChar.toUpperCase();
			methodStr += fieldName.substring(1);
			try {
				// getDeclaredField looks only at the object's own class, so a field inherited from
				// a superclass makes this throw and the method return null, even when the getter
				// exists.
				Type fieldType = obj.getClass().getDeclaredField(fieldName).getType();
				Object fieldValue = obj.getClass().getMethod(methodStr).invoke(obj);
				result.put(fieldType, fieldValue);
			} catch (Exception e) {
				return null;
			}
		}
		return result;
	}

	public String getFieldType(String className, String fieldName) {
		try {
			// Tries the named class first, then its direct superclass; fields declared further up
			// give null. The returned name is the full type name, for example java.lang.String.
			Type fieldType = Class.forName(className).getDeclaredField(fieldName).getType();
			return fieldType.getTypeName();
		} catch (Exception e) {
			try {// 若类本身没有找到，则遍历父类，再寻找
				Type fieldType = Class.forName(className).getSuperclass().getDeclaredField(fieldName).getType();
				return fieldType.getTypeName();
			} catch (Exception e2) {
				return null;
			}
		}
	}

	/**
	 * 根据填入的obj对象，通过触发get方法获取指定字段值，支持用于通用更新，动态取获取对应字段的值
	 * 2个参数，传入实体对象；字段名称
	 * 
	 * @return 返回该字段的值，若get触发失败或字段名为空，则返回null
	 */
	public Object getFieldValue(Object obj, String fieldName) {
		Object fieldValue = null;
		String methodStr = "get";
		if (fieldName != null && fieldName.length() > 0) {
			String firstChar = fieldName.substring(0, 1);
			methodStr += firstChar.toUpperCase();
			methodStr += fieldName.substring(1);
			try {
				// Unlike getDeclaredField, getMethod also finds public getters inherited from
				// superclasses, so no field lookup is needed here.
				fieldValue = obj.getClass().getMethod(methodStr).invoke(obj);
			} catch (Exception e) {
				fieldValue = null;
			}
		}
		return fieldValue;
	}

	/**
	 * 读取字段上的Fields注解内容
	 * 
	 * @param obj
	 *            对象
	 * @param fieldName
	 *            字段
	 */
	public Map<String, Object> getDisplayAnnoValue(Object obj, String fieldName) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		Field field = null;
		try {
			field = obj.getClass().getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			// Falls back one superclass level; if the field is missing there too, the
			// NoSuchFieldException propagates to the caller.
			field = obj.getClass().getSuperclass().getDeclaredField(fieldName);
		} catch (Exception ee) {
			map = null;
		}
		// A field without Fields yields an empty map rather than null.
		if (field.isAnnotationPresent(Fields.class)) {
			Fields anno = field.getAnnotation(Fields.class);
			// The annotation type's own attributes are read, not the proxy's methods, which on newer
			// JDKs include a private helper that cannot be invoked.
			Method[] methods = anno.annotationType().getDeclaredMethods();
			for (Method m : methods) {
				String methodName = m.getName();
				// Only attribute methods are invoked, each with no arguments, so the map holds
				// attribute name to value pairs.
				if ("equals".equalsIgnoreCase(methodName) || "toString".equalsIgnoreCase(methodName)
						|| "hashCode".equalsIgnoreCase(methodName) || "annotationType".equalsIgnoreCase(methodName)) {
					continue;
				}
				Object value = m.invoke(anno);
				map.put(m.getName(), value);
			}
		}
		return map;
	}

	/**
	 * 读取指定对象类上带有Fields注解的字段以及注解信息
	 * 
	 * @param className
	 *            类的包名+类名
	 */
	public List<Map<String, Object>> listDisplayAnnoFields(String className) {
		List<Map<String, Object>> result = new ArrayList<>();
		List<Field> fieldList = new ArrayList<>();
		try {
			// Own fields come first, then the direct superclass's; the class is loaded by name for
			// each step.
			Field[] fields = Class.forName(className).getDeclaredFields();
			for (Field f : fields) {
				fieldList.add(f);
			}
			fields = Class.forName(className).getSuperclass().getDeclaredFields();
			for (Field f : fields) {
				fieldList.add(f);
			}
			for (Field field : fieldList) {
				// Fields named id, in any letter case, are left out even when annotated.
				if (field.isAnnotationPresent(Fields.class) && !"id".equalsIgnoreCase(field.getName())) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("fieldName", field.getName());
					map.put("fieldType", field.getType().getName());
					Fields anno = field.getAnnotation(Fields.class);
					Method[] methods = anno.annotationType().getDeclaredMethods();
					for (Method m : methods) {
						String methodName = m.getName();
						if ("equals".equalsIgnoreCase(methodName) || "toString".equalsIgnoreCase(methodName)
								|| "hashCode".equalsIgnoreCase(methodName)
								|| "annotationType".equalsIgnoreCase(methodName)) {
							continue;
						}
						Object value = m.invoke(anno);
						map.put(m.getName(), value);
					}
					result.add(map);
				}
			}
		} catch (Exception e) {
			// Any loading or reflection failure discards the partial list and returns null.
			result = null;
		}
		// 排序
		if (result != null) {
			Collections.sort(result, new Comparator<Map<String, Object>>() {

				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					int result = 0;
					// Sorting needs every Fields annotation to supply an sn attribute whose text
					// parses as an int; for sn 2 against 5 this gives -3, so sn 2 comes first, and
					// equal sn values fall back to field-name order.
					result = Integer.parseInt(o1.get("sn").toString()) - Integer.parseInt(o2.get("sn").toString());
					if (result == 0) {
						result = o1.get("fieldName").toString().compareTo(o2.get("fieldName").toString());
					}
					return result;
				}
			});
		}
		return result;
	}

	/**
	 * 读取指定对象类上带有的所有字段以及注解信息，字段不排除，注解信息没有的就不返回
	 * 
	 * @param className
	 *            类的包名+类名
	 */
	public Map<String, Object> listFiledsDetail(String className) {
		Map<String, Object> result = new HashMap<>();
		List<Map<String, Object>> fieldResult = new ArrayList<>();
		List<Field> fieldList = new ArrayList<>();
		int displayCount = 0;
		try {
			// Unlike listDisplayAnnoFields, every field is listed, including id, and annotation
			// attributes are added only when Fields is present.
			Field[] fields = Class.forName(className).getDeclaredFields();
			for (Field f : fields) {
				fieldList.add(f);
			}
			fields = Class.forName(className).getSuperclass().getDeclaredFields();
			for (Field f : fields) {
				fieldList.add(f);
			}
			for (Field field : fieldList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fieldName", field.getName());
				map.put("fieldType", field.getType().getName());
				if (field.isAnnotationPresent(Fields.class)) {
					Fields anno = field.getAnnotation(Fields.class);
					Method[] methods = anno.annotationType().getDeclaredMethods();
					for (Method m : methods) {
						String methodName = m.getName();
						if ("equals".equalsIgnoreCase(methodName) || "toString".equalsIgnoreCase(methodName)
								|| "hashCode".equalsIgnoreCase(methodName)
								|| "annotationType".equalsIgnoreCase(methodName)) {
							continue;
						}
						if ("hidden".equals(methodName)) {
							// Incremented once per annotated field whose annotation declares
							// hidden, whatever value hidden holds.
							displayCount++;
						}
						Object value = m.invoke(anno);
						map.put(m.getName(), value);
					}
				}
				fieldResult.add(map);
			}
		} catch (Exception e) {
			// On failure, fields is null while displays keeps the count reached before the error.
			fieldResult = null;
		}
		// 排序
		if (fieldResult != null) {
			// Fields without the annotation have no sn and sort after the annotated ones.
			Collections.sort(fieldResult, new Comparator<Map<String, Object>>() {

				@Override
				public int compare(Map<String, Object> o1, Map<String, Object> o2) {
					int result = 0;
					// Integer.compare avoids the overflow that subtracting Integer.MAX_VALUE could
					// cause; sn 3 against an unannotated field compares 3 with 2147483647 and puts
					// the annotated field first, and two unannotated fields order by name.
					result = Integer.compare(o1.containsKey("sn") ? Integer.parseInt(o1.get("sn").toString()) : Integer.MAX_VALUE,
							o2.containsKey("sn") ? Integer.parseInt(o2.get("sn").toString()) : Integer.MAX_VALUE);
					if (result == 0) {
						result = o1.get("fieldName").toString().compareTo(o2.get("fieldName").toString());
					}
					return result;
				}
			});
		}
		result.put("fields", fieldResult);
		result.put("displays", displayCount);
		return result;
	}

	/**
	 * 获取相关字段，根据className将对象的所有字段名称和字段类型存入map，并返回map的集合对象
	 * 
	 * @param className
	 *            类的包名+类名
	 * @return 返回所有字段的 “字段名称，字段类型” 。都是字符串类型
	 * @throws Exception
	 */
	public List<Map<String, String>> listFields(String className, Class annoClazz) throws Exception {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		List<Field> fieldList = new ArrayList<>();
		try {
			Field[] fields = Class.forName(className).getDeclaredFields();
			for (Field f : fields) {
				fieldList.add(f);
			}
			fields = Class.forName(className).getSuperclass().getDeclaredFields();
			for (Field f : fields) {
				fieldList.add(f);
			}
			Map<String, String> nameTypeMap = new HashMap<>();
			for (Field field : fieldList) {
				// A null annoClazz returns every field, otherwise only fields carrying that
				// annotation; each entry is a new map, so earlier entries are not overwritten.
				if (null == annoClazz) {
					nameTypeMap = new HashMap<String, String>();
					nameTypeMap.put("fieldName", field.getName());
					nameTypeMap.put("fieldType", field.getType().getName());
					result.add(nameTypeMap);
				} else if (field.isAnnotationPresent(annoClazz)) {
					nameTypeMap = new HashMap<String, String>();
					nameTypeMap.put("fieldName", field.getName());
					nameTypeMap.put("fieldType", field.getType().getName());
					result.add(nameTypeMap);
				}
			}
		} catch (Exception e) {
			// Although the method declares throws Exception, failures are caught here and reported
			// as a null list.
			result = null;
		}
		return result;
	}

	/**
	 * 根据className类名返回对应的数据库表名信息
	 * 
	 * @param className
	 *            类的包名+类名
	 * @return 返回Table注解上的表名，没有则返回空字符串
	 */
	public String getEntityTable(String className) {
		// A missing class and a class without Table both give an empty string; a Table without a
		// name also gives empty, since the JPA name attribute defaults to empty.
		String tableName = "";
		try {
			if (Class.forName(className).isAnnotationPresent(Table.class)) {
				Table table = Class.forName(className).getAnnotation(Table.class);
				tableName = table.name();
			}
		} catch (ClassNotFoundException e) {
			tableName = "";
		}
		return tableName;
	}
}
