/*
 * Serializable bean for one message record, holding an int id, a message head and body, and a Date
 * timestamp, each with a plain getter and setter.
 */
package com.cydetro.core.model;

import java.io.Serializable;
import java.util.Date;

public class RealTime implements Serializable {

	private static final long serialVersionUID = -6074470180866523754L;
	private int id;
	private String messagehead;
	private String messagebody;
	private Date time;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMessagehead() {
		return messagehead;
	}
	public void setMessagehead(String messagehead) {
		this.messagehead = messagehead;
	}
	public String getMessagebody() {
		return messagebody;
	}
	public void setMessagebody(String messagebody) {
		this.messagebody = messagebody;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}	
	
}
