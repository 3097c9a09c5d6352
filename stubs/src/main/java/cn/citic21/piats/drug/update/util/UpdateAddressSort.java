/*
 * Stand-in written from the client's callers (DialogCheckUpdate, which shows each address with
 * its read time in milliseconds and offers the first one), not the real outside library.
 */
package cn.citic21.piats.drug.update.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.citic21.piats.drug.update.dto.SoftUpdateAddressDTO;

/**
 * 升级地址测速排序
 */
public class UpdateAddressSort {

	/** Read time given to an address that cannot be reached, so it sorts last. */
	public static final long UNREACHABLE = 999999L;

	private static final int TIMEOUT = 5000;

	/**
	 * Measures, for every SoftUpdateAddressDTO in the list, the milliseconds needed to connect to
	 * its siteAddress and read the first bytes, stores that as readTime, and returns the addresses
	 * sorted fastest first.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getSortedAddress(List addresses) {
		if (addresses == null) {
			return null;
		}
		List<SoftUpdateAddressDTO> sorted = new ArrayList<SoftUpdateAddressDTO>();
		for (Object o : addresses) {
			SoftUpdateAddressDTO address = (SoftUpdateAddressDTO) o;
			address.setReadTime(measure(address.getSiteAddress()));
			sorted.add(address);
		}
		Collections.sort(sorted, new Comparator<SoftUpdateAddressDTO>() {
			public int compare(SoftUpdateAddressDTO a, SoftUpdateAddressDTO b) {
				return a.getReadTime() < b.getReadTime() ? -1 : (a.getReadTime() == b.getReadTime() ? 0 : 1);
			}
		});
		return sorted;
	}

	private static long measure(String siteAddress) {
		if (siteAddress == null || siteAddress.trim().isEmpty()) {
			return UNREACHABLE;
		}
		long begin = System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(siteAddress.trim()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() >= 400) {
				return UNREACHABLE;
			}
			InputStream in = conn.getInputStream();
			in.read(new byte[1024]);
			in.close();
			return System.currentTimeMillis() - begin;
		} catch (Exception e) {
			return UNREACHABLE;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
