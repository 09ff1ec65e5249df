/*
 * Reverse-geocodes a coordinate on a new thread and posts one message to the given handler, always
 * with what set to 1. Its data bundle holds an address string and the coordinates passed through
 * CommonMethods.roundDouble with 5. When the geocoder finds an address, the string is its lines
 * joined by commas plus the country name; otherwise it is the two rounded numbers joined by a
 * comma.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {

	public static void getAddressFromLocation(final double latitude, final double longitude,
			final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
				String result = null;
				try {
					// Only one result is requested; a null or empty list leaves result null and
					// leads to the coordinate fallback.
					List<Address> list = geocoder.getFromLocation(
							latitude, longitude, 1);
					
					if (list != null && list.size() > 0) {
						Address address = list.get(0);
						StringBuilder sb = new StringBuilder();
						// getMaxAddressLineIndex is -1 when there are no lines, so the text is
						// then just the country; with lines A and B and country C it becomes A, B,
						// C.
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							sb.append(address.getAddressLine(i)).append(", ");
						}
						sb.append(address.getCountryName());
						result = sb.toString();
					}
				} catch (IOException e) {
					Log.e(AppConstants.TAG, "Unable Connect to Geocoder", e);
				} finally {
					
					// The finally block sends the message even when getFromLocation throws, so the
					// handler always hears back exactly once.
					Message message = Message.obtain();
					message.setTarget(handler);
					if (result != null) {
						message.what = 1;
						Bundle bundle = new Bundle();
						double lat = CommonMethods.roundDouble( latitude, 5);
						double lng = CommonMethods.roundDouble( longitude, 5);
						bundle.putString("address", result);
						bundle.putDouble("latitude", lat);
						bundle.putDouble("longitude", lng);
						message.setData(bundle);
					} else {
						// Fall back to the rounded coordinates as the address text
						message.what = 1;
						Bundle bundle = new Bundle();
						double lat = CommonMethods.roundDouble( latitude, 5);
						double lng = CommonMethods.roundDouble( longitude, 5);
						result = lat+", "+lng;
						bundle.putString("address", result);
						bundle.putDouble("latitude", lat);
						bundle.putDouble("longitude", lng);
						message.setData(bundle);
					}
					message.sendToTarget();
				}
			}
		};
		thread.start();
	}
}
