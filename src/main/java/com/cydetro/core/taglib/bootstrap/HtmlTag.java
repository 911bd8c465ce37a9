/*
 * Wraps a page in the doctype and html element and includes the tag body between them. renderEnd
 * then emits in one script block the ready and define scripts that tags such as DataTableTag and
 * DateBoxTag add through the render context, followed by the closing html tag.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * HTML组件
 * 
 */
public class HtmlTag extends TagRender {

	private static final long serialVersionUID = -1935651755927484516L;

	@Override
	public void renderStart(JspWriter out) throws JspException, IOException {
		try {
			String value = "<!DOCTYPE html>\n";
			value += "<!--[if !IE]><!-->\n";
			value += "<html lang=\"en\">\n";
			value += "<!--<![endif]-->\n";
			out.print(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int renderBody() {
		return TagRender.EVAL_BODY_INCLUDE;
	}

	@Override
	public void renderEnd(JspWriter out) throws JspException, IOException {
		try {
			String readyScript = this.getRenderContext().getReadyScripts().toString();
			String defineScript = this.getRenderContext().getDefineScripts().toString();
			// A script block is written only when at least one script was collected.
			if (readyScript.length() + defineScript.length() != 0) {
				out.print("<script type=\"text/javascript\">\n");
				if (readyScript.length() != 0) {
					// Ready scripts run inside jQuery's document-ready callback. Define scripts
					// follow at top level, so functions they declare, such as load<id>Data, exist
					// before the ready callback calls them.
					out.print("jQuery(document).ready(function($){\n");
					out.print(readyScript);
					out.print("\n});\n");
				}
				if (defineScript.length() != 0) {
					out.print(defineScript);
				}
				out.print("</script>");
			}
			out.print("</html>");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
