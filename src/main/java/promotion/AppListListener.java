/*
 * Single callback that receives a copy of the apps read from the list file.
 */
package promotion;

import java.util.ArrayList;

/**
 * Hears the promoted apps (AdItem) read by AppActions.initAppList.
 */
public interface AppListListener {

    boolean onAppListLoaded(ArrayList paths);
}
