/*
 * Two calls: mark the implementer as the visible page, and scroll its list by an offset.
 */
package app.selravio.launcher.theme.ui;

public interface IPushUpFragment {
	void setIsCurrentVisiblePage(boolean isSelect);
	
	void adjustListViewScroll(int offset);
}
