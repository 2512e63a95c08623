/*
 * Image helpers for chat: they load, scale, rotate and round bitmaps, write them as PNG into
 * app-owned or Pictures folders, and move finished files into a downloads folder that the gallery
 * is told to scan. A typical flow reads a photo's EXIF rotation with getExifRotation and passes
 * the degrees to saveRotatedThumbnail, which loads an 800-pixel thumbnail through loadThumbnail,
 * turns it with rotateBitmap and stores it in the cache folder or a given one. Folder helpers
 * create missing directories on demand, and getOrCreateDir also drops a .nomedia marker into new
 * ones so the media scanner skips them. Write failures are logged and the file removed rather than
 * thrown.
 */
package com.mirotec.client.framework.im.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.mirotec.client.ui.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public final class ImageUtils {   
	
	/**
	 * Folder for cached images, taken from CommonUtils; getCacheDirectory creates it on first use.
	 */
	public static final String appCacheDir = CommonUtils.getPicturesDir(); 
	/**
	 * Public Pictures/downloads folder on external storage, ending in a slash; copyToDownloads
	 * puts its copies here.
	 */
	public static final String downloadDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES+"/"+"downloads"+"/";

	
	/**
	 * 图片加圆角
	 */
	public static Bitmap toRoundedCorners(Bitmap bitmap) {
		// The method returns null when anything fails, including a null bitmap or an Error such as
		// running out of memory while allocating the copy.
		Bitmap output =null;
		try {
			 output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = 10;

			// Clears the new bitmap to fully transparent so that only the rounded shape receives
			// pixels.
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the
			// corners outside the 10 px curve stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存bitmap到某个目录下
	 */
	public static String saveBitmapToDir(Bitmap bitmap,String dir,String fileName){
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		// A file with the same name in that folder is overwritten.
		File file = new File(dir, fileName);
		writeBitmapToFile(bitmap,file);
		return file.getAbsolutePath();
	}

	/**
	 * 将bitmap写到文件
	 */
	public static void writeBitmapToFile(Bitmap bitmap,File file){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// A null bitmap or a failed compress still leaves an empty file behind; only the
			// caught exceptions delete it.
			if (bitmap != null
					&& bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		} finally {
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 保存到app的缓存目录下
	 */
	public static String saveToCacheDir(Bitmap bitmap) {
		// The name is the current time in milliseconds, so two saves in the same millisecond write
		// to the same file.
		File file = new File(getCacheDirectory(), System.currentTimeMillis()+ ".jpg");
		FileOutputStream fos = null;
		try {
			file.createNewFile();
			fos = new FileOutputStream(file);
			if (bitmap != null
					&& bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		} finally {
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned whatever the outcome of the write.
		return file.getPath();
	}
	
	
	/**
	 * 加载图片的缩略图，用于显示到界面上
	 */
	public static Bitmap loadThumbnail(String bitmapPath,int rate) {
		Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
		if (bitmap == null) {
			return null;
		}
		Log.d("ImageUtils", "thumbnailPath:"+bitmapPath+"width:"+bitmap.getWidth()+" height:"+bitmap.getHeight());
		// Height over width; the longer side becomes rate. For 1000x2000 and rate 800, scale is 2
		// and the result is 400x800; for 2000x1000 it is 0.5 and the result 800x400.
		double scale = bitmap.getHeight()/(double)bitmap.getWidth();
		if(scale>1){
			bitmap = Bitmap.createScaledBitmap(bitmap, (int)(rate/scale),rate, true);
		}else{
			bitmap = Bitmap.createScaledBitmap(bitmap, rate, (int)(rate*scale), true);
		}
		return bitmap;
	}
	
	
	
	/**
	 * 保存旋转后的bitmap 和 压缩原始路径的bitmap
	 */
	public static String saveRotatedThumbnail(String path, int orientdegree,String dir) {
		// 800 is the length of the longer side of the stored thumbnail.
		Bitmap bitMap = loadThumbnail(path,800);
		if (orientdegree != 0 && bitMap != null) {
			bitMap = rotateBitmap(orientdegree, bitMap);
		}
		File file = null;
		if(dir!=null){
			file =  getOrCreateDir(dir);
		}else{
			file = getCacheDirectory();
		}
		Calendar TimeTemp = Calendar.getInstance();
		String temp = String.valueOf(TimeTemp.getTimeInMillis());
		// The file is named by the current milliseconds, with no extension.
		file = new File(file, ""+temp);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (bitMap != null
					&& bitMap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				fos.flush();
			}
		} catch (FileNotFoundException e) {
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		} finally {
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// If the thumbnail could not be loaded, the file was still opened, so an empty file exists
		// at the returned path.
		return file.getPath();
	}
	
	
	/**
	 * 获取照片的方向
	 */
	public static int getExifRotation(String path) {
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL; mirrored, transposed and unknown values
			// also fall to the default and give 0, as does an IOException.
			int nOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (nOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	

	public static Bitmap rotateBitmap(int orientationdegree, Bitmap bitMap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(orientationdegree);
		Bitmap orgBitmap = bitMap;
		int bmpWidth = orgBitmap.getWidth();
		int bmpHeight = orgBitmap.getHeight();
		// With a 90 or 270 degree matrix the result has width and height swapped; filtering
		// smooths the resampled pixels.
		return Bitmap.createBitmap(orgBitmap, 0, 0, bmpWidth,bmpHeight, matrix, true);
	}
	
	
	public static File getCacheDirectory() {
		return getOrCreateDir(appCacheDir);
	}
	
	public static File getOrCreateDir(String dir) {
		File file = new File(dir);
		// The .nomedia marker is only added when the directory is newly made; an existing folder
		// is left as it is.
		if(!file.exists()){
			file.mkdirs();
			File nomediaFile = new File(file,".nomedia");
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public static File getDownloadDir(){
		File file = new File(downloadDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * 将file拷贝到下载目录下
	 */
	public static String copyToDownloads(String srcFile,Context context){
		boolean isFinished = false;
		File src = new File(srcFile);
		if (src.exists()) {
			// The copy is always named IM plus the current milliseconds with a .jpg ending,
			// whatever the source format.
			File download = new File(getDownloadDir(), "IM"
					+ System.currentTimeMillis() + ".jpg");

			FileInputStream ins = null;
			FileOutputStream fos = null;
			try {
				ins = new FileInputStream(srcFile);
				fos = new FileOutputStream(download);
				// Copies in 1024-byte chunks until read returns -1 at end of file.
				byte[] buff = new byte[1024];
				while (true) {
					int read = ins.read(buff);
					if (read != -1) {
						fos.write(buff, 0, read);
					} else {
						break;
					}
				}
				// Closing here, before isFinished is set, makes any close failure count as a
				// failed copy; the second close in finally then has no effect.
				ins.close();
				fos.close();
				isFinished = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (ins != null) {
						ins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (isFinished) {
				// The source is deleted only after a complete copy, so the call acts as a move.
				src.delete();
				// 最后通知图库更新
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(Uri.fromFile(download));
				// The media scanner broadcast lets the gallery list the new file.
				context.sendBroadcast(intent);
				return download.getPath();
			}
		}
		// Null when the source does not exist or the copy failed.
		return null;
	}

	

}
