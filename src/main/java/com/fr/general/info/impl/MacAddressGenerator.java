package com.fr.general.info.impl;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Lists the hardware addresses of this host's network interfaces as upper-case, colon-separated
 * strings (e.g. 00:1A:2B:3C:4D:5E). Loopback, point-to-point and virtual interfaces and those with
 * no hardware address are left out; the result is sorted and has no duplicates.
 */
public class MacAddressGenerator {

    /**
     * Returns an empty array, never null, when the host reports no interfaces.
     */
    public String[] generate() throws IOException {
        List<String> result = new ArrayList<String>();
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (interfaces == null) {
            return new String[0];
        }
        while (interfaces.hasMoreElements()) {
            NetworkInterface ni = interfaces.nextElement();
            try {
                // Each interface is checked on its own, so one failing lookup skips only that
                // interface.
                if (ni.isLoopback() || ni.isVirtual() || ni.isPointToPoint()) {
                    continue;
                }
                byte[] hardware = ni.getHardwareAddress();
                if (hardware == null || hardware.length == 0) {
                    continue;
                }
                String mac = format(hardware);
                // Several interfaces can report the same address; it is listed only once.
                if (!result.contains(mac)) {
                    result.add(mac);
                }
            } catch (SocketException ignore) {
                // interface went away while being read
            }
        }
        // Sorting the strings makes the order independent of how the system enumerates interfaces.
        Collections.sort(result);
        return result.toArray(new String[result.size()]);
    }

    private static String format(byte[] hardware) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hardware.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Masking with 0xFF stops sign extension: byte -1 prints as "FF", not "FFFFFFFF".
            sb.append(String.format("%02X", hardware[i] & 0xFF));
        }
        return sb.toString();
    }
}
