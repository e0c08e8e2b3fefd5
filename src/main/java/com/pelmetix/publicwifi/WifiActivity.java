package com.pelmetix.publicwifi;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Hosts the two tabs and owns the database, context and activity references that the tab fragments
 * read statically.
 */
public class WifiActivity extends FragmentActivity implements ActionBar.TabListener, LocationListener{

	LocationManager mLocMan;
	String mProvider;
	public double curlng, curlat;
	public double diffLng, diffLat;
	int mCount;
	public static final String TAG = "WIFI";

	public static final int MAX = 200;
	public static final int DATACALL = 200;

	public ProgressDialog progressDialog;
	public static int progressrate=0; // 프로그래스 콜백 함수 값
	public static int datacnt; //데이타 카운트
	private volatile Thread theProgressBarThread2; //현재 작업 스레드

	public static Context con;
	public static Activity act;

	public double distance; //거리
	public static DataInfo[] datainfo, datainfo2;

	public String[] GuString = {"강남구","강동구","강북구","강서구","관악구","광진구","구로구","노원구",
			"도봉구","동대문구","동작구","마포구","서대문구","서초구","성동구","성북구","송파구","양천구",
			"영등포구","용산구","은평구","종로구","중구","중랑구"};
	
	// 데이터베이스  관련
	public static DataInfoHelper mHelper = null;
	public static SQLiteDatabase db;
	
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide fragments for each of the
	 * sections. We use a {@link android.support.v4.app.FragmentPagerAdapter} derivative, which
	 * will keep every loaded fragment in memory. If this becomes too memory intensive, it
	 * may be best to switch to a {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	static ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		////////////////////////////////////////////////////////////////////////////////////////////////////////Database Start
		mHelper = new DataInfoHelper(this);
		// db and act are set here, before the pager adapter creates the fragments that use them.
		db = mHelper.getWritableDatabase();
		con=this; // 컨텍스트 설정
		WifiActivity.act=this; //act설정
		mCount = 0;
		mLocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create the adapter that will return a fragment for each of the
		// primary sections of the app.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Pager swipes and tab taps update each other so both stay on the same page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			actionBar.addTab(
					actionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}		
	}

	// 데이터 베이스에 id,구명,분류,지역명,경도,위도,설치기관,거리를 저장
	private void insertDatainfo(DataInfo[] data) throws IOException{
		// Bounded by datacnt, the count from the last PublicCall response, not by data.length. The
		// leading null lets SQLite assign the id; values follow column order district, category,
		// place, x, y, installer, distance. String.valueOf stores a null field as the text "null".
		for(int i = 0; i < datacnt; i++){
			String execsql =  "INSERT INTO datainfo VALUES(null,?,?,?,?,?,?,?);";
			Object[] bindArgs = {
					String.valueOf(data[i].GetGuNm()),
					String.valueOf(data[i].GetCate()),
					String.valueOf(data[i].GetPlaceName()),
					String.valueOf(data[i].GetInstl_x()),
					String.valueOf(data[i].GetInstl_y()),
					String.valueOf(data[i].GetInstl_div()),
					data[i].GetDistance()
			};
			try{
				Log.d(TAG, execsql);
				db.execSQL(execsql, bindArgs);
			}catch(SQLException e){
				Log.d(TAG,"insert E:[" + e + "]");
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wifi, menu);
		return true;
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */ 
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}		

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			Fragment fragment = null;
			switch(position) {
			case 0:
				fragment = new TabOne();				
				break;
			case 1:
				fragment = new TabTwo();				
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * A dummy fragment representing a section of the app, but that simply
	 * displays dummy text.
	 */
	public static class DummySectionFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_wifi_dummy, container, false);
			TextView dummyTextView = (TextView) rootView.findViewById(R.id.section_label);
			dummyTextView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
			return rootView;
		}
	}

	// 가장 좋은 위치 제공자의 마지막 위치로 시작하고, 화면이 보이는 동안 위치를 받는다.
	@Override
	public void onResume(){
		super.onResume();
		mProvider = mLocMan.getBestProvider(new Criteria(), true);
		if (mProvider == null)
			return;
		Location last = mLocMan.getLastKnownLocation(mProvider);
		if (last != null)
			onLocationChanged(last);
		mLocMan.requestLocationUpdates(mProvider, 0, 0, this);
	}

	@Override
	public void onPause(){
		super.onPause();
		mLocMan.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		curlat = location.getLatitude();
		curlng = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	//ProgressBar 스레드를 실행하는 메소드
	public synchronized void startProgressBarThread2() { 

		// 기존의 작업 스레드가 실행중인지 체크
		if( WifiActivity.this.theProgressBarThread2 == null) { // 작업 스레드 생성 및 시작
			// Only one worker runs at a time; while one exists, further calls do nothing. The user
			// cannot dismiss the dialog; it closes when progress reaches 100.
			WifiActivity.this.theProgressBarThread2 = new Thread(null, backgroundTread2, "startProgressBarThread2");
			WifiActivity.this.theProgressBarThread2.start();

			progressDialog = new ProgressDialog(act);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("최신데이타로 업데이트중입니다.잠시만 기다리십시요 ...");
			progressDialog.incrementProgressBy(1);
			progressDialog.setMax(100);
			progressDialog.setProgress(0);
			progressDialog.show();		
		}
	}
	//작업 스레드에서 직접적으로 UI 스레드를 접근하지 않도록 Handler 를 통해 ProgressBar 의 progress 설정을 변경하도록 함
	private Runnable backgroundTread2 = new Runnable() {
		// Created along with the Runnable while the activity is constructed on the main thread, so
		// handleMessage runs there and may touch the dialog.
		Handler progressBarHandle2 = new Handler() {
			public void handleMessage(Message msg) {
				progressDialog.setProgress(progressrate);
				progressDialog.setMessage("데이타를 저장중입니다.잠시만 기다리십시요 ..." + progressrate + "%");

				if(progressrate == 100)
					stopProgressBarThread2();
			}
		};
		//구별로 데이터를 받아와 거리를 계산해 저장하고 진행률을 갱신한다.
		public void run() { 

			// A thread that is no longer the current worker, e.g. after stopProgressBarThread2,
			// does no work.
			if( Thread.currentThread() == WifiActivity.this.theProgressBarThread2 ) {
				
				// Integer division: with 24 districts prate is 4, so progress runs 4, 8, ... 92
				// and the last district is forced to 100.
				int prate = 100/GuString.length;
				
				for (int i=0; i < GuString.length; i++){
					byte[] utf = null;
					try {
						utf = GuString[i].getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The district name is sent as percent-encoded UTF-8; rows 1 to 200 are
					// requested per district.
					String url = "http://openapi.seoul.go.kr:8088/YOUR_API_KEY/xml/PublicWiFiPlaceInfo/1/200/" + byteArrayToHex(utf);
					DataInfo[] data = PublicCall.localcall(PublicCall.publiccall(url));					
					// Must be read after localcall, since insertDatainfo loops up to datacnt.
					datacnt = PublicCall.datacnt;
					if(data != null){
						try {
							calcDistance(data, datacnt);
							insertDatainfo(data);
						} catch (IOException e) {
							Toast.makeText( con, "datacall IOException:[" + e.toString() + "]" , Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
					
					if (i == GuString.length -1)
						progressrate = 100;
					else
						progressrate = (i+1) * prate;
					progressBarHandle2.sendMessage(progressBarHandle2.obtainMessage());
				}
			}
		}
	};

	/**
	 * Clears the field before interrupting so a new worker can be started; the dialog is dismissed
	 * even when no worker exists.
	 */
	public synchronized void stopProgressBarThread2() {

		if( WifiActivity.this.theProgressBarThread2 != null ) {
			Thread tmpThread = WifiActivity.this.theProgressBarThread2;
			WifiActivity.this.theProgressBarThread2 = null;
			tmpThread.interrupt();
		}
		if (progressDialog != null)
			progressDialog.dismiss(); 
	}

	//거리 계산하기
	static double getDistance(final double width, final double height ) {
		// Straight-line distance on degree differences, e.g. 0.03 and 0.04 give 0.05; the unit is
		// degrees, not metres, and the value is used to order rows.
		return Math.sqrt( Math.pow(width, 2) + Math.pow( height, 2) ); 
	}

	private void calcDistance(DataInfo[] data, int count) {
		for(int i = 0; i < count; i++){
			diffLng = diffLat = Double.POSITIVE_INFINITY; // 좌표가 없는 곳은 거리를 모르므로 맨 뒤로
			if(data[i].GetInstl_x() != null)
				diffLng = Math.abs( Double.parseDouble(data[i].GetInstl_x()) -  curlng ); // 경도 차이
			if(data[i].GetInstl_y() != null)
				diffLat = Math.abs( Double.parseDouble(data[i].GetInstl_y()) -  curlat ); // 위도 차이
			data[i].SetDistance(getDistance(diffLng, diffLat)); // 거리 계산
		}

	}
	/**
	 * Percent-encodes each byte as "%" plus two lowercase hex digits; null or empty input gives
	 * null.
	 */
	public static String byteArrayToHex(byte[] ba) { 
		if (ba == null || ba.length == 0) { 
			return null; 
		} 
		StringBuffer sb = new StringBuffer(ba.length * 2); 
		for (int x = 0; x < ba.length; x++) { 
			// 0xff & drops sign extension and the leading "0" pads single digits: 0x05 gives "005"
			// then "05", and -22 gives "0ea" then "ea".
			String hexNumber = "0" + Integer.toHexString(0xff & ba[x]); 
			sb.append("%" + hexNumber.substring(hexNumber.length() - 2)); 
		} 
		return sb.toString(); 
	}
}
