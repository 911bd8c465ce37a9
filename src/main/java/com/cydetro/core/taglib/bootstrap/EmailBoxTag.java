/*
 * Renders a labelled text input that carries validator attributes for a required value and for
 * email format. Spacing in the label is stripped for the placeholder and the messages, while the
 * addon shows the label as given.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * EmailBox组件
 * 
 */
public class EmailBoxTag extends TagRender {

	private static final long serialVersionUID = 4545885413685708761L;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	private String id = "";

	private String name = "";

	private String label = "";

	private boolean require = true;

	private String value = "";

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isRequire() {
		return require;
	}

	public void setRequire(boolean require) {
		this.require = require;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Falls back to the id when no name is set.
	 */
	public String getName() {
		if (null != this.name && this.name.length() != 0) {
			return this.name;
		}
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void renderStart(JspWriter out) throws JspException, IOException {
		String value = "<div class=\"form-group input-group input-group-sm\">\n";
		value += "	<span class=\"input-group-addon\">" + this.getLabel() + "</span>\n";
		// Removes &nbsp; entities and ideographic spaces (U+3000), which may pad a label for
		// alignment, so that the placeholder and messages read cleanly.
		String labelRemoveSpace = this.getLabel().replaceAll("&nbsp;", "").replaceAll("\u3000", "");
		String require_val = "";
		if (this.require) {
			require_val = " data-bv-notempty data-bv-notempty-message=\"请填写" + labelRemoveSpace +"！\"";
		}
		value += "	<input type=\"text\" id=\"" + this.getId() + "\" name=\"" + this.getName() + "\" class=\"form-control\" placeholder=\"" + labelRemoveSpace + "\"" 
					+ " value=\"" + StringEscapeUtils.escapeHtml(this.getValue()) + "\"" + require_val 
					+ " data-bv-emailaddress data-bv-emailaddress-message=\"" + labelRemoveSpace + "必须为Email格式！\">\n";
		value += "	</div>\n";
		out.print(value);
	}
	
	@Override
	public int renderBody() {
		return TagRender.EVAL_BODY_INCLUDE;
	}

	@Override
	public void renderEnd(JspWriter out) throws JspException, IOException {
		
	}
}
