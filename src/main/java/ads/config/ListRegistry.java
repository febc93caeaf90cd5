/*
 * Keeps five callback buckets, each an ArrayList of functions taking an Object and returning Unit,
 * reachable through the single shared instance. The buckets are static, so every getter returns
 * the same list however it is reached. Nothing here adds, runs or clears callbacks; that is left
 * to callers.
 */
package ads.config;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ListRegistry {
    public static final ListRegistry shared = new ListRegistry();

    /**
     * Each bucket is created once, when the class loads, and the getters hand out these exact
     * objects.
     */
    private static final ItemBucket firstBucket = new ItemBucket();
    private static final ItemBucket secondBucket = new ItemBucket();
    private static final ItemBucket thirdBucket = new ItemBucket();
    private static final ItemBucket fourthBucket = new ItemBucket();
    private static final ItemBucket fifthBucket = new ItemBucket();

    public final ItemBucket getThirdBucket() {
        return thirdBucket;
    }

    public final ItemBucket getSecondBucket() {
        return secondBucket;
    }

    public final ItemBucket getFirstBucket() {
        return firstBucket;
    }

    public final ItemBucket getFourthBucket() {
        return fourthBucket;
    }

    public final ItemBucket getFifthBucket() {
        return fifthBucket;
    }

    private ListRegistry() {
    }

    public static final class ItemBucket {
        private final ArrayList<Function1<Object, Unit>> items;

        /**
         * Returns the live list itself rather than a copy, so an addition made by one caller is
         * seen by every other caller.
         */
        public final ArrayList<Function1<Object, Unit>> getItems() {
            return this.items;
        }

        public ItemBucket() {
            this.items = new ArrayList<>();
        }
    }
}
