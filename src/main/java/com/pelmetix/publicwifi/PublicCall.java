/*
 * Fetches the Wi-Fi place service over HTTP and turns its XML answer into DataInfo objects:
 * publiccall returns the raw body or null, and localcall takes that body, so a failed request
 * reaches localcall as null and comes back as null. localcall also stores the number of rows it
 * built in the static datacnt, which every call overwrites.
 */
package com.pelmetix.publicwifi;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Calls the Seoul open-data service and reads the Wi-Fi places out of its XML answer.
 */
public class PublicCall {

	public static final String TAG = "WIFI";
	public static int datacnt; // 마지막 응답의 row 개수

	// url 을 GET 으로 요청해 UTF-8 본문을 돌려준다. 요청이 실패하면 null.
	public static String publiccall(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The bytes are collected whole and decoded once at the end, so a multi-byte UTF-8
			// character split across two 4096-byte reads is not broken.
			for (int n; (n = in.read(buf)) != -1; )
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d(TAG, "publiccall E:[" + e + "]");
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	// 응답의 <row> 마다 DataInfo 하나를 만든다. 비어 있는 항목은 null 로 남는다.
	public static DataInfo[] localcall(String body) {
		if (body == null)
			return null;
		ArrayList<DataInfo> rows = new ArrayList<DataInfo>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body));
			DataInfo row = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Only elements between <row> and </row> are read; list_total_count and RESULT are
				// met while row is null, so they are skipped.
				if (type == XmlPullParser.START_TAG && parser.getName().equals("row")) {
					row = new DataInfo();
					rows.add(row);
				} else if (type == XmlPullParser.START_TAG && row != null) {
					String name = parser.getName();
					// nextText leaves the parser on the element's end tag; element names not in
					// the switch are read and dropped.
					String text = parser.nextText();
					if (text.length() == 0)
						text = null;
					switch (name) {
					case "GU_NM": row.SetGuNm(text); break;
					case "CATEGORY": row.SetCate(text); break;
					case "PLACE_NAME": row.SetPlaceName(text); break;
					case "INSTL_X": row.SetInstl_x(text); break;
					case "INSTL_Y": row.SetInstl_y(text); break;
					case "INSTL_DIV": row.SetInstl_div(text); break;
					}
				} else if (type == XmlPullParser.END_TAG && parser.getName().equals("row")) {
					row = null;
				}
			}
		} catch (XmlPullParserException | IOException e) {
			// Rows built before a parse error are kept, counted and returned.
			Log.d(TAG, "localcall E:[" + e + "]");
		}
		datacnt = rows.size();
		return rows.toArray(new DataInfo[datacnt]);
	}
}
