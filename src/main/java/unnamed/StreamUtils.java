/*
 * Copies bytes between streams and characters between readers and writers in 4096-element chunks,
 * reads whole streams into strings, writes strings to streams, and closes streams while ignoring
 * errors. The int-returning copies still copy everything but return -1 when the count exceeds
 * Integer.MAX_VALUE. Among the copy methods, only copyStreamToFile closes its streams.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {

	public static void closeStream(InputStream is) {
		closeQuietly(is);
	}

	public static void closeStream(OutputStream os) {
		closeQuietly(os);
	}

	/**
	 * Null is ignored and an IOException on close is swallowed; other exceptions still propagate.
	 */
	public static void closeQuietly(Closeable is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The input is closed even when opening the output or copying fails, and the IOException still
	 * reaches the caller.
	 */
	public static void copyStreamToFile(InputStream is, File dstFile) throws IOException {
		try {
			FileOutputStream os = FileUtils.openOutputStream(dstFile);
			try {
				copyStream(is, os);
			} finally {
				closeStream(os);
			}
		} finally {
			closeStream(is);
		}
	}

	public static int copyStream(InputStream is, OutputStream os) throws IOException {
		long ret = copyStreamLong(is, os);
		// 0x7fffffffL is Integer.MAX_VALUE. A 3 GB copy finishes but returns -1 because its count
		// does not fit an int.
		if (ret > 0x7fffffffL)
			return -1;
		return (int) ret;
	}

	public static long copyStreamLong(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		long ret = 0;
		int cc = is.read(buffer);
		// read on a non-empty buffer blocks until data arrives, so the loop ends only at end of
		// stream (-1).
		while (-1 != cc) {
			os.write(buffer, 0, cc);
			ret += cc;
			cc = is.read(buffer);
		}
		return ret;
	}

	public static String readToString(InputStream is) throws IOException {
		StringWriter writer = new StringWriter();
		StreamUtils.copyStreamToWriter(is, writer);
		return writer.toString();
	}

	public static String readToStringWithCharset(InputStream is, String charsets) throws IOException {
		StringWriter writer = new StringWriter();
		copyStreamToWriterWithCharset(is, writer, charsets);
		return writer.toString();
	}

	public static void copyStreamToWriter(InputStream is, Writer writer) throws IOException {
		// Decodes with the platform default charset and leaves the stream open.
		InputStreamReader isReader = new InputStreamReader(is);
		StreamUtils.copyReader(isReader, writer);
	}

	public static void copyStreamToWriterWithCharset(InputStream is, Writer writer, String charsets) throws IOException {
		if (charsets == null) {
			StreamUtils.copyStreamToWriter(is, writer);
		} else {
			// An unknown charset name throws UnsupportedEncodingException, which is an
			// IOException.
			InputStreamReader isReader = new InputStreamReader(is, charsets);
			StreamUtils.copyReader(isReader, writer);
		}
	}

	public static int copyReader(Reader reader, Writer writer) throws IOException {
		long ret = copyReaderLong(reader, writer);
		if (ret > 0x7fffffffL)
			return -1;
		return (int) ret;
	}

	/**
	 * this copy method would never close the reader and writer
	 */
	public static long copyReaderLong(Reader reader, Writer writer) throws IOException {
		char[] buffer = new char[4096];
		long ret = 0;
		int cc = reader.read(buffer);
		while (-1 != cc) {
			writer.write(buffer, 0, cc);
			ret += cc;
			cc = reader.read(buffer);
		}

		return ret;
	}

	public static void writeString(String content, OutputStream os) throws IOException {
		if (content != null) {
			// Encodes with the platform default charset; null content writes nothing.
			os.write(content.getBytes());
		}
	}

	public static void writeStringWithCharset(String content, OutputStream os, String charsets) throws IOException {
		if (content != null) {
			if (charsets == null) {
				StreamUtils.writeString(content, os);
			} else {
				os.write(content.getBytes(charsets));
			}
		}
	}
}
