/*
 * Contract for sending and receiving RealTime messages tagged with a subject.
 */
package com.cydetro.core.realtime.service;

import com.cydetro.core.model.RealTime;

public interface RealTimeService {

	public void send(String subject,RealTime realTime);
	public void receive(String subject,RealTime realTime);
}
