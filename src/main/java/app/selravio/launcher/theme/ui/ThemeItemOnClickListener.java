/*
 * Callback through which a theme list reports the tapped item together with its view.
 */
package app.selravio.launcher.theme.ui;

import android.view.View;

import app.selravio.launcher.theme.bean.IThemeAdInfo;

public interface ThemeItemOnClickListener {

    public void onItemClick(View view, IThemeAdInfo data);
}
