/*
 * Describes one map place as a name, address, city, search keyword, service id and coordinates,
 * and travels between screens as a Parcelable. writeToParcel and CREATOR must handle the fields in
 * the same order: five strings, then two doubles. getTitle and getSubtitle only return name and
 * address under list-facing names.
 */
package com.mirotec.client.framework.map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place on the map: a search result, the current location or a post's position. The result
 * list shows name as the title and address as the subtitle; id is the search service's id.
 */
public class MapInfo implements Parcelable {

	/**
	 * Left null for a location fix. MapManagerImpl fills it for Geocoder results with their
	 * coordinates.
	 */
	private String id;
	private String name;
	private String address;
	private String city;
	private String keyword;
	private double latitude;
	private double longitude;

	public MapInfo() {
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTitle() { return name; }
	public String getSubtitle() { return address; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getKeyword() { return keyword; }
	public void setKeyword(String keyword) { this.keyword = keyword; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }

	@Override
	public String toString() {
		return "MapInfo[" + id + " " + name + " " + address + " " + city + " " + latitude + "," + longitude + "]";
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(keyword);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Creator<MapInfo> CREATOR = new Creator<MapInfo>() {
		@Override
		public MapInfo createFromParcel(Parcel in) {
			// Reads back in exactly the written order. A new field must be added at the same spot
			// in both methods, or every later field is read wrong.
			MapInfo info = new MapInfo();
			info.id = in.readString();
			info.name = in.readString();
			info.address = in.readString();
			info.city = in.readString();
			info.keyword = in.readString();
			info.latitude = in.readDouble();
			info.longitude = in.readDouble();
			return info;
		}

		@Override
		public MapInfo[] newArray(int size) {
			return new MapInfo[size];
		}
	};
}
