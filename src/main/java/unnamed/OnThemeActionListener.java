package unnamed;

/**
 * Told by ThemeApplyFragment when a DIY theme has been put in place under its folder name and is
 * to be applied; "from" is where the apply screen was opened from.
 */
public interface OnThemeActionListener {
    void onApplyTheme(String folderName, int from);
}
