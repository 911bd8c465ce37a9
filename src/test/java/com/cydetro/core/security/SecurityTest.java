/*
 * Checks the security wiring: hasPermission expressions, evaluated through the configured web and
 * method expression handlers for authentications loaded from tokens, and how the filter chain
 * accepts or refuses access tokens. web() turns a token into an Authentication and evaluates one
 * expression against a throwaway request. The second test shows that a token sent as a cookie
 * signs in the session, and that later requests on that session need no token.
 */
package com.cydetro.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.privilege.model.User;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.access.expression.ExpressionUtils;
import org.springframework.security.access.expression.method.MethodSecurityExpressionHandler;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;
import org.springframework.security.util.SimpleMethodInvocation;
import org.springframework.security.web.FilterInvocation;
import org.springframework.security.web.access.expression.DefaultWebSecurityExpressionHandler;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

public class SecurityTest extends ContextTestSupport {

	@Autowired
	private ResourceServerTokenServices tokenServices;

	@Autowired
	private DefaultWebSecurityExpressionHandler webExpressionHandler;

	@Autowired
	private MethodSecurityExpressionHandler methodExpressionHandler;

	@Autowired
	private Filter springSecurityFilterChain;

	/**
	 * The FilterInvocation wraps empty mock objects, so the outcome depends only on the token's
	 * authentication and the expression.
	 */
	private boolean web(String token, String expression) {
		Authentication authentication = tokenServices.loadAuthentication(token);
		FilterInvocation invocation = new FilterInvocation(new MockHttpServletRequest(), new MockHttpServletResponse(), new MockFilterChain());
		return ExpressionUtils.evaluateAsBoolean(webExpressionHandler.getExpressionParser().parseExpression(expression),
				webExpressionHandler.createEvaluationContext(authentication, invocation));
	}

	@Test
	public void hasPermissionGoesThroughThePermissionsEvaluator() throws Exception {
		// RESOURCE checks a resource code and ROLE checks role names. Guest passes "admin,guest"
		// but fails "nosuchrole,guest", so an unknown name in the list makes the check fail. USER
		// checks usernames, and an unknown type such as OTHER fails even for admin.
		assertTrue(web("admin-token", "hasPermission('RESOURCE', 'dict_add')"));
		assertFalse(web("guest-token", "hasPermission('RESOURCE', 'dict_add')"));
		assertTrue(web("admin-token", "hasPermission('ROLE', 'admin')"));
		assertFalse(web("guest-token", "hasPermission('ROLE', 'admin')"));
		assertTrue(web("guest-token", "hasPermission('ROLE', 'admin,guest')"));
		assertFalse(web("guest-token", "hasPermission('ROLE', 'nosuchrole,guest')"));
		assertTrue(web("guest-token", "hasPermission('USER', 'admin,guest')"));
		assertFalse(web("guest-token", "hasPermission('USER', 'admin')"));
		assertFalse(web("admin-token", "hasPermission('OTHER', 'dict_add')"));

		// The method-security handler gives the same answer. The invocation of toString only
		// exists to build the evaluation context.
		Authentication admin = tokenServices.loadAuthentication("admin-token");
		assertTrue(ExpressionUtils.evaluateAsBoolean(methodExpressionHandler.getExpressionParser().parseExpression("hasPermission('USER', 'admin')"),
				methodExpressionHandler.createEvaluationContext(admin, new SimpleMethodInvocation(this, Object.class.getMethod("toString")))));
	}

	@Test
	public void aTokenSignsInForTheSessionAndAnUnknownOneIsRefused() throws Exception {
		// The security filter chain is added explicitly, so these requests pass through token
		// handling.
		MockMvc secured = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).build();
		// An unknown token is refused with 401 whether it comes as a parameter or as a Bearer
		// header.
		secured.perform(get("/dict/list").param("access_token", "no-such-token")).andExpect(status().isUnauthorized());
		secured.perform(get("/dict/list").header("Authorization", "Bearer no-such-token")).andExpect(status().isUnauthorized());

		MockHttpSession session = new MockHttpSession();
		// A known token in the access_token cookie is accepted. The next request carries only the
		// session and still succeeds, because the context was stored in the session under
		// SPRING_SECURITY_CONTEXT.
		secured.perform(get("/dict/list").session(session).cookie(new Cookie("access_token", "admin-token"))).andExpect(status().isOk());
		secured.perform(get("/dict/list").session(session)).andExpect(status().isOk());
		SecurityContext signedIn = (SecurityContext) session.getAttribute("SPRING_SECURITY_CONTEXT");
		assertEquals("admin", ((User) signedIn.getAuthentication().getPrincipal()).getUsername());
	}
}
