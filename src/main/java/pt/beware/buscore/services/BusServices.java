package pt.beware.buscore.services;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import pt.beware.buscore.BusCore;
import pt.beware.buscore.R;
import pt.beware.buscore.data.Data;
import pt.beware.buscore.data.VersionsManager;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.InfoCategory;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.Versions;
import pt.beware.buscore.domain.VersionsUpdate;

/**
 * The app's client of the operator's server. Each call runs its request when subscribed to; the
 * network, contacts and information calls store what they download through Data. The id is an operator's without CICs, else a CIC's.
 */
public class BusServices
{
    private final String baseUrl;
    private final Gson gson = new Gson();

    public BusServices ()
    {
        Resources res = BusCore.getInstance().getResources();
        baseUrl = res.getString(res.getBoolean(R.bool.staging) ? R.string.url_base_staging : R.string.url_base_production);
    }

    /**
     * The operator's CICs, each with the versions this device downloaded for it (kept in the CIC
     * list that VersionsManager stores), so that they survive the list being saved again.
     */
    public Single<List<CIC>> getCICs (int operatorId)
    {
        return Single.fromCallable(() ->
                                   {
                                       List<CIC> cics = get("cics?operatorId=" + operatorId, new TypeToken<List<CIC>>()
                                       {
                                       }.getType());
                                       // The stored list is read once, not once per CIC.
                                       List<CIC> storedCICs = VersionsManager.getCICs();
                                       for (CIC cic : cics)
                                       {
                                           for (CIC stored : storedCICs)
                                           {
                                               if (stored.getId() != cic.getId()) continue;
                                               cic.setStopsVersion(stored.getStopsVersion());
                                               cic.setSchedulesVersion(stored.getSchedulesVersion());
                                               cic.setCategoriesVersion(stored.getCategoriesVersion());
                                               cic.setContactsVersion(stored.getContactsVersion());
                                           }
                                       }
                                       return cics;
                                   });
    }

    /**
     * The stored versions, with the server's versions of the operator set on them.
     */
    public Single<VersionsUpdate> getVersions (int operatorId)
    {
        return Single.fromCallable(() ->
                                   {
                                       Versions versions = get("versions?operatorId=" + operatorId, Versions.class);
                                       VersionsUpdate vUpdate = Data.getInstance().getVersionsUpdate();
                                       vUpdate.setServerVersions(versions);
                                       return vUpdate;
                                   });
    }

    /**
     * Replaces the stored network. Data.deleteAllNetworkData clears the contacts too, so the stored
     * ones are saved again: without CICs they are downloaded before the network.
     */
    public Completable getNetwork (int id)
    {
        return Completable.fromAction(() ->
                                      {
                                          Network network = get("network?id=" + id, Network.class);
                                          Data data = Data.getInstance();
                                          List<MyINFOContact> contacts = data.getAllContacts();
                                          data.deleteAllNetworkData();
                                          data.saveOperatorZones(network.zones);
                                          data.saveDistritos(network.distritos);
                                          data.saveConcelhos(network.concelhos);
                                          data.saveFreguesias(network.freguesias);
                                          data.saveStops(network.stops);
                                          data.saveLines(network.lines);
                                          data.saveContacts(contacts);
                                      });
    }

    public Completable getContacts (int id)
    {
        return Completable.fromAction(() ->
                                      {
                                          List<MyINFOContact> contacts = get("contacts?id=" + id, new TypeToken<List<MyINFOContact>>()
                                          {
                                          }.getType());
                                          Data.getInstance().saveContacts(contacts);
                                      });
    }

    public Completable getAppInformation (int id)
    {
        return Completable.fromAction(() ->
                                      {
                                          List<InfoCategory> categories = get("information?id=" + id, new TypeToken<List<InfoCategory>>()
                                          {
                                          }.getType());
                                          Data.getInstance().saveInfoCategories(categories);
                                      });
    }

    /**
     * GETs path under the base URL and parses the JSON answer; any status but 200 throws.
     */
    private <T> T get (String path, Type type) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try
        {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("GET " + path + ": HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))
            {
                T result = gson.fromJson(reader, type);
                if (result == null) throw new IOException("GET " + path + ": empty answer");
                return result;
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * The network as the server sends it; each line carries its stop-lines.
     */
    private static class Network
    {
        List<OperatorZone> zones;
        List<Distrito> distritos;
        List<Concelho> concelhos;
        List<Freguesia> freguesias;
        List<Stop> stops;
        List<Line> lines;
    }
}
