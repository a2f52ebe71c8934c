/*
 * String helpers for file names that treat both '/' and '\\' as separators on any platform: taking
 * the name, base name and extension, and collapsing redundant path segments. Null input gives null
 * or -1, except in normalize.
 */
package unnamed;

import java.io.File;

public class FileNameUtils {
	
	
	private final static char SEPARATOR_CHAR = File.separatorChar;
	
	/**
	 * True when the platform separator is a backslash.
	 */
	static boolean isSystemWindows() {
		return SEPARATOR_CHAR == '\\';
	}
	
    public static String getName(String filename) {
        if (filename == null) {
            return null;
        }
        // With no separator the index is -1, so the whole string is returned: "a/b\\c.txt" gives
        // "c.txt", and "c.txt" stays "c.txt".
        int index = indexOfLastSeparator(filename);
        return filename.substring(index + 1);
    }
    
    public static String getBaseName(String filename) {
		return removeExtension(getName(filename));
	}
    
    public static String getExtension(String filename) {
		if (filename == null) {
			return null;
		}
		final int index = indexOfExtension(filename);
		if (index == -1) {
			return "";
		} else {
			// For example, "a/b.tar.gz" gives "gz", and a trailing dot gives "".
			return filename.substring(index + 1);
		}
	}
    
    public static String removeExtension(String filename) {
		if (filename == null) {
			return null;
		}

		final int index = indexOfExtension(filename);
		if (index == -1) {
			return filename;
		} else {
			return filename.substring(0, index);
		}
	}
    
    public static int indexOfExtension(String filename) {
		if (filename == null) {
			return -1;
		}
		
		final int extensionPos = filename.lastIndexOf('.');
		
        final int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator belongs to a directory. In "dir.v2/file" the dot is at 3
        // and the separator at 6, so there is no extension.
        return lastSeparator > extensionPos ? -1 : extensionPos;

	}
    
    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * Normalize a filename by replacing all occurrences of '//' with
     * '/' and resolving '/./' and '/../' segments.
     */
    public static String normalize(String filename) {
        String newName = filename;
        while (newName.contains("//") || newName.contains("/./") || newName.contains("/../")) {
            // One pass on "/a/b/../c//./d" turns "//" into "/", then "/./" into "/", then
            // collapses "/b/../" to "/", leaving "/a/c/d". In "/../x" there is no segment before
            // ".." to remove, so the next pass changes nothing and the loop breaks.
            String next = newName.replace("//", "/").replace("/./", "/").replaceFirst("(:|/)[^/]*/\\.\\./", "$1");
            if (next.equals(newName)) {
                // a leftover "/../" that cannot be resolved any further
                break;
            }
            newName = next;
        }
        return newName;
    }
}
