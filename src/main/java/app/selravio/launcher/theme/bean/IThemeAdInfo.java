/*
 * Declares an empty interface with no methods or constants.
 */
package app.selravio.launcher.theme.bean;

public interface IThemeAdInfo {
}
