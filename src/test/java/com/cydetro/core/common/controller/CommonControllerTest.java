/*
 * Drives the /exception/{code} endpoint through MockMvc. A GreenMail SMTP server runs for each
 * test to count the mails the error handling sends. It checks that a plain code renders its error
 * view and that codes containing other characters are refused. A forwarded 500 must mail the
 * manager with a hint chosen from the exception.
 */
package com.cydetro.core.common.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.exception.PageNotFoundException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import javax.mail.internet.MimeMessage;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.util.NestedServletException;

public class CommonControllerTest extends ContextTestSupport {

	private GreenMail greenMail;

	@Before
	public void startMail() {
		// The mail assertions pass only if the context's mail sender delivers to this server.
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
	}

	@After
	public void stopMail() {
		greenMail.stop();
	}

	@Test
	public void showsTheErrorViewAndRefusesACodeThatIsNoPlainName() throws Exception {
		mvc.perform(get("/exception/404")).andExpect(view().name("view/base/error/404"));
		// Each code contains a character outside a plain name. A refusal reaches the test as a
		// NestedServletException wrapping PageNotFoundException; falling out of the try means the
		// code was accepted.
		for (String code : new String[] { "a..b", "a:b", "a$b", "a{b" }) {
			try {
				mvc.perform(get("/exception/" + code));
			} catch (NestedServletException e) {
				assertTrue(code, e.getCause() instanceof PageNotFoundException);
				continue;
			}
			throw new AssertionError("accepted " + code);
		}
		// Neither the 404 view nor the refused codes send any mail.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void forwardedErrorMailsTheManager() throws Exception {
		// The servlet error attribute carries an exception nested twice with no recognised cause,
		// so the mail body is expected to end with the generic unknown-error text.
		mvc.perform(get("/exception/500").requestAttr("javax.servlet.error.exception",
				new ServletException(new NestedServletException("failed", new IllegalStateException("boom")))))
				.andExpect(view().name("view/base/error/500"));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("manager@localhost", mails[0].getAllRecipients()[0].toString());
		assertTrue(mails[0].getContent().toString().endsWith("系统未知错误，请检查！"));

		// This time the forwarded exception carries the message "数据库连接错误！", and the mail is
		// expected to end with the database connection hint instead.
		mvc.perform(get("/exception/500").requestAttr("javax.servlet.error.exception",
				new RuntimeException("数据库连接错误！", new JspException("refused"))));
		// getReceivedMessages accumulates during the test, so the second mail makes it 2.
		mails = greenMail.getReceivedMessages();
		assertEquals(2, mails.length);
		assertTrue(mails[1].getContent().toString().endsWith("数据库连接错误，请检查数据库连接！"));
	}
}
