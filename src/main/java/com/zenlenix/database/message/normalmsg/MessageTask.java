/*
 * Base for a unit of work run by MessageQueryHelper, identified by a random UUID and cancelled
 * through a volatile flag.
 */
package com.zenlenix.database.message.normalmsg;

import java.util.UUID;

public abstract class MessageTask {
	public String taskId;
	
	protected volatile boolean cancelled = false;
	
	public MessageTask() {
		taskId = UUID.randomUUID().toString();
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public abstract void execute();
}
