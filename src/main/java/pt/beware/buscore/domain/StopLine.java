package pt.beware.buscore.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stop on a line's path: orderPath is its 1-based place on the going (isReturn false) or return
 * trip. In the server JSON a line carries its stop-lines, each naming its stop by id.
 */
@DatabaseTable(tableName = "StopLine")
public class StopLine {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "stop")
    private Stop stop;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "line")
    private Line line;
    @DatabaseField
    private boolean isReturn;
    @DatabaseField
    private int orderPath;

    public StopLine() {
    }

    public StopLine(Stop stop, Line line, boolean isReturn, int orderPath) {
        this.stop = stop;
        this.line = line;
        this.isReturn = isReturn;
        this.orderPath = orderPath;
    }

    public Stop getStop() { return stop; }

    public Line getLine() { return line; }

    public void setLine(Line line) { this.line = line; }

    public boolean isReturn() { return isReturn; }

    public int getOrderPath() { return orderPath; }
}
