/*
 * Renders a single icon link for a row action, but only when the current Spring Security
 * authentication holds an authority whose name equals the tag's id. The id is used both as the
 * required authority and as the link's HTML id. The inherited TagRender start handling registers
 * the tag and then calls renderStart, while renderBody lets the tag body through and renderEnd
 * writes nothing.
 */
package com.cydetro.core.taglib.bootstrap;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 
  * @ClassName: IButtonTag 
  * @Description: 图标按钮
  */
public class IButtonTag extends TagRender {

	private static final long serialVersionUID = 2456935711455002658L;

	private String id = "";
	private String modulecode = "";
	private String btnclass = "";
	private String btnstyle = "";
	private String iconclass = "";
	private String text = "";
	
	public String getId() {
		return id;
	}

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

	@Override
	public void renderStart(JspWriter out) throws JspException, IOException {
		
			// Any exception thrown in the check is discarded and no link is written. For example,
			// getAuthorities fails when no authentication is set.
			try {
				//行动作按钮只有用户具备相应功能权限时，按钮才显示
				Authentication authentication=SecurityContextHolder.getContext().getAuthentication();
				Collection<? extends GrantedAuthority> authList=authentication.getAuthorities();
		
				// SimpleGrantedAuthority compares by its authority string, so an id of "user_edit"
				// matches only a granted authority named exactly "user_edit".
				if(authList.contains(new SimpleGrantedAuthority(this.id))){
					// The defaults are stored back into the fields, so they stay set on this
					// handler instance if it is used again.
					if("".equals(btnclass)){
						btnclass ="edit";
					}
					if("".equals(iconclass)){
						iconclass ="glyphicon glyphicon-pencil";
					}
					// A full-width space follows each link, so consecutive buttons are kept apart.
					out.print("<a id=\"" + this.id + "\" class=\"" + btnclass + "\" href=\"javascript:void(0)\" title=\"" + text + "\"><i class=\"" + iconclass + "\"></i></a>　");
				}
			} catch (Exception e) {
				
				
			}

	}

	@Override
	public int renderBody() {
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public void renderEnd(JspWriter out) throws JspException, IOException {

	}

}
