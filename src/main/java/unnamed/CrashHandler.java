/*
 * Catches uncaught exceptions for the whole process. It writes a report (version, device, stack
 * traces) to a timestamped file and to logcat, then either kills the process or lets the previous
 * default handler run. install must be called first: it stores the prior default handler in
 * defaultHandler, so uncaughtException can chain to it and uninstall can restore it. A crash
 * counter and the last exception's simple class name are kept in the "crashhandler" preferences,
 * so the kill-or-chain decision carries across process restarts.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import app.selravio.launcher.LauncherApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements java.lang.Thread.UncaughtExceptionHandler
{
	/**
	 * Handler that was the default before install. It is null before install, after uninstall, or
	 * when no default existed.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Shared by all instances and written into every report. It stays empty until install receives
	 * a non-null name.
	 */
	public static String versionName = "";

	public void install(String versionName)
	{
		if(versionName != null)
			CrashHandler.versionName = versionName;
		
		try
		{
			Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
			// Skipping this when the handler is already the default stops a repeated install from
			// saving itself as its own fallback, which would make uncaughtException call itself
			// without end.
			if (old != this)
			{
				defaultHandler = old;
				Thread.setDefaultUncaughtExceptionHandler(this);
			}
		}
		catch (Exception ex)
		{
			Logger.logError("RuntimeException", "Error while setting the default uncaught exception handler", ex);
		}

	}

	public void uninstall()
	{
		try
		{
			// Restores only when install actually replaced a handler. Clearing the field
			// afterwards makes a second uninstall do nothing.
			if (defaultHandler != null)
			{
				Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
				defaultHandler = null;
			}
		}
		catch (Exception ex)
		{
			Logger.logError("RuntimeException", "Error while setting the default uncaught exception handler", ex);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// Catches Throwable so that a failure while reporting, or inside the chained handler,
		// cannot escape from the handler itself.
		try
		{
			handleCrash(ex);
			// Reached only when handleCrash returns: on the repeat-crash branch, or after
			// handleCrash swallowed its own error. The other branch kills the process before this
			// point.
			if (defaultHandler != null)
				defaultHandler.uncaughtException(thread, ex);
		}
		catch (Throwable crashHandlerError)
		{
			Logger.logError("RuntimeException", "Unexpected error", crashHandlerError);
		}
	}

	private void handleCrash(Throwable ex)
	{
		if (ex == null)
			return;
		try
		{
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);

			// The full trace of ex already lists its cause chain, so the direct cause is printed a
			// second time below.
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			if (cause != null)
			{
				cause.printStackTrace(printWriter);
				cause.getCause();
			}
			printWriter.close();
			// Report layout: a VersionName line, a Device Info line as PRODUCT/MODEL/SDK=level,
			// then the traces.
			String errorReport = "VersionName = " + versionName + "\n Device Info = " + android.os.Build.PRODUCT + "/"
					+ android.os.Build.MODEL + "/SDK=" + android.os.Build.VERSION.SDK_INT + "\n Exception info = \n"
					+ writer.toString();

			writeCrashLog(errorReport);
			Log.e("RuntimeException", errorReport);
			String currentCrashName = ex.getClass().getSimpleName();

			Logger.logVerbose("RuntimeException", "expName:" + currentCrashName + ", crash times: "
					+ getCrashCount());
			// The counter starts at 0, and the first two crashes each increment it and kill the
			// process. From the third crash on, one whose class name equals the stored name is
			// only reported and falls through to the default handler. A crash with a different
			// name increments the counter again, stores the new name and kills the process.
			if (getCrashCount() >= 2 && currentCrashName.equals(getLastCrashName()))
			{
				Logger.logVerbose("RuntimeException", "no longer reboot");
				Analytics.reportException(ex);
				Analytics.sendLabel("Crash twice : " + currentCrashName);
			}
			else
			{
				incrementCrashCount();
				setLastCrashName(currentCrashName);
				// Ends the process here, so on this branch the default handler is never called.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		catch (Exception e)
		{
			Logger.logError("RuntimeException", "Error while retrieving stack trace", e);
		}
	}

	/**
	 * Reads the persisted counter, which is 0 when nothing has been stored yet.
	 */
	private int getCrashCount()
	{
		SharedPreferences prefs = LauncherApp.getInstance().getSharedPreferences("crashhandler", Context.MODE_PRIVATE);
		return prefs.getInt("crash_times", 0);
	}

	private void incrementCrashCount()
	{
		SharedPreferences prefs = LauncherApp.getInstance().getSharedPreferences("crashhandler", Context.MODE_PRIVATE);
		int count = prefs.getInt("crash_times", 0);
		Editor edit = prefs.edit();
		edit.putInt("crash_times", ++count);
		// commit writes synchronously, so the counter and name are on disk before killProcess
		// runs.
		edit.commit();
	}

	private String getLastCrashName()
	{
		SharedPreferences prefs = LauncherApp.getInstance().getSharedPreferences("crashhandler", Context.MODE_PRIVATE);
		return prefs.getString("ep_name", "");
	}

	public void setLastCrashName(String name)
	{
		SharedPreferences prefs = LauncherApp.getInstance().getSharedPreferences("crashhandler", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString("ep_name", name);
		edit.commit();
	}

	/**
	 * Returns without writing when getCrashDir gives null or empty because external storage is
	 * unavailable.
	 */
	private static void writeCrashLog(String log)
	{
		// The name has one-second resolution. Two reports in the same second share one file, and
		// append mode plus the leading blank line keeps them apart.
		String createTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String cacheDir = FileCacheUtils.getCrashDir();
		if (!TextUtils.isEmpty(cacheDir))
		{
			PrintWriter printWriter = null;
			try
			{
				File file = new File(cacheDir);
				// mkdir creates only the last level, recreating the crash folder if it was removed
				// after getCrashDir ran.
				if (!file.exists())
					file.mkdir();
				printWriter = new PrintWriter(new FileOutputStream(cacheDir + "crash_" + createTime + ".txt", true),
						true);
				printWriter.println();
				printWriter.println(log);
			}
			catch (Exception e)
			{
				Log.w("RuntimeException", "There are something wrong when output log file.", e);
			}
			finally
			{
				if (printWriter != null)
					printWriter.close();
			}
		}
	}
}
