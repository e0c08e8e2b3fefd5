/*
 * Launches WifiActivity under Robolectric with the location permission granted and a simulated GPS
 * fix at LAT/LNG, and offers the helpers that the other tests share: launch, fix, tabTwo and row.
 * Its own tests check that the two action-bar tabs and the pager follow each other, that TabTwo
 * starts with a header row and MAX blank rows, that fixes move curlat/curlng and stop doing so
 * after pause, and that DummySectionFragment shows its section number.
 */
package com.pelmetix.publicwifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

	/**
	 * UpdateTest measures each stored distance from this point, so it must match the fix that
	 * launch gives.
	 */
	static final double LAT = 37.5665, LNG = 126.9780; // 서울시청

	/** Grants the location permission as installing does, gives a fix in Seoul and launches the app. */
	static ActivityController<WifiActivity> launch() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The fix is simulated before the activity is built, and the tests expect curlat/curlng to
		// equal it right after launch.
		fix(LAT, LNG);
		return Robolectric.buildActivity(WifiActivity.class).setup();
	}

	/** The phone's GPS reports a fix. */
	static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
		// Idling delivers the fix to listeners on the main thread before fix returns, so callers
		// can assert at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TabTwo tabTwo(WifiActivity activity) {
		// Position 1 of the pager is TabTwo, under the tag FragmentPagerAdapter gives its pages.
		return (TabTwo) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
	}

	/** The texts of row i of one of TabTwo's tables, joined by "|". */
	static String row(TabTwo tab, int table, int i) {
		TableRow tr = (TableRow) ((TableLayout) tab.view.findViewById(table)).getChildAt(i);
		String row = "";
		for (int j = 0; j < tr.getChildCount(); j++)
			row += (j > 0 ? "|" : "") + ((TextView) tr.getChildAt(j)).getText();
		return row;
	}

	@Test
	public void launchShowsTwoLinkedTabsAndAnEmptyTable() {
		WifiActivity activity = launch().get();
		ActionBar bar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(2, bar.getTabCount());
		assertEquals(activity.getString(R.string.title_section1), bar.getTabAt(0).getText());
		assertEquals(activity.getString(R.string.title_section2), bar.getTabAt(1).getText());

		// Selecting the tab must move the pager, and moving the pager must select the tab.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, WifiActivity.mViewPager.getCurrentItem());
		WifiActivity.mViewPager.setCurrentItem(0);
		assertEquals(0, bar.getSelectedNavigationIndex());

		TabTwo tab = tabTwo(activity);
		assertEquals("구명|분류|지역명|설치기관", row(tab, R.id.table1, 0));
		TableLayout body = (TableLayout) tab.view.findViewById(R.id.table2);
		assertEquals(TabTwo.MAX, body.getChildCount());
		for (int i = 0; i < TabTwo.MAX; i++)
			assertEquals(" | | | ", row(tab, R.id.table2, i));
	}

	@Test
	public void fixesMoveTheOriginOnlyWhileTheAppIsShown() {
		ActivityController<WifiActivity> controller = launch();
		WifiActivity activity = controller.get();
		assertEquals(LAT, activity.curlat, 0);
		assertEquals(LNG, activity.curlng, 0);
		fix(37.5, 127.0);
		assertEquals(37.5, activity.curlat, 0);
		assertEquals(127.0, activity.curlng, 0);
		// After pause, a new fix must no longer change curlat.
		controller.pause();
		fix(35.1, 129.0);
		assertEquals(37.5, activity.curlat, 0);
	}

	@Test
	public void dummySectionShowsItsNumber() {
		// The fragment is hosted in a plain FragmentActivity, so it needs no WifiActivity or
		// location setup.
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		WifiActivity.DummySectionFragment fragment = new WifiActivity.DummySectionFragment();
		Bundle args = new Bundle();
		args.putInt(WifiActivity.DummySectionFragment.ARG_SECTION_NUMBER, 3);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertEquals("3", ((TextView) fragment.getView().findViewById(R.id.section_label)).getText().toString());
	}
}
