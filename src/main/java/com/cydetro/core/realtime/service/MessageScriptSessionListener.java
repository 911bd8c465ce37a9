/*
 * The session set is static, so every instance of this listener shares it, and it keeps sessions
 * in creation order.
 */
package com.cydetro.core.realtime.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.directwebremoting.ScriptSession;
import org.directwebremoting.event.ScriptSessionEvent;
import org.directwebremoting.event.ScriptSessionListener;

/**
 * Keeps the live script sessions: added when DWR creates one, removed when it is destroyed.
 */
public class MessageScriptSessionListener implements ScriptSessionListener {

    /**
     * The synchronized wrapper locks single adds and removes, but walking the set needs its lock
     * held by hand.
     */
    private static final Set<ScriptSession> scriptSessions = Collections.synchronizedSet(new LinkedHashSet<ScriptSession>());

    @Override
    public void sessionCreated(ScriptSessionEvent event) {
        scriptSessions.add(event.getSession());
    }

    @Override
    public void sessionDestroyed(ScriptSessionEvent event) {
        scriptSessions.remove(event.getSession());
    }

    public static Collection<ScriptSession> getAllScriptSessions() {
        // Copying walks the set, so it holds the wrapper's lock to keep adds and removes out
        // meanwhile. Callers get a snapshot they can loop over while sessions come and go.
        synchronized (scriptSessions) {
            return new ArrayList<ScriptSession>(scriptSessions);
        }
    }
}
