/*
 * Sugar ORM entity in which each instance is one stored row of a location fix. It holds longitude,
 * latitude and altitude as text plus a mid string, read and written through plain getters and
 * setters.
 */
package com.evlarix.entity;

import com.orm.SugarRecord;

public class GpsInfo extends SugarRecord{

	
	private String gps_longitude;
	private String gps_latitude;
	private String gps_altitude;
	private String mid;
	
	public String getGps_longitude() {
		return gps_longitude;
	}
	public void setGps_longitude(String gps_longitude) {
		this.gps_longitude = gps_longitude;
	}
	public String getGps_latitude() {
		return gps_latitude;
	}
	public void setGps_latitude(String gps_latitude) {
		this.gps_latitude = gps_latitude;
	}
	public String getGps_altitude() {
		return gps_altitude;
	}
	
	public void setGps_altitude(String gps_altitude) {
		this.gps_altitude = gps_altitude;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	
	public GpsInfo(String gps_longitude, String gps_latitude, String gps_altitude, String mid) {
		super();
		this.gps_longitude = gps_longitude;
		this.gps_latitude = gps_latitude;
		this.gps_altitude = gps_altitude;
		this.mid = mid;
	}
	/**
	 * Sugar ORM builds rows read from the database through this empty constructor, so it must
	 * stay.
	 */
	public GpsInfo(){}

}
