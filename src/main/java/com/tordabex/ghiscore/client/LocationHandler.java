/*
 * Resolves the device's country code, country name, administrative area and city from the network
 * provider's last known location, and keeps them for the rest of the app. init creates one shared
 * instance, and its constructor starts a background thread. That thread calls initInstance every
 * five seconds until a reverse-geocoding attempt succeeds. Each success saves the values to the
 * private "loc" preferences, and an attempt that throws reloads the values saved earlier.
 * getInstance must follow init, and the getters return null until one of these has run.
 */
package com.tordabex.ghiscore.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.Locale;

public class LocationHandler {
	private static LocationHandler oneAndOnly;
	/**
	 * Set only by the polling thread, once initInstance returns true, which ends its loop.
	 */
	private boolean initailized = false;

	private Context context;
	
	String countryCode;
	String country;
	String admArea;
	String city;
	
	private LocationHandler(Activity act) {
				
		// Only the application context is kept, so this object does not hold on to the Activity
		// passed to init.
		this.context = act.getApplicationContext();
		new Thread() {
			@Override
			public void run() {
				// A null last-known location returns false without loading cached values, so the
				// loop simply tries again five seconds later.
				while(!initailized) {
					initailized = initInstance();
					try {
						sleep(5000);
					} catch (InterruptedException e) {
						//do nothing
					}
				}
			}
		}.start();
	}
	
	public static void init(Activity act) {
		if (act == null) {
			throw new IllegalArgumentException("Activity cannot be null");
		}
		// Later calls keep the existing instance, even when they pass a different Activity.
		if (oneAndOnly == null) {
			oneAndOnly = new LocationHandler(act);
		}
	}
	
	public static LocationHandler getInstance() {
		if (oneAndOnly == null) {
			throw new IllegalStateException("LocationHandler has not been initialized, call \"init\" first.");
		}
		return oneAndOnly;
	}
	
	private boolean initInstance() {
		boolean result = false;
		try {
			
			LocationManager locMan = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	        Location loc = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        if (loc != null) {

	            Geocoder geoCoder = new Geocoder(context, Locale.US);
	            // Only the first address is used. An empty result list throws here, and the catch
	            // then reloads the cached values.
	            Address addr = geoCoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1).get(0);
	            synchronized(this) {
		            countryCode = addr.getCountryCode();
		            country = addr.getCountryName();
		            admArea = addr.getAdminArea();
		            // Falls back to the sub-administrative area when the address has no
		            // administrative area.
		            if (admArea == null) admArea = addr.getSubAdminArea();
		            city = addr.getLocality();
		            saveToSharedPreferences();
		            result = true;
	            }

	        }
		}
		catch (Exception e) {
			Log.w(LocationHandler.class.getName(), e);
			loadFromSharedPreferences();
		}
        
        return result;
         
	}
	
	private void saveToSharedPreferences() {
		SharedPreferences prefs = context.getSharedPreferences("loc", Context.MODE_PRIVATE);
		SharedPreferences.Editor edi = prefs.edit();
		// Blank values are skipped, so the key keeps its previously saved value instead of being
		// cleared.
		if (!isBlank(countryCode)) edi.putString("countryCode", countryCode);
		if (!isBlank(country)) edi.putString("country", country);
		if (!isBlank(admArea)) edi.putString("admArea", admArea);
		if (!isBlank(city)) edi.putString("city", city);
		edi.commit();
	}
	
	private synchronized void loadFromSharedPreferences() {
		SharedPreferences prefs = context.getSharedPreferences("loc", Context.MODE_PRIVATE);
		countryCode = prefs.getString("countryCode", null);
		country = prefs.getString("country", null);
		admArea = prefs.getString("admArea", null);
		city = prefs.getString("city", null);
	}

	public synchronized String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public synchronized String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public synchronized String getAdmArea() {
		return admArea;
	}

	public void setAdmArea(String admArea) {
		this.admArea = admArea;
	}

	public synchronized String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	private boolean isBlank(String s) {
		return ((s == null) || ("".equals(s)));
	}

	
}
