/*
 * Shows up to 150 stored Wi-Fi places, nearest first, as a four-column table below a separate
 * header table. On each resume it rebuilds the header in table1 and fills table2 with 150 blank
 * rows. It then reads rows from the shared database in WifiActivity.db, ordered by the distance
 * column, and rebuilds table2 with that data. A one-shot layout listener then calls resizeRow,
 * which gives each body column and its header cell one shared width. Every view is created with
 * the static WifiActivity.act, so that activity's onCreate must have run before this fragment
 * resumes.
 */
package com.pelmetix.publicwifi;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class TabTwo extends Fragment 
{ 
	/**
	 * Set in onCreateView; every table builder looks up its tables through it, so none of them can
	 * run before onCreateView.
	 */
	public View view;

	public static final String TAG = "WIFI";	
	/**
	 * Used as the blank-table row count, as the array size in selectData and as the row bound in
	 * resizeRow(); the query's limit of 150 matches it.
	 */
	public static final int MAX = 150;
	public static int count;

	public static float desity;
	public TextView[] headerView;
	/**
	 * Indexed [row][column], with 5 slots but only columns 0 to 3 filled. appendRowBlank replaces
	 * it and appendRow replaces it again, so after onResume it holds the data rows' views.
	 */
	public TextView[][] tv;
	/**
	 * Per-column width chosen by resizeRow; a column whose measured widths are zero keeps its
	 * previous value here.
	 */
	public int[] cellwidth;
	public static DataInfo[] datainfo, datainfo2;
	
	View.OnClickListener ClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
		cellwidth = new int[5];
		// Pixels per dp, used to turn 40 dp row heights into pixels; for example, a density of 2.0
		// gives 80 px.
		desity = getResources().getDisplayMetrics().density;

		appendHeader();
		appendRowBlank();
		datainfo = selectData();
		// appendRow clears table2 again, so the blank rows from appendRowBlank are replaced rather
		// than filled.
		appendRow(datainfo);

		//리스트 너비 변경을 위해 리스너 달고  resizeRow()에서 너비 변경하고 다시 리스너 지움
		ViewTreeObserver vto = headerView[0].getViewTreeObserver();
		// Cell widths are only known after layout, so resizing waits for this listener.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				ViewTreeObserver obs = headerView[0].getViewTreeObserver();
				resizeRow();
				// Removed after the first call because setWidth causes another layout; otherwise
				// resizeRow would run on every layout pass.
				obs.removeGlobalOnLayoutListener(this);
			}
		});
	}	
	//Fragment가 더이상 보이지 않게 되면
	@Override
	public void onPause(){
		super.onPause();
	}
	
	//리스트 너비 맞춤
	public void resizeRow(){
		for(int j=0;j<4;j++)
		{
			// Takes the wider of the header cell and the first body cell; for example, a 120 px
			// header and a 90 px cell set the column to 120 px.
			if(headerView[j].getWidth()>tv[0][j].getWidth())
			{
				if(headerView[j].getWidth()!=0)
					cellwidth[j]=headerView[j].getWidth();
			}
			else
			{
				if(tv[0][j].getWidth()!=0)
					cellwidth[j]=tv[0][j].getWidth();
			}

			headerView[j].setWidth(cellwidth[j]);
			for(int i=0;i<MAX;i++){
				tv[i][j].setWidth(cellwidth[j]);
			}
		}
	}
	//리스트 너비 맞춤
	public void resizeRow(int cnt){
		for(int j=0;j<4;j++)
		{
			if(headerView[j].getWidth()>tv[0][j].getWidth())
			{
				if(headerView[j].getWidth()!=0)
					cellwidth[j]=headerView[j].getWidth();
			}
			else
			{
				if(tv[0][j].getWidth()!=0)
					cellwidth[j]=tv[0][j].getWidth();
			}

			headerView[j].setWidth(cellwidth[j]);
			for(int i=0;i<cnt;i++){
				tv[i][j].setWidth(cellwidth[j]);
			}
		}
	}

	public void appendHeader() {
		TableLayout tb1 =(TableLayout)view.findViewById(R.id.table1);
		// Removes the header left from an earlier resume, since onResume rebuilds it each time.
		tb1.removeAllViewsInLayout();

		headerView=new TextView[5];
		TableRow trh = new TableRow(WifiActivity.act);
		trh.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		for(int j=0;j<4;j++) 
		{
			headerView[j]=new TextView(WifiActivity.act);
			switch(j){
			case 0: headerView[j].setText("구명"); break;
			case 1: headerView[j].setText("분류"); break;
			case 2: headerView[j].setText("지역명"); break;
			case 3: headerView[j].setText("설치기관"); break;
			}
			headerView[j].setTextSize(16);
			headerView[j].setHeight((int) (40 * desity));
			headerView[j].setGravity(Gravity.TOP | Gravity.LEFT);
			headerView[j].setShadowLayer(1, 1, 1, Color.parseColor("#006400"));

			// Column 0 gets weight 1, so it takes the spare width; the other columns keep their
			// content width.
			if(j==0)
				trh.addView(headerView[j], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, (float) 1.0));
			else
				trh.addView(headerView[j], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, (float) 0.0));
		}
		tb1.addView(trh, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
	}  

	//테이블 틀 만들어주는 함수
	public void appendRowBlank() {
		tv=new TextView[MAX][5];
		TableLayout tb2 =(TableLayout)view.findViewById(R.id.table2);

		final ScrollView sv = (ScrollView) view.findViewById(R.id.scrollView1);
		// The ScrollView holds a single child, so table2 is detached here and re-added at the end.
		sv.removeAllViews();
		tb2.removeAllViewsInLayout();
		for(int i=1; i<(MAX+1);i++) //리스트 개수만큼 넣기
		{
			TableRow tr = new TableRow(WifiActivity.act);
			tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
			for(int j=0;j<4;j++) 
			{	
				tv[i-1][j]=new TextView(WifiActivity.act);
				switch(j){
				case 0: tv[i-1][j].setText(" "); break;
				case 1: tv[i-1][j].setText(" "); tv[i-1][j].setGravity(Gravity.RIGHT); break;
				case 2: tv[i-1][j].setText(" "); break;
				case 3: tv[i-1][j].setText(" "); break;
				}
				tv[i-1][j].setTextSize(16);
				tv[i-1][j].setHeight((int) (40 * desity));
				tv[i-1][j].setGravity(Gravity.TOP | Gravity.LEFT);
				tv[i-1][j].setBackgroundResource(R.drawable.rows);

				if(j==0)
					tr.addView(tv[i-1][j], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, (float) 1.0));
				else
					tr.addView(tv[i-1][j], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, (float) 0.0));
			}
			// Row ids are 1-based positions, so row index 0 has id 1.
			tr.setId(i); 
			tr.setBackgroundColor(Color.parseColor("#DFDFDF"));
			tr.setOnClickListener(ClickListener);

			tb2.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
		}
		sv.addView(tb2);
	}
	
	//테이블 틀에 실제 데이터 넣어주는 함수
	public void appendRow(DataInfo[] datainfo) {
		// selectData always returns MAX entries, so this also builds 150 rows, and the resize loop
		// over MAX stays in bounds.
		tv=new TextView[datainfo.length][5];
		TableLayout tb2 =(TableLayout)view.findViewById(R.id.table2);

		final ScrollView sv = (ScrollView) view.findViewById(R.id.scrollView1);
		sv.removeAllViews();
		tb2.removeAllViewsInLayout();
		//행(위치)이름
		for(int i=1; i<(datainfo.length+1);i++) //리스트 개수만큼 넣기
		{
			TableRow tr = new TableRow(WifiActivity.act);
			tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT));
			//열 개수 [1~4]에 경우에 텍스트 삽입
			for(int j=0;j<4;j++) 
			{	
				tv[i-1][j]=new TextView(WifiActivity.act);

				// selectData leaves null slots past the stored rows: those rows stay blank.
				if(datainfo[i-1] == null) tv[i-1][j].setText(" ");
				else switch(j){
				case 0: tv[i-1][j].setText(datainfo[i-1].GetGuNm()); break;
				case 1: tv[i-1][j].setText(datainfo[i-1].GetCate()); tv[i-1][j].setGravity(Gravity.RIGHT); break;
				case 2: tv[i-1][j].setText(datainfo[i-1].GetPlaceName()); break;
				case 3: tv[i-1][j].setText(datainfo[i-1].GetInstl_div()); break;
				}

				tv[i-1][j].setTextSize(16);
				tv[i-1][j].setHeight((int) (40 * desity));
				tv[i-1][j].setGravity(Gravity.TOP | Gravity.LEFT);
				tv[i-1][j].setBackgroundResource(R.drawable.rows);

				if(j==0)
					tr.addView(tv[i-1][j], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, (float) 1.0));
				else
					tr.addView(tv[i-1][j], new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, (float) 0.0));
			}
			tr.setId(i);
			tr.setBackgroundColor(Color.parseColor("#DFDFDF"));
			tr.setOnClickListener(ClickListener);

			tb2.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
		}
		sv.addView(tb2);
		// Requesting focus once the table is rebuilt sends input focus to the scroll view.
		sv.requestFocus();
	}
	
	//거리 순으로 150개 데이터 읽어옴
	private DataInfo[] selectData()
	{
		// Columns are read by position: 1 to 6 are the fields WifiActivity.insertDatainfo stores
		// after its null first value, and 7 is the distance it stores.
		Cursor result = WifiActivity.db.rawQuery("SELECT * FROM datainfo order by distance limit 150", null);
		result.moveToFirst();
		int i = 0;
		// Also replaces the static datainfo field, which onResume then assigns the same array.
		datainfo=new DataInfo[MAX];
		// Bounded by both MAX and the row count; for example, 40 rows fill entries 0 to 39 and
		// leave 110 nulls that appendRow shows blank. An empty result never reads the cursor.
		while((i < MAX) && (i < result.getCount()))
		{
			datainfo[i] = new DataInfo();
			datainfo[i].SetGuNm(result.getString(1));
			datainfo[i].SetCate(result.getString(2));
			datainfo[i].SetPlaceName(result.getString(3));
			datainfo[i].SetInstl_x(result.getString(4));
			datainfo[i].SetInstl_y(result.getString(5));
			datainfo[i].SetInstl_div(result.getString(6));
			i++;
			result.moveToNext();
		}	
		result.close();
		return datainfo;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{ 
		// Not attached here, because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.table, container, false); 
		return view;
	}
}
