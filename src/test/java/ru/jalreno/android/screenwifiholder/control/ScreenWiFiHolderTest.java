/*
 * Drives the settings activity and ScreenWiFiHolderService under Robolectric, which records
 * service starts, toasts, notifications and locks. Tests open the activity through Launcher, click
 * its boxes and its Start/Stop button, and read back stored preferences, toasts and started or
 * stopped service intents. Robolectric only records startService, so start() builds the service
 * from the intent the button sent, and destroy() stands for stopping it. The static
 * ScreenWiFiHolderService.RUNNING flag ties activity and service together; tests set it to act as
 * if the service runs, and stopRunning() clears it after each test.
 */
package ru.jalreno.android.screenwifiholder.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.jalreno.android.extensions.ExButton;
import ru.jalreno.android.extensions.ExCheckBox;
import ru.jalreno.android.screenwifiholder.R;

/** The settings screen opened from the manifest, and the service that its button starts. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWiFiHolderTest
{
	private static final String RESTART = "All changes will take effect only after restarting the service!";
	/**
	 * The order makes each box's index equal the ScreenBright value it stores, as
	 * screenModesActAsOneRadioGroup asserts.
	 */
	private static final int[] MODES = {R.id.chkScreenPartial, R.id.chkScreenDim, R.id.chkScreenBright, R.id.chkScreenFull};
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@After
	public void stopRunning()
	{
		// RUNNING is static, so a test that sets it would otherwise leave it set for the tests
		// that follow.
		ScreenWiFiHolderService.RUNNING = false;
	}

	private static ExCheckBox box(Activity activity, int id)
	{
		return (ExCheckBox)activity.findViewById(id);
	}

	/** Clicks the Start/Stop button where a finger does, on its inner container. */
	private static ExButton clickStartStop(Activity activity)
	{
		ExButton button = (ExButton)activity.findViewById(R.id.btnStartStopService);
		button.findViewById(R.id.exbutton_img).performClick();
		return button;
	}

	/** Starts the service from the intent that the button sent, as the host does. */
	private static ServiceController<ScreenWiFiHolderService> start(Activity activity)
	{
		clickStartStop(activity);
		// The intent is taken from the shadow; the resolve check fails unless the manifest
		// declares a service matching it.
		Intent sent = shadowOf(activity).getNextStartedService();
		assertNotNull(activity.getPackageManager().resolveService(sent, 0));
		// create() followed by startCommand with flags 0 and start id 1 replays what the host
		// does; the caller must destroy the controller to release the locks.
		return Robolectric.buildService(ScreenWiFiHolderService.class, sent).create().startCommand(0, 1);
	}

	private Notification posted()
	{
		// 2772 is the id the service posts its foreground notification with, as
		// serviceHoldsTheChosenLocksInTheForegroundUntilItStops asserts; this gives null once the
		// service has removed the notification.
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2772);
	}

	private String postedText()
	{
		// Throws NullPointerException when nothing is posted, so call it only while the service
		// lives.
		return posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void assertModeChosen(Activity activity, int mode)
	{
		// Passes only if the box at index mode is checked and the other three are not.
		for (int i = 0; i < MODES.length; i++)
			assertEquals(i == mode, box(activity, MODES[i]).isChecked());
	}

	@Test
	public void opensWithTheDefaultsThenWithTheStoredChoices() throws Exception
	{
		Activity activity = Launcher.open();
		assertEquals("Screen & WiFi Holder", ((TextView)activity.findViewById(R.id.title)).getText().toString());
		// With fresh preferences both hold boxes are checked and partial mode, index 0, is chosen.
		assertTrue(box(activity, R.id.chkScreenOnOff).isChecked());
		assertTrue(box(activity, R.id.chkWiFiOnOff).isChecked());
		assertModeChosen(activity, 0);
		ExButton button = (ExButton)activity.findViewById(R.id.btnStartStopService);
		assertFalse(button.isChecked());
		assertEquals("Start service", button.getText());

		// commit() writes synchronously, so the reopened activity reads these values at creation,
		// and with RUNNING set its button opens in the running state.
		prefs.edit().putBoolean("ScreenOnOff", false).putInt("ScreenBright", 2).putBoolean("WiFiOnOff", false).commit();
		ScreenWiFiHolderService.RUNNING = true;
		activity = Launcher.open();
		assertFalse(box(activity, R.id.chkScreenOnOff).isChecked());
		assertFalse(box(activity, R.id.chkWiFiOnOff).isChecked());
		assertModeChosen(activity, 2);
		button = (ExButton)activity.findViewById(R.id.btnStartStopService);
		assertTrue(button.isChecked());
		assertEquals("Stop service", button.getText());
	}

	@Test
	public void holdScreenStoresItsBoxAndWarnsOnlyWhileTheServiceRuns() throws Exception
	{
		Activity activity = Launcher.open();
		box(activity, R.id.chkScreenOnOff).performClick();
		assertFalse(box(activity, R.id.chkScreenOnOff).isChecked());
		assertFalse(prefs.getBoolean("ScreenOnOff", true));
		// getLatestToast is null when no toast was shown, so a stopped service gets no warning.
		assertNull(ShadowToast.getLatestToast());

		ScreenWiFiHolderService.RUNNING = true;
		box(activity, R.id.chkScreenOnOff).performClick();
		assertTrue(prefs.getBoolean("ScreenOnOff", false));
		// With RUNNING set, the same click stores true again and warns that the change applies
		// only after a restart.
		assertEquals(RESTART, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screenModesActAsOneRadioGroup() throws Exception
	{
		Activity activity = Launcher.open();
		// Clicking from full down to partial picks every box once from another state; each click
		// unchecks the rest and stores its index.
		for (int mode = 3; mode >= 0; mode--)
		{
			box(activity, MODES[mode]).performClick();
			assertModeChosen(activity, mode);
			assertEquals(mode, prefs.getInt("ScreenBright", -1));
		}
		// Clicking the box that is already chosen keeps it chosen, and with the service stopped no
		// toast appears.
		box(activity, R.id.chkScreenPartial).performClick();
		assertModeChosen(activity, 0);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void holdWiFiStoresItsBoxAndWarnsWhileTheServiceRuns() throws Exception
	{
		Activity activity = Launcher.open();
		ScreenWiFiHolderService.RUNNING = true;
		// The Wi-Fi box is checked by default, so one click stores false.
		box(activity, R.id.chkWiFiOnOff).performClick();
		assertFalse(prefs.getBoolean("WiFiOnOff", true));
		assertEquals(RESTART, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startStopStartsTheServiceWhenStoppedAndStopsItWhenRunning() throws Exception
	{
		Activity activity = Launcher.open();
		ServiceController<ScreenWiFiHolderService> service = start(activity);
		// A second click while running sends stopService for the service class and turns the
		// button back to Start.
		ExButton button = clickStartStop(activity);
		assertEquals(ScreenWiFiHolderService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertFalse(button.isChecked());
		assertEquals("Start service", button.getText());
		service.destroy();
	}

	@Test
	public void startStopWithNothingChosenCallsNoServiceAndKeepsTheButtonAsTheServiceIs() throws Exception
	{
		Activity activity = Launcher.open();
		ServiceController<ScreenWiFiHolderService> service = start(activity);
		// Unchecking both boxes while running toasts the restart warning; the Start/Stop click
		// then replaces it with the nothing-chosen warning.
		box(activity, R.id.chkScreenOnOff).performClick();
		box(activity, R.id.chkWiFiOnOff).performClick();
		ExButton button = clickStartStop(activity);
		assertEquals("Nothing is chosen! Choose 'Hold screen' and/or 'Hold WiFi'.", ShadowToast.getTextOfLatestToast());
		// With nothing chosen, the button only mirrors RUNNING: it stays checked and no stop
		// intent is sent.
		assertTrue(button.isChecked());
		assertEquals("Stop service", button.getText());
		assertNull(shadowOf(activity).getNextStoppedService());

		// Destroying the service clears RUNNING, so the next click shows Start, still without
		// starting anything.
		service.destroy();
		clickStartStop(activity);
		assertFalse(button.isChecked());
		assertEquals("Start service", button.getText());
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void serviceHoldsTheChosenLocksInTheForegroundUntilItStops() throws Exception
	{
		Activity activity = Launcher.open();
		// Dim is index 1; Wi-Fi stays held because its box is checked by default.
		box(activity, R.id.chkScreenDim).performClick();
		ServiceController<ScreenWiFiHolderService> service = start(activity);
		assertTrue(ScreenWiFiHolderService.RUNNING);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// PowerManager has no getter for a lock's level, so the mFlags field is read through
		// reflection.
		assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int)ReflectionHelpers.getField(wakeLock, "mFlags"));
		WifiManager wifi = (WifiManager)app.getSystemService(Context.WIFI_SERVICE);
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		assertEquals(2772, shadowOf(service.get()).getLastForegroundNotificationId());
		assertEquals("Hold screen: dim mode; Hold WiFi", postedText());

		service.destroy();
		assertFalse(ScreenWiFiHolderService.RUNNING);
		assertFalse(wakeLock.isHeld());
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		assertNull(posted());
	}

	@Test
	public void notificationTapOpensTheSettingsScreen() throws Exception
	{
		start(Launcher.open());
		// send() fires the tap, and Robolectric records the activity it starts on the
		// application's shadow.
		posted().contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScreenWiFiHolderActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void eachModeHoldsItsWakeLockAndNamesItInTheNotification()
	{
		int[] levels = {PowerManager.PARTIAL_WAKE_LOCK, PowerManager.SCREEN_DIM_WAKE_LOCK, PowerManager.SCREEN_BRIGHT_WAKE_LOCK, PowerManager.FULL_WAKE_LOCK};
		String[] names = {"partial", "dim", "bright", "full"};
		for (int mode = 0; mode < 4; mode++)
		{
			// Wi-Fi is switched off so the text names only the screen mode; ScreenOnOff keeps its
			// default true.
			prefs.edit().putInt("ScreenBright", mode).putBoolean("WiFiOnOff", false).commit();
			// Only create() runs, because the locks and the notification come from onCreate with
			// no start command.
			ServiceController<ScreenWiFiHolderService> service = Robolectric.buildService(ScreenWiFiHolderService.class).create();
			assertEquals(levels[mode], (int)ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags"));
			assertEquals("Hold screen: " + names[mode] + " mode", postedText());
			service.destroy();
		}
		// Clearing the wake locks here means a null latest lock proves the screen-off service took
		// none.
		ShadowPowerManager.clearWakeLocks();
		prefs.edit().putBoolean("ScreenOnOff", false).putBoolean("WiFiOnOff", true).commit();
		Robolectric.buildService(ScreenWiFiHolderService.class).create();
		assertNull(ShadowPowerManager.getLatestWakeLock());
		assertEquals("Hold WiFi", postedText());
	}
}
