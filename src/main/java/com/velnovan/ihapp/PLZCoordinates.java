/*
 * Holds one postal code with its longitude, latitude, GMT and Treffer ints, set once in the
 * constructor and read through getters.
 */
package com.velnovan.ihapp;

public class PLZCoordinates {
	
	String PLZ;
	/**
	 * Package-private, so code in this package can still change the fields directly.
	 */
	int Longitude, Latitude, GMT, Treffer;
	
	public PLZCoordinates(String PLZ, int Longitude, int Latitude, int GMT, int Treffer){
		this.PLZ = PLZ;
		this.Longitude = Longitude;
		this.Latitude = Latitude;
		this.GMT = GMT;
		this.Treffer = Treffer;
	}
	
	
	public String getPLZ(){
		return this.PLZ;
	}
	
	public int getLongitude(){
		return this.Longitude;
	}
	
	public int getLatitude(){
		return this.Latitude;
	}
	
	public int getGMT(){
		return this.GMT;
	}
	
	public int getTreffer(){
		return this.Treffer;
	}
}
