/*
 * Stand-in for the PCDN P2P download SDK, which isn't here: there is no local proxy, so an address
 * comes back unchanged and downloads go straight to their server.
 */
package com.edge.pcdn;

public class PcdnManager {
	public static void stop(String type) {
	}

	public static String PCDNAddress(String type, String url) {
		return url;
	}

	public static String getVersion(String type) {
		return "";
	}
}
