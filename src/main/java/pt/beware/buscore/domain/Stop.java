package pt.beware.buscore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A bus stop. Its zone is a foreign OperatorZone (only the id is needed to store it); its
 * stop-lines are read back from the StopLine table.
 */
@DatabaseTable(tableName = "Stop")
public class Stop implements Parcelable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "zoneId")
    private OperatorZone zone;
    @DatabaseField
    private int distritoId;
    @DatabaseField
    private int concelhoId;
    @DatabaseField
    private int freguesiaId;
    @ForeignCollectionField
    private Collection<StopLine> stopLineCollection;

    public Stop() {
    }

    public Stop(int id, String name, double latitude, double longitude, OperatorZone zone) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zone = zone;
    }

    public int getId() { return id; }

    public String getStopName() { return name; }

    /**
     * The name shown in lists and headers; falls back to the stop name.
     */
    public String getDisplayName() {
        return displayName == null || displayName.isEmpty() ? name : displayName;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public OperatorZone getZone() { return zone; }

    public int getZoneId() { return zone == null ? -1 : zone.getId(); }

    public int getDistritoId() { return distritoId; }

    public int getConcelhoId() { return concelhoId; }

    public int getFreguesiaId() { return freguesiaId; }

    /**
     * A copy of the stop-lines that pass here, so a caller may stop iterating early without
     * leaving a database cursor open. Empty for a stop that did not come from the database.
     */
    public Collection<StopLine> getStopLineCollection() {
        return stopLineCollection == null ? new ArrayList<>() : new ArrayList<>(stopLineCollection);
    }

    @Override
    public String toString() { return getDisplayName(); }

    // Parcelable: the stop-lines are not carried; the zone goes as its id and name.

    protected Stop(Parcel in) {
        id = in.readInt();
        name = in.readString();
        displayName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        if (in.readByte() != 0) zone = new OperatorZone(in.readInt(), in.readString());
        distritoId = in.readInt();
        concelhoId = in.readInt();
        freguesiaId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeByte((byte) (zone == null ? 0 : 1));
        if (zone != null) {
            dest.writeInt(zone.getId());
            dest.writeString(zone.getName());
        }
        dest.writeInt(distritoId);
        dest.writeInt(concelhoId);
        dest.writeInt(freguesiaId);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel in) { return new Stop(in); }

        @Override
        public Stop[] newArray(int size) { return new Stop[size]; }
    };
}
