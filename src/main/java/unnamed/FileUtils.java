package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the folder and its parents when missing. A null path does nothing.
	 */
	public static void ensureDir(String dirPath) {
		if (dirPath != null) {
			ensureDir(new File(dirPath));
		}
	}

	public static void ensureDir(File dir) {
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	/**
	 * Makes the file ready to be written from scratch: its folder exists and an old copy is
	 * deleted.
	 */
	public static void prepareFile(File file) {
		ensureDir(file.getParentFile());
		if (file.exists()) {
			file.delete();
		}
	}

	public static FileInputStream openInputStream(File file) throws IOException {
		if (!file.exists()) {
			throw new IOException("File '" + file + "' does not exist");
		}
		if (file.isDirectory()) {
			throw new IOException("File '" + file + "' is a directory");
		}
		return new FileInputStream(file);
	}

	/**
	 * Creates the parent folders first.
	 */
	public static FileOutputStream openOutputStream(File file) throws IOException {
		if (file.isDirectory()) {
			throw new IOException("File '" + file + "' is a directory");
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Directory '" + parent + "' could not be created");
		}
		return new FileOutputStream(file);
	}

	/**
	 * Decodes with UTF-8.
	 */
	public static String readFileToString(File file) throws IOException {
		return StreamUtils.readToStringWithCharset(openInputStream(file), "UTF-8");
	}

	public static void writeString(File file, String content) throws IOException {
		FileOutputStream os = openOutputStream(file);
		try {
			StreamUtils.writeStringWithCharset(content, os, "UTF-8");
		} finally {
			StreamUtils.closeStream(os);
		}
	}

	public static void copyFile(File srcFile, File destFile) throws IOException {
		StreamUtils.copyStreamToFile(openInputStream(srcFile), destFile);
		destFile.setLastModified(srcFile.lastModified());
	}

	/**
	 * Copies the folder's files and sub-folders into destDir, which is created when missing.
	 */
	public static void copyDirectory(File srcDir, File destDir) throws IOException {
		File[] files = srcDir.listFiles();
		if (files == null) {
			throw new IOException("Source '" + srcDir + "' is not a readable directory");
		}
		ensureDir(destDir);
		if (!destDir.isDirectory()) {
			throw new IOException("Directory '" + destDir + "' could not be created");
		}
		for (File file : files) {
			File dest = new File(destDir, file.getName());
			if (file.isDirectory()) {
				copyDirectory(file, dest);
			} else {
				copyFile(file, dest);
			}
		}
	}

	/**
	 * Deletes one file; a missing file is no error.
	 */
	public static boolean deleteFile(File file) {
		return file != null && file.exists() && file.delete();
	}

	/**
	 * Deletes the folder with all it holds (or a plain file); a missing one is no error.
	 */
	public static void deleteDirectory(File dir) throws IOException {
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDirectory(file);
			}
		}
		if (!dir.delete()) {
			throw new IOException("Unable to delete '" + dir + "'");
		}
	}

	/**
	 * Moves srcFile to destFile, replacing it.
	 */
	public static void renameFile(File srcFile, File destFile) throws IOException {
		if (!srcFile.exists()) {
			throw new IOException("File '" + srcFile + "' does not exist");
		}
		deleteFile(destFile);
		ensureDir(destFile.getParentFile());
		if (!srcFile.renameTo(destFile)) {
			throw new IOException("Failed to rename '" + srcFile + "' to '" + destFile + "'");
		}
	}

	/**
	 * The first of the files that exists, or null.
	 */
	public static File firstExisting(File[] files) {
		for (File file : files) {
			if (file != null && file.exists()) {
				return file;
			}
		}
		return null;
	}

	/**
	 * The first of the paths that exists; the last one when none does.
	 */
	public static String pickPath(String... paths) {
		for (String path : paths) {
			if (new File(path).exists()) {
				return path;
			}
		}
		return paths[paths.length - 1];
	}

	/**
	 * pattern is a path whose extension lists the choices, e.g. "/a/wallpaper.{png|jpg}": the
	 * path of the first of "/a/wallpaper.png", "/a/wallpaper.jpg" that exists, or null.
	 */
	public static String findFileByPattern(String pattern) {
		int open = pattern.lastIndexOf('{');
		int close = pattern.lastIndexOf('}');
		if (open < 0 || close < open) {
			return new File(pattern).exists() ? pattern : null;
		}
		String head = pattern.substring(0, open);
		String tail = pattern.substring(close + 1);
		for (String choice : pattern.substring(open + 1, close).split("\\|")) {
			String path = head + choice + tail;
			if (new File(path).exists()) {
				return path;
			}
		}
		return null;
	}

	/**
	 * Lowercase hex MD5 of the file's bytes, or null when it can't be read.
	 */
	public static String getFileMd5(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int cc;
			while ((cc = is.read(buffer)) != -1) {
				md.update(buffer, 0, cc);
			}
			StringBuilder ret = new StringBuilder();
			for (byte b : md.digest()) {
				ret.append(String.format("%02x", b & 0xff));
			}
			return ret.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			StreamUtils.closeQuietly(is);
		}
	}
}
