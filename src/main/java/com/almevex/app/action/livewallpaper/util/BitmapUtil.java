/*
 * Loads bitmaps from the app's assets using names listed in string-array resources, scales them to
 * fixed sizes picked from the screen size, and offers resize, mirror, rotate and package-icon
 * helpers. Screen width and height come from the default Display and are reconciled with sizes
 * saved in preferences by getDefaultDisplay before a size bucket is chosen. Every load, including
 * the "download" variants, ends in getAssetsData, which decodes through FlushedInputStream and
 * retries after garbage collection on OutOfMemoryError. The download variants first fill each
 * array entry, used as a format pattern, with a level number.
 */
package com.almevex.app.action.livewallpaper.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import com.almevex.plugin.BloccoPluginUtils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    
    private static final boolean DEBUG = false;
    private static final String TAG = "BitmapUtil";
    
    /**
     * Private constructor: the class only holds static helpers and cannot be instantiated from
     * outside.
     */
    private BitmapUtil() {
        
    }
    
    /**
     * assets/ 内の画像からBitmapの取得
     */
    public static Bitmap[] getAssetsDatas(Context activity, int res) {
        String[] filename =activity.getResources().getStringArray(res);
        Bitmap[] orignal = new Bitmap[filename.length];
        Bitmap[] data = new Bitmap[filename.length];
        WindowManager windowmanager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();
        // The returned Point carries the height-like value in x and the width-like value in y in
        // most branches of getDefaultDisplay, hence the crossed assignment below.
        Point p = getDefaultDisplay(activity,width,height);
        width = p.y;
        height = p.x;
        for (int i = 0; i < filename.length; i++) {
            // A sample size of 0 means no subsampling to BitmapFactory, so each asset decodes at
            // full size; every listed asset must decode, since its width and height are read right
            // away.
            orignal[i] = getAssetsData(activity,filename[i],0);
            int orignalW = orignal[i].getWidth();
            int orignalH = orignal[i].getHeight();
            // Size buckets: a side of at least 1184, or exactly 640x960 in either orientation,
            // gets 270-based targets; exactly 320x480 keeps the decoded image; anything else
            // becomes 180x180. Example: a 720x1280 screen passes on 1280 >= 1184, so a portrait
            // image becomes 270x324.
            if((height >= 1184 || width >= 1184) || (height == 960 && width == 640) || (height == 640 && width == 960) ){
                // Here square and landscape images both become 270x270; only portrait images get
                // the 324 height. Each axis is scaled on its own, so a 400x300 image is stretched
                // to 270x270.
                if(orignalW == orignalH){
                    //orignalの画像が正方形の場合
                    data[i] = resize(orignal[i],270f,270f);
                }else if(orignalW > orignalH){
                    //orignalの画像が横長の場合
                    data[i] = resize(orignal[i],270f,270f);
                }else if(orignalH > orignalW){
                    //orignalの画像が縦長の場合
                    data[i] = resize(orignal[i],270f,324f);
                }
            }else if(height == 480 && width == 320){
                // For this screen size data[i] and orignal[i] refer to the same bitmap object.
                data[i] = orignal[i];
            }else{
                data[i] = resize(orignal[i],180f,180f);
            }
            if(orignal[i] != null){
                if (orignal[i].isRecycled()) {
                    orignal[i].recycle();
                    orignal[i] = null;
                }
            }
        }
        return data;
    }
    
    /**
     * assets/ 内の画像からBitmapの取得
     */
    public static Bitmap[] getAssetsDatasIcon(Context activity, int res) {
        // Icon variant: no screen-based scaling, and an entry is null wherever the asset cannot be
        // decoded.
        String[] filename =activity.getResources().getStringArray(res);
        Bitmap[] data = new Bitmap[filename.length];
        for (int i = 0; i < filename.length; i++) {
            data[i] = getAssetsData(activity,filename[i],0);
        }
        return data;
    }
    
    /**
     * assets/ 内の画像からBitmapの取得
     */
    public static Bitmap[] getDownloadDatas(Context activity, int res, int level) {
        String[] url =activity.getResources().getStringArray(res);
        Bitmap[] orignal = new Bitmap[url.length];
        Bitmap[] data = new Bitmap[url.length];
        
        WindowManager windowmanager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowmanager.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight();
        Point p = getDefaultDisplay(activity,width,height);
        width = p.y;
        height = p.x;
        
        for (int i = 0; i < url.length; i++) {
            // Each array entry is a format pattern filled with level, e.g. a pattern "img%d.png"
            // with level 2 gives "img2.png".
            String name = String.format(url[i], level);
            // The formatted name is read from assets, since getDownloadsData delegates to
            // getAssetsData.
            orignal[i] = getDownloadsData(activity, name,0);
            int orignalW = orignal[i].getWidth();
            int orignalH = orignal[i].getHeight();
            // Unlike getAssetsDatas, height only has to exceed 1000, and landscape images become
            // 324x270. Example: an 800x1024 screen qualifies through height 1024 although no side
            // reaches 1184.
            if((height > 1000 || width >= 1184) || (height == 960 && width == 640) || (height == 640 && width == 960) ){
                if(orignalW == orignalH){
                    //orignalの画像が正方形の場合
                    data[i] = resize(orignal[i],270f,270f);
                }else if(orignalW > orignalH){
                    //orignalの画像が横長の場合
                    data[i] = resize(orignal[i],324f,270f);
                }else if(orignalH > orignalW){
                    //orignalの画像が縦長の場合
                    data[i] = resize(orignal[i],270f,324f);
                }
            }else if(height == 480 && width == 320){
                data[i] = orignal[i];
            }else{
                data[i] = resize(orignal[i],180f,180f);
            }
            if(orignal[i] != null){
                if (orignal[i].isRecycled()) {
                    orignal[i].recycle();
                    orignal[i] = null;
                }
            }
        }
        return data;
    }
    
    
    /**
     * assets/ 内の画像からBitmapの取得
     */
    public static Bitmap[] getDownloadDatasIcon(Context activity, int res, int level) {
        String[] url =activity.getResources().getStringArray(res);
        Bitmap[] data = new Bitmap[url.length];
        
        for (int i = 0; i < url.length; i++) {
            // Same level formatting as getDownloadDatas, but images are returned at decoded size.
            String name = String.format(url[i], level);
            data[i] = getDownloadsData(activity, name,0);
        }
        return data;
    }
    
    
    /**
     * assets/ 内の画像からBitmapの取得
     */
    public static Bitmap getDownloadsData(Context act, String url,int size) {
        // The url is treated as a path inside assets.
        return getAssetsData(act,url,size);
    }
    
 // BitmapFactoryの手抜き対応をFilterInputStreamを継承して実装
    static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        /**
         * Calls the wrapped skip until n bytes are consumed; when it returns 0, one byte is read
         * to tell a stalled stream from end of stream. Example: skipping 100 where the wrapped
         * skip gives 60, then 0, then 39 counts 60 + 1 (read) + 39 = 100.
         */
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytSkipped = in.skip(n - totalBytesSkipped);
                if (bytSkipped == 0L) {
                    // InputStream.read()は-1 を返すで EOF に達したことが分かる。
                    int k = read();
                    if (k < 0) {
                        // ループ抜ける
                        break;
                    }
                    // 1 バイトスキップしたことにする
                    bytSkipped = 1;
                }
                totalBytesSkipped += bytSkipped;
            }
            // skip(long)はバイト単位でスキップできなかった場合もあるので目的地に
            // 正しく到達できたかチェックすること。
            return totalBytesSkipped;
        }
    }
    
    //ディスプレイの表示補正
    public static Point getDefaultDisplay(Context context,int width,int height) {
        // Saved home-screen size comes from the "disprop" preferences; when the keys are missing
        // the current width and height act as defaults, so saved and current values agree.
        SharedPreferences shared = context.getSharedPreferences("disprop",Context.MODE_WORLD_READABLE);
        int wid = shared.getInt("home_width", width);
        int hei = shared.getInt("home_height", height);
        Point p = new Point();
        // Orientation is judged by comparing height with width, first for the current values and
        // then for the saved ones. Example: current 720x1280 with nothing saved gives wid 720, hei
        // 1280; height 1280 is not greater than hei, so p.x = 1280 and p.y = 720.
        if(height > width){//現在ポートレート
            if(hei > wid){//保存した設定もポートレート
                if(height > hei){//取得したアングルと保存アングルが異なるとき
                    p.x=height;
                    p.y=width;
                }else{//取得したアングルと保存アングルが同じとき
                    p.x=hei;
                    p.y=wid;
                }
            }else{//保存した設定がランドスケープ
                if(height > wid){//取得したアングルと保存アングルが異なるとき
                    p.x=width;
                    p.y=height;
                }else{//取得したアングルと保存アングルが同じとき
                    p.x=wid;
                    p.y=hei;
                }
            }
        }else{//現在ランドスケープ
            if(hei > wid){//保存した設定がポートレート
                if(width > hei){//取得したアングルと保存アングルが異なるとき
                    p.x=height;
                    p.y=width;
                }else{//取得したアングルと保存アングルが同じとき
                    p.x=wid;
                    p.y=hei;
                }
            }else{//保存した設定もランドスケープ
                if(height > hei){//取得したアングルと保存アングルが異なるとき
                    p.x=height;
                    p.y=width;
                }else{//取得したアングルと保存アングルが同じとき
                    p.x=hei;
                    p.y=wid;
                }
            }
        }
        return p;
    }
    
    /**
     * res/drawable内の画像からBitmapの取得
     */
    public static Bitmap[] getResourcesData(Context act, int res) {
        Resources r = act.getResources();
        String[] array = r.getStringArray(res);
        Bitmap[] b = new Bitmap[array.length];
        for(int i = 0; i < b.length; i++){
            // Each name is looked up as a drawable in the fixed app package rather than in the
            // caller's package.
            int id = r.getIdentifier(array[i], "drawable", "com.almevex.app.action.livewallpaper");
            b[i] = BitmapFactory.decodeResource(r, id);
        }
        return b;
    }
    
    
    /**
     * assets/ 内の画像からBitmapの取得
     */
    public static Bitmap getAssetsData(Context act, String filename,int size) {
        InputStream is = null;
        // Bitmapオプション
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // オリジナルの画像を指定のサイズまで縮小して読み込む場合に指定
        opt.inSampleSize = size;
        // RGB_565に設定することでメモリの使用量を半分に減らす
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bmp = null;
        
        // The stream is opened inside the try so that the finally block below can close it.
        try {
            // assets内のファイルを読み込み
            is = act.getAssets().open(filename);

            // Wrapping the stream makes skips requested during decoding reach the intended offset.
            bmp = BitmapFactory.decodeStream(new FlushedInputStream(is), null, opt);
        } catch (OutOfMemoryError oome) {
            // On OutOfMemoryError the stream is closed, a collection is requested and the whole
            // load is retried recursively with the same sample size; the finally block closes the
            // first stream once more.
            if(is != null){
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if(bmp != null){
                bmp.recycle();
                bmp = null;
            }
            // GCを実行してから読み込みを再度試みる
            System.gc();
            bmp = getAssetsData(act,filename,size);
        } catch (Exception e) {
            // 読み込めない場合はnullを返す
        } finally {
            try{
                if(is != null){
                    is.close();
                }
            } catch (IOException ioe){
            }
        }
        // Null when the asset cannot be opened or decoding fails with any other exception.
        return bmp;
    }

    /*
     * リサイズ
     */
    public static Bitmap resize(Bitmap resize,float resizeWidth, float resizeHeight) {
        Bitmap resizeBitmap = null;
        Matrix matrix = new Matrix();

        // Scale factors are target over source for each axis, so the output has exactly the target
        // size whatever the aspect ratio. Example: a 540x720 bitmap to 270x324 gives scales 0.5
        // and 0.45.
        float resizeScaleWidth = resizeWidth / resize.getWidth();
        float resizeScaleHeight = resizeHeight / resize.getHeight();

        matrix.postScale(resizeScaleWidth, resizeScaleHeight);
        try{
            resizeBitmap = Bitmap.createBitmap(resize, 0, 0, resize.getWidth(),
                    resize.getHeight(), matrix, true);
        } catch(OutOfMemoryError me){
            // On OutOfMemoryError the target is halved and the call repeats, e.g. 270x324, then
            // 135x162, until a bitmap can be created.
            resizeBitmap = resize(resize, resizeWidth/2f, resizeHeight/2f);
        }
        return resizeBitmap;
    }

    /*
     * 左右反転
     */
    public static Bitmap reverse(Bitmap resize) {
        Bitmap resizeBitmap = null;
        Matrix matrix = new Matrix();
        // preScale(-1, 1) mirrors horizontally; createBitmap shifts the mapped bounds back to the
        // origin, so the size stays the same.
        matrix.preScale(-1f, 1f);
        // A null input returns null; if creation throws, the input is returned unchanged.
        if (resize != null) {
            try{
                resizeBitmap = Bitmap.createBitmap(resize, 0, 0,
                        resize.getWidth(), resize.getHeight(), matrix, false);
            } catch (Exception e){
                //元の画像をそのまま返す
                return resize;
            }
            resize = resizeBitmap;
        }
        return resize;
    }

    /*
     * 回転
     */
    public static Bitmap rotate(Bitmap rotate, float rad) {
        Bitmap resizeBitmap;
        Matrix matrix = new Matrix();
        // Matrix.postRotate takes degrees, so rad is used as degrees, turning about the center;
        // createBitmap enlarges the output to fit, e.g. 90 on a 100x50 bitmap gives 50x100.
        matrix.postRotate(rad, rotate.getWidth() / 2, rotate.getHeight() / 2);
        try{
            resizeBitmap = Bitmap.createBitmap(rotate, 0, 0, rotate.getWidth(),
                    rotate.getHeight(), matrix, false);
        } catch(Exception e){
            return rotate;
        }
        return resizeBitmap;
    }
    
    /**
     * アイコン(Bitmap)の取得
     * 
     * @param context
     * @param pkg
     * @return アイコン、取得できない場合はデフォルトアイコン
     */
    public static Bitmap getIcon(Context context, String pkg) {
    	Bitmap bitAppIcon = null;
    	
    	// A null or empty package goes straight to the default icon; any exception, including the
    	// cast failing on a drawable that is not a BitmapDrawable, does the same.
    	if (pkg != null && !pkg.equals("")) {
    		try {
    			Drawable bitDraw = BloccoPluginUtils.getDrawableFromPackageName(context, pkg);
    			bitAppIcon = ((BitmapDrawable) bitDraw).getBitmap();
    		} catch (Exception e) {
    			bitAppIcon = getDefaultBitmap(context);
    		}
    	} else {
    		bitAppIcon = getDefaultBitmap(context);
    	}
    	
    	return bitAppIcon;
    }
    
    /**
     * デフォルトアイコンのBitmap
     * 
     * @param context
     * @return デフォルトアイコン
     */
    private static Bitmap getDefaultBitmap(Context context) {
    	// The default is the platform's info dialog icon.
    	return BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_dialog_info);
    }
}
