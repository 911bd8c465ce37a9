/*
 * Exposes send and receive to browser JavaScript through DWR under the name realTimeService; send
 * pushes a message back to the page that called it, and receive prints the message body.
 */
package com.cydetro.core.realtime.service.impl;

import com.cydetro.core.model.RealTime;
import com.cydetro.core.realtime.service.RealTimeService;

import org.directwebremoting.ScriptBuffer;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.WebContextFactory;
import org.directwebremoting.annotations.RemoteMethod;
import org.directwebremoting.annotations.RemoteProxy;

@RemoteProxy(name = "realTimeService")
public class RealTimeServiceImpl implements RealTimeService {
    
    @Override
    @RemoteMethod
    public void send(String subject,RealTime realTime) {
    	// The script session belongs to the browser page making this remote call, so only that
    	// page gets the push.
    	ScriptSession scriptSession = WebContextFactory.get().getScriptSession();
        
        ScriptBuffer scriptBuffer = new ScriptBuffer();
        // Produces the script receive(data); the page needs a global receive function to handle
        // it.
        scriptBuffer.appendScript("receive(").appendData(realTime).appendScript(");");
        scriptSession.addScript(scriptBuffer);
    }

	@Override
	@RemoteMethod
	public void receive(String subject,RealTime realTime) {
		 System.out.println("Hello " + realTime.getMessagebody());
	}
}
