/*
 * Holds name/value pairs in a HashMap, so each name appears at most once, and lets them cross an
 * Android Parcel or be joined into a comma-separated name=value string. The Parcel form is an int
 * count followed, for each pair, by the name's bytes and then the value's bytes. The private
 * constructor reads back that same order.
 */
package com.dralero.dev.keyserver;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class SubjectNames implements Parcelable {

	private HashMap<String, String> entries;

	/**
	 * Rebuilds the map from a Parcel by reading the count, then that many byte-array pairs in
	 * name, value order; a pair whose read throws is skipped and the loop goes on.
	 */
	private SubjectNames(Parcel source) {
		entries = new HashMap<String, String>();
		int count = source.readInt();
		for (int i = 0; i < count; i++) {
			try {
				entries.put(new String(source.createByteArray()), new String(source.createByteArray()));
			} catch (Exception e) {
				
			}
		}
	}

	public SubjectNames() {
		entries = new HashMap<String, String>();
	}
	
	/**
	 * A repeated name replaces its earlier value.
	 */
	public void add(String name, String value) {
		entries.put(name, value);
	}

	public static final Creator<SubjectNames> CREATOR = new Creator<SubjectNames>() {

		@Override
		public SubjectNames createFromParcel(Parcel source) {
			return new SubjectNames(source);
		}

		@Override
		public SubjectNames[] newArray(int size) {
			return new SubjectNames[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(entries.size());
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			dest.writeByteArray(entry.getKey().getBytes());
			dest.writeByteArray(entry.getValue().getBytes());
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("subNames :\n");
		sb.append("size is ").append(entries.size()).append("\n");

		for (Map.Entry<String, String> entry : entries.entrySet()) {
			sb.append(entry.getKey()).append(":").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * Puts a comma after each pair except the last by comparing a running count with the map size,
	 * giving for example "CN=a,O=b" for two entries in HashMap iteration order, or an empty string
	 * for an empty map.
	 */
	public String getDn() {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue());
			count++;
			if (count < entries.size()) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
}
