/*
 * Turns raw activity-manager log lines into onComponentStarted calls on a ComponentListener.
 * parseLine picks a branch by one of three line prefixes. Component strings of the form
 * "pkg/Class" go through reportComponent, which splits them into package and class. Process-start
 * lines report only the package, together with the parsed pid.
 */
package com.weldanor.protector.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ActivityLogParser {
	
	/**
	 * Only letters, digits, dots and slashes are taken, and a space must follow them directly, so
	 * a name holding any other character is not matched.
	 */
	private static final Pattern componentPattern  = Pattern.compile("cmp=([a-zA-Z\\./0-9]+) ");
	/**
	 * Group 1 is the process name, group 2 the kind of component that started it, and group 3 the
	 * pid.
	 */
	private static final Pattern processPattern    = Pattern.compile("Start proc ([\\w\\.]+) for (\\w+).*: pid=(\\d+) ");
	private final ComponentListener listener;
	
	public ActivityLogParser(ComponentListener listener) {
		this.listener = listener;
	}
	
	private void reportComponent(String fullComponent) {
		// Without a slash the whole string is reported as the package, with no class and pid 0.
		final int delim = fullComponent.indexOf('/');
		if (delim == -1) {
			listener.onComponentStarted(fullComponent, null, 0);
		} else {
			// For "com.a/.Main" delim is 5, giving package "com.a" and, since a dot follows the
			// slash, class "Main".
			final String pkg   = fullComponent.substring(0, delim);
			// "pkg/.Class" names the class relative to the package; "pkg/full.Class" names it whole
			final String klass = fullComponent.substring(fullComponent.startsWith(".", delim + 1) ? delim + 2 : delim + 1);
			listener.onComponentStarted(pkg, klass, 0);
		}
	}
	public final void parseLine(String line) {
		if (line.startsWith("Starting activity: ")) {
			Matcher m = componentPattern.matcher(line);
			if (m.find()) {
				reportComponent(m.group(1));
			}
			
		} else if (line.startsWith("Displayed activity")) {
			// "Displayed activity " is 19 characters, so the component starts at index 19 and ends
			// at the first colon found from index 20; with no such colon, substring throws, and
			// LogWatcher catches it.
			int colon = line.indexOf(':', 20);
			reportComponent(line.substring(19, colon));
			
		} else if (line.startsWith("Start proc ")) {
			Matcher m = processPattern.matcher(line);
			if (m.find()) {
				// Only processes started for an activity are reported, with a null class since the
				// line names none.
				if (m.group(2).equals("activity")) {
					listener.onComponentStarted(m.group(1), null, Integer.parseInt(m.group(3)));
				}
			}
		}
	}
}
