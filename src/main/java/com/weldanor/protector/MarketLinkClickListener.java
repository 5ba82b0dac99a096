/*
 * Opens a fixed URL with ACTION_VIEW from either a dialog button or a plain view click. The dialog
 * path calls the view handler with a null view and then dismisses the dialog. A failed launch
 * shows a short toast and is logged instead of propagating.
 */
package com.weldanor.protector;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class MarketLinkClickListener implements DialogInterface.OnClickListener, View.OnClickListener {
	private String url;
	private Context context;
	
	public MarketLinkClickListener(String url, Context context) {
		this.url = url;
		this.context = context;
	}
	
	@Override public final void onClick(DialogInterface dialog, int which) {
		onClick(null);
		dialog.dismiss();
	}

	/**
	 * The view argument is never read, which is why the dialog path can pass null.
	 */
	@Override public final void onClick(View v) {
		try {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(goToMarket);
		} catch (Exception e) {
			Toast.makeText(context, "Unexpected error", Toast.LENGTH_SHORT).show();
			ProtectionGuard.logError("Can't open market", e);
		}
	}
}
