/*
 * Crop screen for a photo whose file path arrives in the "choosephoto" extra. The file is decoded
 * with downsampling and shown in a DragImageView that can be moved and rotated in 90° steps.
 * Cutting captures the window, keeps the band between the top and bottom bars, compresses it as
 * JPEG to IMAGEPATH, and returns result code 4 with that path under "url". The crop rectangle is
 * computed in initView from the bar heights, and the status bar height is read once after the
 * first layout and passed to the view. onDestroy recycles whichever bitmaps are still alive.
 */
package com.lorrera.jianzhi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrera.jianzhi.R;
import com.lorrera.jianzhi.util.BitmapUtils;
import com.lorrera.jianzhi.util.ConstantCode;
import com.lorrera.jianzhi.util.FileUtils;
import com.lorrera.jianzhi.widget.DragImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪界面
 */
public class PhotoChangeActivity extends BaseActivity implements OnClickListener {

	private static String IMAGEPATH = ConstantCode.FULL_PATH_IMAGE_CACHE + "resumeheadimage_temp.jpg";
	private Activity activity;
	/**
	 * Crop rectangle in coordinates of the captured window bitmap, which starts below the status
	 * bar.
	 */
	private int cuttop, cutlef, cutbottom, cutright;
	private Bitmap bmp, screenimage, screenbitmap;
	private DragImageView dragImageView;
	private ImageView imagerota;
	/**
	 * rotateAngle is always applied to the unrotated bmp, so each tap rotates from the original
	 * image rather than adding to the previous rotation.
	 */
	private int rotateAngle = 0, window_width, window_height, state_height, photoheight;
	private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1;
	private Button cut, cancel;
	private String path = null;
	private RelativeLayout topline, bottomline, bottomarea, toparea, photoarea;
	private ViewTreeObserver viewTreeObserver;
	private static int MB = 1048576; // 定义MB的计算常量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photochange);
		activity = this;
		initView();
	}

	public void initView() {
		bottomarea = (RelativeLayout) findViewById(R.id.bottomarea);
		toparea = (RelativeLayout) findViewById(R.id.toparea);
		photoarea = (RelativeLayout) findViewById(R.id.photoarea);
		topline = (RelativeLayout) findViewById(R.id.topline);
		topline.getBackground().setAlpha(100);
		bottomline = (RelativeLayout) findViewById(R.id.bottomline);
		bottomline.getBackground().setAlpha(100);
		path = getIntent().getStringExtra("choosephoto");
		cut = (Button) findViewById(R.id.cut);
		cut.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		imagerota = (ImageView) findViewById(R.id.imgrote);
		imagerota.setOnClickListener(this);

		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		// Measuring with UNSPECIFIED gives the bars' natural heights here in onCreate, before any
		// layout pass has run.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		topline.measure(w, h);
		bottomline.measure(w, h);
		int topheight = topline.getMeasuredHeight();
		int bottomheight = bottomline.getMeasuredHeight();
		// Example: window height 1280, top bar 60, bottom bar 80 gives cuttop 120 and cutbottom
		// 1280 − 120 − 160 = 1000, so the crop is 880 pixels tall. cutbottom is used as the bottom
		// edge of the crop Rect, not as its height.
		cuttop = topheight * 2;
		cutlef = 0;
		cutright = window_width;
		cutbottom = window_height - cuttop - (bottomheight * 2);
		dragImageView = (DragImageView) findViewById(R.id.div_main);
		dragImageView.setDrawingCacheEnabled(true);
		dragImageView.buildDrawingCache();
		bmp = getBitmap(path);
		// getBitmap returns null when the file cannot be decoded, and the screen closes without
		// setting a result.
		if (bmp == null) {
			activity.finish();
		} else {
			dragImageView.setImageBitmap(bmp);
			dragImageView.setmActivity(this);
			viewTreeObserver = dragImageView.getViewTreeObserver();
			viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The status bar height is only known after layout. The zero check makes the
					// screen sizes be sent to the view just once, even though the listener stays
					// registered and fires on every layout.
					if (state_height == 0) {
						Rect frame = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
						state_height = frame.top;
						dragImageView.setScreen_H(window_height - state_height);
						dragImageView.setScreen_W(window_width);
						dragImageView.setCutHieght(cutbottom);
					}

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cut) {
			// bmp now refers to the cropped bitmap, which compressImage recycles after writing it;
			// onDestroy's isRecycled check keeps it from being recycled twice.
			bmp = getNewBitmap();
			saveBmpToSd(bmp);
			Intent intent = new Intent(activity, CreateNewAndEditResumeActivity.class);
			intent.putExtra("url", IMAGEPATH);
			// The result is returned even when saveBmpToSd skipped writing for lack of space or
			// storage.
			activity.setResult(4, intent);
			activity.finish();
		}
		if (v.getId() == R.id.imgrote) {
			Bitmap roteBmap = null;
			// The angle cycles 90, 180, 270, 360, then back to 90.
			if (rotateAngle <= 270) {
				rotateAngle += 90;
			} else {
				rotateAngle = 90;
			}
			if (roteBmap != null && !roteBmap.isRecycled()) {
				if (!roteBmap.isRecycled()) {
					roteBmap.isRecycled();
				}
			}
			// Only the displayed image is rotated; cutting captures the screen, so the saved crop
			// shows the rotation.
			dragImageView.setImageBitmap(roteBmap = BitmapUtils.rotaingImageView(rotateAngle, bmp));
		} else if (v.getId() == R.id.cancel) {
			finish();
		}
	}

	public Bitmap getNewBitmap() {
		Rect rect = new Rect(cutlef, cuttop, cutright, cutbottom);
		Bitmap bitmap = getScreenBitmap();
		return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
	}

	/**
	 * Captures the whole decor view, clamps the size to the display, and drops the top
	 * statusBarHeight rows. This puts the result in the same coordinates as cuttop and cutbottom.
	 */
	public Bitmap getScreenBitmap() {
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		screenimage = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		if (width > screenimage.getWidth()) {
			width = screenimage.getWidth();
		}
		if (height > screenimage.getHeight()) {
			height = screenimage.getHeight();
		}
		screenbitmap = Bitmap.createBitmap(screenimage, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return screenbitmap;
	}

	public void saveBmpToSd(Bitmap bm) {
		// freeSpaceOnSd truncates to whole megabytes, so anything under 1 MB free (e.g. 0.9 MB
		// becomes 0) skips saving.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			return;
		}
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus != null && sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			compressImage(bm);
		}
	}

	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are available blocks times block size, divided by MB (1048576) to give
		// megabytes.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * The first decode reads only the dimensions. The second decodes with an integer sample factor
	 * against the screen size. Example: a 3000x2000 image on a 720-wide screen gives 3000/720 = 4.
	 * A square image is scaled by its width.
	 */
	private Bitmap getBitmap(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		// When the file cannot be read, outWidth and outHeight come back as -1, so be stays 1 and
		// the second decode returns null.
		BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 以屏幕的高和宽作为缩放的参考
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		float hh = wm.getDefaultDisplay().getHeight();
		float ww = wm.getDefaultDisplay().getWidth();
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// 1表示不缩放
		if (w >= h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	/**
	 * Re-encodes as JPEG until the data is at most 100 KB. Quality goes 90, 80, ... down to 10 and
	 * stops there, keeping the quality-10 data even if it is larger.
	 */
	private void compressImage(Bitmap image) {
		FileUtils.initFileOperation();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			if (options > 11) {
				options -= 10;// 每次都减少10
			}
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		File file = new File(IMAGEPATH);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
			baos.close();
			baos = null;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The bitmap passed in is recycled here, so callers must not draw it afterwards.
			if (image != null && !image.isRecycled()) {
				image.recycle();
				image = null;
				System.gc();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled only if still live, because the cropped bmp may already have
		// been recycled by compressImage.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
			System.gc();
		}
		if (screenimage != null && !screenimage.isRecycled()) {
			screenimage.recycle();
			screenimage = null;
			System.gc();
		}
		if (screenbitmap != null && !screenbitmap.isRecycled()) {
			screenbitmap.recycle();
			screenbitmap = null;
			System.gc();
		}

	}

}
