/*
 * Shows the accessory store as two grids, the first holding items 0–2 and the second items 3–7,
 * each backed by its own AccessoryAdapter. onResume reads level and points from GrowDatabase.
 * createPreListView then builds each adapter from the list that createImages fills out of resource
 * arrays and AccessoryDatabase. createImages seeds missing purchase rows and picks each item's
 * icon frame from affordability, level and purchase state. Both grids are rebuilt on every resume,
 * so a purchase stored by StoreActionActivity shows when the user returns.
 */
package com.almevex.app.action.livewallpaper.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.ArrayList;
import java.util.List;

public class AccessoryStoreActivity extends Activity {

    private static final String TAG = "AccessoryStoreActivity";

    private static final boolean DEBUG = false;

    private GridView mGridViewIcon;

    private GridView mGridViewChar;

    /**
     * Rebuilt before each grid; createImages appends one entry per accessory name, so list index i
     * matches row i only in a fresh list.
     */
    private List<AccessoryData> backgrounds = new ArrayList<AccessoryData>();

    /**
     * Overwritten by each createPreListView call, so after onResume it holds the second grid's
     * adapter, which is the one onDestroy recycles.
     */
    private AccessoryAdapter adapter;

    private int point;
    
    private int level;

    static final int REQ = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();

        int width = disp.getWidth();
        int height = disp.getHeight();

        // Only an exact 320×480 display gets the small layout; any other size, including 480×320,
        // uses the regular one.
        if (height == 480 && width == 320) {
            setContentView(R.layout.accessory_store_small);
        } else {
            setContentView(R.layout.accessory_store);
        }
    }

    @Override
    public void onResume() {
        if (backgrounds != null) {
            backgrounds.clear();
        }
        backgrounds = new ArrayList<AccessoryData>();

        mGridViewIcon = (GridView)findViewById(R.id.gridView);
        mGridViewChar = (GridView)findViewById(R.id.gridView2);

        // Read before the grids are built because createImages uses point and level to choose
        // icons, and addImage copies them into the adapter.
        GrowData grow = GrowDatabase.getDatabese(this);
        level = grow.now;
        point = grow.comstamp5;

        createPreListView(mGridViewIcon, 0, 3);

        if (backgrounds != null) {
            backgrounds.clear();
        }
        backgrounds = new ArrayList<AccessoryData>();
        createPreListView(mGridViewChar, 3, 8);

        super.onResume();
    }

    public void createPreListView(GridView grid, int start, int end) {

        adapter = new AccessoryAdapter(this, R.layout.accessory_adapter);
        createImages();

        // Needs backgrounds to hold at least end entries, so the accessory name array must have at
        // least 8 items for the second grid.
        for (int i = start; i < end; i++) {
            String name = backgrounds.get(i).accessory;
            Bitmap icon = backgrounds.get(i).icons;
            String price = backgrounds.get(i).price;
            int isBuy = backgrounds.get(i).buy;
            
            adapter.addImage(name, icon, price, point, isBuy ,level);
        }
        grid.setAdapter(adapter);
        grid.setFocusable(true);

        // Row taps do nothing; purchases start from each row's buy button in AccessoryAdapter.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void createImages() {

        final Resources r = getResources();
        final String[] accessoryName = r.getStringArray(R.array.accessory_name);
        final String[] accessoryPrice = r.getStringArray(R.array.accessory_price);

        List<AccessoryData> records = AccessoryDatabase.getDatabese(this);

        String[] buyInit = getResources().getStringArray(R.array.accessory_buy_init);

        // データベースの初期化
        if (buyInit.length > records.size()) {
            // Rows are added only from the current record count up to the buy-init length, so
            // stored purchase states are kept; the list is reloaded so that records.get(i) covers
            // the new rows.
            for (int i = records.size(); i < buyInit.length; i++) {
                AccessoryData accessory = new AccessoryData();

                accessory.rowid = i;
                accessory.buy = Integer.valueOf(buyInit[i]);

                AccessoryDatabase.putDatabase(this, accessory);
            }
            records = AccessoryDatabase.getDatabese(this);
        }
        
        for (int i = 0; i < accessoryName.length; i++) {

            AccessoryData accessory = new AccessoryData();

            accessory.rowid = i;
            accessory.accessory = accessoryName[i];
            accessory.price = accessoryPrice[i];

            // Throws NumberFormatException if a price entry is not a decimal integer; addImage
            // parses the same string again.
            int price = Integer.parseInt(accessory.price);

            accessory.buy = records.get(i).buy;

            // Frame 0 is used when the item is affordable, not in state 1 and unlocked: items 0–2
            // need no level, and items 3–7 need level 4, 9, 14, 19 and 24, the same thresholds
            // AccessoryAdapter applies. Otherwise the frame index is the stored state. Example:
            // item 4 priced 300 with 500 points, level 10 and state 2 gets frame 0; at level 8 it
            // gets frame 2.
            if (price <= point && i < 3 && accessory.buy != 1) {
                accessory.icons = MaidFactory.getIcons(this, i)[0];
                
            } else if (price <= point && i == 3 && level >= 4 && accessory.buy != 1) {
                accessory.icons = MaidFactory.getIcons(this, i)[0];  
                
            } else if (price <= point && i == 4 && level >= 9 && accessory.buy != 1) {
                accessory.icons = MaidFactory.getIcons(this, i)[0];
                
            } else if (price <= point && i == 5 && level >= 14 && accessory.buy != 1) {
                accessory.icons = MaidFactory.getIcons(this, i)[0];
                
            } else if (price <= point && i == 6 && level >= 19 && accessory.buy != 1) {
                accessory.icons = MaidFactory.getIcons(this, i)[0];
                
            } else if (price <= point && i == 7 && level >= 24 && accessory.buy != 1) {
                accessory.icons = MaidFactory.getIcons(this, i)[0];
                
            } else {
                accessory.icons = MaidFactory.getIcons(this, i)[accessory.buy];
            }

            backgrounds.add(accessory);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.recycleAdapter();
    }
}
