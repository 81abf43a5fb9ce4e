/*
 * Keeps the list of CICs, with their local and server versions, as one JSON file named
 * app_versions in the app's private versions directory. saveCICs rewrites the whole file and
 * loadFromFile reads it back, so getCICs and getCIC return new objects read from disk on each
 * call. resetVersions zeroes every local version, so later comparisons against positive server
 * versions trigger downloads.
 */
package pt.beware.buscore.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pt.beware.buscore.BusCore;
import pt.beware.buscore.domain.CIC;

public class VersionsManager
{

    //region CICs Management

    public static List<CIC> getCICs ()
    {
        return loadFromFile();
    }

    public static void saveCICs (List<CIC> lstCic)
    {
        Gson gson = new Gson();
        for (CIC c : lstCic)
        {
            // Each CIC has toDelete cleared before saving, so the flag is stored as false.
            c.setToDelete(false);
        }
        String data = gson.toJson(lstCic, new TypeToken<List<CIC>>()
        {
        }.getType());
        saveToFile(data);
    }

    public static CIC getCIC (int cicId)
    {
        List<CIC> lstCic = getCICs();
        for (CIC c : lstCic)
        {
            // Linear search by id over a fresh read of the file; returns null when the id is
            // absent.
            if (c.getId() == cicId) return c;
        }
        return null;
    }

    //endregion
    private static void saveToFile (String data)
    {
        File dir = BusCore.getInstance()
                .getDir("versions", Context.MODE_PRIVATE);
        File file = new File(dir, "app_versions");

        try
        {
            // The file is replaced whole. On an exception the error is printed, and the file may
            // be left missing or empty, which loadFromFile reads as an empty list.
            file.delete();
            file.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(file))
            {
                // getBytes uses the platform default charset, which the InputStreamReader in
                // loadFromFile also uses.
                fOut.write(data.getBytes());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static ArrayList<CIC> loadFromFile ()
    {
        Gson gson = new Gson();
        File dir = BusCore.getInstance()
                .getDir("versions", Context.MODE_PRIVATE);
        File file = new File(dir, "app_versions");
        ArrayList<CIC> lstCic = new ArrayList<>();
        try
        {
            // No file yet means no CICs have been saved.
            if (!file.exists())
            {
                return new ArrayList<>();
            }
            try (FileInputStream in = new FileInputStream(file))
            {
                Type cicListType = new TypeToken<List<CIC>>()
                {
                }.getType();
                List<CIC> tmp = gson.fromJson(new InputStreamReader(in), cicListType);

                // Gson returns null for an empty file; on a parse error this line is skipped and
                // the empty list is returned.
                if (tmp != null) lstCic = new ArrayList<>(tmp);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return lstCic;
    }

    public static void resetVersions ()
    {
        // Get CICs and reset all versions of CICs
        List<CIC> cics = getCICs();

        for (CIC c : cics)
        {
            c.setCICsVersion(0);
            c.setCategoriesVersion(0);
            c.setContactsVersion(0);
            c.setSchedulesVersion(0);
            c.setStopsVersion(0);
        }
        saveCICs(cics);

        // Get Current CIC and reset its versions
        CIC currentCIC = SPManager.getCurrentCIC();
        if (currentCIC != null)
        {
            currentCIC.setCICsVersion(0);
            currentCIC.setCategoriesVersion(0);
            currentCIC.setContactsVersion(0);
            currentCIC.setSchedulesVersion(0);
            currentCIC.setStopsVersion(0);
            // Only the id is stored here. The zeroed versions reach disk through the saveCICs call
            // above, because getCurrentCIC looks the CIC up in that list.
            SPManager.saveCurrentCIC(currentCIC);
        }
    }
}
