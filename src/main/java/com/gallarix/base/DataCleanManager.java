package com.gallarix.base;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and empties the app's cache folders.
 */
public class DataCleanManager {

	/** Sum of the sizes of all files under file, in bytes. */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		for (File f : file.listFiles()) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/** A byte count as text: B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB". */
	public static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}

	public static String getCacheSize(File file) throws Exception {
		return getFormatSize(getFolderSize(file));
	}

	/** Deletes what is in the internal and external cache folders and in each path given. */
	public static void cleanApplicationData(Context context, String... filepath) {
		deleteFilesByDirectory(context.getCacheDir());
		deleteFilesByDirectory(context.getExternalCacheDir());
		if (filepath != null) {
			for (String path : filepath) {
				deleteFilesByDirectory(new File(path));
			}
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File f : directory.listFiles()) {
				deleteFilesByDirectory(f);
				f.delete();
			}
		}
	}
}
