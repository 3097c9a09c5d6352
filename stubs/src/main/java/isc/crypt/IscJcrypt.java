/*
 * Stand-in written from the client's callers (LoginDialog.login), not the real outside library.
 * The real class drives the USB key through a native library; this is a plain device stand-in
 * with no cryptographic meaning: it hands out plausible tokens so the sign-in flow can run
 * against the stand-in platform. Every int result is 0 for success.
 */
package isc.crypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * USB密钥设备（替身）
 */
public class IscJcrypt {
	private static final int OK = 0;
	private static final int ERR = -1;
	private static final String CERT_BEGIN = "-----BEGIN CERTIFICATE-----";
	private static final String CERT_END = "-----END CERTIFICATE-----";
	private static final String DEVICE_NO_FIELD = "deviceNo=";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Result text of the last clientHello, clientAuth or readCert call. */
	public String strResult = "";

	private String errMsg = "";
	private boolean opened = false;

	public IscJcrypt() {
	}

	/** Opens the key with its PIN; an empty PIN is refused. */
	public int openUsbKey(String pin) {
		if (pin == null || pin.isEmpty()) {
			return fail("PIN_INCORRECT");
		}
		opened = true;
		errMsg = "";
		return OK;
	}

	public String getErrMsg() {
		return errMsg;
	}

	/** Builds the client hello (a random hex string) into strResult. */
	public int clientHello(int type) {
		if (!opened) {
			return fail("DEVICE_NOT_OPENED");
		}
		byte[] random = new byte[32];
		RANDOM.nextBytes(random);
		strResult = hex(random);
		return OK;
	}

	/** Builds the client's answer to the server hello (a hash of it and the device number) into strResult. */
	public int clientAuth(String serverHello) {
		if (!opened) {
			return fail("DEVICE_NOT_OPENED");
		}
		if (serverHello == null || serverHello.isEmpty()) {
			return fail("INVALID_SERVER_HELLO");
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			strResult = hex(md.digest((serverHello + ":" + deviceNo()).getBytes(Charset.forName("UTF-8"))));
			return OK;
		} catch (Exception e) {
			return fail(e.getMessage());
		}
	}

	/** Reads the key's certificate (PEM text) into strResult. */
	public int readCert(int certType, int maxLength) {
		if (!opened) {
			return fail("DEVICE_NOT_OPENED");
		}
		String subject = "CN=stand-in key," + DEVICE_NO_FIELD + deviceNo();
		strResult = CERT_BEGIN + "\n"
				+ Base64.getEncoder().encodeToString(subject.getBytes(Charset.forName("UTF-8"))) + "\n"
				+ CERT_END;
		return OK;
	}

	/** Reads one field of a certificate read by readCert; every field gives the device number. */
	public String getCertInfo(String cert, int field) {
		if (cert == null || !cert.startsWith(CERT_BEGIN)) {
			fail("INVALID_CERT");
			return "";
		}
		String body = cert.substring(CERT_BEGIN.length(), cert.indexOf(CERT_END) < 0 ? cert.length() : cert.indexOf(CERT_END)).trim();
		try {
			String subject = new String(Base64.getDecoder().decode(body), Charset.forName("UTF-8"));
			int i = subject.indexOf(DEVICE_NO_FIELD);
			return i < 0 ? "" : subject.substring(i + DEVICE_NO_FIELD.length());
		} catch (IllegalArgumentException e) {
			fail("INVALID_CERT");
			return "";
		}
	}

	public int closeDevice() {
		opened = false;
		return OK;
	}

	/** The stand-in key's number: stable for this user on this machine. */
	private static String deviceNo() {
		String seed = System.getProperty("user.name", "") + "@" + System.getProperty("os.name", "");
		return String.format("ISC%010d", seed.hashCode() & 0x7fffffff);
	}

	private int fail(String msg) {
		errMsg = msg;
		return ERR;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
