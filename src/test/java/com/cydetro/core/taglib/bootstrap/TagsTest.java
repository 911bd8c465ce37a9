/*
 * Renders each bootstrap tag the way a JSP page would: setPageContext, then doStartTag and
 * doEndTag, all on one mock request with context path /app. render returns only the markup the tag
 * added. The scripts a tag registers collect in a RenderContext kept on the request, which
 * scripts() reads and HtmlTag prints at the end of the page. Tags that check authority read the
 * Spring SecurityContextHolder, so newPage clears it, and a test must sign in after any newPage
 * call.
 */
package com.cydetro.core.taglib.bootstrap;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.cydetro.core.ContextTestSupport;
import com.cydetro.core.cache.CacheService;
import com.cydetro.core.platform.model.Dictionary;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * Each tag rendered as a page calls it: doStartTag, then doEndTag, on one request.
 */
public class TagsTest extends ContextTestSupport {

	@Autowired
	private CacheService cacheService;

	@Autowired
	private ResourceServerTokenServices tokenServices;

	@Autowired
	private Filter springSecurityFilterChain;

	private MockHttpServletRequest request;
	private MockHttpServletResponse response;
	private MockPageContext pageContext;

	/**
	 * Runs before each test and again whenever a test needs a second page. It resets the request,
	 * response, page context and signed-in user together.
	 */
	@Before
	public void newPage() {
		SecurityContextHolder.clearContext();
		request = new MockHttpServletRequest(context.getServletContext());
		request.setContextPath("/app");
		request.addHeader("user-agent", "test");
		response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		pageContext = new MockPageContext(context.getServletContext(), request, response);
	}

	/**
	 * Markup is measured from the response length before the call, so earlier output on the same
	 * page is left out. The flush moves buffered page output into the response before it is read.
	 */
	private String render(TagRender tag) throws Exception {
		tag.setPageContext(pageContext);
		int before = response.getContentAsString().length();
		tag.doStartTag();
		tag.doEndTag();
		pageContext.getOut().flush();
		return response.getContentAsString().substring(before);
	}

	/**
	 * Ready scripts and define scripts are joined with "|". If no tag has rendered on this
	 * request, the attribute is absent and the cast result is null.
	 */
	private String scripts() throws Exception {
		RenderContext renderContext = (RenderContext) request.getAttribute("_BootstrapTags_");
		return renderContext.getReadyScripts() + "|" + renderContext.getDefineScripts();
	}

	@Test
	public void textboxWritesRequiredPatternAndLengthMessages() throws Exception {
		TextBoxTag tag = new TextBoxTag();
		tag.setId("code");
		tag.setLabel("编码&nbsp;");
		tag.setRequire(true);
		tag.setRegexp("^[a-z]+$");
		tag.setMinlength(2);
		tag.setMaxlength(8);
		// The value is HTML-escaped, and the label loses its "&nbsp;" inside the validation
		// messages, which are built from the label.
		tag.setValue("a<b");
		String html = render(tag);
		assertThat(html, containsString("id=\"code\" name=\"code\" value=\"a&lt;b\""));
		assertThat(html, containsString("data-bv-notempty-message=\"请填写编码！\""));
		assertThat(html, containsString("pattern=\"^[a-z]+$\" \tdata-bv-regexp-message=\"编码填写的内容无效！\""));
		assertThat(html, containsString("minlength=\"2\" maxlength=\"8\" data-bv-stringlength-message=\"编码必须大于2个字符且小于8个字符！\""));

		tag = new TextBoxTag();
		tag.setId("pwd");
		tag.setMaxlength(6);
		tag.setPassword(true);
		// Without a label the messages have no prefix, and with no minimum length no minlength
		// attribute is written.
		html = render(tag);
		assertThat(html, containsString("type=\"password\""));
		assertThat(html, containsString("maxlength=\"6\" data-bv-stringlength-message=\"必须小于6个字符！\""));
		assertThat(html, not(containsString("minlength")));
	}

	@Test
	public void dateboxComputesItsValueAndLinksTheOtherPicker() throws Exception {
		DateBoxTag tag = new DateBoxTag();
		tag.setId("start");
		tag.setLabel("开始");
		// The value expression means now in the pattern yyyy-MM-dd, minus one day. The value is
		// written with that pattern, not with the tag's format.
		tag.setValue("now('yyyy-MM-dd')-1d");
		tag.setFormat("yyyy-MM-dd HH:mm");
		tag.setLt("end");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		assertThat(render(tag), containsString("value=\"" + new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + "\""));
		String script = scripts();
		// The Java-style format is written in upper-case date form, and the lt link makes each
		// picker bound the other: start's date sets end's minimum, and end's date sets start's
		// maximum.
		assertThat(script, containsString("$('#start').datetimepicker({format: 'YYYY-MM-DD HH:mm',locale:'zh-cn'});"));
		assertThat(script, containsString("$('#end').data('DateTimePicker').minDate(e.date);"));
		assertThat(script, containsString("$('#start').data('DateTimePicker').maxDate(e.date);"));

		tag = new DateBoxTag();
		tag.setId("finish");
		tag.setGt("start");
		tag.setValue("2024-05-01");
		assertThat(render(tag), containsString("value=\"2024-05-01\""));
		// Scripts accumulate on the request, so this check also sees the start picker's scripts.
		// The gt tag writes its link with double quotes.
		assertThat(scripts(), containsString("$(\"#start\").data(\"DateTimePicker\").maxDate(e.date);"));
	}

	@Test
	public void emailAndPhoneBoxesValidateTheirFormat() throws Exception {
		EmailBoxTag email = new EmailBoxTag();
		email.setId("mail");
		email.setLabel("邮箱");
		assertThat(render(email), containsString("data-bv-emailaddress data-bv-emailaddress-message=\"邮箱必须为Email格式！\""));
		PhoneBoxTag phone = new PhoneBoxTag();
		phone.setId("phone");
		phone.setLabel("手机");
		phone.setRequire(false);
		String html = render(phone);
		assertThat(html, containsString("pattern=\"^1[34578]\\d{9}$\" data-bv-regexp-message=\"手机必须为手机号码！\""));
		assertThat(html, not(containsString("data-bv-notempty")));
	}

	@Test
	public void comboboxTakesDataCatalogAndUrl() throws Exception {
		ComboBoxTag tag = new ComboBoxTag();
		tag.setId("level");
		tag.setData("[{\"id\":\"2\",\"text\":\"低\"},{\"id\":\"12\",\"text\":\"高\"}]");
		tag.setValue("12");
		// Option texts come out as numeric character references, and the option whose id equals
		// the value is selected.
		assertThat(render(tag), containsString("<option value=\"2\">&#20302;</option>\n\t\t<option value=\"12\" selected=\"selected\">&#39640;</option>"));

		Dictionary male = new Dictionary();
		male.setCatalogcode("TAGSEX");
		male.setDictcode("M");
		male.setDictvalue("男");
		// Catalog options come from DictCache. The value "男" is the display text, and it still
		// selects the option whose code is M.
		cacheService.getCache("DictCache").put("DICT-CCTAGSEX-DCM", male);
		tag = new ComboBoxTag();
		tag.setId("sex");
		tag.setCatalog("TAGSEX");
		tag.setValue("男");
		assertThat(render(tag), containsString("<option value=\"M\" selected=\"selected\">&#30007;</option>"));

		final String[] query = new String[1];
		// A local server on a free port answers under /app/options. The tag fetches from the
		// request's local port with the context path added, and sends the access_token cookie plus
		// nolog=1 as the query string.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/options", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			byte[] body = "[{\"id\":\"a\",\"text\":\"甲\"}]".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			request.setLocalPort(server.getAddress().getPort());
			request.setCookies(new Cookie("access_token", "tok123"));
			tag = new ComboBoxTag();
			tag.setId("remote");
			tag.setUrl("/options");
			assertThat(render(tag), containsString("<option value=\"a\">&#30002;</option>"));
			assertEquals("access_token=tok123&nolog=1", query[0]);
		} finally {
			server.stop(0);
		}

		// This tag renders after the server has stopped. It writes an ajax select and an init
		// script that gets the full URL, the label and false.
		tag = new ComboBoxTag();
		tag.setId("paged");
		tag.setUrl("/options");
		tag.setLabel("选项");
		tag.setPagination(true);
		assertThat(render(tag), containsString("class=\"form-control select2 select2-data-ajax\""));
		assertThat(scripts(), containsString("initcombobox('paged','/app/options','选项',false);"));
	}

	@Test
	public void popupboxAssignsTheSelectionAndDefinesItsColumns() throws Exception {
		PopupBoxTag tag = new PopupBoxTag();
		tag.setId("user");
		tag.setLabel("用户");
		tag.setUrl("/users");
		// Locals and selections pair up by position, so userid gets id and username gets name.
		// Columns pair with titles in the same way.
		tag.setLocals("userid,username");
		tag.setSelections("id,name");
		tag.setColumns("name,code");
		tag.setTitles("名称,编码");
		tag.setCallback("picked");
		assertThat(render(tag), containsString("onclick=\"showSelectionWindow()\""));
		String script = scripts();
		assertThat(script, containsString("$('#userid').val(data[0].id);\n$('#username').val(data[0].name);"));
		assertThat(script, containsString("if(undefined !=picked){picked(data)};"));
		assertThat(script, containsString("selectionsColumns[2] = {halign:\"center\",field:\"code\",title:\"编码\"};"));
		assertThat(script, containsString("refresh',{url:\"/app/users\"}"));

		// On a fresh page with no locals, the assign function writes the selection into the form.
		newPage();
		tag = new PopupBoxTag();
		tag.setId("plain");
		tag.setUrl("/users");
		render(tag);
		assertThat(scripts(), containsString("function assignValueFunc(data){\n$('form')"));
	}

	@Test
	public void datatableBuildsColumnsFromFieldsAndHtmlPrintsTheScripts() throws Exception {
		// HtmlTag is started before the table and ended after it, so its end tag prints the
		// scripts the table registered and closes the page. Column titles come from the model's
		// field labels, and the hidden column is written as data-visible false.
		HtmlTag html = new HtmlTag();
		html.setPageContext(pageContext);
		html.doStartTag();
		DataTableTag tag = new DataTableTag();
		tag.setId("grid");
		tag.setEntities(Dictionary.class.getName());
		tag.setUrl("/dict/list");
		tag.setHiddencolumns("dictname");
		String table = render(tag);
		assertThat(table, containsString("<th nowrap=\"nowrap\" data-field=\"catalogname\" data-halign=\"center\" data-align=\"left\">目录名称</th>"));
		assertThat(table, containsString("data-field=\"dictname\" data-halign=\"center\" data-visible=\"false\">字典名称</th>"));
		assertThat(table, containsString("data-formatter=\"operateFormatter\" data-events=\"operateEvents\">操作</th>"));
		assertThat(table, containsString("data-pagination=\"true\" data-page-list=\"[10,30,50,All]\""));
		html.doEndTag();
		pageContext.getOut().flush();
		String page = response.getContentAsString();
		assertThat(page, containsString("jQuery(document).ready(function($){\nloadgridData();\n\n});"));
		assertThat(page, containsString("function loadgridData(){\n\tloadGridData('grid','/app/dict/list');\n}"));
		assertThat(page, containsString("url:'/app/personalize/grid/update'"));
		assertThat(page.trim().endsWith("</script></html>"), org.hamcrest.Matchers.is(true));
	}

	/**
	 * Puts the token's authentication straight into the holder, which the tags read.
	 */
	private void signIn(String token) {
		SecurityContextHolder.getContext().setAuthentication(tokenServices.loadAuthentication(token));
	}

	/**
	 * Returns only doStartTag's result: EVAL_BODY_INCLUDE shows the body and SKIP_BODY hides it.
	 */
	private int authorize(String permission, String controls) throws Exception {
		AuthorizeTag tag = new AuthorizeTag();
		tag.setPageContext(pageContext);
		tag.setPermission(permission);
		tag.setControls(controls);
		return tag.doStartTag();
	}

	@Test
	public void authorizeShowsItsBodyByResourceRoleAndUser() throws Exception {
		signIn("admin-token");
		// Admin passes the resource, role-list and user checks, but an unknown type such as DENY
		// hides the body. Guest fails all three checks.
		assertEquals(Tag.EVAL_BODY_INCLUDE, authorize("RESOURCE", "dict_add"));
		assertEquals(Tag.EVAL_BODY_INCLUDE, authorize("ROLE", "guest,admin"));
		assertEquals(Tag.EVAL_BODY_INCLUDE, authorize("USER", "admin"));
		assertEquals(Tag.SKIP_BODY, authorize("DENY", "admin"));
		signIn("guest-token");
		assertEquals(Tag.SKIP_BODY, authorize("RESOURCE", "dict_add"));
		assertEquals(Tag.SKIP_BODY, authorize("ROLE", "admin"));
		assertEquals(Tag.SKIP_BODY, authorize("USER", "admin"));
	}

	@Test
	public void buttonsShowOnlyWithTheirAuthority() throws Exception {
		ButtonTag button = new ButtonTag();
		button.setId("dict_add");
		button.setText("新增");
		IButtonTag ibutton = new IButtonTag();
		ibutton.setId("dict_row_edit");
		// Signed out, the button writes nothing, and guest lacks the row-edit authority too.
		assertEquals("", render(button));
		signIn("guest-token");
		assertEquals("", render(ibutton));
		// newPage clears the security context, so the admin sign-in must come after it.
		newPage();
		signIn("admin-token");
		assertThat(render(button), containsString("<button id=\"dict_add\" type=\"button\" class=\"btn btn-default\""));
		assertThat(render(ibutton), containsString("<a id=\"dict_row_edit\" class=\"edit\""));
	}

	@Test
	public void personalizedColumnsShowForTheirUserOnly() throws Exception {
		// The request goes through the security filter chain, so the admin token is checked, and
		// admin's column choice is stored for grid persGrid.
		MockMvc secured = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).build();
		secured.perform(post("/personalize/grid/update").param("access_token", "admin-token").param("username", "admin")
				.param("modulecode", "persGrid").param("widgetid", "persGrid").param("widgettype", "DATAGRID")
				.param("usercolumns", "0,catalogname,dictvalue,6")).andExpect(jsonPath("$.success").value(true));

		signIn("admin-token");
		DataTableTag tag = new DataTableTag();
		tag.setId("persGrid");
		tag.setEntities(Dictionary.class.getName());
		String table = render(tag);
		assertThat(table, containsString("data-field=\"catalogname\" data-halign=\"center\" data-align=\"left\">"));
		assertThat(table, containsString("data-field=\"dictcode\" data-halign=\"center\" data-visible=\"false\">"));
		assertThat(table, containsString("data-field=\"dictvalue\" data-halign=\"center\" data-align=\"left\">"));

		// Guest has no saved columns, so nothing is hidden for them.
		newPage();
		signIn("guest-token");
		tag = new DataTableTag();
		tag.setId("persGrid");
		tag.setEntities(Dictionary.class.getName());
		assertThat(render(tag), not(containsString("data-visible")));
	}

	/**
	 * A second tag with an id already rendered on the same request throws JspException.
	 */
	@Test(expected = JspException.class)
	public void aDuplicateTagIdFailsThePage() throws Exception {
		TextBoxTag first = new TextBoxTag();
		first.setId("same");
		assertThat(render(first), containsString("id=\"same\""));
		TextBoxTag second = new TextBoxTag();
		second.setId("same");
		render(second);
	}
}
