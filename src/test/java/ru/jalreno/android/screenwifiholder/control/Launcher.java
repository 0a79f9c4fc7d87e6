/*
 * Resolves the launch intent that the package manager builds from the manifest and loads the named
 * class as an Activity. Robolectric's setup() then drives it, so tests open whichever activity the
 * manifest marks as launcher.
 */
package ru.jalreno.android.screenwifiholder.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the manifest's launcher activity as the phone's launcher does. */
public final class Launcher
{
	public static Activity open() throws ClassNotFoundException
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, launch).setup().get();
	}
}
