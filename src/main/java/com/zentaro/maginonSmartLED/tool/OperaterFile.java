/*
 * Saves, reads and deletes PNG images in the rootFolderName folder under the external storage
 * root, and checks the storage state. saveBitmap2Temp writes a file and posts an OperationResult
 * with the file name and success or failure on the default EventBus. readBitmap and delBitmap
 * rebuild the same path from a name without its extension, so the name given to saveBitmap2Temp
 * finds the file later. isNotInit creates the folder and reports whether it was absent.
 */
package com.zentaro.maginonSmartLED.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.zentaro.maginonSmartLED.control.event.OperationResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OperaterFile {

	private static final String TAG = "OperaterFile";
	public static final String rootFolderName = "/Eboy/";
	private File file;

	public OperaterFile() {
	}

	/** Get the Eboy folder on external storage, creating it if needed. */
	public File getStorageDir(Context mContext) {
		// mkdirs also returns false when the folder already exists, so this log line appears in
		// that case too.
		File file = new File(Environment.getExternalStorageDirectory().toString() + rootFolderName);
		if (!file.mkdirs()) {
			Log.e(TAG, "Directory not created");
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Returns true only on a call that finds the folder missing; that same call creates it, so
	 * later calls return false.
	 */
	public static boolean isNotInit() {
		File newdir = new File(Environment.getExternalStorageDirectory().toString() + OperaterFile.rootFolderName);
		Log.i(TAG, "newdir  " + newdir.getPath());
		boolean isNew = false;
		if (!newdir.exists()) {
			newdir.mkdirs();
			isNew = true;
		}
		return isNew;
	}

	/** Saves the bitmap as a PNG file and posts the result on the EventBus.
	 * @param bitmap   图片
	 * @param _fileName 文件名
	 * @return the written file, or null when storage is not writable or the write fails
	 */
	public static File saveBitmap2Temp(Bitmap bitmap, String _fileName, Context mContext) {
		// Both checks compare against MEDIA_MOUNTED, so writing goes ahead only when storage is
		// mounted read-write.
		boolean isOK = OperaterFile.existSDcard() && OperaterFile.isExternalStorageWritable();
		if (isOK) {
			Log.i(TAG, "isOK");
			File newdir = new File(Environment.getExternalStorageDirectory().toString() + rootFolderName);
			if (!newdir.exists()) {
				Log.e(TAG, "Directory not created");
				newdir.mkdirs();
			}
			File file = new File(Environment.getExternalStorageDirectory().toString() + rootFolderName, _fileName
					+ ".png");
			Log.e(TAG, "file name  " + file.getPath());
			FileOutputStream fOut = null;

			try {
				// createNewFile returns false for an existing file, and the stream opened next
				// overwrites it.
				file.createNewFile();
				fOut = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				// The success event is posted only after the data is flushed and the stream
				// closed; listeners match it to the request by _fileName.
				EventBus.getDefault().post(new OperationResult(OperationResult.BITMAP, _fileName, OperationResult.Success));
				return file;
			} catch (IOException e) {

				e.printStackTrace();
				Log.d(TAG, "保存图片文件出错");
				EventBus.getDefault().post(new OperationResult(OperationResult.BITMAP, _fileName, OperationResult.Failed));

			} finally {
				if (fOut != null) {
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Reached when storage is not writable, in which case no event is posted, or after an
		// IOException, which posts a Failed event.
		return null;
	}

	/*
	 * Checks if external storage is available for read and write
	 */
	public static boolean existSDcard() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// Accepts a read-only mount as well, unlike isExternalStorageWritable.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	// 读取图片
	public static Bitmap readBitmap(String fileName) {
		Bitmap bitmap = null;
		try {
			String filePath = Environment.getExternalStorageDirectory().toString() + rootFolderName + fileName + ".png";
			File file = new File(filePath);
			if (file.exists()) {
				// decodeFile returns null for a file it cannot decode, so callers get null both
				// for a missing file and for an unreadable one.
				bitmap = BitmapFactory.decodeFile(filePath);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return bitmap;
	}

	// 删除图片
	public static void delBitmap(String fileName) {
		String filePath = Environment.getExternalStorageDirectory().toString() + rootFolderName + fileName + ".png";
		File file = new File(filePath);
		if (file.exists()) {
			// The delete result is only logged; a missing file is skipped without any log.
			boolean flag = file.delete();
			Log.i(TAG, "delete  " + flag + "  " + file.getPath());
		}
	}
}
