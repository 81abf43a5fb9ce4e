package pt.beware.buscore.data;

import java.util.List;

import pt.beware.buscore.domain.CIC;

/**
 * What NetworkManager tells the screen that started it.
 */
public interface NetworkInterface {

    /** The data is ready to use. */
    void networkComplete();

    /** Offline, and nothing stored to go on with. */
    void noNetworkData();

    /** No usable data. */
    void fatalError();

    /** No CIC chosen yet: the user picks one of these. */
    void showCICList(List<CIC> cics);

    /** A download of newer data is about to start. */
    void willUpdate();
}
