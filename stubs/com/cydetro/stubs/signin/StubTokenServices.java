/*
 * STAND-IN for the sign-in (OAuth2 authorization) server, which is not part of this project.
 * It answers for the access tokens listed in signin-tokens.json beside it and refuses any other.
 */
package com.cydetro.stubs.signin;

import com.cydetro.core.privilege.model.User;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.token.ResourceServerTokenServices;

/**
 * For each listed token: the username, the authorities (resource codes), the role map handed on as
 * the credentials, and the user's role rows as maps with roleid.
 */
public class StubTokenServices implements ResourceServerTokenServices {

    private final Map<String, Map<String, Object>> tokens;

    @SuppressWarnings("unchecked")
    public StubTokenServices() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/com/cydetro/stubs/signin/signin-tokens.json")) {
            tokens = (Map<String, Map<String, Object>>) new ObjectMapper().readValue(in, Map.class).get("tokens");
        }
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public OAuth2Authentication loadAuthentication(String accessToken) throws AuthenticationException {
        // Listed tokens are matched by exact string and never expire in this stub, while the
        // ResourceServerTokenServices contract also lets real token services refuse expired tokens
        // with InvalidTokenException.
        Map<String, Object> entry = tokens.get(accessToken);
        if (null == entry) {
            throw new InvalidTokenException("Invalid access token: " + accessToken);
        }
        User user = new User();
        user.setUsername((String) entry.get("username"));
        ((List) user.getRoleUsers()).addAll((List<Map<String, Object>>) entry.get("roles"));
        List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
        for (String authority : (List<String>) entry.get("authorities")) {
            authorities.add(new SimpleGrantedAuthority(authority));
        }
        // Every accepted token gets the same fixed client id, approval set to true and empty
        // scopes, rather than values issued for that token.
        OAuth2Request request = new OAuth2Request(Collections.<String, String>emptyMap(), "cydetro", authorities, true,
                Collections.<String>emptySet(), Collections.<String>emptySet(), null, Collections.<String>emptySet(), null);
        return new OAuth2Authentication(request, new UsernamePasswordAuthenticationToken(user, entry.get("credentials"), authorities));
    }

    @Override
    public OAuth2AccessToken readAccessToken(String accessToken) {
        return tokens.containsKey(accessToken) ? new DefaultOAuth2AccessToken(accessToken) : null;
    }
}
