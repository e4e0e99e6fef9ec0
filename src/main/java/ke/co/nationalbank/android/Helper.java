/*
 * Lets callers ask for activity enter and exit transition animations by resource id without
 * calling the method directly. The static block looks the method up once. When the method is
 * missing or the reflective call throws, overridePendingTransition does nothing.
 */
package ke.co.nationalbank.android;

import android.app.Activity;

import java.lang.reflect.Method;

/** Calls Activity.overridePendingTransition through reflection when the method exists */
public class Helper
{
	private static Method m_if_m_OverridePendingTransition;

	static {
		try {
			m_if_m_OverridePendingTransition = Activity.class.getMethod( "overridePendingTransition", new Class[] { int.class, int.class } );
		}
		catch ( NoSuchMethodException noSuchMethodException ) {
			m_if_m_OverridePendingTransition = null;
		}
	}

	/**
	 * Both ids are boxed as Integers and passed to the cached method on the given activity.
	 */
	public static void overridePendingTransition( Activity activity, int ni_ResEnter, int ni_ResExit )
	{
		// if method is supported -> call it
		if ( m_if_m_OverridePendingTransition != null ) {
			try {
				m_if_m_OverridePendingTransition.invoke( activity, new Object[] {
						Integer.valueOf( ni_ResEnter ), Integer.valueOf( ni_ResExit ) } );
			}
			catch ( Exception exception ) {
			}
		}
	}
}
