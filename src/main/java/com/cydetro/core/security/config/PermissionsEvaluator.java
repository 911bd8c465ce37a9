/*
 * Spring Security permission evaluator that picks a check by the target string "RESOURCE", "ROLE"
 * or "USER" and compares the permission value with the caller's authorities, role ids or username.
 * Any other target is denied. Each check turns any exception into a denial, so a bad cast or a
 * missing value never escapes to the caller.
 */
package com.cydetro.core.security.config;

import com.cydetro.core.privilege.model.User;
import com.cydetro.core.privilege.model.UserRole;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.security.access.PermissionEvaluator;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

public class PermissionsEvaluator implements PermissionEvaluator {

    @Override
    public boolean hasPermission(Authentication authentication, Object targetDomainObject, Object permission) {
        if ("RESOURCE".equals(targetDomainObject)) {
            return hasResourcePermission(authentication, permission);
        } else if ("ROLE".equals(targetDomainObject)) {
            return hasRolePermission(authentication, permission);
        } else if ("USER".equals(targetDomainObject)) {
            return hasUserPermission(authentication, permission);
        } else {
            return false;
        }
    }

    @Override
    public boolean hasPermission(Authentication authentication, Serializable targetId, String targetType, Object permission) {
        // The targetId is ignored and targetType takes the place of the target object, so
        // hasPermission(auth, 5, "USER", "admin") behaves like hasPermission(auth, "USER",
        // "admin").
        return hasPermission(authentication, targetType, permission);
    }

    /**
     * 判断功能资源权限
     */
    private boolean hasResourcePermission(Authentication authentication, Object permission) {
        try {
            Collection<? extends GrantedAuthority> authorities = authentication.getAuthorities();
            for (GrantedAuthority authority : authorities) {
                // The authority string is compared by equals with the permission object, so a
                // permission that is not a String never matches.
                if (authority.getAuthority().equals(permission)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 判断角色权限
     */
    private boolean hasRolePermission(Authentication authentication, Object permission) {
        try {
            // The user authentication's credentials are cast to a map with keys of the form "ROLE"
            // plus a role name, holding role ids. Each entry of the principal's role list is read
            // as a map with a "roleid" key.
            Map<String, Object> rolemap = (Map<String, Object>) ((OAuth2Authentication) authentication).getUserAuthentication().getCredentials();
            List<UserRole> userRoles = ((User) authentication.getPrincipal()).getRoleUsers();
            // The permission is a comma-separated list of role names, and one match is enough. For
            // example, "ADMIN,OPS" passes when rolemap.get("ROLEADMIN") or rolemap.get("ROLEOPS")
            // equals the roleid of any of the user's roles. A failed cast or a missing key throws,
            // and the catch returns false.
            String[] checkRoles = permission.toString().split(",");
            boolean checkSuccess = false;
            for (String cr : checkRoles) {
                for (int i = 0; i < userRoles.size(); i++) {
                    Map<String, Object> userrole = (Map<String, Object>) userRoles.get(i);
                    if (rolemap.get("ROLE" + cr).toString().equals(userrole.get("roleid").toString())) {
                        checkSuccess = true;
                        break;
                    }
                }
                if (checkSuccess) {
                    break;
                }
            }
            return checkSuccess;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 判断用户权限
     */
    private boolean hasUserPermission(Authentication authentication, Object permission) {
        try {
            User user = (User) authentication.getPrincipal();
            // The permission is a comma-separated list of usernames matched exactly. For example,
            // "admin,ops" grants access to user "ops", but "admin, ops" does not, because the
            // leading space is kept.
            String[] checkUsers = permission.toString().split(",");
            boolean checkSuccess = false;
            for (String cu : checkUsers) {
                if (user.getUsername().equals(cu)) {
                    checkSuccess = true;
                    break;
                }
            }
            return checkSuccess;
        } catch (Exception e) {
            return false;
        }
    }

}
