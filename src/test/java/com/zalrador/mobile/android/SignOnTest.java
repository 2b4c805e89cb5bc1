/*
 * Checks what launching the app does with filled settings when the licence is refused and when the
 * host refuses connections; in both cases every feature button stays disabled and the lock button
 * stays enabled.
 */
package com.zalrador.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;

import java.net.ServerSocket;

import backoffice.BackOffice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignOnTest extends TestSupport {

	/**
	 * Every feature button from ZalradorTest.FEATURES is disabled while the lock button is
	 * enabled.
	 */
	static void assertSignedOff(Zalrador z) {
		for (int id : ZalradorTest.FEATURES)
			assertFalse(((ImageButton) z.findViewById(id)).isEnabled());
		assertTrue(z.findViewById(R.id.LockImageButton).isEnabled());
	}

	@Test
	public void licenceRefusedSendsARequestAndSaysNotLicensed() {
		fillSettings(host());
		Zalrador z = launch();
		assertTrue(awaitAlert().startsWith("This device is not licensed to run Contoso Mobile Manager."));

		BackOffice.Call auth = calls("Authenticate").get(0);
		// The sign-on call carries the device id and the settings values, sorted by name.
		assertEquals("{CustomerNumber=7001, DeviceID=" + Utility.getDeviceId()
				+ ", LoginPassword=secret, LoginUser=pat, Product=MM, Store=1}", new java.util.TreeMap<>(auth.params).toString());
		BackOffice.Call request = calls("RequestAuthentication").get(0);
		assertEquals("Android Pat Lee 5550100 MM", request.get("DeviceType") + " " + request.get("FirstName") + " "
				+ request.get("LastName") + " " + request.get("Phone") + " " + request.get("Product"));
		assertSignedOff(z);

		// Returning to the main screen sends no new call: the back office still holds only the
		// two.
		comeBack(z);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, office.calls.size());
	}

	@Test
	public void noServerShowsTheConnectionError() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a free port, so the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		fillSettings("http://127.0.0.1:" + port);
		Zalrador z = launch();
		assertTrue(awaitAlert().contains("Connection refused"));
		assertSignedOff(z);
		assertTrue(Utility.getToken() == null);
	}
}
