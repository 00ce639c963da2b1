/*
 * Feeds a grid of store items from parallel maps keyed by insertion order, and turns a tap on an
 * item's buy button into either a notice dialog or a launch of StoreActionActivity. The owning
 * activity fills it through addImage. The grid then calls getView, which inflates the layout given
 * at construction and binds it through updateHolder, and the click handler reads the same maps
 * plus the point and level fields. updateHolder reloads the point total from GrowDatabase on every
 * bind, so a later click compares prices against the stored total rather than the value passed to
 * addImage. recycleAdapter frees the bitmaps and empties the image map.
 */
package com.almevex.app.action.livewallpaper.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AccessoryAdapter extends BaseAdapter {

    private final static String TAG = "PreAdapter";

    private final static boolean DEBUG = false;

    private Activity activity;

    private LayoutInflater mInflater;

    /**
     * Item names, used both as display text and as the BID that selects the unlock rule in the
     * click handler and is passed to StoreActionActivity.
     */
    private HashMap<Integer, String> mHashTitle;

    private HashMap<Integer, String> mHashDetail;

    private HashMap<Integer, Bitmap> mHashImage;

    /**
     * Prices parsed from the strings given to addImage; updateHolder shows them on the button with
     * a "P" suffix.
     */
    private HashMap<Integer, Integer> mHashPrice;

    /**
     * Purchase state per item: 1 is what StoreActionActivity stores after a purchase and makes the
     * click show messages[1], 2 makes the default branch check the price, and any value above 0
     * enables the buy button in updateHolder.
     */
    private HashMap<Integer, Integer> mHashCheck;

    /**
     * Layout resource inflated for every row; it also decides which views getView and updateHolder
     * look up.
     */
    int id;

    /**
     * Replaced on every getView call, so it only refers to the most recently bound row.
     */
    ViewHolder holder;

    /**
     * Point total used for affordability checks; set by addImage, then overwritten from
     * GrowDatabase each time updateHolder runs.
     */
    private int myPoint;
    
    /**
     * Level compared with the unlock thresholds 4, 9, 14, 19 and 24; only addImage sets it.
     */
    private int myLevel;

    public AccessoryAdapter(Activity activity, int id) {
        this.activity = activity;
        this.id = id;

        mInflater = LayoutInflater.from(activity);

        mHashTitle = new HashMap<Integer, String>();
        mHashDetail = new HashMap<Integer, String>();
        mHashImage = new HashMap<Integer, Bitmap>();
        mHashPrice = new HashMap<Integer, Integer>();
        mHashCheck = new HashMap<Integer, Integer>();

        myPoint = 0;
        myLevel = 0;
    }

    /**
     * Each map's key is its own size before the put, so item n gets key n in every map. This holds
     * only while addImage is the only writer. price must be a decimal integer, or Integer.valueOf
     * throws NumberFormatException. point and level are overwritten on every call, so the last
     * call's values apply to all items.
     */
    public void addImage(String title, Bitmap img, String price, int point, int isBuy, int level) {
        
        mHashTitle.put(Integer.valueOf(mHashTitle.size()), title);
        mHashImage.put(Integer.valueOf(mHashImage.size()), img);
        mHashPrice.put(Integer.valueOf(mHashPrice.size()), Integer.valueOf(price));
        mHashCheck.put(Integer.valueOf(mHashCheck.size()), isBuy);
        
        myPoint = point;
        myLevel = level;
    }

    public int getCount() {

        // Counts titles; addImage writes the title, image, price and check maps together, so this
        // equals the size of each of them.
        return mHashTitle.size();
    }

    public Object getItem(int position) {

        // Returns the position itself, so callers get no item data from here.
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        try {
            // A new row is inflated on every call and convertView is not reused; if inflation
            // throws, the exception is ignored and the incoming convertView is kept.
            convertView = mInflater.inflate(id, null);
        } catch (Exception e) {
        }

        holder = new ViewHolder();

        // Only the add-app list layout has a title; any other layout is bound through icons and
        // bought. For the list layout holder.buy stays null and no click handler is attached.
        if (id == R.layout.plugin_output_blocco_livewallpaper_setting_add_app_list_item) {

            holder.title = (TextView)convertView.findViewById(R.id.ITEM_TITLE);

            holder.image = (ImageView)convertView.findViewById(R.id.ITEM_IMAGE);

        } else {

            holder.image = (ImageView)convertView.findViewById(R.id.icons);
            holder.buy = (Button)convertView.findViewById(R.id.bought);
        }

        if (holder.buy != null) {
            holder.buy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Index 1 is shown for an item whose state is 1, index 2 when a level-gated
                    // item is locked or unaffordable, and index 0 when an item with state 2 costs
                    // more than myPoint.
                    String[] messages = activity.getResources().getStringArray(R.array.e);
                                   
                    // Names "2", "3", "04", "05" and "06" are level-gated: each needs a state
                    // other than 1, myLevel of at least 4, 9, 14, 19 or 24 respectively, and
                    // myPoint of at least the price. Example: "3" priced 500 with level 10 and 600
                    // points opens the purchase screen; at level 8 it shows messages[2].
                    if (mHashTitle.get(pos).equals("2")) {
                        if (mHashCheck.get(Integer.valueOf(pos)) == 1 ) {
                            showAccessoryLimit(messages[1]);
                        } else if (myLevel >= 4 && myPoint >= mHashPrice.get(pos)){
                            sendIntent(pos);
                        } else {
                            showAccessoryLimit(messages[2]);
                        }
                    } else if (mHashTitle.get(pos).equals("3")) {
                        if (mHashCheck.get(Integer.valueOf(pos)) == 1 ) {
                            showAccessoryLimit(messages[1]);
                        } else if (myLevel >= 9 && myPoint >= mHashPrice.get(pos)){
                            sendIntent(pos);
                        } else {
                            showAccessoryLimit(messages[2]);
                        }
                    } else if (mHashTitle.get(pos).equals("04")) {
                        if (mHashCheck.get(Integer.valueOf(pos)) == 1 ) {
                            showAccessoryLimit(messages[1]);
                        } else if (myLevel >= 14 && myPoint >= mHashPrice.get(pos)){
                            sendIntent(pos);
                        } else {
                            showAccessoryLimit(messages[2]);
                        }
                        
                    } else if (mHashTitle.get(pos).equals("05")) {
                        if (mHashCheck.get(Integer.valueOf(pos)) == 1 ) {
                            showAccessoryLimit(messages[1]);
                        } else if (myLevel >= 19 && myPoint >= mHashPrice.get(pos)){
                            sendIntent(pos);
                        } else {
                            showAccessoryLimit(messages[2]);
                        }
                    } else if (mHashTitle.get(pos).equals("06")) {
                        if (mHashCheck.get(Integer.valueOf(pos)) == 1 ) {
                            showAccessoryLimit(messages[1]);
                        } else if (myLevel >= 24 && myPoint >= mHashPrice.get(pos)){
                            sendIntent(pos);
                        } else {
                            showAccessoryLimit(messages[2]);
                        }
                    } else {
                        // Other items are gated by points only when their state is 2; any state
                        // other than 1 or 2 goes straight to the purchase screen whatever myPoint
                        // is.
                        if (mHashCheck.get(Integer.valueOf(pos)) == 1 ) {
                            showAccessoryLimit(messages[1]);
                        } else if (mHashCheck.get(Integer.valueOf(pos)) == 2 && myPoint < mHashPrice.get(pos)) {
                            showAccessoryLimit(messages[0]);
                        } else {
                            sendIntent(pos);
                        }
                    }
                }
            });
        }
        convertView.setTag(holder);
        // Runs after the listener is attached and refreshes myPoint, so a later click compares
        // against the stored point total.
        updateHolder(position, holder);

        return convertView;
    }

    private void sendIntent(int pos) {
        // Passes the item name, the price, the current myPoint and the row position;
        // StoreActionActivity deducts the price from this POINT value without re-reading the
        // database.
        Intent intent = new Intent(activity, StoreActionActivity.class);
        intent.putExtra("BID", mHashTitle.get(Integer.valueOf(pos)));
        intent.putExtra("PRICE", mHashPrice.get(Integer.valueOf(pos)).intValue());
        intent.putExtra("POINT", myPoint);
        intent.putExtra("POSITION", pos);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        activity.startActivity(intent);
    }

    public void updateHolder(int position, ViewHolder holder) {

        if (id == R.layout.plugin_output_blocco_livewallpaper_setting_add_app_list_item) {
            // title is set only for the list layout, so this uses the same id test as getView.
            holder.title.setText(mHashTitle.get(Integer.valueOf(position)));
        }

        if (holder.buy != null) {
            holder.buy.setText(String.valueOf(mHashPrice.get(Integer.valueOf(position))) + "P");
        }

        // The null check covers a position with no entry; a state of 0 or below leaves the button
        // as the layout inflated it.
        if (mHashCheck.get(position) != null) {
            
            if (mHashCheck.get(position) > 0) {
                if (holder.buy != null) {
                    holder.buy.setEnabled(true);
                }
            }
        }

        Bitmap image = mHashImage.get(position);
        holder.image.setImageBitmap(image);
        
        // Reloads points on every bind, overwriting the value addImage stored.
        GrowData grow = GrowDatabase.getDatabese(activity);
        myPoint = grow.comstamp5;
    }

    public HashMap<Integer, String> getCheckVid() {
        // Collects bought items (state 1) as price → name. Because the key is the price, two
        // bought items with the same price leave one entry: rows 0 and 1 both in state 1 and both
        // priced 100 give a single key 100.
        final HashMap<Integer, String> vids = new HashMap<Integer, String>();

        Set<?> entrySet = mHashCheck.entrySet();
        Iterator<?> entryIte = entrySet.iterator();

        while (entryIte.hasNext()) {
            Map.Entry obj = (Map.Entry)entryIte.next();
            // Comparing through toString matches an Integer value of 1.
            if (obj.getValue().toString().equals("1")) {

                vids.put(mHashPrice.get(obj.getKey()), mHashTitle.get(obj.getKey()));
            }
        }
        return vids;
    }

    public void recycleAdapter() {

        // Recycled bitmaps cannot be drawn again, so the map is cleared afterwards; a later
        // getView then gets null from mHashImage.
        Set<?> entrySet = mHashImage.entrySet();
        Iterator<?> entryIte = entrySet.iterator();
        Bitmap bitmap;
        while (entryIte.hasNext()) {
            Map.Entry<Integer, Bitmap> obj = (Map.Entry<Integer, Bitmap>)entryIte.next();
            bitmap = obj.getValue();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        mHashImage.clear();
        System.gc();
    }

    /**
     * Per-row view references; getView fills title, image or buy depending on the layout.
     */
    static class ViewHolder {
        TextView title;

        ImageView image;

        TextView detail;

        TextView price;

        Button buy;
    }

    // 購入
    private void showIsBuy(final AccessoryData access, ViewHolder holder) {
        // Confirmation dialog: the positive button writes the given record back at its rowid, and
        // the negative one only dismisses.
        new AlertDialog.Builder(activity)
                .setIcon(R.drawable.blocco_c2)
                .setTitle(activity.getResources().getString(R.string.blocco_item_room))
                .setMessage(activity.getResources().getString(R.string.accessory_is_buy))
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        AccessoryDatabase.updateDatabase(activity, access, access.rowid);
                    }
                }).setNegativeButton("いいえ", null).show();
    }
    
    private void showAccessoryLimit(String message) {
        // Notice dialog under the shop name; OK only dismisses it.
        new AlertDialog.Builder(activity)
            .setTitle(activity.getResources().getString(R.string.shop_name))
            .setMessage(message)
            .setPositiveButton("OK", null).show();
    }
}
