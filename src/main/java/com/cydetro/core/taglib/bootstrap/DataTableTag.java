/*
 * Renders the header of a bootstrap-table grid for one or more entity classes. Columns come from
 * reflectUtils.listDisplayAnnoFields and are filtered by the hiddencolumns attribute and by the
 * current user's saved Personalize rows for this widget id. renderStart builds the whole table and
 * thead markup as one string. It then registers a ready script that calls load<id>Data() and a
 * define script that declares that function, which hands the id and the context-path-prefixed url
 * to the page's loadGridData. When usercolumn is on, an onColumnSwitch handler posts the visible
 * fields back, and the next render reads them as the user's column choice.
 */
package com.cydetro.core.taglib.bootstrap;

import com.cydetro.core.model.QueryParams;
import com.cydetro.core.platform.model.Personalize;
import com.cydetro.core.platform.service.PersonalizeService;
import com.cydetro.core.privilege.model.User;
import com.cydetro.core.util.ReflectUtils;
import com.cydetro.core.util.SpringBeanUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * DataTable组件
 * 
 */
public class DataTableTag extends TagRender {

	private static final long serialVersionUID = -5740667626365886439L;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The id serves as the table element id, the Personalize module code and widget id, the posted
	 * modulecode and widgetid, and the suffix of the generated load<id>Data function.
	 */
	private String id = "";

	private String name = "";

	/**
	 * Comma-separated entity class names whose display fields become columns in the given order;
	 * while null, renderStart prints nothing and registers no scripts.
	 */
	private String entities = null;

	private boolean pagination = true;

	/**
	 * Appended verbatim as attribute text, so it must hold a whole attribute such as
	 * data-page-list="[5,10]"; when null the default list is used instead.
	 */
	private String pageList = null;

	private String url = null;

	private String toolbar = null;

	private String queryformid = null;

	/**
	 * Extra table attribute text appended verbatim just before data-mobile-responsive.
	 */
	private String properties = null;

	private boolean usercolumn = true;

	private boolean showcrud = true;

	/**
	 * Written into data-btn-types, and btnfuncs into data-btn-funcs, only when showcrud is true.
	 */
	private String btntypes = null;

	private String btnfuncs = null;

	private boolean singleselect = false;

	/**
	 * Comma-separated field names that start out hidden; renderStart wraps this field in commas so
	 * the lookup matches whole names only.
	 */
	private String hiddencolumns = "";

	private boolean showoperatecolumn = true;

	private boolean showselectbox = true;

	private boolean clicktoselect = true;

	private boolean showsearch = false;

	private String datatablename = "";

	public String getEntities() {
		return entities;
	}

	public void setEntities(String entities) {
		this.entities = entities;
	}

	public boolean isPagination() {
		return pagination;
	}

	public void setPagination(boolean pagination) {
		this.pagination = pagination;
	}

	public String getPageList() {
		return pageList;
	}

	public void setPageList(String pageList) {
		this.pageList = pageList;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public String getToolbar() {
		return toolbar;
	}

	public void setToolbar(String toolbar) {
		this.toolbar = toolbar;
	}

	public String getQueryformid() {
		return queryformid;
	}

	public void setQueryformid(String queryformid) {
		this.queryformid = queryformid;
	}

	public boolean isShowcrud() {
		return showcrud;
	}

	public void setShowcrud(boolean showcrud) {
		this.showcrud = showcrud;
	}

	public String getBtntypes() {
		return btntypes;
	}

	public void setBtntypes(String btntypes) {
		this.btntypes = btntypes;
	}

	public String getBtnfuncs() {
		return btnfuncs;
	}

	public void setBtnfuncs(String btnfuncs) {
		this.btnfuncs = btnfuncs;
	}

	public boolean isUsercolumn() {
		return usercolumn;
	}

	public void setUsercolumn(boolean usercolumn) {
		this.usercolumn = usercolumn;
	}

	public boolean isSingleselect() {
		return singleselect;
	}

	public void setSingleselect(boolean singleselect) {
		this.singleselect = singleselect;
	}

	public String getHiddencolumns() {
		return hiddencolumns;
	}

	public void setHiddencolumns(String hiddencolumns) {
		this.hiddencolumns = hiddencolumns;
	}

	public boolean isShowoperatecolumn() {
		return showoperatecolumn;
	}

	public void setShowoperatecolumn(boolean showoperatecolumn) {
		this.showoperatecolumn = showoperatecolumn;
	}

	public boolean isShowselectbox() {
		return showselectbox;
	}

	public void setShowselectbox(boolean showselectbox) {
		this.showselectbox = showselectbox;
	}

	public boolean isClicktoselect() {
		return clicktoselect;
	}

	public void setClicktoselect(boolean clicktoselect) {
		this.clicktoselect = clicktoselect;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShowsearch() {
		return showsearch;
	}

	public void setShowsearch(boolean showsearch) {
		this.showsearch = showsearch;
	}

	public String getDatatablename() {
		return datatablename;
	}

	public void setDatatablename(String datatablename) {
		this.datatablename = datatablename;
	}

	@Override
	public void renderStart(JspWriter out) throws JspException, IOException {
		String value = "";
		User user = null;
		try {
			// Any failure here, such as no authentication or a principal that is not a User, falls
			// through to a placeholder user, so the Personalize lookup and the posted username
			// still get a value.
			user = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		} catch (Exception e) {
			user = new User();
			user.setUsername("talent");
		}
		if (null != this.entities) {
			List<Map<String, Object>> tableColumns = new ArrayList<Map<String, Object>>();
			String tableId = "";
			ReflectUtils reflectUtils = (ReflectUtils) SpringBeanUtils.getBean("reflectUtils");
			// Columns from every listed entity are concatenated into one list, so two entities
			// with the same field name produce two header cells.
			for (String entity : this.entities.split(",")) {
				tableId += entity.substring(entity.lastIndexOf("."), entity.length() - 1);
				tableColumns.addAll(reflectUtils.listDisplayAnnoFields(entity));
			}
			List<Personalize> userColumnList = null;
			try {
				// Looks up this user's saved columns for this grid, using the same four keys that
				// the onColumnSwitch post sends: username, the id as both module code and widget
				// id, and type DATAGRID.
				PersonalizeService personalizeService = (PersonalizeService) SpringBeanUtils.getBean("personalizeService");
				Personalize personalize = new Personalize();
				personalize.setUsername(user.getUsername());
				personalize.setModulecode(this.getId());
				personalize.setWidgetid(this.getId());
				personalize.setWidgettype("DATAGRID");
				QueryParams<Personalize> params = new QueryParams<Personalize>(personalize);
				params.eq("username", false);
				params.eq("modulecode", false);
				params.eq("widgetid", false);
				params.eq("widgettype", false);
				userColumnList = personalizeService.query(params);
			} catch (Exception e) {
				// userColumnList stays null here, and checkPersonalizeColumns then lets every
				// column through.
				System.out.println("获取用户自定义显示方案失败，自动设置为空！");
			}
			value = "<table id=\"" + this.getId() + "\" data-toggle=\"table\" data-row-style=\"rowStyle\" data-moduleclass=\"" + this.entities + "\"";
			if (this.clicktoselect) {
				value += "data-click-to-select=\"true\" ";
			}
			if (this.usercolumn) {
				value += "data-show-columns=\"true\" ";
			}
			if (this.singleselect) {
				value += "data-single-select=\"true\" ";
			}
			if (this.showcrud) {
				value += "data-show-crud=\"true\" data-btn-types=\"" + this.getBtntypes() + "\" data-btn-funcs=\"" + this.getBtnfuncs() + "\" ";
			}
			if (this.showsearch) {
				value += "data-search=\"true\" ";
			}
			if (this.pagination) {
				value += "data-pagination=\"true\" ";
				// pageList only has an effect when pagination is on.
				if (null != this.pageList) {
					value += this.pageList + " ";
				} else {
					value += "data-page-list=\"[10,30,50,All]\"";
				}
			}
			if (StringUtils.isNotEmpty(this.getDatatablename())) {
				value += " data-datatablename=\"" + this.getDatatablename() + "\"";
			}
			if (StringUtils.isNotEmpty(this.getToolbar())) {
				value += " data-toolbar=\"#" + this.getToolbar() + "\"";
			}
			if (StringUtils.isNotEmpty(this.getQueryformid())) {
				value += " data-query-form=\"" + this.getQueryformid() + "\"";
			}
			if (StringUtils.isNotEmpty(this.properties)) {
				value += this.properties + " ";
			}
			value += " data-mobile-responsive=\"true\">\n";
			value += "\t<thead>\n";
			value += "\t<tr>\n";
			if (this.showselectbox) {
				if (this.singleselect) {
					value += "\t<th data-halign=\"center\" data-radio=\"true\"></th>\n";
				} else {
					value += "\t<th data-halign=\"center\" data-checkbox=\"true\"></th>\n";
				}
			}
			this.hiddencolumns = "," + this.hiddencolumns + ",";
			for (Map<String, Object> column : tableColumns) {
				// A column is shown only when its hidden flag is not true, it is not listed in
				// hiddencolumns, and it passes the personalization check. Otherwise it is still
				// emitted with data-visible="false", so the grid keeps the field and the column
				// switcher can turn it back on.
				if (true != Boolean.parseBoolean(column.get("hidden").toString()) && this.hiddencolumns.indexOf("," + column.get("fieldName") + ",") <= -1 && this.checkPersonalizeColumns(column.get("fieldName").toString(), userColumnList)) {
					String formatFunction = "";
					if (null != column.get("needFormat") && "true".equals(column.get("needFormat").toString())) {
						// The formatter name is the field name plus Formatter, so a field price
						// needs a page-level JavaScript function priceFormatter.
						formatFunction = " data-formatter=\"" + column.get("fieldName") + "Formatter\"";
					}
					String dataAlign = column.get("align").toString();
					// The alignment is set by Java type alone: java.lang.String goes left,
					// java.util.Date goes center and every other type goes right, whatever the
					// align entry held.
					if (String.class.getName().equals(column.get("fieldType"))) {
						dataAlign = "left";
					} else if (Date.class.getName().equals(column.get("fieldType"))) {
						dataAlign = "center";
					} else {
						dataAlign = "right";
					}
					value += "\t\t<th nowrap=\"nowrap\" data-field=\"" + column.get("fieldName") + "\" data-halign=\"" + column.get("halign") + "\" data-align=\"" + dataAlign +"\"" 
								+ formatFunction + ">" + column.get("name") + "</th>\n"; 
				} else {
					value += "\t\t<th nowrap=\"nowrap\" data-field=\"" + column.get("fieldName") + "\" data-halign=\"center\" data-visible=\"false\">" + column.get("name") + "</th>\n";
				}
			}
			if (this.isShowoperatecolumn()) {
				// The operations column depends on operateFormatter and operateEvents being
				// defined by the page.
				value += "\t<th nowrap=\"nowrap\" data-width=\"70px\" data-align=\"center\" data-valign=\"middle\" data-formatter=\"operateFormatter\" data-events=\"operateEvents\">操作</th>\n";
			}
			value += "\t</tr>\n";
			value += "\t</thead>\n";
			value += "</table>\n";
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			// The ready script only calls load<id>Data; the function itself is registered as a
			// define script below, so both parts must be emitted on the page for the grid to load.
			this.getRenderContext().putReadyScript("load" + id + "Data();\n");
			String loadGridScript = "function load" + id + "Data(){\n";
			loadGridScript += "	loadGridData('" + this.getId() + "','" + request.getContextPath() + this.getUrl() + "');\n";
			loadGridScript += "}\n";
			if (this.usercolumn) {
				// Every show or hide of a column posts the comma-joined visible fields; the
				// username is escaped for JavaScript because it is placed inside a single-quoted
				// literal. The empty success handler means the response is ignored.
				String personalizeColumnScript = "$('#" + this.getId() + "').bootstrapTable({onColumnSwitch:function(field, checked){\n";
				personalizeColumnScript += "$.ajax({\n";
				personalizeColumnScript += "	type:'post',\n";
				personalizeColumnScript += "	url:'" + request.getContextPath() + "/personalize/grid/update',\n";
				personalizeColumnScript += "	dataType:'json',\n";
				personalizeColumnScript += "	data:{usercolumns:$('#" + this.getId() + "').bootstrapTable('getVisibleFields').join(','),username:'" + StringEscapeUtils.escapeJavaScript(user.getUsername()) + "',modulecode:'" + this.getId() + "',widgetid:'" + this.getId() + "',widgettype:'DATAGRID'},\n";
				personalizeColumnScript += "	success: function(data){\n";
				personalizeColumnScript += "	}});\n";
				personalizeColumnScript += "}});\n";
				this.getRenderContext().putDefineScript(personalizeColumnScript + loadGridScript);
			} else {
				this.getRenderContext().putDefineScript(loadGridScript);
			}
		}
		out.print(value);
	}

	/**
	 * Returns true when there is no saved list, null or empty, so that all columns show by
	 * default. Otherwise it returns true only if some saved row's item code equals the column
	 * name, for example saved codes code and name let through only those two fields.
	 */
	private boolean checkPersonalizeColumns(String columnname, List<Personalize> personalizeColumns) {
		boolean result = false;
		if (null == personalizeColumns) {
			return true;
		}
		if (0 == personalizeColumns.size()) {
			return true;
		}
		for (Personalize personalize : personalizeColumns) {
			if (columnname.equals(personalize.getItemcode())) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * The tag body is included in the output unchanged.
	 */
	@Override
	public int renderBody() {
		return TagRender.EVAL_BODY_INCLUDE;
	}

	@Override
	public void renderEnd(JspWriter out) throws JspException, IOException {

	}
}
