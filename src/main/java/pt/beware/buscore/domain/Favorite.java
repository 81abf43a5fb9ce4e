package pt.beware.buscore.domain;

/**
 * A favorite trip, kept as JSON in SharedPreferences by FavoritesManager. It names an origin and
 * destination pair of stops (stopOrigId/stopDestId), or of bus stops (busStopOrigId/busStopDestId),
 * optionally a line by its CompanyId, and the CIC it belongs to (-1 for none). Missing ids are -1.
 */
public class Favorite {

    private int id;
    private int stopOrigId;
    private int stopDestId;
    private int busStopOrigId;
    private int busStopDestId;
    private String companyId;
    private int cicId;

    public Favorite() {
    }

    public Favorite(int id, int stopOrigId, int stopDestId, int busStopOrigId, int busStopDestId, String companyId, int cicId) {
        this.id = id;
        this.stopOrigId = stopOrigId;
        this.stopDestId = stopDestId;
        this.busStopOrigId = busStopOrigId;
        this.busStopDestId = busStopDestId;
        this.companyId = companyId;
        this.cicId = cicId;
    }

    public int getId() { return id; }

    public int getStopOrigId() { return stopOrigId; }

    public int getStopDestId() { return stopDestId; }

    public int getBusStopOrigId() { return busStopOrigId; }

    public int getBusStopDestId() { return busStopDestId; }

    public String getCompanyId() { return companyId; }

    public int getCicId() { return cicId; }
}
