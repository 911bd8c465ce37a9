/*
 * Makes DWR's default script session manager register a MessageScriptSessionListener on
 * construction, and return its session list from that listener's static store.
 */
package com.cydetro.core.realtime.service;

import java.util.Collection;

import org.directwebremoting.ScriptSession;
import org.directwebremoting.impl.DefaultScriptSessionManager;

public class ScriptSessionManager extends DefaultScriptSessionManager {
    
    public ScriptSessionManager() {
        addScriptSessionListener(new MessageScriptSessionListener());
    }
    
    /**
     * Reads the listener's store, not the sessions held by the parent manager.
     */
    public Collection<ScriptSession> getAllScriptSessions() {
        return MessageScriptSessionListener.getAllScriptSessions();
    }
}
