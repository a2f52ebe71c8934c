/*
 * Plain holder for a theme's name, author, source directory, version, size and last update time.
 */
package app.selravio.launcher.theme;

/**
 * Theme information
 * 
 *
 */
public class ThemeInfo {
    public String name;
    public String author;
    public String sourceDir;
    public String version;
    public String size;
    public long lastUpdateTime;
}
