/*
 * Extracts a zip archive into a directory. startUnzip runs UnzipTask off the main thread. The task
 * first walks the archive with ZipFile to create directories and empty files, then unzipFiles
 * streams the archive again to write each file's contents. The listener gets the boolean result on
 * the main thread. extractZip is a separate static path that does both in one pass and reports
 * nothing back. Each path checks every entry name with checkEntryInside before touching disk.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Unzipper {
    /**
     * unzipFiles and createDirectory append entry names to destDir by plain string concatenation,
     * so destDir must end with a separator.
     */
    private String zipPath;
    private String destDir;
    private UnzipListener listener;

    public interface UnzipListener {
        public void onUnzipFinished(String zip, boolean result);
    }

    public Unzipper(String zip, String dest) {
        this.zipPath = zip;
        this.destDir = dest;
    }

    /**
     * The listener is stored before the task starts so notifyListener can see it; a null listener
     * is allowed and simply not called.
     */
    public void startUnzip(UnzipListener listener) {
        this.listener = listener;
        new UnzipTask().execute();
    }

    /**
     * Streams every entry and writes its contents. Any exception is logged and ends the loop, so
     * entries after it stay unwritten, and false is returned.
     */
    public boolean unzipFiles() {
        FileInputStream input = null;
        ZipInputStream zis = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(zipPath);
            zis = new ZipInputStream(input);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                Logger.logTagged("UnzipHelper", "Unzipping " + entry.getName());
                // Throws IOException for a name whose canonical path leaves destDir, such as ../x,
                // so nothing is written for it.
                checkEntryInside(this.destDir, entry.getName());

                if (entry.isDirectory()) {
                    createDirectory(entry.getName());
                } else {
                    // Parent directories must already exist from the first pass or from earlier
                    // directory entries; this method creates none for files.
                    output = new FileOutputStream(this.destDir + entry.getName());
                    byte[] buffer = new byte[8*1024];
                    int readCount;
                    while ((readCount = zis.read(buffer)) != -1) {
                        output.write(buffer, 0, readCount);
                    }
                    output.close();
                    // Closing the entry moves the stream on to the next one.
                    zis.closeEntry();
                }
            }
            zis.close();
        } catch (Exception e) {
            Logger.logError("UnzipHelper",  "unzip", e);
            return false;
        } finally {
            closeQuietly(output);
            closeQuietly(zis);
            closeQuietly(input);
        }
        return true;
    }

    /**
     * Close errors are ignored and null is skipped, so the finally block can pass streams that
     * were never opened.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void createDirectory(String dir) {
        File d = new File(this.destDir + dir);
        if (!d.isDirectory()) d.mkdirs();
    }

    /**
     * Canonical paths resolve .. and symbolic links before the comparison. The separator on the
     * prefix stops a sibling such as /data/out2 from passing as inside /data/out; the base
     * directory itself is accepted.
     */
    private static void checkEntryInside(String baseDir, String name) throws IOException {
        File base = new File(baseDir).getCanonicalFile();
        String basePath = base.getPath();
        String target = new File(base, name).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!target.equals(basePath) && !target.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
    }

    public static void extractZip(String zipfile, String targetDirectory) {
        final int buffersize = 8 * 1024;
        byte data[] = new byte[buffersize];
        FileInputStream is = null;
        ZipInputStream zip = null;
        BufferedOutputStream dest = null;

        // Entry names are joined by concatenation below, so the directory needs a trailing slash.
        if (!targetDirectory.endsWith("/")) {
            targetDirectory += "/";
        }
        File dir = new File(targetDirectory);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        try {
            is = new FileInputStream(zipfile);
        } catch (FileNotFoundException e) {
            Log.e("UnzipHelper", "zip file not exist");
        }
        // A missing archive is only logged; the method returns without any signal.
        if (is == null) {
            return;
        }
        zip = new ZipInputStream(new BufferedInputStream(is, buffersize));

        try {
            ZipEntry ze = null;
            while ((ze = zip.getNextEntry()) != null) {
                checkEntryInside(targetDirectory, ze.getName());
                String path = targetDirectory + ze.getName();
                File unzipFile = new File(path);
                if (ze.isDirectory()) {
                    if (!unzipFile.isDirectory()) {
                        unzipFile.mkdirs();
                    }
                } else {
                    // Unlike unzipFiles, parent directories are created here for each file, so
                    // archives without directory entries still extract.
                    File parentFile = unzipFile.getParentFile();
                    if (parentFile != null && !parentFile.isDirectory()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(unzipFile, false);
                    dest = new BufferedOutputStream(fout, buffersize);
                    try {
                        int size = -1;
                        while ((size = zip.read(data, 0, buffersize)) != -1) {
                            dest.write(data, 0, size);
                        }
                        zip.closeEntry();
                    } catch (IOException ioe) {
                        Log.e("UnzipHelper", "unzip failed");
                    } finally {
                        dest.flush();
                        dest.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.e("UnzipHelper", "unzip failed");
        } finally {
            try {
                zip.close();
            } catch (IOException ie) {
            }
        }

        return;
    }

    /**
     * Inner class, so it reads zipPath, destDir and listener of the enclosing Unzipper.
     */
    class UnzipTask extends AsyncTask<String, Void, Boolean> {

        private UnzipTask() {
        }

        @Override
        protected Boolean doInBackground(String... args) {
            return unzipInBackground(args);
        }

        /**
         * Runs on the main thread after doInBackground returns.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            notifyListener(result);
        }

        /**
         * The first pass creates directories and empty files through ZipFile; unzipFiles then
         * writes the contents. unzipFiles logs its own errors and returns false on one, which is
         * then the returned result.
         */
        protected Boolean unzipInBackground(String... args) {
            File zipFile = new File(zipPath);
            ZipFile zip = null;
            try {
                // If the archive cannot be opened or the first pass fails, unzipFiles never runs
                // and false is returned.
                zip = new ZipFile(zipFile);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    extractEntry(zip, entries.nextElement(), destDir);
                }
                return unzipFiles();
            } catch (Exception e) {
                Logger.logTagged("UnzipHelper", "UnZipTask file:" + zipPath + ", error: " + e.toString());
                return false;
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        protected void notifyListener(Boolean result) {
            if (listener != null) {
                listener.onUnzipFinished(zipPath, result);
            }

        }

        // Creates directories and empty target files; the contents are written by unzipFiles()
        private void extractEntry(ZipFile zipFile, ZipEntry entry, String targetDir) throws IOException {
            Logger.logDebug("UnzipHelper", targetDir);
            checkEntryInside(targetDir, entry.getName());
            if (entry.isDirectory()) {
                ensureDirectory(new File(targetDir, entry.getName()));
            } else {
                File targetFile = new File(targetDir, entry.getName());
                if (!targetFile.getParentFile().exists()) {
                    ensureDirectory(targetFile.getParentFile());
                }
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
                try {
                    // Opening and closing the stream leaves an empty file, creating it or
                    // truncating an existing one.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                    bos.flush();
                    bos.close();
                } finally {
                    bis.close();
                }
            }
        }

        /**
         * A failed mkdirs on a missing directory throws RuntimeException, which unzipInBackground
         * catches and turns into false.
         */
        private void ensureDirectory(File f) {
            if (f.exists()) {
                return;
            } else if (f.mkdirs() == false) {
                throw new RuntimeException("Can not create dir " + f);
            }
        }
    }
}
