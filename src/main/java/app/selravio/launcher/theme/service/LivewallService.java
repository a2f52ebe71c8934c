/*
 * Live wallpaper that shows one static image: the wallpaper drawable scaled to the window size and
 * drawn at the top-left. The engine draws a frame each time it becomes visible; the handler
 * callback for drawTarget is only removed, never posted, so there is no repeating draw loop. The
 * scaled bitmap lives for the engine's lifetime and is recycled in onDestroy.
 */
package app.selravio.launcher.theme.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;

import unnamed.BitmapUtils;

public class LivewallService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new MyEngine();
	}

	class MyEngine extends Engine {
		private boolean mVisible;
		Bitmap desk_bg;
		private Paint mPaint = new Paint();
		Handler mHandler = new Handler();

		private final Runnable drawTarget = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		/**
		 * The resource is scaled to the window size once, and the unscaled decode is recycled
		 * unless the scaling returned it as it was.
		 */
		public MyEngine() {
			Context context = getApplicationContext();
			Bitmap tempBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.wallpaper);
			desk_bg = BitmapUtils.createScaledBitmapSafe(tempBitmap,
					DimenUtils.getWindowWidth(),
					DimenUtils.getWindowHeight(), false);
			if (desk_bg != tempBitmap) {
				BitmapUtils.recycleBitmap(tempBitmap);
			}
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Opaque white keeps the bitmap drawn at full alpha.
			mPaint.setColor(0xffffffff);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Drops any pending draw before freeing the bitmap, and the isRecycled check keeps a
			// second recycle from happening.
			mHandler.removeCallbacks(drawTarget);
			if (desk_bg != null && !desk_bg.isRecycled()) {
				desk_bg.recycle();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Each time the wallpaper becomes visible, one frame is drawn at once on this thread.
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(drawTarget);
			}
		}

		/**
		 * Offsets are ignored, so the image stays at 0,0 however the home screen scrolls.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
		}

		/**
		 * Draws the scaled wallpaper bitmap onto the surface.
		 */
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas gives null when the surface is not ready; nothing is drawn then and
				// nothing is unlocked.
				c = holder.lockCanvas();
				if (c != null) {
					c.save();
					// Decodes again only when the constructor's scaling produced null.
					if (desk_bg == null) {
						Bitmap tempBitmap = BitmapFactory.decodeResource(
								getApplicationContext().getResources(),
								R.drawable.wallpaper);
						desk_bg = BitmapUtils.createScaledBitmapSafe(tempBitmap,
								DimenUtils.getWindowWidth(),
								DimenUtils.getWindowHeight(), false);
					}
					if (desk_bg != null) {
						// Drawn at the origin with no scaling, since the bitmap is already
						// window-sized.
						c.drawBitmap(desk_bg, 0, 0, mPaint);
					}
					c.restore();
				}
			} finally {
				// In finally so a locked canvas is posted even if drawing throws.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			mHandler.removeCallbacks(drawTarget);
		}
	}
}
