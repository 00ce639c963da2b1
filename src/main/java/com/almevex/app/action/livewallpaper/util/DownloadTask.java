/*
 * Fetches one bitmap in the background for the first URL given to execute, trying Util's cache,
 * then Util.getImage, then a random icon from MaidFactory. The result is stored in the IgData
 * passed to the constructor once the task completes on the UI thread.
 */
package com.almevex.app.action.livewallpaper.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.IgData;
import com.almevex.app.action.livewallpaper.maid.BloccoLiveWallpaper;

public class DownloadTask extends AsyncTask<String, Void, Bitmap> {
    
    private static final boolean DEBUG = false;
    private static final String TAG = "DownloadTask";

    private Context context;
    /** 画像を表示する対象 */
    private IgData data;

    private Resources r;
    
    public DownloadTask(Context context,IgData data){
        r = context.getResources();
        this.context = context;
        this.data = data;
    }

    /** urlからBitmapをとってくるメソッド */
    @Override
    protected Bitmap doInBackground(String... urls) {
        // キャッシュ保存領域からBitmapを取得する
        Bitmap image = Util.getCache(urls[0]);

        // キャッシュ保存領域にない場合
        if (image == null) {
            // urlからBitmapを取得する
            image = Util.getImage(urls[0]);
            // Bitmapが取得できなかった場合はランダムなアイコンを使う
            if (image == null) {
                // nextInt can be negative, and % 5 then yields -4 to 4; abs maps it into 0 to 4.
                // Example: -7 % 5 = -2, giving index 2.
                int ra = Math.abs(BloccoLiveWallpaper.rand.nextInt() % 5);
                image = MaidFactory.getIcons(context,ra)[0];
            } else {
                // Only fetched images are cached; fallback icons never are.
                Util.setCache(urls[0], image);
            }
        }
        return image;
    }

    /**
     * doInBackground()メソッドで外部からBitmapを取得した後に呼び出されるメソッド
     * 
     * 取得したBitmapを表示対象に設定する
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread after doInBackground and replaces the icon reference held by data.
        data.icon = result;
    }
}
