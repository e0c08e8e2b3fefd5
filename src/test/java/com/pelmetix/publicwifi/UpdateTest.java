/*
 * Drives the whole update against the local HTTP server from SeoulOpenApi, which serves
 * stubs/places.tsv and is reached through the http.proxyHost and http.proxyPort properties. Each
 * update taps TabOne's button, which empties datainfo and starts the download, then waits for the
 * progress dialog to close; the checks then read datainfo directly or TabTwo's table.
 */
package com.pelmetix.publicwifi;

import static com.pelmetix.publicwifi.WifiActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private HttpServer server;

	/**
	 * Runs after every test, so no later test inherits a stopped server's proxy setting or the
	 * closed port set in failedRequestsAreSkippedAndTheUpdateStillEnds.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Taps TabOne's button, then lets the main thread run until the progress dialog closes. */
	static void update(WifiActivity activity) throws InterruptedException {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
		// position 0 is TabOne.
		TabOne tab = (TabOne) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		tab.getView().findViewById(R.id.update).performClick();
		// Up to 600 waits of 50 ms, about 30 seconds; idling the main looper runs what has been
		// posted to the main thread, so the dialog gets a chance to close.
		for (int i = 0; i < 600 && activity.progressDialog.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(100, WifiActivity.progressrate);
	}

	private static void assertEachServedPlaceStoredOnce() throws Exception {
		// A set collapses repeated lines, and removing each stored place from it makes a second
		// copy of the same place fail the assertTrue.
		Set<String> served = new HashSet<>(Files.readAllLines(Paths.get("stubs/places.tsv"), StandardCharsets.UTF_8));
		Cursor c = WifiActivity.db.rawQuery("SELECT * FROM datainfo", null);
		assertEquals(served.size(), c.getCount());
		while (c.moveToNext()) {
			String place = c.getString(1) + "\t" + c.getString(2) + "\t" + c.getString(3) + "\t" + c.getString(4)
					+ "\t" + c.getString(5) + "\t" + c.getString(6);
			assertTrue(place, served.remove(place));
			// The distance is expected to be the plain Euclidean distance in degrees from the
			// launch fix; a place 0.003 east and 0.004 north of it gives 0.005.
			assertEquals(Math.hypot(c.getDouble(4) - WifiActivityTest.LNG, c.getDouble(5) - WifiActivityTest.LAT),
					c.getDouble(7), 1e-9);
		}
		c.close();
	}

	@Test
	public void updateStoresEachServedPlaceOnceWithItsDistance() throws Exception {
		server = SeoulOpenApi.start();
		WifiActivity activity = WifiActivityTest.launch().get();
		update(activity);
		assertEachServedPlaceStoredOnce();
		// The second update must not double the rows, because the button deletes them before
		// fetching again.
		update(activity);
		assertEachServedPlaceStoredOnce();
	}

	@Test
	public void nearestPlacesComeFirstAfterReturningToTheApp() throws Exception {
		server = SeoulOpenApi.start();
		ActivityController<WifiActivity> controller = WifiActivityTest.launch();
		update(controller.get());
		// After leaving and returning to the app, TabTwo's rows must list the stored places
		// nearest first, with every row after the seventh left blank.
		controller.pause().resume();
		TabTwo tab = WifiActivityTest.tabTwo(controller.get());
		String[] nearest = {"종로구|관광지|세종로 광장 북측|서울시", "종로구|전통시장|종로 중앙시장 입구|종로구",
				"중구|공원|남산 산책로 쉼터|서울시", "마포구|도서관|한강 어린이 도서관|마포구", "강남구|주민센터|역삼 주민센터 1층|강남구",
				"강남구|공원|도곡 근린공원 입구|서울시", "송파구|공원|호수공원 동문 광장|서울시"};
		for (int i = 0; i < nearest.length; i++)
			assertEquals(nearest[i], row(tab, R.id.table2, i));
		for (int i = nearest.length; i < TabTwo.MAX; i++)
			assertEquals(" | | | ", row(tab, R.id.table2, i));
	}

	@Test
	public void failedRequestsAreSkippedAndTheUpdateStillEnds() throws Exception {
		// Port 0 gives a free loopback port, and closing the socket leaves nothing listening
		// there, so routing HTTP through it as a proxy makes every request fail to connect and
		// publiccall return null.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		WifiActivity activity = WifiActivityTest.launch().get();
		update(activity);
		// Even with every request failing, the update must finish with the dialog closed and
		// nothing stored.
		assertEquals(0, DatabaseUtils.queryNumEntries(WifiActivity.db, "datainfo"));
	}

	@Test
	public void localcallReadsRowsAndLeavesEmptyElementsNull() {
		assertNull(PublicCall.localcall(null));
		// An answer with no row gives an empty array, while a null body gives null.
		assertEquals(0, PublicCall.localcall("<PublicWiFiPlaceInfo><list_total_count>0</list_total_count>"
				+ "<RESULT><CODE>INFO-200</CODE><MESSAGE>없음</MESSAGE></RESULT></PublicWiFiPlaceInfo>").length);
		assertEquals(0, PublicCall.datacnt);
		DataInfo[] rows = PublicCall.localcall("<PublicWiFiPlaceInfo><row><GU_NM>중구</GU_NM><CATEGORY>공원</CATEGORY>"
				+ "<PLACE_NAME>쉼터</PLACE_NAME><INSTL_X></INSTL_X><INSTL_Y>37.55</INSTL_Y><INSTL_DIV>서울시</INSTL_DIV></row>"
				+ "</PublicWiFiPlaceInfo>");
		assertEquals(1, PublicCall.datacnt);
		// The empty INSTL_X element comes back as null, not as an empty string.
		assertEquals("중구|공원|쉼터|null|37.55|서울시", rows[0].GetGuNm() + "|" + rows[0].GetCate() + "|"
				+ rows[0].GetPlaceName() + "|" + rows[0].GetInstl_x() + "|" + rows[0].GetInstl_y() + "|" + rows[0].GetInstl_div());
	}

	@Test
	public void byteArrayToHexPercentEncodesEachByte() {
		// Each UTF-8 byte becomes %xx in lowercase hex, and "중구" has six bytes; an empty array
		// gives null.
		assertEquals("%ec%a4%91%ea%b5%ac", WifiActivity.byteArrayToHex("중구".getBytes(StandardCharsets.UTF_8)));
		assertNull(WifiActivity.byteArrayToHex(new byte[0]));
	}
}
