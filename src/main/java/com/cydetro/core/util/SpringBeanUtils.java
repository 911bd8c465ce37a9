package com.cydetro.core.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态获取Spring容器中的Bean。
 * As a BeanFactoryPostProcessor it is created, and handed the context, before any ordinary bean,
 * so constructors such as LogService's can already look beans up.
 */
@Component
public class SpringBeanUtils implements ApplicationContextAware, BeanFactoryPostProcessor {

	/**
	 * Static so getBean works from code that is not a bean. It is null until Spring calls
	 * setApplicationContext, and getBean throws NullPointerException before then.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	/**
	 * This does nothing; the interface is implemented only for the early creation described above.
	 */
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	public static Object getBean(String name) {
		// Throws if no bean has this name.
		return applicationContext.getBean(name);
	}
}
