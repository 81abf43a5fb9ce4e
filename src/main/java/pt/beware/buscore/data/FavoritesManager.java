package pt.beware.buscore.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.beware.buscore.domain.CIC;
import pt.beware.buscore.domain.Favorite;

/**
 * Keeps the favorites as one list in SharedPreferences (SPManager's favorites data).
 */
public class FavoritesManager {

    /**
     * Never null: an empty list when nothing was stored.
     */
    public static List<Favorite> getAllFavorites() {
        List<Favorite> favorites = SPManager.getFavoritesData();
        return favorites == null ? new ArrayList<>() : favorites;
    }

    /**
     * The favorites of a CIC; -1 gives those kept without one.
     */
    public static List<Favorite> getFavoritesOfCIC(int cicId) {
        List<Favorite> favorites = new ArrayList<>();
        for (Favorite f : getAllFavorites()) {
            if (f.getCicId() == cicId) favorites.add(f);
        }
        return favorites;
    }

    /**
     * Adds a favorite to the stored list; a null cic stores it without a CIC (-1).
     */
    public static Favorite createFavorite(int id, int stopOrigId, int stopDestId, int busStopOrigId, int busStopDestId,
                                          String companyId, CIC cic) {
        Favorite favorite = new Favorite(id, stopOrigId, stopDestId, busStopOrigId, busStopDestId, companyId,
                cic == null ? -1 : cic.getId());
        List<Favorite> favorites = getAllFavorites();
        favorites.add(favorite);
        SPManager.setFavoritesData(favorites);
        return favorite;
    }

    /**
     * Removes the stored favorites with the same id and CIC as any of the given ones.
     */
    public static void deleteFavorites(List<Favorite> toDelete) {
        List<Favorite> favorites = getAllFavorites();
        Iterator<Favorite> iterator = favorites.iterator();
        while (iterator.hasNext()) {
            Favorite f = iterator.next();
            for (Favorite d : toDelete) {
                if (f.getId() == d.getId() && f.getCicId() == d.getCicId()) {
                    iterator.remove();
                    break;
                }
            }
        }
        SPManager.setFavoritesData(favorites);
    }
}
