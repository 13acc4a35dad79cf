/*
 * Serializable point with a name, latitude and longitude. It can be filled from an Android Address
 * and flattened by toMap under the short keys "lat", "lng" and "name".
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import android.location.Address;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

public class LocationVo implements Serializable, FirebaseUpdatable {

    public static final String DB_KEY_LATITUDE  = "lat";
    public static final String DB_KEY_LONGITUDE = "lng";
    public static final String DB_KEY_NAME      = "name";

    // object fields
    private String name;
    private double lng;
    private double lat;

    public LocationVo() {
    }

    /**
     * Takes the first address line as the name.
     */
    public LocationVo( final Address address ) {

        this.lng    = address.getLongitude();
        this.lat    = address.getLatitude();
        this.name   = address.getAddressLine(0);
    }

    public String getName() {
        return name;
    }

    public void setName( final String name ) {
        this.name = name;
    }

    public double getLng() {
        return lng;
    }

    public void setLng( final double lng ) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat( final double lat ) {
        this.lat = lat;
    }

    /**
     * Updates only the coordinates; the name stays whatever it was before.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setAddress( final Address address )
    {
        this.lng = address.getLongitude();
        this.lat = address.getLatitude();
    }

    /**
     * Builds a new map on each call; each coordinate is put with 0.0 as an extra argument, and the
     * name without one.
     */
    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        final FBHashMap result = new FBHashMap();
        result.put( DB_KEY_NAME,      name               );
        result.put( DB_KEY_LONGITUDE, lng,              0.0 );
        result.put( DB_KEY_LATITUDE,  lat,              0.0 );
        return result;
    }
}
