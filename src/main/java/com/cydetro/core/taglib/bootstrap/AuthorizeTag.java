/*
 * Decides whether the tag's body is shown, based on the current Spring Security authentication.
 * The permission attribute picks the mode, ignoring case. RESOURCE compares controls with the
 * granted authority strings. ROLE maps comma-separated role keys through the OAuth2 credentials
 * map to role ids and compares them with the user's role list. USER compares comma-separated names
 * with the principal's username. Any other mode, and any exception along the way, hides the body,
 * while renderStart and renderEnd write nothing.
 */
package com.cydetro.core.taglib.bootstrap;

import com.cydetro.core.privilege.model.User;
import com.cydetro.core.privilege.model.UserRole;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

/**
 * 用户权限控制标签
 *
 */
public class AuthorizeTag extends TagRender {
    private static final long serialVersionUID = 8389754411683925593L;
    /**
     * Mode selector read by renderBody and compared, ignoring case, with RESOURCE, ROLE and USER,
     * so the empty default hides the body.
     */
    private String permission = "";
    /**
     * What the mode checks against: one authority string for RESOURCE, or a comma-separated list
     * of role keys (ROLE) or usernames (USER); entries are not trimmed, so "a, b" yields " b".
     */
    private String controls = "";

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getControls() {
        return controls;
    }

    public void setControls(String controls) {
        this.controls = controls;
    }


    /**
     * 上下文渲染开始
     */
    @Override
    public void renderStart(JspWriter out) throws JspException, IOException {

    }

    /**
     * 上下文渲染
     */
    @Override
    public int renderBody() {
        try {
            // Read fresh on each render; with no authentication the calls below throw, and the
            // catch blocks turn that into SKIP_BODY.
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            //RESOURCE
            if ("RESOURCE".equalsIgnoreCase(this.permission)) {
                try {
                    Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
                    for (GrantedAuthority ga : authorities) {
                        // Exact, case-sensitive match of the whole controls value, which is not
                        // split here, so "A,B" only matches an authority literally named "A,B".
                        if (ga.getAuthority().equals(this.controls)) {
                            //在用户权限中，能够找到有权限的标识符，则显示标签内包含的内容
                            return Tag.EVAL_BODY_INCLUDE;
                        }
                    }

                } catch (Exception e) {
                }
                return Tag.SKIP_BODY;
            }
            //ROLE
            if ("ROLE".equalsIgnoreCase(this.permission)) {
                try {
                    //oauth2 角色映射表
                    Map<String, Object> rolemap = (Map<String, Object>) ((OAuth2Authentication) authentication).getUserAuthentication().getCredentials();
                    List<UserRole> userRoles = ((User) authentication.getPrincipal()).getRoleUsers();
                    String[] checkRoles = this.controls.split(",");
                    boolean checkSuccess = false;
                    for (String cr : checkRoles) {
                        for (int i = 0; i < userRoles.size(); i++) {
                            // Each role entry is read as a map with a roleid key; example:
                            // controls "admin", rolemap {admin: 7}, entry roleid 7, so "7" equals
                            // "7" and the body is shown.
                            Map<String, Object> userrole = (Map<String, Object>) userRoles.get(i);
                            Object rmo = rolemap.get(cr);
                            // Comparing toString forms lets an Integer 7 in the map match a String
                            // "7" in the role entry; keys missing from the map are skipped rather
                            // than matched.
                            if (null != rmo && (rolemap.get(cr).toString().equals(userrole.get("roleid").toString()))) {
                                checkSuccess = true;
                                break;
                            }
                        }
                    }
                    if (checkSuccess) {
                        //在用户权限中，能够找到有权限的标识符，则显示标签内包含的内容
                        return Tag.EVAL_BODY_INCLUDE;
                    }
                    return Tag.SKIP_BODY;
                } catch (Exception e) {
                }
                return Tag.SKIP_BODY;
            }
            //DENY
            if (!"USER".equalsIgnoreCase(this.permission)) {
                //Deny
                return Tag.SKIP_BODY;
            }
            try {
                //USER
                User user = (User) authentication.getPrincipal();
                String[] checkUsers = this.controls.split(",");
                boolean checkSuccess = false;
                for (String cu : checkUsers) {
                    // Case-sensitive compare; a null username or principal of another type throws
                    // and falls to the catch, so the body is skipped.
                    if (user.getUsername().equals(cu)) {
                        checkSuccess = true;
                        break;
                    }
                }
                if (checkSuccess) {
                 //在用户权限中，能够找到有权限的标识符，则显示标签内包含的内容
                    return Tag.EVAL_BODY_INCLUDE;
                }
                return Tag.SKIP_BODY;
            } catch (Exception e) {
            }
            return Tag.SKIP_BODY;
        } catch (Exception e) {
            return Tag.SKIP_BODY;
        }
    }

    /**
     * 上下文渲染结束
     */
    @Override
    public void renderEnd(JspWriter out) throws JspException, IOException {

    }
}
