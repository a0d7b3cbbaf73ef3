package com.bralevo.guard.android.teacher.model;

/**
 * The teacher's last own location.
 */
public class MyCurrentLocation {
	private double latitude;
	private double longitude;
	private String city;

	public MyCurrentLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
