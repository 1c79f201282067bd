package com.zentaro.maginonSmartLED.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zentaro.maginonSmartLED.R;

/**
 * Messages shown to the user in a dialog.
 */
public class NotificationUtils {

	/** Shows message in a dialog that the confirm button closes. */
	public static void showInfoDialog(Context context, String message) {
		// show returns at once and does not wait for the button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
