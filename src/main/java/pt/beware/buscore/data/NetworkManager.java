/*
 * Runs app startup syncing against the bus services and reports the outcome through
 * NetworkInterface callbacks: networkComplete, noNetworkData, willUpdate, showCICList or
 * fatalError. Profiles with CICs fetch the CIC list and compare the current CIC's stored versions
 * with the server's. If it is behind, or has no zones, they download its network, contacts and app
 * information. Profiles without CICs fetch a VersionsUpdate and walk updateVersions, where each
 * download handler raises a local version, saves it and calls back. Offline or on error, stops
 * already on disk let startup complete with old data.
 */
package pt.beware.buscore.data;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.services.BusServices;
import pt.beware.buscore.utils.Utils;

public class NetworkManager
{
    /**
     * Single shared instance; after the first call, getInstance returns it and ignores the
     * BusServices passed in.
     */
    private static NetworkManager instance;

    /**
     * The CIC being synced. Null means none was stored or chosen, which makes cicSuccess show the
     * CIC list and networkComplete report fatalError.
     */
    private CIC currentCIC;
    private static final String TAG = "NetworkManager";
    private BusServices busServices;

    /**
     * Receives every outcome. It is replaced on each startServices or selectedCIC call, so
     * handlers still pending report to the latest one.
     */
    private NetworkInterface networkInterface;

    public static NetworkManager getInstance (BusServices busServices)
    {
        if (instance == null)
        {
            instance = new NetworkManager(busServices);
        }
        return instance;
    }

    public NetworkManager (BusServices busServices)
    {
        this.busServices = busServices;
    }

    /**
     * Offline, the app may go on only if its stops are on disk and, with CICs, a current CIC is
     * stored.
     */
    public void startServices (NetworkInterface networkInterface)
    {
        this.networkInterface = networkInterface;

        if (Config.getProfile().hasCICs())
        {
            // The stored id is resolved against the saved CIC list, so this is null when nothing
            // was chosen yet or the id is no longer in that list.
            currentCIC = SPManager.getCurrentCIC();
            if (Utils.isInternetAvailable())
            {
                // Handlers run on the main thread; success goes to cicSuccess, which checks
                // currentCIC's versions, and any error goes to cicError.
                busServices.getCICs(Config.getProfile().getOperatorID())
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribeOn(Schedulers.io())
                           .subscribe(this::cicSuccess, e -> cicError());
            }
            else
            {
                // Offline, a stored CIC with stops on disk is enough to continue; otherwise the
                // user is told no data is available.
                if (currentCIC != null && Data.getInstance().getAllStops().size() > 0)
                {
                    networkComplete();
                }
                else
                {
                    this.networkInterface.noNetworkData();
                }
            }
        }
        else
        {
            checkVersions();
        }
    }

    /**
     * Called when the user picks a CIC. Online, it refetches the CIC list so that cicSuccess
     * checks the pick's versions; offline, it continues only if the picked CIC already has stops
     * on disk.
     */
    public void selectedCIC (CIC cic, NetworkInterface networkInterface)
    {
        this.networkInterface = networkInterface;

        if (cic != null)
        {
            this.currentCIC = cic;

            if (Utils.isInternetAvailable())
            {
                busServices.getCICs(Config.getProfile().getOperatorID())
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribeOn(Schedulers.io())
                           .subscribe(this::cicSuccess, e -> cicError());
            }
            else
            {

                CIC cicFromSP = SPManager.getCurrentCIC();
                if (this.currentCIC != null && cicFromSP != null)
                {
                    // Switches Data to the picked CIC so that its own stops are counted.
                    Data.init(this.currentCIC);
                    if (Data.getInstance()
                            .getAllStops()
                            .size() > 0)
                    {
                        //We have data on current CIC, let's go ahead partner
                        SPManager.saveCurrentCIC(this.currentCIC);
                        networkComplete();
                    }
                    else
                    {
                        // Points Data back at the CIC stored before, which stays the current one
                        // on disk because saveCurrentCIC is not reached.
                        Data.init(cicFromSP);
                        //User selected new CIC and there's no data downloaded for that CIC
                        this.networkInterface.noNetworkData();
                    }
                }
                else
                {
                    // Offline with no CIC stored before the pick, there is nothing to fall back
                    // on.
                    this.networkInterface.fatalError();
                }
            }
        }
        else
        {
            networkInterface.fatalError();
        }
    }

    /**
     * Refreshes the saved CIC list in the background without touching currentCIC or calling
     * networkInterface; errors are only printed.
     */
    public void updateCICs ()
    {
        if (Utils.isInternetAvailable())
        {
            busServices.getCICs(Config.getProfile().getOperatorID())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())
                       .subscribe(newCICs ->
                                  {
                                      Utils.print("newCICs.size = " + newCICs.size());
                                      VersionsManager.saveCICs(newCICs);
                                  }, Throwable::printStackTrace);
        }
    }

    private void cicSuccess (List<CIC> newCICs)
    {
        Utils.print("newCICs.size = " + newCICs.size());
        // Read before saving, so that the old list can be compared with the new one below.
        List<CIC> currentCICs = VersionsManager.getCICs();
        //First we save CICs
        VersionsManager.saveCICs(newCICs);

        if (this.currentCIC == null)
        {
            //After getting CICs, the user didn't select a CIC previously, user is selecting
            this.networkInterface.showCICList(newCICs);
        }
        else
        {
            Utils.print("current CIC : " + currentCIC.getName());
            //Clear stored network data of CICs that weren't saved before
            for (CIC cic : newCICs)
            {
                boolean exists = false;
                // A CIC whose id is absent from the old list is new. For example, old ids {1,2}
                // and new ids {1,2,3} clear the stored network data of CIC 3 only.
                for (CIC otherCic : currentCICs)
                {
                    if (otherCic.getId() == cic.getId())
                    {
                        exists = true;
                        break;
                    }
                }
                if (!exists)
                {
                    // Data.init switches the active CIC, so the delete that follows applies to
                    // this CIC's data.
                    Data.init(cic);
                    Data.getInstance()
                        .deleteAllNetworkData();
                }
            }
            // Restores Data to the current CIC, since the loop above may have left it on a new
            // one.
            Data.init(currentCIC);
            boolean found = false;
            for (CIC cic : newCICs)
            {
                if (cic.getId() == currentCIC.getId())
                {
                    found = true;
                    // Every local version must be at least the server's. For example, local
                    // schedules 3 against server schedules 4 fails the test, and the network is
                    // downloaded.
                    if (currentCIC.getSchedulesVersion() >= cic.getServerSchedulesVersion()
                            && currentCIC.getCategoriesVersion() >= cic.getServerCategoriesVersion()
                            && currentCIC.getStopsVersion() >= cic.getServerStopsVersion()
                            && currentCIC.getContactsVersion() >= cic.getServerContactsVersion())
                    {
                        // Versions can be current while no zones are stored, so an empty zone
                        // table still forces a download.
                        if (Data.getInstance().getAllOperatorZones().size() == 0)
                        {
                            //No zones stored yet, download the network
                            getNetwork();
                        }
                        else
                        {
                            //versions are up-to-date; complete
                            networkComplete();
                        }
                    }
                    else
                    {
                        getNetwork();
                    }
                    break;
                }
            }
            if (!found)
            {
                //currentCIC is not in the list received from the server
                networkInterface.fatalError();
            }
        }

    }

    private void cicError ()
    {
        // currentCIC may have just been chosen: its own stored stops decide, as offline.
        if (currentCIC != null) Data.init(currentCIC);
        if (currentCIC != null && Data.getInstance().getAllStops().size() > 0)
        {
            //Go on with possibly old data stored on disk
            networkComplete();
        }
        else
        {
            Data.init(SPManager.getCurrentCIC());
            //No data to present in the application
            networkInterface.fatalError();
        }
    }

    /**
     * Only CIC profiles use this path; without CICs, checkNetwork fetches the network instead. The
     * handlers get a null VersionsUpdate, which the CIC branches never read.
     */
    private void getNetwork ()
    {
        if (Config.getProfile().hasCICs())
        {
            busServices.getNetwork(currentCIC.getId())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())
                       .subscribe(() -> networkSuccess(null), e -> networkError(null));
        }
    }

    private void networkSuccess (VersionsUpdate vUpdate)
    {
        if (Config.getProfile().hasCICs())
        {
            // Contacts are fetched alongside. Their result is ignored and a failure is only
            // printed, so it never stops startup.
            contactsUpdate(null);
            // Success marks the CIC updated and completes; failure falls back to the stops on
            // disk.
            busServices.getAppInformation(currentCIC.getId())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())
                       .subscribe(() -> appInformationSuccess(null), e -> appInformationError(null));
        }
        else
        {
            // Without CICs the network download covers schedules and stops, so both local versions
            // rise to the server's before saving.
            vUpdate.setSchedulesVersion(vUpdate.getServerSchedulesVersion());
            vUpdate.setStopsVersion(vUpdate.getServerStopsVersion());
            vUpdate.save();
            networkComplete();
        }
    }

    /**
     * Stored stops let the app complete with old data, or else fatalError is reported; with CICs a
     * current CIC is also required.
     */
    private void networkError (VersionsUpdate vUpdate)
    {
        if (Config.getProfile().hasCICs())
        {
            if (currentCIC != null && Data.getInstance().getAllStops().size() > 0)
            {
                //Go on with possibly old data stored on disk
                networkComplete();
            }
            else
            {
                //No data to present in the application
                networkInterface.fatalError();
            }
        }
        else
        {
            if (Data.getInstance().getAllStops().size() > 0)
            {
                //Go on with possibly old data stored on disk
                networkComplete();
            }
            else
            {
                //No data to present in the application
                networkInterface.fatalError();
            }
        }
    }

    /**
     * With CICs the result is ignored. Without CICs the handlers carry vUpdate on through the
     * updateVersions chain, so it must then be non-null.
     */
    private void contactsUpdate (VersionsUpdate vUpdate)
    {
        if (Config.getProfile().hasCICs())
        {
            busServices.getContacts(currentCIC.getId())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())
                       .subscribe(() ->
                                  {
                                  }, e -> e.printStackTrace());
        }
        else
        {
            busServices.getContacts(Config.getProfile().getOperatorID())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribeOn(Schedulers.io())
                       .subscribe(() -> contactsSuccess(vUpdate), e -> contactsError(vUpdate));
        }
    }

    private void contactsSuccess (VersionsUpdate vUpdate)
    {
        if (!Config.getProfile().hasCICs())
        {
            // Marks contacts as current and saves, then resumes updateVersions for whatever is
            // still behind.
            vUpdate.setContactsVersion(vUpdate.getServerContactsVersion());
            vUpdate.save();
            if (!vUpdate.isUpdated())
            {
                Utils.print("After contacts, need to download");
                updateVersions(vUpdate);
            }
            else
            {
                Utils.print("After contacts, complete");
                vUpdate.save();
                this.networkComplete();
            }
        }
    }

    private void contactsError (VersionsUpdate vUpdate)
    {
        if (Config.getProfile().hasCICs())
        {
            if (currentCIC != null && Data.getInstance().getAllStops().size() > 0)
            {
                //Go on with possibly old data stored on disk
                networkComplete();
            }
            else
            {
                //No data to present in the application
                networkInterface.fatalError();
            }
        }
        else
        {
            // The local version stays; the server's is lowered to it for this run only, so the chain
            // goes on as after a success, and the next start, which reads the server's versions
            // afresh, downloads the contacts again.
            vUpdate.setServerContactsVersion(vUpdate.getContactsVersion());
            vUpdate.save();
            if (!vUpdate.isUpdated())
            {
                Utils.print("After contacts, need to download");
                updateVersions(vUpdate);
            }
            else
            {
                Utils.print("After contacts, complete");
                vUpdate.save();
                this.networkComplete();
            }
        }
    }

    private void appInformationSuccess (VersionsUpdate vUpdate)
    {
        // Cleared on any successful app information fetch, for both profiles.
        SPManager.setFirstTime(false);
        if (Config.getProfile().hasCICs())
        {
            // currentCIC becomes the CIC returned by CIC.setUpdated, and its id is stored before
            // completing.
            currentCIC = CIC.setUpdated(currentCIC);
            SPManager.saveCurrentCIC(currentCIC);
            this.networkComplete();
        }
        else
        {
            // The app information download raises the categories version to the server's.
            vUpdate.setCategoriesVersion(vUpdate.getServerCategoriesVersion());
            vUpdate.save();
            if (!vUpdate.isUpdated())
            {
                Utils.print("After informations, need to download");
                updateVersions(vUpdate);
            }
            else
            {
                Utils.print("After informations, complete");
                vUpdate.save();
                this.networkComplete();
            }
        }
    }

    private void appInformationError (VersionsUpdate vUpdate)
    {
        if (Config.getProfile().hasCICs())
        {
            if (currentCIC != null && Data.getInstance().getAllStops().size() > 0)
            {
                //Go on with possibly old data stored on disk
                networkComplete();
            }
            else
            {
                //No data to present in the application
                networkInterface.fatalError();
            }
        }
        else
        {
            // The local version stays and the server's is lowered to it for this run only, as for
            // contacts, so the next start downloads the information again.
            vUpdate.setServerCategoriesVersion(vUpdate.getCategoriesVersion());
            vUpdate.save();
            if (!vUpdate.isUpdated())
            {
                Utils.print("After informations, need to download");
                updateVersions(vUpdate);
            }
            else
            {
                Utils.print("After informations, complete");
                vUpdate.save();
                this.networkComplete();
            }
        }
    }

    /**
     * Startup entry for profiles without CICs: it fetches the operator's server versions and
     * decides whether any download is needed.
     */
    private void checkVersions ()
    {
        if (Utils.isInternetAvailable())
        {
            busServices.getVersions(Config.getProfile().getOperatorID())
                       .subscribeOn(Schedulers.io())
                       .observeOn(AndroidSchedulers.mainThread())
                       .subscribe(vUpdate ->
                                  {
                                      vUpdate.save();
                                      if (vUpdate.isUpdated())
                                      {
                                          Utils.print("App updated");
                                          networkComplete();
                                      }
                                      else
                                      {
                                          Utils.print("Stops: " + vUpdate.isStopsUpdated()
                                                                  + " Schedules: " + vUpdate.isSchedulesUpdated()
                                                                  + " Informations: " + vUpdate.isCategoriesUpdated()
                                                                  + " Contacts: " + vUpdate.isContactsUpdated());
                                          Utils.print("App needs update");
                                          // Tells the UI that a download is starting before the
                                          // chain of steps runs.
                                          networkInterface.willUpdate();
                                          updateVersions(vUpdate);
                                      }
                                  }, e ->
                                  {
                                      // When the version check fails, stored stops let the app
                                      // continue with old data.
                                      if (Data.getInstance()
                                              .getAllStops()
                                              .size() == 0)
                                      {
                                          //We don't have any stops stored and there were errors downloading data
                                          networkInterface.fatalError();
                                      }
                                      else
                                      {
                                          networkComplete();
                                      }
                                  });
        }
        else
        {
            // Offline without CICs, stops on disk allow continuing.
            if (Data.getInstance().getAllStops().size() > 0)
            {
                networkComplete();
            }
            else
            {
                networkInterface.noNetworkData();
            }
        }
    }

    /**
     * Steps run in a fixed order: app information, contacts, then network. Each step's handler
     * calls back here until vUpdate reports everything current. The exception is the network step,
     * whose handlers complete or fail directly.
     */
    private void updateVersions (VersionsUpdate vUpdate)
    {
        // For example, with categories current and contacts behind, contactsUpdate runs.
        // contactsSuccess then raises contacts and calls back here, and the network branch runs
        // next if needed.
        if (!vUpdate.isCategoriesUpdated())
        {
            Utils.print("Need to download informations");
            checkAppInformation(vUpdate);
        }
        else if (!vUpdate.isContactsUpdated())
        {
            Utils.print("Need to download contacts");
            contactsUpdate(vUpdate);
        }
        else if (!vUpdate.isUpdated())
        {
            Utils.print("Need to download network info");
            checkNetwork(vUpdate);
        }
        else
        {
            Utils.print("Don't need to download after all");
            networkComplete();
        }
    }

    /**
     * Without CICs, app information and the network are requested by operator id rather than by
     * CIC id.
     */
    private void checkAppInformation (VersionsUpdate vUpdate)
    {
        busServices.getAppInformation(Config.getProfile().getOperatorID())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribeOn(Schedulers.io())
                   .subscribe(() -> appInformationSuccess(vUpdate), e -> appInformationError(vUpdate));
    }

    private void checkNetwork (VersionsUpdate vUpdate)
    {
        busServices.getNetwork(Config.getProfile().getOperatorID())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribeOn(Schedulers.io())
                   .subscribe(() -> networkSuccess(vUpdate), e -> networkError(vUpdate));
    }

    /**
     * The single success report. With CICs it first stores the current CIC id so the next
     * startServices finds it, and a null currentCIC turns success into fatalError.
     */
    private void networkComplete ()
    {
        if (Config.getProfile().hasCICs())
        {
            if (currentCIC != null)
            {
                SPManager.saveCurrentCIC(currentCIC);
                networkInterface.networkComplete();
            }
            else
            {
                networkInterface.fatalError();
            }
        }
        else
        {
            networkInterface.networkComplete();
        }
    }

}
