/*
 * Checks WiFiManager against Robolectric's WifiManager and ConnectivityManager shadows. Tests
 * switch Wi-Fi and set connection info, network state, scan results and saved networks on the
 * shadows, then compare what WiFiManager reports. A nested shadow makes getConfiguredNetworks
 * return null while Wi-Fi is off, for one test. The hotspot test compares WifiApManager with the
 * host's own answers.
 */
package ru.jalreno.android.screenwifiholder.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiFiManagerTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	private final WiFiManager manager = new WiFiManager(context);

	private void connection(NetworkInfo.State state)
	{
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The detailed state is always CONNECTED, so the CONNECTING test shows that
		// IsWiFiConnected goes by the State passed here.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	private void save(String ssid, int status)
	{
		WifiConfiguration conf = new WifiConfiguration();
		// Saved SSIDs are stored with quotes, as the platform keeps them.
		conf.SSID = ssid;
		conf.status = status;
		wifi.addNetwork(conf);
	}

	private List<String> ssids(int mode)
	{
		List<String> ssids = new ArrayList<String>();
		for (WiFiManager.WiFiStruct struct : manager.GetWifiConnections(mode))
			ssids.add(struct.ssid);
		return ssids;
	}

	@Test
	public void controlsAndReportsWiFi() throws Exception
	{
		assertTrue(manager.IsWiFiExist());
		manager.WiFiTurnOff();
		assertFalse(wifi.isWifiEnabled());
		assertFalse(manager.IsWiFiReady());
		manager.WiFiTurnOn();
		assertTrue(wifi.isWifiEnabled());
		assertTrue(manager.IsWiFiReady());

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(wifi).setConnectionInfo(info);
		// The SSID comes back in quotes, as WifiInfo gives it, and the address as a dotted string.
		assertEquals("\"Home\"", WiFiManager.GetWiFiSSID(context));
		assertEquals("192.168.1.20", WiFiManager.GetWiFiIPAddress(context));
		connection(NetworkInfo.State.CONNECTED);
		assertTrue(manager.IsWiFiConnected());
		assertTrue(WiFiManager.isUsingWiFi(context));
		assertTrue(manager.IsWiFiHotSpotExist());

		manager.LockWiFi();
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		// A second UnlockWiFi on a released lock leaves the count at 0 and throws nothing.
		manager.UnlockWiFi();
		manager.UnlockWiFi();
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		// This only checks that Disconnect runs without throwing.
		manager.Disconnect();
	}

	@Test
	public void connectingCountsAsInUseButNotAsConnected()
	{
		connection(NetworkInfo.State.CONNECTING);
		// isUsingWiFi also counts a network that is still connecting.
		assertTrue(WiFiManager.isUsingWiFi(context));
		assertFalse(manager.IsWiFiConnected());
	}

	@Test
	public void connectAddsAQuotedWpaNetworkAndEnablesIt()
	{
		assertTrue(manager.Connect("MyNet", "secret"));
		WifiConfiguration conf = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"MyNet\"", conf.SSID);
		// The passphrase is wrapped in quotes, as a WPA passphrase must be in a WifiConfiguration.
		assertEquals("\"secret\"", conf.preSharedKey);
		assertTrue(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		// The pair holds the network id and the second argument enableNetwork got, true here.
		assertEquals(Pair.create(conf.networkId, true), shadowOf(wifi).getLastEnabledNetwork());
	}

	@Test
	public void listsNetworksByMode()
	{
		ScanResult seen = new ScanResult();
		seen.SSID = "Home";
		shadowOf(wifi).setScanResults(Arrays.asList(seen));
		save("\"Home\"", WifiConfiguration.Status.ENABLED);
		save("\"Office\"", WifiConfiguration.Status.ENABLED);
		save("\"Old\"", WifiConfiguration.Status.DISABLED);

		// Mode 0 merges scan and saved names unquoted, with Home once; mode 1 gives the scan only;
		// mode 2 gives the saved SSIDs still quoted; mode 3 drops the DISABLED network; mode 4
		// gives an empty list.
		assertEquals(Arrays.asList("Home", "Office", "Old"), ssids(0));
		assertEquals(Arrays.asList("Home"), ssids(1));
		assertEquals(Arrays.asList("\"Home\"", "\"Office\"", "\"Old\""), ssids(2));
		assertEquals(Arrays.asList("Home", "Office"), ssids(3));
		assertEquals(Arrays.asList(), ssids(4));
	}

	/** Hosts before Android 10 give no saved-network list while Wi-Fi is off. */
	@Implements(WifiManager.class)
	public static class NoSavedListWhileOff extends ShadowWifiManager
	{
		@Implementation
		@Override
		protected List<WifiConfiguration> getConfiguredNetworks()
		{
			return isWifiEnabled() ? super.getConfiguredNetworks() : null;
		}
	}

	@Test
	@Config(shadows = NoSavedListWhileOff.class)
	public void listsOnlyScanResultsWhileWiFiIsOff()
	{
		ScanResult seen = new ScanResult();
		seen.SSID = "Home";
		shadowOf(wifi).setScanResults(Arrays.asList(seen));
		manager.WiFiTurnOff();
		// With the saved list null, the lists fall back to scan results without throwing, and mode
		// 2 gives an empty list.
		assertEquals(Arrays.asList("Home"), ssids(0));
		assertEquals(Arrays.asList(), ssids(2));
		assertEquals(Arrays.asList("Home"), ssids(3));
	}

	@Test
	public void hotspotSwitchesClientWiFiOffOnlyToEnableAndAnswersAsTheHostDoes()
	{
		WiFiManager.WifiApManager hotspot = new WiFiManager.WifiApManager(context);
		wifi.setWifiEnabled(true);
		// Creating a hotspot turns client Wi-Fi off.
		hotspot.CreateHotSpot("Spot");
		assertFalse(wifi.isWifiEnabled());
		wifi.setWifiEnabled(true);
		// Disabling the hotspot returns false and leaves client Wi-Fi as it was.
		assertFalse(hotspot.setWifiApEnabled(new WifiConfiguration(), false));
		assertTrue(wifi.isWifiEnabled());
		// Both getters must report the same as the host WifiManager.
		assertEquals(wifi.getWifiApState(), hotspot.getWifiApState());
		assertEquals(wifi.isWifiApEnabled(), WiFiManager.WifiApManager.IsWifiApEnabled(context));
	}
}
