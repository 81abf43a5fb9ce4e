package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A line variant. The going (Ida) and return (Volta) variants of one service are two rows that
 * share id; hasReturn is true on the return row. lineKey is the row's own key, which the
 * StopLine table points at.
 */
@DatabaseTable(tableName = "Line")
public class Line implements Comparable<Line> {

    @DatabaseField(generatedId = true)
    private int lineKey;
    @DatabaseField
    private int id;
    @DatabaseField(columnName = "CompanyId")
    private String companyId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String returnName;
    @DatabaseField
    private boolean hasReturn;
    @DatabaseField
    private int operatorId;
    @ForeignCollectionField(orderColumnName = "orderPath")
    private Collection<StopLine> stopLines;

    public Line() {
    }

    public Line(int id, String companyId, String name, boolean hasReturn) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.hasReturn = hasReturn;
    }

    public int getId() { return id; }

    public String getCompanyId() { return companyId; }

    public String getName() { return name; }

    public String getReturnName() { return returnName; }

    public boolean hasReturn() { return hasReturn; }

    public int getOperatorId() { return operatorId; }

    /**
     * The stop-lines as given, for saving them with this line.
     */
    public Collection<StopLine> getStopLines() { return stopLines; }

    /**
     * Sets the stop-lines, e.g. those of both trips of the service.
     */
    public void setStopLines(Collection<StopLine> stopLines) { this.stopLines = stopLines; }

    /**
     * The stops of the going or the return trip, in path order.
     */
    public List<Stop> getStops(boolean isReturn) {
        List<Stop> stops = new ArrayList<>();
        if (stopLines == null) return stops;
        for (StopLine stopLine : stopLines) {
            if (stopLine.isReturn() == isReturn) stops.add(stopLine.getStop());
        }
        return stops;
    }

    /**
     * Number part of CompanyId first ("L3" before "12A"); ids without digits go last.
     */
    @Override
    public int compareTo(Line other) {
        return Long.compare(number(this), number(other));
    }

    private static long number(Line line) {
        String digits = line.companyId == null ? "" : line.companyId.replaceAll("\\D", "");
        return digits.isEmpty() ? Long.MAX_VALUE : Long.parseLong(digits);
    }

    @Override
    public String toString() {
        return companyId + " - " + name;
    }
}
