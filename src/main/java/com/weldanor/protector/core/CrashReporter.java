/*
 * Logs any uncaught exception from the thread it is installed on through ProtectionGuard.logError,
 * without rethrowing it.
 */
package com.weldanor.protector.core;

import com.weldanor.protector.ProtectionGuard;

final class CrashReporter implements Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		ProtectionGuard.logError("Super-exception", e);
	}
}
