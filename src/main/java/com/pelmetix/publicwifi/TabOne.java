package com.pelmetix.publicwifi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * First tab: one button that replaces the stored places with the service's current ones.
 */
public class TabOne extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tabone, container, false);
		view.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 이전 데이타를 지우고 최신데이타로 업데이트
				WifiActivity.db.execSQL("DELETE FROM datainfo;");
				((WifiActivity) WifiActivity.act).startProgressBarThread2();
			}
		});
		return view;
	}
}
