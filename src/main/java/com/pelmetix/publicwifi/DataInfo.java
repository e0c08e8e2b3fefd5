package com.pelmetix.publicwifi;

/**
 * One public Wi-Fi place: district, category, place name, longitude (x), latitude (y), installer
 * and its distance from the current location.
 */
public class DataInfo {

	private String GuNm, Cate, PlaceName, Instl_x, Instl_y, Instl_div;
	private double Distance;

	public String GetGuNm() { return GuNm; }
	public void SetGuNm(String guNm) { GuNm = guNm; }

	public String GetCate() { return Cate; }
	public void SetCate(String cate) { Cate = cate; }

	public String GetPlaceName() { return PlaceName; }
	public void SetPlaceName(String placeName) { PlaceName = placeName; }

	public String GetInstl_x() { return Instl_x; }
	public void SetInstl_x(String instl_x) { Instl_x = instl_x; }

	public String GetInstl_y() { return Instl_y; }
	public void SetInstl_y(String instl_y) { Instl_y = instl_y; }

	public String GetInstl_div() { return Instl_div; }
	public void SetInstl_div(String instl_div) { Instl_div = instl_div; }

	public double GetDistance() { return Distance; }
	public void SetDistance(double distance) { Distance = distance; }
}
