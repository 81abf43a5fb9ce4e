package pt.beware.buscore.misc;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pt.beware.buscore.data.Data;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;

/**
 * The current CIC's network held in memory for the screens, loaded from Data by loadAllObjects,
 * plus the info content handed from InfoFragment to InfoItemFragment.
 */
public class SharedObjects
{
    private static SharedObjects instance;

    // Each load builds new maps and lists and only then swaps them in, so a screen reading them on
    // the main thread while the io thread reloads sees either the old or the new network.
    private volatile Map<Integer, Line> allLinesMap = new HashMap<>();
    private volatile Map<Integer, Stop> allStopsMap = new HashMap<>();
    private volatile Map<Integer, OperatorZone> allZonesMap = new HashMap<>();
    private volatile Map<String, List<StopLine>> stopLinesByLineMap = new HashMap<>();
    private volatile List<Stop> allStops = new ArrayList<>();
    private volatile List<Line> allLines = new ArrayList<>();

    private InfoCategoryContent infoCategoryContent;

    public static synchronized SharedObjects getInstance()
    {
        if (instance == null) instance = new SharedObjects();
        return instance;
    }

    /**
     * Reads stops, zones, lines and stop-lines of the database Data points at. Data finds its own
     * context, so the given one is not needed.
     */
    public void loadAllObjects(Context context)
    {
        Data data = Data.getInstance();

        List<Stop> stops = data.getAllStops();
        Map<Integer, Stop> stopsMap = new HashMap<>();
        for (Stop stop : stops) stopsMap.put(stop.getId(), stop);

        Map<Integer, OperatorZone> zonesMap = new HashMap<>();
        List<OperatorZone> zones = data.getAllOperatorZones();
        if (zones != null) for (OperatorZone zone : zones) zonesMap.put(zone.getId(), zone);

        // Both variants of a line share its id; the going one (hasReturn false) is kept.
        Map<Integer, Line> linesMap = new HashMap<>();
        List<Line> lines = data.getAllLines();
        if (lines != null)
        {
            for (Line line : lines)
            {
                if (!line.hasReturn() || !linesMap.containsKey(line.getId())) linesMap.put(line.getId(), line);
            }
        }

        Map<String, List<StopLine>> stopLinesMap = new HashMap<>();
        List<StopLine> stopLines = data.getAllStopLines();
        if (stopLines != null)
        {
            for (StopLine stopLine : stopLines)
            {
                if (stopLine.getLine() == null || stopLine.getStop() == null) continue;
                String key = stopLine.getLine().getId() + "|" + stopLine.isReturn();
                List<StopLine> path = stopLinesMap.get(key);
                if (path == null) stopLinesMap.put(key, path = new ArrayList<>());
                path.add(stopLine);
            }
        }
        for (List<StopLine> path : stopLinesMap.values())
        {
            Collections.sort(path, (s1, s2) -> Integer.compare(s1.getOrderPath(), s2.getOrderPath()));
        }

        // Each kept line carries the stop-lines of both its trips, so that line.getStops gives
        // either trip.
        for (Line line : linesMap.values())
        {
            List<StopLine> bothTrips = new ArrayList<>();
            for (boolean isReturn : new boolean[]{false, true})
            {
                List<StopLine> path = stopLinesMap.get(line.getId() + "|" + isReturn);
                if (path != null) bothTrips.addAll(path);
            }
            line.setStopLines(bothTrips);
        }

        List<Line> distinctLines = data.getAllDistinctLines();

        allStopsMap = stopsMap;
        allZonesMap = zonesMap;
        allLinesMap = linesMap;
        stopLinesByLineMap = stopLinesMap;
        allStops = stops;
        allLines = distinctLines == null ? new ArrayList<>() : distinctLines;
    }

    /**
     * The going variant of each line, by line id, with the stop-lines of both trips.
     */
    public Map<Integer, Line> getAllLinesMap() { return allLinesMap; }

    public Map<Integer, Stop> getAllStopsMap() { return allStopsMap; }

    public Map<Integer, OperatorZone> getAllZonesMap() { return allZonesMap; }

    /**
     * The stop-lines of each trip in path order, keyed "lineId|isReturn", e.g. "12|false".
     */
    public Map<String, List<StopLine>> getStopLinesByLineMap() { return stopLinesByLineMap; }

    public List<Stop> getAllStops() { return allStops; }

    /**
     * One line per service, in line order.
     */
    public List<Line> getAllLines() { return allLines; }

    /**
     * The stops within meters of location, nearest first.
     */
    public ArrayList<Stop> getNearestStopsByDistance(int meters, Location location)
    {
        return nearest(allStops, meters, location);
    }

    /**
     * The same, limited to the stops of either trip of the line.
     */
    public ArrayList<Stop> getNearestStopsFromLineByDistance(int meters, Location location, int lineId)
    {
        Set<Stop> lineStops = new LinkedHashSet<>();
        for (boolean isReturn : new boolean[]{false, true})
        {
            List<StopLine> path = stopLinesByLineMap.get(lineId + "|" + isReturn);
            if (path == null) continue;
            for (StopLine stopLine : path)
            {
                Stop stop = allStopsMap.get(stopLine.getStop().getId());
                if (stop != null) lineStops.add(stop);
            }
        }
        return nearest(lineStops, meters, location);
    }

    private static ArrayList<Stop> nearest(Iterable<Stop> stops, int meters, Location location)
    {
        ArrayList<Stop> near = new ArrayList<>();
        if (location == null) return near;
        final Map<Stop, Float> distances = new HashMap<>();
        float[] result = new float[1];
        for (Stop stop : stops)
        {
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), stop.getLatitude(), stop.getLongitude(), result);
            if (result[0] <= meters)
            {
                distances.put(stop, result[0]);
                near.add(stop);
            }
        }
        Collections.sort(near, (s1, s2) -> Float.compare(distances.get(s1), distances.get(s2)));
        return near;
    }

    /**
     * The content InfoFragment hands to InfoItemFragment.
     */
    public void setInfoCategoryContent(InfoCategoryContent content) { this.infoCategoryContent = content; }

    public InfoCategoryContent getInfoCategoryContent() { return infoCategoryContent; }
}
