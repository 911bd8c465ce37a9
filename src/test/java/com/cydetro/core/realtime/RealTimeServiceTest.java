/*
 * Drives realTimeService.send through DWR's plain-call protocol against a DwrServlet built with
 * the init-params of the "dwr" servlet in WEB-INF/web.xml. The test first calls DWR's
 * __System.generateId to get a session id. It then sends a message with that id as the
 * DWRSESSIONID cookie and as the prefix of the script session id. Finally it checks that the reply
 * holds a script call to receive carrying the message. The servlet must be initialised before
 * call, because call builds its request on the servlet's context.
 */
package com.cydetro.core.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydetro.core.realtime.service.MessageScriptSessionListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.xml.parsers.DocumentBuilderFactory;

import org.directwebremoting.servlet.DwrServlet;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * realTimeService through DWR's own call path, with the DwrServlet set up as web.xml sets it up.
 */
public class RealTimeServiceTest {

	private DwrServlet servlet;

	/**
	 * The context is rooted at src/main/webapp with a file-system loader, so paths resolve from
	 * the project root. Only the servlet named dwr contributes, and each of its init-param pairs
	 * is copied onto the config.
	 */
	private MockServletConfig configFromWebXml() throws Exception {
		MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		MockServletConfig config = new MockServletConfig(context, "dwr");
		NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("servlet");
		for (int i = 0; i < servlets.getLength(); i++) {
			Element servlet = (Element) servlets.item(i);
			if ("dwr".equals(text(servlet, "servlet-name"))) {
				NodeList params = servlet.getElementsByTagName("init-param");
				for (int j = 0; j < params.getLength(); j++) {
					Element param = (Element) params.item(j);
					config.addInitParameter(text(param, "param-name"), text(param, "param-value"));
				}
			}
		}
		return config;
	}

	/**
	 * Returns the trimmed text of the first element with the tag. If there is none, item(0) is
	 * null and the call throws NullPointerException.
	 */
	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/**
	 * The request URI, servlet path "/dwr" and path info are all set, because the mock does not
	 * derive the last two from the URI. The cookie is added only when a session id is given, which
	 * is why the first call passes null.
	 */
	private String call(String method, String body, String dwrSession) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servlet.getServletContext(), "POST", "/dwr/call/plaincall/" + method + ".dwr");
		request.setServletPath("/dwr");
		request.setPathInfo("/call/plaincall/" + method + ".dwr");
		request.setContentType("text/plain");
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		if (null != dwrSession) {
			request.setCookies(new Cookie("DWRSESSIONID", dwrSession));
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	@Test
	public void sendRunsReceiveOnTheCallingPage() throws Exception {
		servlet = new DwrServlet();
		servlet.init(configFromWebXml());

		String reply = call("__System.generateId", "callCount=1\nc0-scriptName=__System\nc0-methodName=generateId\nc0-id=0\n"
				+ "batchId=0\ninstanceId=0\npage=%2Fdict%2Findex\nscriptSessionId=\n", null);
		// Captures the third argument of handleCallback("0","0",...), which is the generated id.
		Matcher id = Pattern.compile("handleCallback\\(\"0\",\"0\",\"([^\"]+)\"\\)").matcher(reply);
		assertTrue(reply, id.find());

		// The second parameter is an object whose id and messagebody point by reference to the
		// number 7 and the string "hello page". The script session id is the generated id followed
		// by "/page1".
		reply = call("realTimeService.send", "callCount=1\nnextReverseAjaxIndex=0\nc0-scriptName=realTimeService\nc0-methodName=send\nc0-id=0\n"
				+ "c0-param0=string:subject\nc0-e1=number:7\nc0-e2=string:hello%20page\n"
				+ "c0-param1=Object_Object:{id:reference:c0-e1, messagebody:reference:c0-e2}\n"
				+ "batchId=1\ninstanceId=0\npage=%2Fdict%2Findex\nscriptSessionId=" + id.group(1) + "/page1\n", id.group(1));
		assertTrue(reply, reply.contains("receive(") && reply.contains("messagebody:\"hello page\"") && reply.contains("id:7"));
		// The listener has registered exactly one script session: the page from the send call.
		assertEquals(1, MessageScriptSessionListener.getAllScriptSessions().size());
	}
}
