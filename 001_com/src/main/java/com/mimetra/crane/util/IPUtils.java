/*
 * Collects the IPv4 addresses of every local network interface, skipping loopback addresses, as
 * dotted strings in interface order. IPv6 addresses are left out, and interfaces are not filtered
 * by whether they are up.
 */
package com.mimetra.crane.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 本机IP地址
 */
public class IPUtils {

	/**
	 * @return 本机所有非回环的IPv4地址
	 */
	public static ArrayList<String> getAllNoLoopbackAddresses() throws SocketException {
		ArrayList<String> addresses = new ArrayList<String>();
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		// getNetworkInterfaces can return null when no interfaces are found, which gives an empty
		// list.
		while (interfaces != null && interfaces.hasMoreElements()) {
			Enumeration<InetAddress> inetAddresses = interfaces.nextElement().getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				InetAddress address = inetAddresses.nextElement();
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					addresses.add(address.getHostAddress());
				}
			}
		}
		return addresses;
	}
}
