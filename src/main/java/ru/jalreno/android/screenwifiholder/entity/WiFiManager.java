/*
 * Wraps Android's WifiManager and ConnectivityManager for the app. It switches Wi-Fi on and off,
 * holds a full Wi-Fi lock, queries state and connection, joins a WPA2 network and lists networks
 * from scan results and saved configurations. The instance methods share the one WifiManager
 * fetched in the constructor, and the lock methods share the wifiLock field, so UnlockWiFi only
 * has effect after LockWiFi. The static helpers take a Context and look up the services
 * themselves. WiFiStruct carries one network row, and the static WifiApManager reaches hotspot
 * methods by reflection.
 */
package ru.jalreno.android.screenwifiholder.entity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WiFiManager
{
    private Context context = null;
    /**
     * Stays null until LockWiFi runs. Each LockWiFi call creates a new lock and overwrites this
     * field, and UnlockWiFi releases only the lock stored here.
     */
    private WifiManager.WifiLock wifiLock = null;
    private WifiManager wifiManager = null;

    public WiFiManager(Context context)
    {
        this.context = context;

        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public void WiFiTurnOn()
    {
        wifiManager.setWifiEnabled(true);
    }

    public void WiFiTurnOff()
    {
        wifiManager.setWifiEnabled(false);
    }

    public WifiManager GetWiFiManager()
    {
        return this.wifiManager;
    }

    public void LockWiFi()
    {
        // WIFI_MODE_FULL keeps the radio fully active while the lock is held; the tag names the
        // lock for system diagnostics.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "ScreenWiFiHolderWifiLocker");
        wifiLock.acquire();
    }

    public void UnlockWiFi()
    {
        // Does nothing when LockWiFi was never called. The isHeld check makes a second UnlockWiFi
        // after a release a no-op.
        if(wifiLock != null)
        {
            if (wifiLock.isHeld())
            {
                try
                {
                    wifiLock.release();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean IsWiFiHotSpotExist()
    {
        // The result tells whether the scan request was accepted, not whether any hotspot was
        // found; results are read later through getScanResults.
        return wifiManager.startScan();
    }

    public boolean IsWiFiExist()
    {
        return wifiManager != null;
    }

    public boolean IsWiFiReady()
    {
        // ENABLING and ENABLED count as ready. The state is read up to three times, so it can
        // change between the reads.
        return wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLED && wifiManager.getWifiState() != WifiManager.WIFI_STATE_DISABLING && wifiManager.getWifiState() != WifiManager.WIFI_STATE_UNKNOWN;
    }

    public static boolean isUsingWiFi(Context ctx)
    {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // CONNECTING counts as in use. The null check covers devices that report no Wi-Fi network
        // type.
        return wifiInfo != null && (wifiInfo.getState() == NetworkInfo.State.CONNECTED || wifiInfo.getState() == NetworkInfo.State.CONNECTING);
    }

    public static String GetWiFiSSID(Context ctx)
    {
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The SSID is returned as the connection info gives it, without the quote stripping that
        // GetWifiConnections applies.
        return wifiInfo.getSSID();
    }

    public static String GetWiFiIPAddress(Context ctx)
    {
        WifiManager myWifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
        int ipAddress = myWifiInfo.getIpAddress();
        return Formatter.formatIpAddress(ipAddress);
    }

    public boolean IsWiFiConnected()
    {
        ConnectivityManager conManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Unlike isUsingWiFi, CONNECTING does not count here, and netInfo is not checked for null.
        return netInfo.isConnected();
    }

    public boolean Connect(String ssid, String password)
    {
        WifiConfiguration conf = new WifiConfiguration();
        // WifiConfiguration expects ASCII SSIDs and keys inside double quotes, so ssid home
        // becomes "home".
        conf.SSID = "\"" + ssid + "\"";
        conf.preSharedKey = "\"" + password + "\"";
        // hiddenSSID makes the supplicant probe for the network by name instead of waiting to see
        // it in a beacon.
        conf.hiddenSSID = true;
        conf.status = WifiConfiguration.Status.ENABLED;
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        // Only RSN (WPA2) with PSK is allowed, with TKIP or CCMP ciphers.
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        int id = wifiManager.addNetwork(conf);
        // addNetwork yields -1 when it rejects the config, and that id goes straight to
        // enableNetwork. Passing true disables the other saved networks so this one is tried.
        return wifiManager.enableNetwork(id, true);
    }

    public void Disconnect()
    {
        wifiManager.disconnect();
    }

    /**
     * mode 0 lists scan results plus saved networks whose SSID is not among them; 1 lists scan
     * results only; 2 lists saved networks only; 3 is like 0 but drops DISABLED saved networks;
     * any other value yields an empty list.
     */
    public ArrayList<WiFiStruct> GetWifiConnections(int mode)
    {
        String tempSSID;
        ArrayList<WiFiStruct> structs = new ArrayList<WiFiStruct>();

        switch (mode)
        {
            case 0:
                List<ScanResult> scanResults = wifiManager.getScanResults();
                for (ScanResult scanRes : scanResults)
                {
                    // Scan rows have no saved id, key or status, so they carry -1, null and -1.
                    structs.add(new WiFiStruct(scanRes.BSSID, scanRes.SSID, -1, null, -1, scanRes.level, scanRes.capabilities));
                }

                List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
                // Older hosts give null instead of a list while Wi-Fi is off.
                if (wifiConfigList == null) wifiConfigList = new ArrayList<WifiConfiguration>();
                for (WifiConfiguration wifiConf : wifiConfigList)
                {
                    boolean isAlreadyExist = false;
                    // Saved SSIDs are stored quoted, so "home" is stripped to home before it is
                    // compared with the unquoted scan SSID.
                    tempSSID = wifiConf.SSID.replace("\"", "");
                    // Linear search over every row added so far. Scan rows that share an SSID
                    // under different BSSIDs are all kept; only saved networks are deduplicated.
                    for (WiFiStruct struct : structs)
                    {
                        if (struct.ssid.equals(tempSSID))
                        {
                            isAlreadyExist = true;
                            break;
                        }
                    }
                    if (!isAlreadyExist)
                    {
                        // Saved rows have no signal reading or capabilities, so level is 0 and
                        // capabilities is null.
                        structs.add(new WiFiStruct(wifiConf.BSSID, tempSSID, wifiConf.networkId, wifiConf.preSharedKey, wifiConf.status, 0, null));
                    }
                }
                break;
            case 1:
                List<ScanResult> scanResults2 = wifiManager.getScanResults();
                for (ScanResult scanRes : scanResults2)
                {
                    structs.add(new WiFiStruct(scanRes.BSSID, scanRes.SSID, -1, null, -1, scanRes.level, scanRes.capabilities));
                }
                break;
            case 2:
                List<WifiConfiguration> wifiConfigList2 = wifiManager.getConfiguredNetworks();
                if (wifiConfigList2 == null) wifiConfigList2 = new ArrayList<WifiConfiguration>();
                for (WifiConfiguration wifiConf : wifiConfigList2)
                {
                    // Unlike modes 0 and 3, the SSID keeps its surrounding quotes here.
                    structs.add(new WiFiStruct(wifiConf.BSSID, wifiConf.SSID, wifiConf.networkId, wifiConf.preSharedKey, wifiConf.status, 0, null));
                }
                break;
            case 3:
                List<ScanResult> scanResults3 = wifiManager.getScanResults();
                for (ScanResult scanRes : scanResults3)
                {
                    structs.add(new WiFiStruct(scanRes.BSSID, scanRes.SSID, -1, null, -1, scanRes.level, scanRes.capabilities));
                }

                List<WifiConfiguration> wifiConfigList3 = wifiManager.getConfiguredNetworks();
                if (wifiConfigList3 == null) wifiConfigList3 = new ArrayList<WifiConfiguration>();
                for (WifiConfiguration wifiConf : wifiConfigList3)
                {
                    boolean isAlreadyExist = false;
                    tempSSID = wifiConf.SSID.replace("\"", "");
                    for (WiFiStruct struct : structs)
                    {
                        if (struct.ssid.equals(tempSSID))
                        {
                            isAlreadyExist = true;
                            break;
                        }
                    }
                    if (!isAlreadyExist)
                    {
                        // A DISABLED saved network is left out only when it is not already in the
                        // scan list; scan rows are never filtered.
                        if (wifiConf.status != WifiConfiguration.Status.DISABLED)
                        {
                            structs.add(new WiFiStruct(wifiConf.BSSID, tempSSID, wifiConf.networkId, wifiConf.preSharedKey, wifiConf.status, 0, null));
                        }
                    }
                }
                break;
            default:
                break;
        }
        return structs;
    }

    public class WiFiStruct
    {
        /**
         * The fields are package-private with no getters, so only code in this package can read
         * them.
         */
        String bssid, ssid, preSharedKey, capabilities;
        int id, status, level;

        public WiFiStruct(String bssid, String ssid, int id, String preSharedKey, int status, int level, String capabilities)
        {
            this.bssid = bssid;
            this.ssid = ssid;
            this.id = id;
            this.preSharedKey = preSharedKey;
            this.status = status;
            this.level = level;
            this.capabilities = capabilities;
        }

        /**
         * The defaults match the -1 markers that scan rows use for id and status.
         */
        public WiFiStruct()
        {
            this.bssid = null;
            this.ssid = null;
            this.id = -1;
            this.preSharedKey = null;
            this.status = -1;
            this.level = 0;
            this.capabilities = null;
        }
    }

    public static class WifiApManager
    {
        public static final int WIFI_AP_STATE_ENABLED = 3;
        /**
         * Also returned by getWifiApState when the reflective call fails, so failure cannot be
         * told apart from a real failed state.
         */
        public static final int WIFI_AP_STATE_FAILED = 4;
        private final WifiManager mWifiManager;

        public WifiApManager(Context context)
        {
            mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        public void CreateHotSpot(String SSID)
        {
            WifiConfiguration config = new WifiConfiguration();
            // Unlike Connect, the SSID is not wrapped in quotes, and only OPEN authentication is
            // set.
            config.SSID = SSID;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

            setWifiApEnabled(config, true);
        }

        public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled)
        {
            try
            {
                if (enabled)
                {
                    // Station Wi-Fi is switched off before the access point is enabled; disabling
                    // the access point does not switch it back on.
                    mWifiManager.setWifiEnabled(false);
                }

                // Hidden API, reached through reflection
                Method method = mWifiManager.getClass().getMethod(
                        "setWifiApEnabled", WifiConfiguration.class, boolean.class);
                // Any exception, including a missing method or a null unboxed result, falls
                // through to false.
                return (Boolean) method.invoke(mWifiManager, config, enabled);
            } catch (Exception e)
            {
                return false;
            }
        }

        public int getWifiApState()
        {
            try
            {
                Method method = mWifiManager.getClass().getMethod("getWifiApState");

                // Returns the raw state code, to be compared with WIFI_AP_STATE_ENABLED.
                return (Integer) method.invoke(mWifiManager);
            } catch (Exception e)
            {
                return WIFI_AP_STATE_FAILED;
            }
        }

        public static boolean IsWifiApEnabled(Context context)
        {
            final WifiManager wifi  = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Only methods declared on the runtime class itself are searched by name; if none is
            // named isWifiApEnabled, the result stays false.
            Method[] wmMethods = wifi.getClass().getDeclaredMethods();
            boolean isWiFiAPEnabled = false;

            for(Method method : wmMethods)
            {
                if(method.getName().equals("isWifiApEnabled"))
                {
                    try
                    {
                        // Each reflection failure is printed and leaves the result false.
                        isWiFiAPEnabled = (Boolean)method.invoke(wifi);
                    }
                    catch(IllegalArgumentException e)
                    {
                        e.printStackTrace();
                    }
                    catch(IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                    catch(InvocationTargetException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            return isWiFiAPEnabled;
        }
    }
}
