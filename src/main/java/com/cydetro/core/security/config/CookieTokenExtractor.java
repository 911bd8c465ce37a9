package com.cydetro.core.security.config;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.provider.authentication.BearerTokenExtractor;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

/**
 * Reads the access token from the Authorization header or the access_token parameter, else from
 * the access_token cookie (the one ComboBoxTag forwards).
 */
public class CookieTokenExtractor extends BearerTokenExtractor {

    @Override
    public Authentication extract(HttpServletRequest request) {
        Authentication authentication = super.extract(request);
        // The cookie is read only when neither the header nor the parameter held a token.
        // getCookies returns null when the request has no cookies.
        if (null == authentication && null != request.getCookies()) {
            for (Cookie cookie : request.getCookies()) {
                if ("access_token".equals(cookie.getName())) {
                    // The first cookie named access_token wins. Its value becomes the principal,
                    // with empty credentials.
                    return new PreAuthenticatedAuthenticationToken(cookie.getValue(), "");
                }
            }
        }
        return authentication;
    }
}
