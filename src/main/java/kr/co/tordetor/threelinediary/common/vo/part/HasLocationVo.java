/*
 * Adds a location to the timezone and language layers, extending both toMap and update so each
 * carries all three values.
 */
package kr.co.tordetor.threelinediary.common.vo.part;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

public abstract class HasLocationVo extends HasTimeZoneVo {

    // relative VO fields
    public static final String DB_KEY_LOCATION    = "location";

    protected LocationVo location;

    public LocationVo getLocation() {
        return location;
    }

    public void setLocation( final LocationVo location ) {
        this.location = location;
    }

    /**
     * The map comes from the parent chain already holding the language code and timezone id.
     */
    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        final FBHashMap result = super.toMap();
        // The LocationVo object itself is put here, not the result of its own toMap.
        result.put( DB_KEY_LOCATION,      location );
        return result;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void update( final HasLocationVo source ) {
        // super.update copies language and timezone first, so source must not be null.
        super.update( source );
        this.location = source.location;
    }

}
