/*
 * Opens and maintains the app's SQLite database through ORMLite. Each helper instance wraps either
 * the main database or one CIC's database, named db_cic_ plus the CIC id; the main one is seeded
 * by copying a bundled raw file when none is installed. Tables come from createTables when SQLite
 * creates a new file, and from versionChanges on upgrade. versionChanges runs each step newer than
 * the stored version in order and may end by dropping and recreating tables. Reads and writes go
 * through DAO fields that are built on first use and cleared by close and resetDAOs; most methods
 * print errors and return null, an empty list or nothing instead of throwing.
 */
package pt.beware.buscore.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import pt.beware.buscore.R;
import pt.beware.buscore.domain.BNotification;
import pt.beware.buscore.domain.BusCoreConfigs;
import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Concelho;
import pt.beware.buscore.domain.Distrito;
import pt.beware.buscore.domain.Freguesia;
import pt.beware.buscore.domain.InfoCategory;
import pt.beware.buscore.domain.InfoCategoryContent;
import pt.beware.buscore.domain.Line;
import pt.beware.buscore.domain.MyINFOContact;
import pt.beware.buscore.domain.MyINFOContactItem;
import pt.beware.buscore.domain.Operator;
import pt.beware.buscore.domain.OperatorZone;
import pt.beware.buscore.domain.Stop;
import pt.beware.buscore.domain.StopLine;
import pt.beware.buscore.domain.Versions;
import pt.beware.buscore.domain.VersionsUpdate;
import pt.beware.buscore.profiles.Config;
import pt.beware.buscore.utils.Utils;

/**
 * Helper that deals with and manages the database operations.
 * Before modifying this class you must really know what you're doing. If you add new tables or change existing tables, you have to increment DATABASE_VERSION.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

    /**
     * Log tag for the upgrade messages in versionChanges and the error log in getAllStops.
     */
    private static final String TAG = "DatabaseHelper";

    /**
     * File name of the main database; the bundled copy is written under this name and
     * checkIfDBExists looks for it.
     */
    private static String DATABASE_NAME = "myinfo2";
    /**
     * Schema version passed to both constructors. It must stay above the last oldVersion check in
     * versionChanges: the newest step runs for oldVersion < 32, so this is 32, and the next schema
     * change would need 33 plus a new oldVersion < 33 branch.
     */
    private static int DATABASE_VERSION = 32;

    // Database path cache
    private String databases_path = "";


    /**
     * One cached DAO per table; null means not yet built or already cleared, and the matching
     * private getter rebuilds it on demand.
     */
    private RuntimeExceptionDao<Distrito, Integer> distritoDao = null;
    private RuntimeExceptionDao<Concelho, Integer> concelhoDao = null;
    private RuntimeExceptionDao<Freguesia, Integer> freguesiaDao = null;
    private RuntimeExceptionDao<Stop, Integer> stopDao = null;
    private RuntimeExceptionDao<Line, Integer> lineDao = null;
    private RuntimeExceptionDao<StopLine, Integer> stopLineDao = null;
    private RuntimeExceptionDao<BusCoreConfigs, Integer> busCoreConfigsDao = null;
    private RuntimeExceptionDao<OperatorZone, Integer> operatorZoneDao = null;
    private RuntimeExceptionDao<InfoCategory, Integer> infoCatDao = null;
    private RuntimeExceptionDao<InfoCategoryContent, Integer> infoCatContDao = null;
    private RuntimeExceptionDao<VersionsUpdate, Integer> versionsUpdateDao = null;
    private RuntimeExceptionDao<MyINFOContact, Integer> contactDao = null;
    private RuntimeExceptionDao<MyINFOContactItem, Integer> contactItemDao = null;
    private RuntimeExceptionDao<BNotification, Integer> notificationsDao = null;
    private RuntimeExceptionDao<Operator, Integer> operatorDao = null;

    /**
     * Per-CIC database name; stays empty in a helper built for the main database.
     */
    private String cic_db_name = "";
    /**
     * CIC whose database this helper opens; null for the main database, and read by the favorites
     * migration in versionChanges.
     */
    private CIC currentCIC = null;

    /**
     * Used for raw resources, the package manager and the data directory lookup.
     */
    private Context context;

    /**
     * Opens the main database. The bundled file is copied here because SQLiteOpenHelper only opens
     * the file on first use, so that first open finds the copied file instead of creating an empty
     * one through onCreate.
     */
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // context must be set before getDatabasesPath runs, since that method asks its package
        // manager for the data directory.
        this.context = context;


        // Cache the databases path
        this.databases_path = getDatabasesPath();

        // Copy the bundled database if it isn't installed yet
        if(!checkIfDBExists()) copyToDatabaseFolder(Config.getProfile().hasPreloadedDB());
    }


    /**
     * Opens the database of one CIC, named db_cic_ followed by its id, so id 7 gives db_cic_7.
     * Nothing is copied here, so a new file gets its tables from onCreate on first open.
     */
    DatabaseHelper(Context context, CIC currentCIC){
        super(context, "db_cic_"+currentCIC.getId(), null, DATABASE_VERSION);
        cic_db_name = "db_cic_"+currentCIC.getId();
        this.context = context;

        // Cache the databases path
        this.databases_path = getDatabasesPath();
        if(currentCIC != null) this.currentCIC = currentCIC;
    }


    /**
     * Name set by the CIC constructor; empty in a helper built for the main database.
     */
    String getCICDBName(){ return cic_db_name; }



    /**
     * Copies the bundled database (raw myinfo2, or myinfo2preloaded) into the databases folder as
     * DATABASE_NAME.
     * @param preloadedDB If the database is a preloaded version or not.
     */
    private void copyToDatabaseFolder(boolean preloadedDB){

        Utils.print("Copying DB " + DATABASE_NAME + " to databases folder");

        try {

            InputStream inputStream = null;
            // Profiles that generate their database copy nothing: the stream stays null, the
            // method returns, and schema creation is left to onCreate on first open.
            if(!Config.getProfile().generateDB()){
                if(preloadedDB) inputStream = context.getResources().openRawResource(R.raw.myinfo2preloaded);
                else inputStream = context.getResources().openRawResource(R.raw.myinfo2);
            }

            if(inputStream == null) return;

            // An existing file at this path is overwritten; the constructor only calls this when
            // checkIfDBExists found no file.
            String path = databases_path + "/" + DATABASE_NAME;
            FileOutputStream fileOutputStream = new FileOutputStream(path);

            // Copies in 1 KB chunks until read returns -1 at the end of the stream; a 2500-byte
            // resource is written as 1024, 1024 and 452 bytes.
            byte[] buffer = new byte[1024];
            int length;
            try{
                while ((length = inputStream.read(buffer)) > 0)
                    fileOutputStream.write(buffer, 0, length);
            }finally{

                // Both streams are closed even when a read or write throws; that exception then
                // reaches the outer catch, which only prints it.
                inputStream.close();
                fileOutputStream.close();
            }
            Utils.print("Database " + DATABASE_NAME + " copied successfully");
        } catch (Exception e) {
            Utils.print("Error copying database " + DATABASE_NAME + ".");
            e.printStackTrace();
        }
    }


    /**
     * Method to get the default databases path
     */
    private String getDatabasesPath(){

        // If the cache is set, return it
        if(!databases_path.equals("")){
            // The constructors call this while databases_path is still empty, so this cached
            // branch is only taken on later calls.
            return databases_path;
        }

        final PackageManager pckManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = pckManager.getPackageInfo(context.getPackageName(), 0);

            // The folder is the databases directory under the app's private data directory,
            // created when missing so the copy has a place to go.
            String dir = packageInfo.applicationInfo.dataDir;
            Utils.print("Database dir: " + dir);
            File databases = new File(dir, "databases");
            if(!databases.exists()) databases.mkdir();

            return databases.getAbsolutePath();

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // The empty result is also what the constructor stores, and an empty cache makes the
            // next call repeat the lookup.
            return "";
        }
    }


    /**
     * Checks if the database already exists in the system. If it exists, return true. Otherwise, return false.
     */
    private boolean checkIfDBExists(){
        // Looks only for the main DATABASE_NAME file, never for the per-CIC files.
        boolean exists = new File(databases_path, DATABASE_NAME).exists();
        if(exists) Utils.print("Database " + DATABASE_NAME + " already installed.");
        else Utils.print("Database " + DATABASE_NAME + " not installed. Proceeding to copy.");
        return exists;
    }

    /**
     * Same folder as the main database, but any file name; used to see which per-CIC database
     * files exist.
     */
    private boolean dbExists(String db_name){
        return new File(databases_path, db_name).exists();
    }

    /**
     * Lists the CICs other than the current one whose db_cic_ file is on disk. With CICs 1, 2 and
     * 3, current CIC 2 and only db_cic_3 present, the result holds just CIC 3. The list is empty
     * when the profile has no CICs, no CIC list is loaded or no current CIC is set.
     */
    public List<CIC> getRemainingCICsForFavorites(){
        List<CIC> cics = new ArrayList<>();

        if(!Config.getProfile().hasCICs() || VersionsManager.getCICs() == null) return cics;
        if(SPManager.getCurrentCIC() == null) return cics;

        for(CIC c:VersionsManager.getCICs()){

            // Compares ids, not object identity, to skip the current CIC.
            if(SPManager.getCurrentCIC().getId() == c.getId())
                continue;

            String db_name = "db_cic_" + c.getId();
            if(dbExists(db_name)){
                cics.add(c);
            }
        }

        return cics;
    }


    /**
     * Clears ORMLite's shared DAO cache as well as every field here, so the next getter call
     * builds a new DAO instead of reusing one bound to an earlier connection source.
     */
    public void resetDAOs(){
        DaoManager.clearDaoCache();
        distritoDao = null;
        concelhoDao = null;
        freguesiaDao = null;
        stopDao = null;
        lineDao = null;
        stopLineDao = null;
        busCoreConfigsDao = null;
        operatorZoneDao = null;
        infoCatDao = null;
        infoCatContDao = null;
        versionsUpdateDao = null;
        contactDao = null;
        contactItemDao = null;
        notificationsDao = null;
        operatorDao = null;
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no schema version yet. It creates every
     * table, including the info and operator ones; errors are only printed, so a failure keeps the
     * tables made before it.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            createTables(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * createTable fails when the table already exists, so callers must drop first. The flag
     * decides whether InfoCategory, InfoCategoryContent and Operator are created too. The first
     * failure stops the sequence and is thrown to the caller.
     */
    private void createTables(boolean create_app_info_tables) throws Exception{
        Utils.print("Database creation");

        TableUtils.createTable(connectionSource, Stop.class);
        TableUtils.createTable(connectionSource, Line.class);
        TableUtils.createTable(connectionSource, StopLine.class);
        TableUtils.createTable(connectionSource, OperatorZone.class);
        TableUtils.createTable(connectionSource, Distrito.class);
        TableUtils.createTable(connectionSource, Concelho.class);
        TableUtils.createTable(connectionSource, Freguesia.class);
        TableUtils.createTable(connectionSource, BusCoreConfigs.class);
        TableUtils.createTable(connectionSource, Versions.class);

        if(create_app_info_tables) {
            TableUtils.createTable(connectionSource, InfoCategory.class);
            TableUtils.createTable(connectionSource, InfoCategoryContent.class);

            TableUtils.createTable(connectionSource, Operator.class);
        }

        TableUtils.createTable(connectionSource, CIC.class);
        TableUtils.createTable(connectionSource, VersionsUpdate.class);
        TableUtils.createTable(connectionSource, MyINFOContact.class);
        TableUtils.createTable(connectionSource, MyINFOContactItem.class);
        TableUtils.createTable(connectionSource, BNotification.class);
    }

    /**
     * Uses the same order and flag as createTables. Passing true to dropTable makes ORMLite ignore
     * errors such as a missing table, so a partly built schema can still be cleared; any other
     * exception ends the drops and is only printed.
     */
    private void destroyTables(boolean delete_app_info_tables) {
        try {
            Utils.print("Database DESTRUCTION");
            TableUtils.dropTable(connectionSource, Stop.class, true);
            TableUtils.dropTable(connectionSource, Line.class, true);
            TableUtils.dropTable(connectionSource, StopLine.class, true);
            TableUtils.dropTable(connectionSource, OperatorZone.class, true);
            TableUtils.dropTable(connectionSource, Distrito.class, true);
            TableUtils.dropTable(connectionSource, Concelho.class, true);
            TableUtils.dropTable(connectionSource, Freguesia.class, true);
            TableUtils.dropTable(connectionSource, BusCoreConfigs.class, true);
            TableUtils.dropTable(connectionSource, Versions.class, true);

            if(delete_app_info_tables) {
                TableUtils.dropTable(connectionSource, InfoCategory.class, true);
                TableUtils.dropTable(connectionSource, InfoCategoryContent.class, true);

                TableUtils.dropTable(connectionSource, Operator.class, true);
            }
            TableUtils.dropTable(connectionSource, CIC.class, true);
            TableUtils.dropTable(connectionSource, VersionsUpdate.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);
            TableUtils.dropTable(connectionSource, BNotification.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION. All the work
     * is in versionChanges, and anything it throws is printed instead of aborting the open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Utils.print("Database upgrade");
            versionChanges(database, oldVersion, connectionSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method to setup the changes done to the database in each new version. Each change to database should be nested under an if statement.
     * Don't forget to increment database version when adding a new change.
     *
     * @param database          The Android distributed database.
     * @param oldVersion        old version of the db.
     * @param connectionSource
     */

    void versionChanges(SQLiteDatabase database, int oldVersion, ConnectionSource connectionSource){

        // reset asks for a full drop and recreate after all steps; delete_app_info_tables decides
        // whether that reset also rebuilds the info and operator tables.
        boolean reset = false;
        boolean delete_app_info_tables = true;

        // Databases older than 24 are rebuilt at the end. The column is still added first,
        // although the reset then drops Line and recreates it from the current mapping.
        if (oldVersion < 24) {
            reset = true;
            String addReturnName = "ALTER TABLE `Line` ADD COLUMN returnName VARCHAR;";
            database.execSQL(addReturnName);
        }


        // Adds the bus stop columns that the version 31 step reads as stopOrigId and stopDestId;
        // existing rows get -1, which that step treats as missing.
        if (oldVersion < 26){
            String addStop1 = "ALTER TABLE `Favorite` ADD COLUMN stopOrigId INTEGER DEFAULT -1;";
            database.execSQL(addStop1);

            String addStop2 = "ALTER TABLE `Favorite` ADD COLUMN stopDestId INTEGER DEFAULT -1;";
            database.execSQL(addStop2);
        }


        // Creates the InfoCategory and InfoCategoryContent tables, sets categoriesVersion to 0 and
        // drops the three older info tables. If any statement throws, the remaining statements in
        // this block are skipped and a full reset is forced instead.
        if(oldVersion < 30){
            try {

                TableUtils.createTableIfNotExists(connectionSource, InfoCategory.class);
                TableUtils.createTableIfNotExists(connectionSource, InfoCategoryContent.class);

                String clean1 = "UPDATE VersionsUpdate SET categoriesVersion = 0;";
                database.execSQL(clean1);

                String clean2 = "DROP TABLE appinformations;";
                database.execSQL(clean2);
                String clean3 = "DROP TABLE infofirstmenu;";
                database.execSQL(clean3);
                String clean4 = "DROP TABLE infosecondmenu;";
                database.execSQL(clean4);

                // Set only after every statement above succeeded. A reset that the version 24 step
                // also asked for then neither drops nor recreates the info and operator tables, so
                // the new ones and their rows survive.
                delete_app_info_tables = false;

            }catch (Throwable e){
                e.printStackTrace();
                reset = true;
            }
        }

        // Copies favorites from the Favorite table to FavoritesManager after setting the
        // SharedPreferences flag to false; the else branch sets that flag to true for databases
        // already at 31 or later.
        if(oldVersion < 31){

            Log.d(TAG, "Deleting default notification");
            String clean1 = "DELETE FROM bnotification WHERE ID = -1";
            database.execSQL(clean1);

            // Move the favorites stored in the old Favorite table into Shared Preferences
            Log.d(TAG, "Start swapping favorites in database to favorites in Shared Preferences!");
            SPManager.setFavoritesInSharedPrefs(false);

            String favoritesQuery = "select * from Favorite";
            String[] noSelectionArgs = {};

            Cursor c = null;
            try {
                c = database.rawQuery(favoritesQuery, noSelectionArgs);

                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {

                        // With CICs each migrated favorite is numbered one past the count
                        // FavoritesManager returns at that moment, so 3 existing favorites give id
                        // 4. Without CICs the row's own id is kept, with the same fallback when it
                        // is null.
                        int id = -1;
                        if(Config.getProfile().hasCICs()){
                            id = FavoritesManager.getAllFavorites().size() + 1;
                        }else{
                            if(c.isNull(c.getColumnIndex("id"))) id = FavoritesManager.getAllFavorites().size() + 1;
                            else id = c.getInt(c.getColumnIndex("id"));
                        }

                        // Null columns become null or -1 so the check below can tell a missing
                        // endpoint from a real id.
                        String companyId = c.isNull(c.getColumnIndex("idCompanyLine")) ? null : c.getString(c.getColumnIndex("idCompanyLine"));

                        int stopDestId = c.isNull(c.getColumnIndex("idDest")) ? -1 : c.getInt(c.getColumnIndex("idDest"));
                        int stopOrigId = c.isNull(c.getColumnIndex("idOrig")) ? -1 : c.getInt(c.getColumnIndex("idOrig"));
                        int busStopDestId = c.isNull(c.getColumnIndex("stopDestId")) ? -1 : c.getInt(c.getColumnIndex("stopDestId"));
                        int busStopOrigId = c.isNull(c.getColumnIndex("stopOrigId")) ? -1 : c.getInt(c.getColumnIndex("stopOrigId"));

                        // Only CIC profiles attach this helper's CIC to the favorite; otherwise it
                        // gets none.
                        CIC currentCIC = null;
                        if(Config.getProfile().hasCICs()){
                            if(this.currentCIC != null) currentCIC = this.currentCIC;
                        }

                        // & binds tighter than ||, so a row is migrated when both stop ids or both
                        // bus stop ids are positive. idOrig 5, idDest -1, stopOrigId 8 and
                        // stopDestId 9 still migrates through the bus stop pair; a row with only
                        // one positive id in each pair is skipped.
                        if(stopOrigId > 0 & stopDestId > 0 || busStopOrigId > 0 & busStopDestId > 0){
                            FavoritesManager.createFavorite(id, stopOrigId, stopDestId, busStopOrigId, busStopDestId, companyId, currentCIC);
                        }
                    }
                }

                if (c != null)
                    c.close();

                // Reached only when reading the favorites did not throw; an earlier error skips
                // this drop and is printed.
                database.execSQL("DROP TABLE IF EXISTS Favorito");

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }

            // Without CICs both contact tables are emptied and contactsVersion is set to 0. The
            // statements run in order, and the first failure skips the rest.
            if(!Config.getProfile().hasCICs()){
                try{
                    String cleanContacts = "DELETE FROM MyINFOContactItem";
                    database.execSQL(cleanContacts);

                    cleanContacts = "DELETE FROM MyINFOContact";
                    database.execSQL(cleanContacts);

                    String cleanVersions = "UPDATE VersionsUpdate SET contactsVersion = 0";
                    database.execSQL(cleanVersions);
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }else{
            // Favorites are already kept in Shared Preferences
            SPManager.setFavoritesInSharedPrefs(true);
        }

        // Adds the active flag that getAllNotifications and getUnseenNotifications filter on, and
        // sets it to 1 on every existing row so those rows still match active = true. A failure,
        // for example when the column already exists, is printed and the step stops there.
        if(oldVersion < 32){
            try{
                database.execSQL("ALTER TABLE bnotification ADD COLUMN active SMALLINT");
                String set_active = "UPDATE bnotification SET active = 1";
                database.execSQL(set_active);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        // The reset runs last, so it drops tables the earlier steps just changed; with CIC
        // profiles the versions kept by VersionsManager are reset as well.
        if (reset) {

            resetDatabase(delete_app_info_tables);
            if(Config.getProfile().hasCICs()){
                VersionsManager.resetVersions();
            }
        }
    }


    /**
     * Drops and then recreates with the same flag. With false, the InfoCategory,
     * InfoCategoryContent and Operator tables and their rows stay as they are while every other
     * table is emptied.
     */
    void resetDatabase(boolean delete_app_info_tables) {
        Utils.print("Reseting DB");
        destroyTables(delete_app_info_tables);
        try {
            createTables(delete_app_info_tables);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        // The DAO fields, all but the operator and area ones, are cleared after the connection
        // closes so later getters do not return DAOs bound to it.
        super.close();
        lineDao = null;
        stopDao = null;
        stopLineDao = null;
        busCoreConfigsDao = null;
        operatorZoneDao = null;
        infoCatDao = null;
        infoCatContDao = null;
        versionsUpdateDao = null;
        contactDao = null;
        contactItemDao = null;
        notificationsDao = null;
    }

    //------------------ DAOs -------------------------------
    private RuntimeExceptionDao<Operator, Integer> getOperatorDao() {
        // Each getter builds its DAO on first use and caches it until resetDAOs (or, for most,
        // close) clears the field.
        if (operatorDao == null)
            operatorDao = getRuntimeExceptionDao(Operator.class);

        return operatorDao;
    }

    private RuntimeExceptionDao<Distrito, Integer> getDistritoDao() {
        if (distritoDao == null)
            distritoDao = getRuntimeExceptionDao(Distrito.class);

        return distritoDao;
    }

    private RuntimeExceptionDao<Concelho, Integer> getConcelhoDao() {
        if (concelhoDao == null)
            concelhoDao = getRuntimeExceptionDao(Concelho.class);

        return concelhoDao;
    }

    private RuntimeExceptionDao<Freguesia, Integer> getFreguesiaDao() {
        if (freguesiaDao == null)
            freguesiaDao = getRuntimeExceptionDao(Freguesia.class);

        return freguesiaDao;
    }

    private RuntimeExceptionDao<Stop, Integer> getStopDao() {
        if (stopDao == null)
            stopDao = getRuntimeExceptionDao(Stop.class);

        return stopDao;
    }

    private RuntimeExceptionDao<Line, Integer> getLineDao() {
        if (lineDao == null)
            lineDao = getRuntimeExceptionDao(Line.class);

        return lineDao;
    }

    private RuntimeExceptionDao<StopLine, Integer> getStopLineDao() {
        if (stopLineDao == null)
            stopLineDao = getRuntimeExceptionDao(StopLine.class);

        return stopLineDao;
    }

    private RuntimeExceptionDao<BusCoreConfigs, Integer> getBusCoreConfigDao() {
        if (busCoreConfigsDao == null)
            busCoreConfigsDao = getRuntimeExceptionDao(BusCoreConfigs.class);
        return busCoreConfigsDao;
    }

    private RuntimeExceptionDao<OperatorZone, Integer> getOperatorZoneDao() {
        if (operatorZoneDao == null)
            operatorZoneDao = getRuntimeExceptionDao(OperatorZone.class);
        return operatorZoneDao;
    }

    private RuntimeExceptionDao<InfoCategory, Integer> getInfoCatDao() {
        if (infoCatDao == null)
            infoCatDao = getRuntimeExceptionDao(InfoCategory.class);

        return infoCatDao;
    }

    private RuntimeExceptionDao<InfoCategoryContent, Integer> getInfoCatContDao() {
        if (infoCatContDao == null)
            infoCatContDao = getRuntimeExceptionDao(InfoCategoryContent.class);

        return infoCatContDao;
    }

    private RuntimeExceptionDao<BNotification, Integer> getNotificationsDao() {
        if (notificationsDao == null)
            notificationsDao = getRuntimeExceptionDao(BNotification.class);
        return notificationsDao;
    }

    private RuntimeExceptionDao<MyINFOContactItem, Integer> getMyINFOContactItemDao() {
        if (contactItemDao == null)
            contactItemDao = getRuntimeExceptionDao(MyINFOContactItem.class);
        return contactItemDao;
    }

    private RuntimeExceptionDao<MyINFOContact, Integer> getMyINFOContactDao() {
        if (contactDao == null)
            contactDao = getRuntimeExceptionDao(MyINFOContact.class);
        return contactDao;
    }

    private RuntimeExceptionDao<VersionsUpdate, Integer> getVersionsUpdateDao() {
        if (versionsUpdateDao == null)
            versionsUpdateDao = getRuntimeExceptionDao(VersionsUpdate.class);
        return versionsUpdateDao;
    }



//------------------ CRUD -------------------------------
    List<InfoCategory> getInfoCategories(){
        return getInfoCatDao().queryForAll();
    }

    /**
     * createOrUpdate inserts when no row has the object's id and updates that row otherwise; the
     * content method below works the same way.
     */
    void createInfoCategory(InfoCategory i){
        getInfoCatDao().createOrUpdate(i);
    }

    void createInfoCategoryContent(InfoCategoryContent i){
        getInfoCatContDao().createOrUpdate(i);
    }


    /**
     * These contact methods call the DAOs directly, so SQL errors reach the caller as the runtime
     * exceptions RuntimeExceptionDao throws.
     */
    List<MyINFOContact> getAllContacts() { return getMyINFOContactDao().queryForAll(); }
    List<MyINFOContactItem> getAllContactItems() { return getMyINFOContactItemDao().queryForAll(); }
    void createOrUpdateMyINFOContact(MyINFOContact contact){ getMyINFOContactDao().createOrUpdate(contact); }
    void createOrUpdateMyINFOContactItem(MyINFOContactItem item){ getMyINFOContactItemDao().createOrUpdate(item); }
    void deleteMyINFOContact(MyINFOContact c){ this.getMyINFOContactDao().delete(c); }
    void deleteMyINFOContactItem(MyINFOContactItem ci){ this.getMyINFOContactItemDao().delete(ci); }

    /**
     * Empties both contact tables by dropping and recreating them; the item table goes first when
     * dropping and last when creating. An exception stops the remaining steps and is only printed.
     */
    void deleteAllContacts(){
        try {
            TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
            TableUtils.createTable(connectionSource, MyINFOContact.class);
            TableUtils.createTable(connectionSource, MyINFOContactItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void createOperator(Operator o){ this.getOperatorDao().create(o); }
    /**
     * createOperator and deleteOperator let DAO errors through, while update errors are caught and
     * printed here.
     */
    void updateOperator(Operator o){
        try{
            getOperatorDao().update(o);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    void deleteOperator(Operator o){ this.getOperatorDao().delete(o); }
    /**
     * Sorted by operatorName ascending in SQL; null when the query fails.
     */
    List<Operator> getAllOperators(){
        QueryBuilder<Operator, Integer> queryBuilder = getOperatorDao().queryBuilder();
        queryBuilder.orderBy("operatorName", true);

        try{
            return queryBuilder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Trims and upper-cases the name, then matches it with LIKE through a SelectArg, so quotes in
     * the name need no escaping. No wildcards are added, so the whole name must match, and SQLite
     * LIKE ignores ASCII case: " abc " finds Abc but not Abc Sul. Returns the first match, or
     * null.
     */
    Operator getOperatorByName(String name){
        name = name.trim();

        try {
            QueryBuilder<Operator, Integer> queryBuilder = getOperatorDao().queryBuilder();
            String upperCaseName = name.trim().toUpperCase();
            SelectArg selectArg = new SelectArg();
            selectArg.setValue(upperCaseName);
            queryBuilder.where().like("operatorName", selectArg);
            List<Operator> o = queryBuilder.query();
            if (o != null && o.size() > 0)
                return o.get(0);
            Utils.print("No stop called " + name + " found.");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches the operatorId column rather than the DAO id; null when nothing matches or the query
     * throws.
     */
    Operator getOperatorByID(int id){
        try {
            List<Operator> o = getOperatorDao().queryForEq("operatorId", id);
            if(o.isEmpty()) return null;
            else return o.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts or updates by the DAO id.
     */
    void saveOperatorUpdate(Operator o){
        getOperatorDao().createOrUpdate(o);
    }

    // CRUD - VersionsUpdate

    void saveVersionsUpdate(VersionsUpdate vu){
        getVersionsUpdateDao().createOrUpdate(vu);
    }

    /**
     * Reads the row with id 1 and calls save on it before returning it. When that row is missing,
     * v is null and save throws, so the catch returns a new VersionsUpdate; any other failure
     * gives the same result.
     */
    VersionsUpdate getVersionsUpdate(){
        try{
            VersionsUpdate v = getVersionsUpdateDao().queryForId(1);
            v.save();
            return v;
        }catch (Exception e){
            return new VersionsUpdate();
        }
    }
    /**
     * Saves the current Configs to disk.
     *
     * @param configs  Configs to save to disk.
     */
    void createBusCoreConfigs(BusCoreConfigs configs) {
        // Uses create rather than createOrUpdate; updateBusCoreConfigs writes changes to an
        // existing row.
        getBusCoreConfigDao().create(configs);
    }

    /**
     * Returns the current Configs from disk.
     *
     * @return the stored Configs, created with default values if none exist.
     */
    BusCoreConfigs getBusCoreConfigs() {
        // When no row has the fixed id, defaults are built: the last update date is the epoch, 0
        // ms, which is earlier than any real update date, and updated is true; save is then called
        // on the new object.
        BusCoreConfigs bc = getBusCoreConfigDao().queryForId(BusCoreConfigs.BUS_CORE_CONFIGS_ID);
        if (bc == null){
            bc = new BusCoreConfigs();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0);
            bc.setLastUpdateDate(c);
            bc.setUpdated(true);
            bc.save();
        }
        return bc;
    }

    /**
     * Saves an existing Coreconfig on disk.
     *
     * @param bc   config to update to disk.
     */
    void updateBusCoreConfigs(BusCoreConfigs bc) {
        getBusCoreConfigDao().update(bc);
    }



    //
    //------------------ Area -------------------------------
    //
    /**
     * Returns all of the regions from disk.
     *
     * @return List of all regions from disk.
     */
    List<Distrito> getAllDistritos() {
        return getDistritoDao().queryForAll();
    }

    /**
     * Returns a region from disk by id.
     *
     * @return regions with the id received as param.
     */
    Distrito getDistrito(int id) {
        // Returns the first row whose id column equals the argument; null when none matches or the
        // query fails.
        try {
            QueryBuilder<Distrito, Integer> qb = getDistritoDao().queryBuilder();
            Where<Distrito, Integer> where = qb.where();
            where.eq("id", id);
            List<Distrito> districts = where.query();
            if (districts != null && districts.size() >= 1)
                return districts.get(0);
            else
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    List<Concelho> getAllConcelhos() {
        return getConcelhoDao().queryForAll();
    }

    /**
     * Same lookup as getDistrito, but on the concelhoId column.
     */
    Concelho getConcelho(int id) {
        try {
            QueryBuilder<Concelho, Integer> qb = getConcelhoDao().queryBuilder();
            Where<Concelho, Integer> where = qb.where();
            where.eq("concelhoId", id);
            List<Concelho> cl = where.query();
            if (cl != null && cl.size() >= 1)
                return cl.get(0);
            else
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    List<Freguesia> getAllFreguesias() {
        return getFreguesiaDao().queryForAll();
    }


    /**
     * Same lookup as getDistrito, but on the freguesiaId column.
     */
    Freguesia getFreguesia(int id) {
        try {
            QueryBuilder<Freguesia, Integer> qb = getFreguesiaDao().queryBuilder();
            Where<Freguesia, Integer> where = qb.where();
            where.eq("freguesiaId", id);
            List<Freguesia> freguesias = where.query();
            if (freguesias != null && freguesias.size() >= 1)
                return freguesias.get(0);
            else
                return null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //------------------ Stop -------------------------------
    void createStop(Stop s) {
        // create and delete let the runtime exceptions from RuntimeExceptionDao reach the caller,
        // while updateStop catches and prints them.
        getStopDao().create(s);
    }

    void updateStop(Stop s) {
        try{
            getStopDao().update(s);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void deleteStop(Stop s) {
        getStopDao().delete(s);
    }

    /**
     * Same trimmed, upper-cased, wildcard-free LIKE match as getOperatorByName, on the stop name;
     * returns the first match or null.
     */
    Stop getStopByName(String name) {
        name = name.trim();

        try {
            QueryBuilder<Stop, Integer> queryBuilder = getStopDao().queryBuilder();
            String upperCaseName = name.trim().toUpperCase();
            SelectArg selectArg = new SelectArg();
            selectArg.setValue(upperCaseName);
            queryBuilder.where().like("name", selectArg);
            List<Stop> s = queryBuilder.query();
            if (s != null && s.size() > 0)
                return s.get(0);
            Utils.print("No stop called " + name + " found.");
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * queryForMatching tests, joined with AND, the fields of s that differ from their default
     * values. A stop with only some fields set therefore counts as present when any stored row has
     * those values.
     */
    boolean stopExistsInDatabase(Stop s) {
        try {
            List<Stop> stops = getStopDao().queryForMatching(s);
            return stops != null && stops.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Queries the id column; null when nothing matches or on error.
     */
    public Stop getStop(int id) {
        try {
            List<Stop> s = getStopDao().queryBuilder().where().eq("id", id).query();
            if(s.isEmpty()) return null;
            else return s.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public List<Stop> getAllStops() {
        try {
            getStopDao().queryBuilder().query();
        }catch (SQLException e){
            e.printStackTrace();
        }

        // Errors from queryForAll are logged with their stack trace and give null, not an empty
        // list.
        List<Stop> s = null;
        try{
            s = getStopDao().queryForAll();
        }catch (Throwable t){
            Log.e(TAG, Log.getStackTraceString(t));
        }
        return s;
    }

    //------------------ OperatorZone -------------------------------
    void createOperatorZone(OperatorZone o) {
        getOperatorZoneDao().create(o);
    }

    void updateOperatorZone(OperatorZone o) {
        getOperatorZoneDao().update(o);
    }

    void deleteOperatorZone(OperatorZone o) {
        getOperatorZoneDao().delete(o);
    }

    /**
     * First zone with that id, or null when none matches or the query fails.
     */
    public OperatorZone getOperatorZoneByID(int id) {
        QueryBuilder<OperatorZone, Integer> queryBuilder = getOperatorZoneDao().queryBuilder();
        try {
            queryBuilder.where().eq("id", id);
            List<OperatorZone> o = queryBuilder.query();
            if (o != null && o.size() > 0)
                return o.get(0);
            else
                return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Upper-cases the name without trimming it and matches with LIKE. An empty result or a failed
     * query gives null, not an empty list.
     */
    List<OperatorZone> getOperatorZoneByName(String name) {
        List<OperatorZone> oz = new ArrayList<>();
        QueryBuilder<OperatorZone, Integer> queryBuilder = getOperatorZoneDao().queryBuilder();
        try {
            queryBuilder.where().like("name", new SelectArg(name.toUpperCase()));
            oz = queryBuilder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        if(oz != null && oz.size() > 0){
            return oz;
        }
        return null;
    }

    List<OperatorZone> getAllZones(){
        QueryBuilder<OperatorZone, Integer> queryBuilder = getOperatorZoneDao().queryBuilder();
        queryBuilder.orderBy("name", true);
        List<OperatorZone> o = new ArrayList<>();
        try {
            o = queryBuilder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        // On API 24 and up the SQL order is replaced by a Portuguese collator at PRIMARY strength,
        // which ignores case and accents, so "Évora" and "evora" compare equal. Older devices keep
        // SQLite's order by name. A failed query leaves the empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale portuguese = new Locale("pt", "PT");
            Collator collator = Collator.getInstance(portuguese);
            collator.setStrength(Collator.PRIMARY);

            o.sort(Comparator.comparing(OperatorZone::getName, collator));
        }

        return o;
    }

    /**
     * Zones whose id is in the given list, ordered by name in SQL; null on a failed query.
     */
    List<OperatorZone> getOperatorZonesWithIds(List<Integer> ids){
        QueryBuilder<OperatorZone, Integer> queryBuilder = getOperatorZoneDao().queryBuilder();
        queryBuilder.orderBy("name", true);
        try {
            queryBuilder.where().in("id", ids);
            return queryBuilder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Names in the order queryForAll returns them; null only if that call returns null.
     */
    String[] getOperatorZonesStringArray() {
        List<OperatorZone> o = getOperatorZoneDao().queryForAll();
        if (o != null) {
            String[] names = new String[o.size()];

            for (int i = 0; i < o.size(); i++) {
                names[i] = o.get(i).getName();
            }
            return names;
        }
        return null;

    }

    //------------------ StopLine -------------------------------
    void createStopLine(StopLine s) {
        getStopLineDao().create(s);
    }

    void deleteStopLine(StopLine s) {
        getStopLineDao().delete(s);
    }

    void updateStopLine(StopLine s) {
        getStopLineDao().update(s);
    }

    List<StopLine> getAllStopLines() {
        return getStopLineDao().queryForAll();
    }


    /**
     * ORMLite compares the stop column with the id of s; null on error.
     */
    public List<StopLine> getStopLinesOfStop(Stop s) {
        try {
            return getStopLineDao().queryBuilder().where().eq("stop", s).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //------------------ Line -------------------------------
    void createLine(Line l) {
        getLineDao().create(l);
    }

    void updateLine(Line l) {
        getLineDao().update(l);
    }

    void deleteLine(Line l) {
        getLineDao().delete(l);
    }

    List<Line> getAllLines() {
        QueryBuilder<Line, Integer> queryBuilder = getLineDao().queryBuilder();
        queryBuilder.orderBy("CompanyId", true);
        List<Line> lines = new ArrayList<>();
        try{
            lines = queryBuilder.query();
        }catch (SQLException e){
            e.printStackTrace();
        }

        // Re-sorts by the digits in each company id and ignores other characters: "L12A" counts as
        // 12 and sorts before "100". Ids with no digits count as 10000000 and go after the rest.
        // Collections.sort is stable, so the SQL order by CompanyId only settles rows with equal
        // numbers.
        Collections.sort(lines, (l1, l2) -> {
            String l1_id_string = l1.getCompanyId().replaceAll("\\D", "");
            String l2_id_string = l2.getCompanyId().replaceAll("\\D", "");

            int l1_id = l1_id_string.isEmpty() ? 10000000 : Integer.parseInt(l1_id_string);
            int l2_id = l2_id_string.isEmpty() ? 10000000 : Integer.parseInt(l2_id_string);
            return l1_id - l2_id;
        });
        return lines;
    }

    /**
     * This method is a special method to return a list with only 1 line per service (because one service may have Ida/Volta variants).
     * @return   A list of lines, where each item is a different service.
     */
    List<Line> getAllDistinctLines(){
        Utils.print("Getting distinct lines");

        List<Line> lines = null;

        // groupBy id keeps one row per line id, folding together the Ida and Volta rows that share
        // it; SQLite decides which row stands for the group. The result uses Line's natural order
        // and is null if the query or the sort throws.
        try{
            lines = getLineDao().queryBuilder().groupBy("id").query();
            Collections.sort(lines);
        }catch (Exception e){
            e.printStackTrace();
        }

        return lines;
    }

    /**
     * Same grouping as getAllDistinctLines, then removes lines whose company id is not all digits
     * ("12" stays, "12A" and "" go) and sorts the rest by numeric value, ascending.
     */
    List<Line> getAllDistinctLinesExceptVariants(){
        Utils.print("Getting distinct lines");

        List<Line> lines = null;

        try {
            lines = getLineDao().queryBuilder().groupBy("id").query();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        if(lines != null && lines.size() > 0){

            // Keep only the lines whose company id is numeric
            Iterator<Line> iterator = lines.iterator();

            while(iterator.hasNext()){
                Line l = iterator.next();
                if(!StringUtils.isNumeric(l.getCompanyId())){
                    iterator.remove();
                }
            }

            Collections.sort(lines, (line1, line2) -> {
                if(Integer.parseInt(line1.getCompanyId()) > Integer.parseInt(line2.getCompanyId())){
                    return 1;
                }else{
                    return -1;
                }
            });
        }

        return lines;
    }


    /**
     * Every row of the operator, both directions included; null on error.
     */
    List<Line> getLinesOfOperatorID(int operatorId) {
        Utils.print("Getting lines for operator " + operatorId);

        try {
            return getLineDao().queryBuilder().where().eq("operatorId", operatorId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * This method is a special method to return a list with only 1 line of a specific operator per service (because one service may have Ida/Volta variants).
     * @param operatorId
     * @return   A list of lines, where each item is a different service.
     */

    List<Line> getDistinctLinesOfOperatorID(int operatorId){
        Utils.print("Getting distinct lines for operator");

        try {
            // Instead of grouping, keeps one row per service by selecting only the operator's rows
            // with hasReturn true, so a service stored without such a row is not listed.
            return getLineDao().queryBuilder().where().eq("hasReturn", true).and().eq("operatorId", operatorId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Labels each of the operator's lines by direction: a row named 1 with hasReturn true gives "1
     * (Volta)" and one without gives "1 (Ida)". Returns null when the lookup failed.
     */
    String[] getLinesArrayOfOperatorID(int operatorId) {
        List<Line> lines = getLinesOfOperatorID(operatorId);

        if (lines != null) {
            String[] names = new String[lines.size()];

            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).hasReturn()) {
                    names[i] = lines.get(i).getName() + " (Volta)";
                } else {
                    names[i] = lines.get(i).getName() + " (Ida)";
                }
            }
            return names;
        }
        return null;

    }

    /**
     * Gets a Line by id without information about orientation.
     *
     * @return a Line.
     */
    public Line getLine(int l_id) {

        // Matches only the id, so for a line stored with Ida and Volta rows it returns whichever
        // row comes first.
        try {
            List<Line> lines = getLineDao().queryBuilder().where().eq("id", l_id).query();
            if(lines == null || lines.size() == 0) return null;
            return lines.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a Line by id and by orientation (Ida/Volta).
     *
     * @return a Line.
     */
    public Line getLine(int l_id, boolean orientation) {
        // The flag is negated before the query, so orientation true selects the row with hasReturn
        // false and false selects hasReturn true.
        orientation = !orientation;
        try {
            List<Line> lines = getLineDao().queryBuilder().where().eq("id", l_id).and().eq("hasReturn", orientation).query();
            if(lines == null || lines.size() == 0) return null;
            return lines.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a Line by company code, which is a unique identifier for a line.
     *
     * @return a Line.
     */
    Line getLineByCode(int companyCode) {
        try {
            // Compares the CompanyId column with the number; the String overload below binds its
            // code through a SelectArg.
            List<Line> lines = getLineDao().queryBuilder().where().eq("CompanyId", companyCode).query();
            if(lines == null || lines.size() == 0) return null;
            return lines.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets a Line by company code, which is a unique identifier for a line.
     *
     * @return a Line.
     */
    Line getLineByCode(String companyCode) {
        // Null or empty codes return null without running a query.
        if(Utils.stringIsNullOrEmpty(companyCode)) return null;
        try {
            List<Line> lines = getLineDao().queryBuilder().where().eq("CompanyId", new SelectArg(companyCode)).query();
            if(lines == null || lines.size() == 0) return null;
            return lines.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //------------------ Update Operations -------------------------------

    void saveBulkDistritos(List<Distrito> distritos) {
        // Each bulk save inserts every item with create; a failure comes back from
        // RuntimeExceptionDao as a runtime exception.
        getDistritoDao().create(distritos);
    }

    void saveBulkConcelhos(List<Concelho> concelhos) {
        getConcelhoDao().create(concelhos);
    }

    void saveBulkFreguesias(List<Freguesia> freguesias) {
        getFreguesiaDao().create(freguesias);
    }

    void saveBulkOperatorZones(List<OperatorZone> operatorZones) {
        getOperatorZoneDao().create(operatorZones);
    }

    void saveBulkStops(List<Stop> stops) {
        getStopDao().create(stops);
    }

    void saveBulkLines(List<Line> lines) {
        getLineDao().create(lines);
    }

    void saveBulkStopLines(List<StopLine> stopLines) {
        getStopLineDao().create(stopLines);
    }
    void saveBulkContacts(List<MyINFOContact> contacts){
        getMyINFOContactDao().create(contacts);
    }
    void saveBulkContactItems(List<MyINFOContactItem> contactItems){
        getMyINFOContactItemDao().create(contactItems);
    }

    /**
     * Drops and recreates the network and contact tables empty, leaving configs, versions, CICs,
     * notifications, info categories and operators as they are. The first failure skips every
     * later step and is only printed.
     */
    void deleteAllNetworkData(){
        Utils.print("deleteAllNetworkData");
        try{
            TableUtils.dropTable(connectionSource, StopLine.class, true);
            TableUtils.dropTable(connectionSource, Stop.class, true);
            TableUtils.dropTable(connectionSource, Line.class, true);
            TableUtils.dropTable(connectionSource, OperatorZone.class, true);
            TableUtils.dropTable(connectionSource, Distrito.class, true);
            TableUtils.dropTable(connectionSource, Concelho.class, true);
            TableUtils.dropTable(connectionSource, Freguesia.class, true);

            TableUtils.dropTable(connectionSource, MyINFOContact.class, true);
            TableUtils.dropTable(connectionSource, MyINFOContactItem.class, true);

            TableUtils.createTable(connectionSource, Line.class);
            TableUtils.createTable(connectionSource, Stop.class);
            TableUtils.createTable(connectionSource, StopLine.class);
            TableUtils.createTable(connectionSource, OperatorZone.class);
            TableUtils.createTable(connectionSource, Distrito.class);
            TableUtils.createTable(connectionSource, Concelho.class);
            TableUtils.createTable(connectionSource, Freguesia.class);

            TableUtils.createTable(connectionSource, MyINFOContact.class);
            TableUtils.createTable(connectionSource, MyINFOContactItem.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * createIfNotExists inserts only when no row has n's id; an existing notification is left
     * unchanged.
     */
    void createNotification(BNotification n) {
        getNotificationsDao().createIfNotExists(n);
        Utils.print("Saved");
    }

    private void updateNotification(BNotification n){getNotificationsDao().update(n);}

    void deleteNotification(BNotification n){getNotificationsDao().delete(n);}

    /**
     * Newest first by date; with only_active, rows whose active flag is not true are left out. A
     * failed query gives an empty list.
     */
    List<BNotification> getAllNotifications(boolean only_active){

        try{
            QueryBuilder<BNotification, Integer> queryBuilder = getNotificationsDao().queryBuilder();
            if(only_active){
                queryBuilder.where().eq("active", true);
            }

            queryBuilder.orderBy("date", false);
            return queryBuilder.query();

        }catch (SQLException e){
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Notifications that are unseen and active, in no set order; empty list on error.
     */
    List<BNotification> getUnseenNotifications(){
        try {
            return getNotificationsDao().queryBuilder().where().eq("seen", false).and().eq("active", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Marks every notification as seen, inactive ones included, with one update per row.
     */
    void markAsSeen(){
        List<BNotification> notificationList = getAllNotifications(false);
        for(BNotification n:notificationList){
            n.setSeen(true);
            updateNotification(n);
        }
    }

    /**
     * Sets the flag on the object and then writes the whole row back.
     */
    void setNotificationActive(BNotification n, boolean active){
        n.setActive(active);
        updateNotification(n);
    }

    /**
     * Checks by id only, not by content.
     */
    boolean notificationExists(BNotification n){
        return getNotificationsDao().idExists(n.getId());
    }
}
