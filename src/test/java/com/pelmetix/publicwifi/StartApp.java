package com.pelmetix.publicwifi;

import static com.pelmetix.publicwifi.WifiActivityTest.row;

import android.app.ActionBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, against the stubs/ stand-in of the Seoul open-data service, and
 * prints what its screen shows. Run by name: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = SeoulOpenApi.start();
		System.out.println("Seoul open-data stand-in: " + server.getAddress());
		WifiActivity activity = WifiActivityTest.launch().get();
		System.out.println("location: " + activity.curlat + ", " + activity.curlng);
		ActionBar bar = activity.getActionBar();
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println("tab " + i + ": " + bar.getTabAt(i).getText());
		TabTwo tab = WifiActivityTest.tabTwo(activity);
		System.out.println(row(tab, R.id.table1, 0));
		for (int i = 0; i < TabTwo.MAX && !row(tab, R.id.table2, i).equals(" | | | "); i++)
			System.out.println(row(tab, R.id.table2, i));
		server.stop(0);
	}
}
