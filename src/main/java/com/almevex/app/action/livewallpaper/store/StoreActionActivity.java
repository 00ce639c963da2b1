/*
 * Runs the purchase screen for one accessory: it shows the points held and the cost, loops an
 * animation of the chosen character, and on confirmation marks the item bought and deducts its
 * price. Its inputs arrive as the Intent extras BID, PRICE, POINT and POSITION from
 * AccessoryAdapter.sendIntent. onCreate reads the extras and builds the frame array before
 * drawImageView starts the Timer, whose task posts each frame to the main thread through a
 * Handler. The screen finishes when paused, so leaving it abandons the purchase.
 */
package com.almevex.app.action.livewallpaper.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StoreActionActivity extends Activity {

    private static final String TAG = "StoreActionActivity";

    private static final boolean DEBUG = false;

    /**
     * Label prefixes loaded from resources in onCreate; initNowPoints must run after they are set.
     */
    private static String HAVE_POINT = "";

    private static String COST_POINT = "";

    private String bid;

    private int price;

    private int point;
    
    private int pos;

    private ImageView image;

    private Resources resources;

    private Timer timer;

    /**
     * Animation frames from selectCharacter, cycled by setImage.
     */
    private Bitmap[] charactor;

    private int timing;

    private Button mButtonOK = null;

    /**
     * Index of the next frame to show, kept within 0 … length-1.
     */
    private int animeCount = 0;
    
    private boolean isBlocco = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        WindowManager windowmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();

        int width = disp.getWidth();
        int height = disp.getHeight();

        if (height == 480 && width == 320) {
            setContentView(R.layout.store_action_small);
        } else {
            setContentView(R.layout.store_action);
        }

        Intent intent = getIntent();
        bid = intent.getStringExtra("BID");
        // Missing extras default to -1.
        price = intent.getIntExtra("PRICE", -1);
        point = intent.getIntExtra("POINT", -1);
        pos = intent.getIntExtra("POSITION", -1);
        
        resources = getResources();
        HAVE_POINT = resources.getString(R.string.have_point);
        COST_POINT = resources.getString(R.string.cost_point);

        initButton();
        initNowPoints(price, point);

        // Frames are loaded before drawImageView because the first timer tick has no delay and
        // indexes charactor at once.
        charactor = selectCharacter(bid);

        drawImageView();
    }

    private void initButton() {
        Button cancel = (Button)findViewById(R.id.buyCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button buy = (Button)findViewById(R.id.buyAnime);
        buy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Fresh copy of all rows; the whole edited list is written back below.
                List<AccessoryData> access = AccessoryDatabase.getDatabese(StoreActionActivity.this);

                // Level-gated names map to fixed rows 3–7; any other name uses the POSITION passed
                // in.
                if (bid.equals("2") || bid.equals("3") || bid.equals("04") || bid.equals("05") || bid.equals("06")) {
                    if (bid.equals("2")) {
                        access.get(3).buy = 1;
                    } else if (bid.equals("3")) {
                        access.get(4).buy = 1;
                    } else if (bid.equals("04")) {
                        access.get(5).buy = 1;
                    } else if (bid.equals("05")) {
                        access.get(6).buy = 1;
                    } else if (bid.equals("06")) {
                        access.get(7).buy = 1;
                    }
                } else {
                    access.get(pos).buy = 1;
                }

                // Each row is written back using its list index i as the row id.
                for (int i = 0; i < access.size(); i++) {
                    AccessoryDatabase.updateDatabase(StoreActionActivity.this, access.get(i), i);
                }
                
                GrowData grow = GrowDatabase.getDatabese(StoreActionActivity.this);
                // Deducts from the POINT extra rather than the stored value: with 500 points
                // passed and a price of 300, the stored total becomes 200.
                grow.comstamp5 = point - price;
                GrowDatabase.updateDatabase(StoreActionActivity.this, grow);
                
                Toast.makeText(StoreActionActivity.this, getResources().getString(R.string.buy_ok_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void initNowPoints(int price, int point) {
        TextView have = (TextView)findViewById(R.id.havePoint);
        TextView cost = (TextView)findViewById(R.id.costPoint);
        have.setText(HAVE_POINT + point + "P");
        cost.setText(COST_POINT + price + "P");
    }

    private Bitmap[] selectCharacter(String id) {
        // Level-gated names map to createMaid(this, n, 0), with n running from 1 for "2" to 5 for
        // "06". Any other id goes as the third argument with 0 as the second, so "1" gives
        // createMaid(this, 0, 1); an id that is not a decimal integer throws
        // NumberFormatException.
        if (id.equals("2")) {
          return  MaidFactory.createMaid(this, 1, 0);
        } else if (id.equals("3")) {
          return  MaidFactory.createMaid(this, 2, 0);
        } else if (id.equals("04")) {
          return  MaidFactory.createMaid(this, 3, 0);
        } else if (id.equals("05")) {
          return  MaidFactory.createMaid(this, 4, 0);
        } else if (id.equals("06")) {
          return  MaidFactory.createMaid(this, 5, 0);
        } else {
        return MaidFactory.createMaid(this, 0, Integer.parseInt(id));
        }
    }

    private void drawImageView() {
        // Created on the main thread in onCreate, so frames posted from the Timer's own thread are
        // set on the UI thread.
        final Handler handler = new Handler();

        timer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {

                    public void run() {
                        setImage();
                    }
                });
            }
        };
        // Shows the first frame immediately, then one every 300 ms.
        timer.schedule(task, 0, 300);
    }

    public void setImage() {
        timing++;

        image = (ImageView)findViewById(R.id.buyCharacter);
        image.setImageBitmap(charactor[animeCount]);
        // Wraps after the last frame: with 3 frames the shown indexes go 0, 1, 2, 0.
        if (animeCount >= charactor.length - 1) {
            animeCount = 0;
        } else {
            animeCount++;
        }
    }

    @Override
    public void onDestroy() {

        if (timer != null) {
            // Cancelling stops further ticks once the activity is being destroyed.
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Finishing on pause closes the screen whenever it leaves the foreground, and onDestroy
        // then stops the timer.
        finish();
    }
}
