/*
 * Integration tests of the audit logging. A call to a bean method annotated @Logger, made while a
 * request is bound to the thread, must show up in the current log file. The module, method name,
 * description, request parameters as JSON and the return value must all appear in it. The tests
 * also check that the private makeDir copes with a relative path. An exception thrown by a
 * controller must be printed to standard out.
 */
package com.cydetro.core.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.log.annotation.Logger;
import com.cydetro.core.log.service.LogService;
import com.cydetro.core.log.util.LogRemember;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.stereotype.Component;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.NestedServletException;

public class LogServiceTest extends ContextTestSupport {

	/** A bean of the application with a method annotated @Logger. */
	@Component
	public static class AuditedBean {
		/**
		 * The module and description given here, with the reflected method name "greet", must
		 * appear in the log line.
		 */
		@Logger(module = "测试模块", method = "问候")
		public String greet(String name) {
			return "hello " + name;
		}
	}

	@Autowired
	private AuditedBean auditedBean;

	@Autowired
	private LogRemember logRemember;

	@Autowired
	private LogService logService;

	@Test
	public void loggerMethodCalledInARequestLandsInTheCurrentLogFile() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("who", "Ada");
		// Binding a mock request to the thread gives the logging a request to read parameters
		// from; "who=Ada" is expected back as {"who":["Ada"]}.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

		assertEquals("hello Ada", auditedBean.greet("Ada"));

		String text = "";
		// The entry may reach the file after greet returns, so the test polls up to 50 × 100 ms =
		// 5 s before asserting.
		for (int i = 0; i < 50 && !text.contains("hello Ada"); i++) {
			Thread.sleep(100);
			text = new String(Files.readAllBytes(logRemember.getCurrentLogFile().toPath()), StandardCharsets.UTF_8);
		}
		assertTrue(text, text.contains("【功能模块：测试模块】【方法名称：greet】【方法描述：问候】"));
		assertTrue(text, text.contains("{\"who\":[\"Ada\"]}") && text.contains("【传出参数：\"hello Ada\"】"));
	}

	@Test
	public void aLogPathWithoutParentIsMade() throws Exception {
		// "target" has no parent File, so this checks that makeDir handles a null parent and still
		// leaves a directory.
		ReflectionTestUtils.invokeMethod(logService, "makeDir", new File("target"));
		assertTrue(new File("target").isDirectory());
	}

	@Test
	public void anExceptionThrownByAControllerIsPrinted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard out, where the controller's exception is expected to be printed.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// "a$b" is refused as a page code, so the request throws; only the printed text is
			// asserted.
			mvc.perform(get("/exception/a$b"));
		} catch (NestedServletException expected) {
		} finally {
			// Restores standard out even if perform fails in an unexpected way.
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("日志记录器运行错误，错误信息：页面不存在：a$b"));
	}
}
