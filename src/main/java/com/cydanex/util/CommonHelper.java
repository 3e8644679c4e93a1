/*
 * Stateless static helpers used across screens. They cover UI feedback (an unshown progress dialog
 * and an image-and-text toast), housekeeping of the recordings folder on external storage, the
 * current time as text, and starting an activity. No helper keeps anything between calls.
 */
package com.cydanex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanex.pianophone.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonHelper {
	/**
	 * The dialog is returned unshown; the tasks show it before their work and dismiss it after.
	 */
	public static AlertDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	// The recordings folder that PianoActivity lists, records into and empties.
	public static void newFolder() {
		// mkdirs also creates missing parents and returns false when the folder already exists;
		// that result is ignored.
		new File("/sdcard/PianoPhone/rec").mkdirs();
	}

	public static int getWindowWidth(Activity activity) {
		// This is the display's pixel width from the resources' metrics, not the width of the
		// activity's window.
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The toast uses the custom toast layout; tests find its text through the tv_rec id. The
	 * duration goes straight to Toast, for example Toast.LENGTH_SHORT.
	 */
	public static void showComToast(Context context, String text, int imageId, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		((ImageView) view.findViewById(R.id.img_rec)).setImageResource(imageId);
		((TextView) view.findViewById(R.id.tv_rec)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}

	// Deletes the files inside the folder; the folder itself stays.
	public static void delAllFile(String path) {
		// listFiles returns null when the path is missing or is not a folder, hence the check.
		// File.delete does not recurse, so a subfolder goes only if it is already empty.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public static String getDate() {
		// A 24-hour pattern with seconds; MyListView appends it to the header's last-updated text.
		return getDate("yyyy-MM-dd HH:mm:ss");
	}

	public static String getDate(String pattern) {
		// A new formatter is built on each call, in the default locale and time zone, so no
		// SimpleDateFormat instance is shared between callers.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static void intentToActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle means no extras, as AboutActivity passes when it opens the guide.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
