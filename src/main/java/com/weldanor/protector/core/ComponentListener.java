package com.weldanor.protector.core;

public interface ComponentListener {

	/**
	 * Called when the start of a component or process is found in the log.  
	 * @param packageName  may not be null
	 * @param className    may be null
	 * @param pid	       only for processes
	 */
	void onComponentStarted(String packageName, String className, int pid);
	
}
