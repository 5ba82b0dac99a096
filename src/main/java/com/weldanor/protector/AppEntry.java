package com.weldanor.protector;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

final class AppEntry implements Comparable {
	
	/**
	 * Set once AppCache.getIcon has processed the icon
	 */
	public boolean iconProcessed;
	
	/**
	 * Loaded from application
	 */
	public String label;
	public String packageName;
	public Drawable icon;
	public ResolveInfo resolveInfo;

	@Override
	public final int compareTo(Object obj) {
		AppEntry another = (AppEntry)obj;
		// Sorts by label, or by package name where the label is missing. On equal keys it falls
		// back to package name.
		String key = label != null ? label : packageName;
		int r = key.compareTo(another.label != null ? another.label : another.packageName);
		if (r == 0) r = packageName.compareTo(another.packageName);
		return r;
	}
	
	@Override
	public final boolean equals(Object o) {
		// Equality and hash depend only on packageName, so entries for the same package are equal
		// even with different labels.
		if (this == o) return true;
		if (!(o instanceof AppEntry)) return false;
		AppEntry e = (AppEntry)o;
		return packageName.equals(e.packageName);
	}
	
	@Override
	public final int hashCode() {
		return packageName.hashCode();
	}
	
	@Override
	public final String toString() {
		return label + " @" + packageName;
	}
}
