/*
 * Checks ExceptionAdvisor from two sides. A real service call that fails is logged under its
 * category, and the caller still gets the original exception. A connection pool failure passed
 * straight to afterThrowing is rethrown as the same instance and mails the manager. The mail must
 * have the fixed subject and a body that starts with a timestamp no earlier than the call. Log
 * output is captured in memory, and mail is caught by a GreenMail server started for each test.
 */
package com.cydetro.core.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.exception.handler.ExceptionAdvisor;
import com.cydetro.core.platform.service.DictionaryService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.TransactionSystemException;

import java.io.StringWriter;

public class ExceptionAdviceTest extends ContextTestSupport {

	@Autowired
	private DictionaryService dictionaryService;

	@Autowired
	private ExceptionAdvisor exceptionAdvisor;

	private GreenMail greenMail;

	private final StringWriter log = new StringWriter();

	@Before
	public void startMailAndCaptureLog() {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		// Sends ExceptionAdvisor's log4j output into the StringWriter so tests can search it.
		Logger.getLogger(ExceptionAdvisor.class).addAppender(new WriterAppender(new SimpleLayout(), log));
	}

	@After
	public void stopMail() {
		greenMail.stop();
		// removeAllAppenders strips every appender on that logger, not just the one added above.
		Logger.getLogger(ExceptionAdvisor.class).removeAllAppenders();
	}

	@Test
	public void serviceExceptionIsLoggedByCategoryAndReachesTheCallerUnchanged() throws Exception {
		try {
			// A string id is passed where the entity's id is a long. The call must throw
			// IllegalArgumentException, and the advisor must log the argument-error category.
			dictionaryService.get(com.cydetro.core.platform.model.Dictionary.class, "notAnId");
			fail("find of a null class");
		} catch (IllegalArgumentException expected) {
			assertTrue(log.toString(), log.toString().contains("方法的参数错误！"));
		}
	}

	@Test
	public void poolFailureMailsTheManagerWithTheTimeOfSending() throws Throwable {
		// A commit failure whose cause is a PersistenceException is the case the advisor is
		// expected to log as a pool failure.
		TransactionSystemException failure = new TransactionSystemException("commit", new PersistenceException("pool"));
		Thread.sleep(1000);
		// The body's timestamp has whole-second precision, so the lower bound is cut to the
		// second: 12.345 s becomes 12.000 s. A mail stamped within the same second then does not
		// count as earlier.
		Date before = new Date(System.currentTimeMillis() / 1000 * 1000);
		try {
			// Called directly with null method, arguments and target; only the throwable matters
			// here.
			exceptionAdvisor.afterThrowing(null, null, null, failure);
			fail("rethrown");
		} catch (TransactionSystemException rethrown) {
			assertSame(failure, rethrown);
		}
		assertTrue(log.toString().contains("数据库连接池异常！"));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("manager@localhost", mails[0].getAllRecipients()[0].toString());
		assertEquals("基础平台系统出现错误！", mails[0].getSubject());
		String body = mails[0].getContent().toString();
		// DateFormat.parse reads from the start of the text and ignores what follows, so the body
		// must begin with a "yyyy-MM-dd HH:mm:ss" time.
		assertTrue(body, !new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(body).before(before));
	}
}
