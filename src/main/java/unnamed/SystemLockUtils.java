/*
 * Tells whether the device has a screen lock set. Before Android 6 it builds the hidden
 * LockPatternUtils class by reflection and asks it about password and pattern locks. If any listed
 * reflective step fails, it logs and answers false. From Android 6 on, isAnyLockEnabled asks
 * KeyguardManager instead.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemLockUtils {
	private static final String TAG = "ts";

	public static boolean isPasswordLockEnabled(Context context){
		try {
			// Steps run in order: load the class, find its Context constructor, find the
			// no-argument query, build an instance, invoke. A failure of any kind the catch lists
			// logs and yields false.
			Class<?> clazz=Class.forName("com.android.internal.widget.LockPatternUtils");
			Constructor<?> constructor=clazz.getConstructor(Context.class);
			Method method = clazz.getDeclaredMethod("isLockPasswordEnabled");
			Object obj = constructor.newInstance(context);
			return (Boolean)method.invoke(obj);
		} catch (NoSuchMethodException | InstantiationException
				| IllegalAccessException | InvocationTargetException
				| ClassNotFoundException e) {
			Logger.logTaggedError(TAG, "isLockPasswordEnabled", e);
			return false;
		}
		
	}
	
	/**
	 * Same reflective sequence as the password check; only the queried method differs.
	 */
	public static boolean isPatternLockEnabled(Context context){
		try {
			Class<?> clazz=Class.forName("com.android.internal.widget.LockPatternUtils");
			Constructor<?> constructor=clazz.getConstructor(Context.class);
			Method method = clazz.getDeclaredMethod("isLockPatternEnabled");
			Object obj = constructor.newInstance(context);
			return (Boolean)method.invoke(obj);
		} catch (NoSuchMethodException | InstantiationException
				| IllegalAccessException | InvocationTargetException
				| ClassNotFoundException e) {
			Logger.logTaggedError(TAG, "isLockPatternEnabled", e);
			return false;
		}
		
	}
	
	public static boolean isAnyLockEnabled(Context context){
		// from Android 6 on the platform tells it (the hidden calls above need a user id there)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure();
		}
		// The pattern query runs only when the password query returns false.
		return isPasswordLockEnabled(context) || isPatternLockEnabled(context);
	}
}
