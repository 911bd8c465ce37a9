/*
 * Narrows the MyBatis type-alias package setting to the packages that actually contain @Alias
 * classes. When Spring sets the property, the given package name is turned into an Ant pattern
 * across the whole classpath. Every class under that pattern is read and loaded, and the package
 * of each class carrying @Alias is collected into a comma-separated list that is handed to the
 * parent bean. If no such class is found, or the scan throws, the error is logged and the parent
 * setter is not called, so no alias package is registered.
 */
package com.cydetro.core.mybatis;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.type.Alias;
import org.apache.log4j.Logger;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

/**
 * 提供基于Ant的类路径扫描解析
 * 
 */
public class PackageScanSqlSessionFactoryBean extends SqlSessionFactoryBean {
	private static final Logger log = Logger.getLogger(PackageScanSqlSessionFactoryBean.class);

	@Override
	public void setTypeAliasesPackage(String typeAliasesPackage) {
		try {
			ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
			String pattern = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + ClassUtils.convertClassNameToResourcePath(typeAliasesPackage) + "/**/*.class";
			Resource[] resources = resourcePatternResolver.getResources(pattern);
			MetadataReaderFactory factory = new CachingMetadataReaderFactory(resourcePatternResolver);
			String packageresult = "";
		    String temp = "";
			for(Resource resource : resources) {
				MetadataReader reader = factory.getMetadataReader(resource);
				// Class.forName loads and initializes each scanned class. If any one class fails
				// to load, the catch below ends the whole scan.
				Class clazz = Class.forName(reader.getClassMetadata().getClassName());
				if(clazz.isAnnotationPresent(Alias.class)) {
				    String p = clazz.getPackage().getName();
					// This only compares with the last package added, so it collapses consecutive
					// repeats. A package whose classes are not adjacent in the resource array can
					// be listed twice.
					if(!temp.equals(p)){
	                    packageresult += "," + p;
	                    temp = p;
					}
				}
			}
			if("".equals(packageresult)){
			    log.error("路径：" + typeAliasesPackage + "没有找到任何包！");
			}else{
			    // Drops the leading comma, so ",com.a,com.b" becomes "com.a,com.b".
			    packageresult = packageresult.substring(1);
		        super.setTypeAliasesPackage(packageresult);
			}
			
		} catch (Exception e) {
		    log.error("路径：" + typeAliasesPackage + "扫描失败！", e);
		}
	}
	
	@Override
	public void setPlugins(Interceptor[] plugins) {
	    // Passes the interceptors to the parent unchanged.
	    super.setPlugins(plugins);
	}
}
