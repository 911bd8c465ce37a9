/*
 * Base class for integration tests: it loads applicationContext.xml as a web application context
 * and gives each test a MockMvc over that context. Spring's test support reuses one context for
 * every class with the same configuration, so beans and stored data can carry over between tests.
 */
package com.cydetro.core;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Runs a test in the application's own Spring configuration (H2 in memory, set by the build).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class ContextTestSupport {

	@Autowired
	protected WebApplicationContext context;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		// A new MockMvc is built before each test. JUnit runs a superclass @Before first, so
		// subclass @Before methods can already use mvc.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}
}
