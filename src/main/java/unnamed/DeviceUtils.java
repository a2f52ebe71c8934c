/*
 * Static helpers that ask the package manager for version data of this app or another package,
 * plus checks for external storage state and a hardware menu key. A missing package is reported as
 * -1 or null instead of an exception.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.ViewConfiguration;

public class DeviceUtils
{

    public static boolean isExternalStorageMounted()
    {
        // True only for the mounted read-write state; a read-only mount counts as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }   

	public static int getVersionCodeOf(Context context,String packagename)
	{
		try
		{
			// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data.
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
			return pinfo.versionCode;
		}
		catch (Exception e)
		{
		}
		// Returns -1 for any failure, not only for an unknown package name.
		return -1;
	}
	
	public static int getVersionCode(Context context)
	{
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			return pinfo.versionCode;
		}
		catch (Exception e)
		{
		}
		return -1;
	}
	
    public static String getVersionName(Context context)
    {
        try 
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
            return pinfo.versionName;
        } 
        catch (PackageManager.NameNotFoundException e)
        {
            // Only a missing package maps to null; any other exception reaches the caller.
            return null;
        }
    }
    
    public static String getVersionNameAndCode(Context context,String packagename)
    {
        try 
        {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            // For example, versionName 2.1 with versionCode 21 gives "2.1_21", and a null
            // versionName gives "null_21".
            return pinfo.versionName + "_" + pinfo.versionCode;
        } 
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static boolean isSoftMenuKeyShown(Context context)
	{
		ViewConfiguration config = ViewConfiguration.get(context);
		// True on devices without a hardware menu key.
		return !config.hasPermanentMenuKey();
	}
}
