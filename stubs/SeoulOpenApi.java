/*
 * Stand-in for the Seoul open-data service (openapi.seoul.go.kr:8088), which can't be reached here.
 * It answers GET /{key}/xml/PublicWiFiPlaceInfo/{start}/{end}/{district} on this machine with the
 * service's XML, computed from the made-up places in stubs/places.tsv (district, category, place,
 * x, y, installer): that district's places, rows start to end counted from 1, and INFO-200 with no
 * row where none match. Runs and tests point the app at it with http.proxyHost / http.proxyPort.
 */
package com.pelmetix.publicwifi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class SeoulOpenApi {

	/** Starts the server on a free loopback port and points the JVM's HTTP proxy setting at it. */
	public static HttpServer start() throws IOException {
		final List<String> places = Files.readAllLines(Paths.get("stubs/places.tsv"), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// "", key, "xml", "PublicWiFiPlaceInfo", start, end, district (already decoded)
			String[] path = exchange.getRequestURI().getPath().split("/");
			if (path.length != 7 || !path[2].equals("xml") || !path[3].equals("PublicWiFiPlaceInfo")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			int start = Integer.parseInt(path[4]), end = Integer.parseInt(path[5]), total = 0;
			StringBuilder rows = new StringBuilder();
			for (String line : places) {
				String[] p = line.split("\t", -1);
				if (!p[0].equals(path[6]) || ++total < start || total > end)
					continue;
				rows.append("<row><GU_NM>").append(p[0]).append("</GU_NM><CATEGORY>").append(p[1])
						.append("</CATEGORY><PLACE_NAME>").append(p[2]).append("</PLACE_NAME><INSTL_X>").append(p[3])
						.append("</INSTL_X><INSTL_Y>").append(p[4]).append("</INSTL_Y><INSTL_DIV>").append(p[5])
						.append("</INSTL_DIV></row>");
			}
			String result = rows.length() > 0 ? "<CODE>INFO-000</CODE><MESSAGE>정상 처리되었습니다</MESSAGE>"
					: "<CODE>INFO-200</CODE><MESSAGE>해당하는 데이터가 없습니다.</MESSAGE>";
			byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PublicWiFiPlaceInfo><list_total_count>" + total
					+ "</list_total_count><RESULT>" + result + "</RESULT>" + rows + "</PublicWiFiPlaceInfo>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		return server;
	}
}
