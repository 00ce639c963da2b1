package com.almevex.app.action.livewallpaper.maid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

/**
 * The system's part of a live wallpaper, as the start runs it under Robolectric: it creates the
 * service, builds its engine as onCreateEngine does, hands it a surface backed by bitmaps and makes
 * it visible. Under Robolectric an engine has no surface of its own.
 */
public class WallpaperHost implements SurfaceHolder {

	public final BloccoLiveWallpaper service;
	public final BloccoLiveWallpaper.WallpaperEngine engine;
	private final int width;
	private final int height;
	/** The last frame the engine posted. */
	public Bitmap frame;
	public Canvas frameCanvas;
	public int frames;
	private Bitmap drawing;

	public WallpaperHost(int width, int height) {
		this.width = width;
		this.height = height;
		service = Robolectric.setupService(BloccoLiveWallpaper.class);
		// the system's install time of this package
		shadowOf(service.getPackageManager()).getInternalMutablePackageInfo(service.getPackageName()).firstInstallTime =
				System.currentTimeMillis();
		final SurfaceHolder holder = this;
		engine = service.new WallpaperEngine(service.getResources()) {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		engine.onCreate(this);
		engine.onSurfaceCreated(this);
		engine.onSurfaceChanged(this, PixelFormat.RGBX_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	public Canvas lockCanvas() {
		drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return new Canvas(drawing);
	}

	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public void unlockCanvasAndPost(Canvas canvas) {
		if (canvas != null && drawing != null) {
			frame = drawing;
			frameCanvas = canvas;
			drawing = null;
			frames++;
		}
	}

	public void addCallback(Callback callback) {
	}

	public void removeCallback(Callback callback) {
	}

	public boolean isCreating() {
		return false;
	}

	public void setType(int type) {
	}

	public void setFixedSize(int width, int height) {
	}

	public void setSizeFromLayout() {
	}

	public void setFormat(int format) {
	}

	public void setKeepScreenOn(boolean screenOn) {
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, width, height);
	}

	public Surface getSurface() {
		return null;
	}
}
