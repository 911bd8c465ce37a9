/*
 * Writes a Bootstrap button with an icon and a label, but only when the current user holds a
 * granted authority equal to the button's id. The check and the HTML output both happen in
 * renderStart, while renderBody always lets the tag body through and renderEnd writes nothing.
 * Failures, including a missing authentication, are swallowed, so the button is simply left out.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

public class ButtonTag extends TagRender {

	private static final long serialVersionUID = 2456935711455002658L;
	private String id = "";
	private String modulecode = "";
	private String btnclass = "";
	private String btnstyle = "";
	private String iconclass = "";
	private String text = "";
	private String onclick = "";

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getModulecode() {
		return modulecode;
	}

	public void setModulecode(String modulecode) {
		this.modulecode = modulecode;
	}

	public String getBtnclass() {
		return btnclass;
	}

	public void setBtnclass(String btnclass) {
		this.btnclass = btnclass;
	}

	public String getBtnstyle() {
		return btnstyle;
	}

	public void setBtnstyle(String btnstyle) {
		this.btnstyle = btnstyle;
	}

	public String getIconclass() {
		return iconclass;
	}

	public void setIconclass(String iconclass) {
		this.iconclass = iconclass;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}


    /**
     * 上下文渲染开始
     */
    @Override
    public void renderStart(JspWriter out) throws JspException, IOException {
            try {
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                Collection<? extends GrantedAuthority> authList = authentication.getAuthorities();
                // SimpleGrantedAuthority equality compares the authority string, so an id of
                // "user_add" renders only if exactly that authority is granted; modulecode plays
                // no part in the check.
                if (authList.contains(new SimpleGrantedAuthority(id))) {
                    //满足特定权限，则显示按钮

                    if ("".equals(this.btnclass)) {
                        this.btnclass = "btn btn-default";
                    }
                    if ("".equals(this.iconclass)) {
                        this.iconclass = "glyphicon glyphicon-search";
                    }
                    String value = "<button id=\"" + this.id + "\" type=\"button\" class=\"" + this.btnclass + "\" onclick=\"" + this.onclick + "\">\n";
                    value += "\t<span class=\"" + this.iconclass + "\" aria-hidden=\"true\"></span>&nbsp;" + this.text + "\n";
                    value += "</button>\n";

                    // Printed only inside the authority branch, so a user without the authority
                    // gets no button markup at all, not a disabled one.
                    out.print(value);
                }
            } catch (Exception e) {
            }
    }

    /**
     * 上下文渲染
     */
    @Override
    public int renderBody() {
        // The body is included whatever the authority check decided, since that check governs only
        // the button markup.
        return Tag.EVAL_BODY_INCLUDE;
    }

    /**
     * 上下文渲染结束
     */
    @Override
    public void renderEnd(JspWriter out) throws JspException, IOException {

    }


}
