/*
 * Activity whose onCreate only runs the base setup; its callable parts are static helpers. They
 * check for and launch one fixed external package, open gallery pickup or plugin-list screens
 * through BloccoGalleryManager, and send the user to a store or web page for that package.
 */
package com.almevex.app.action.livewallpaper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevex.plugin.BloccoGalleryManager;

public class BloccoLiveWallpaperTutorial extends Activity {
    private static final boolean DEBUG = false;
    private static final String TAG = "BloccoSquareTutorial";
    
    private static final int STEP1 = 1;
    private static final int STEP2 = 2;
    private static final int STEP3 = 3;
    private static final int STEP4 = 4;
    
    TextView mTextView;
    ImageButton ib;
    
    private Button mButtonOk;
    
    private Resources mRes;
    
    private int status = 0;
    private boolean isBlocco = false;
    
    String eventCmd[];
    int eventId[];
    int[] eventType;
    int eventResult;
    String[] eventPkg;
    
    String outputCmd;
    int outputId;
    String outputPkg;
    
    
    /*
     * STEP1
     */
    ImageView mImageView01;
    TextView mTextStep01;

    /*
     * STEP2
     */
    ImageView mImageView02;
    TextView mTextStep02;
    
    /*
     * STEP3
     */
    ImageView mImageView03;
    TextView mTextStep03;
    
    /*
     * STEP4
     */
    ImageView mImageView04;
    TextView mTextStep04;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here.
        return;
    }
    
    /*
     * Android端末にblocco squareがインストールされているかの判定
     */
    public static boolean isInstall(Context activity) {
        // The package counts as installed when the package manager returns a launch intent for it;
        // a null intent also results when it has no launchable activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.gclue.tpon");
        return intent != null;
    }
    
    /*
     * Android端末にblocco squareを起動
     */
    public static void launchBlocco(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.gclue.tpon");
        // Does nothing when no launch intent exists.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
    /*
     * ギャラリーのピックアップ画面を起動
     */
    public static void launchGallery(Activity activity) {
        // The pack id and display name are fixed literals handed to the pickup screen.
        String packID = "13";
        String packName = "\u304a\u5929\u6c17\u3084\u30cb\u30e5\u30fc\u30b9\u3092\u30e1\u30a4\u30c9\u304c\u304a\u77e5\u3089\u305b\uff01(\u30e9\u30a4\u30d6\u58c1\u7d19)";
        BloccoGalleryManager manager = new BloccoGalleryManager(activity);
        manager.startPickupActivity(activity, packID, packName);
    }
    
    /*
     * ギャラリーのプラグイン一覧画面を起動
     */
    public static void launchGallerySearch(Activity activity) {
        // The plugin list is opened for this app's own plugin package name.
        String pluginPackageName = "com.almevex.app.action.livewallpaper.maid";
        String pluginName = "\u30e1\u30a4\u30c9\u3055\u3093\u30e9\u30a4\u30d6\u58c1\u7d19";
        BloccoGalleryManager manager = new BloccoGalleryManager(activity);
        manager.startPluginListActivity(activity, pluginPackageName, pluginName);
    }

    /*
     * マーケットに飛ばす
     */
    public static void broadcastMarket(Activity activity){
        // A model name containing "google_sdk" opens a web page with startActivityForResult and
        // request code 0; any other model opens the store details page for the fixed package with
        // startActivity.
        if(Build.MODEL.indexOf("google_sdk") != -1){
            Uri uri = Uri.parse("http://www.demo-vendor.example/app/demo/");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivityForResult(i,0);
        }else{
            Uri uri = Uri.parse("market://details?id=com.gclue.tpon");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(i);
        }
    }
}
