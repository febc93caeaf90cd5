/*
 * Shows the gift list as a four-column grid and sends a tap on an item to that app's store page.
 * Opening this page marks the badge as seen, so GiftBadgeActionView hides its count from then on.
 */
package net.fenvaro.android.xmlparser.gift;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.fenvaro.promotionsdk.R;

import java.util.ArrayList;

import adapter.GiftAdapter;
import promotion.AdItem;
import promotion.AppActions;

/**
 * The gift page: every promoted app, each opening its store page.
 */
public class GiftWithGameActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActions.hideGiftBadge();
        ArrayList<AdItem> gifts = AppActions.getGiftList();
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter gets AppActions' own list, along with the item count as it stands at this
        // moment.
        GiftAdapter adapter = new GiftAdapter(this, gifts, R.layout.item_exit_fullscreen_gift, gifts.size(), true);
        // An empty referrer leaves the store address with only the package name.
        adapter.setOnItemClickListener(item -> AppActions.openStore(this, item.getPackageName(), ""));
        list.setAdapter(adapter);
        setContentView(list);
    }
}
