package com.cyvelin.chat;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * A service found over Wi-Fi P2P: the device offering it and its instance name.
 */
public class WiFiP2pService {
	WifiP2pDevice device;
	String instanceName;
}
