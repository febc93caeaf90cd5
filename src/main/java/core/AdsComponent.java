/*
 * Each app answers two questions for the ads library: which store it is in and whether ads are
 * off.
 */
package core;

/**
 * What the ads library asks of every app: the store it is sold in and whether ads are blocked.
 */
public interface AdsComponent {

    /**
     * 1 is a store whose users give no consent through UMP.
     */
    int storeType();

    boolean isAdsBlocked();
}
