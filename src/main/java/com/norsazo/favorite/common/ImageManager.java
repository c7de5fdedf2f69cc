/*
 * Shrinks, rotates, copies and deletes image files, working on both files and in-memory bitmaps.
 * writeFileExAndDelSrc, getBitmap and writeFileEx share one sizing rule: the longer side is
 * divided by MAX_WITHD to get a ratio. Below 1.2 the image keeps its size, and otherwise it is
 * reduced. writeFileExAndDelSrc and rotateImage delete their source file after a successful write.
 * ensureFileDir runs before writes to create missing parent directories and an empty target file.
 * Exceptions are caught inside each method and are not rethrown.
 */
package com.norsazo.favorite.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.waterfall.library.util.ImageFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageManager {
	/**
	 * The four orientation tags are the only inputs getOrientation maps to a nonzero angle or an
	 * explicit 0.
	 */
	public static final int ORIENTATION_LEFT = 1;
	public static final int ORIENTATION_RIGHT = 3; 
	public static final int ORIENTATION_TOP = 8;
	public static final int ORIENTATION_BOTTOM = 6;
	
	/**
	 * Target length in pixels of the longer side for the three resizing methods, so the keep-size
	 * threshold is 640 × 1.2 = 768 px.
	 */
	public static final int MAX_WITHD = 640;
	
	private static final String TAG = "ImageManager";

	@SuppressWarnings("unused")
	public static void writeFileExAndDelSrc(String srcImagePath, String destImagePath) {
		ensureFileDir(destImagePath);
		try{
			int degree = ImageFetcher.readPictureDegree(srcImagePath);
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without loading pixels, which the
			// ratio needs before the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImagePath, opts);
			
		    int srcWidth = opts.outWidth ;
		    int srcHeight =opts.outHeight ;
		    int destWidth = 0;
		    int destHeight = 0;
		    int MAX_LENGTH = MAX_WITHD;
		    double ratio = 0.0 ;
		    // 缩放的比例
		    if (srcWidth > srcHeight){
		        ratio = (double) srcWidth / MAX_LENGTH;
		        destWidth = MAX_LENGTH;
		        double proportionate = srcHeight / ratio;
		        destHeight = (int) Math.rint(proportionate);
		    }else{
		        ratio = (double) srcHeight / MAX_LENGTH ;
		        destHeight = MAX_LENGTH ;
		        double proportionate = srcWidth / ratio;
		        destWidth = (int) Math.rint(proportionate) ;
		    }
		    // In this branch the file is only renamed, so no rotation is applied to it.
		    if(ratio<1.2){
		    	File fileSrc = new File(srcImagePath);
		    	File fileDest = new File(destImagePath);
		    	fileSrc.renameTo(fileDest);
		    }else{
			    opts.inJustDecodeBounds = false ;
			    // Sample size is the ratio's integer part plus one, so 5.1 becomes 6. outWidth and
			    // outHeight are fields the decoder writes, so the sample size alone decides the
			    // decoded size.
			    opts.inSampleSize = (int) ratio + 1 ;
			    opts.inPurgeable = true ;
			    opts.outHeight = destHeight ;
			    opts.outWidth = destWidth ;
			    
			    Bitmap destBm = BitmapFactory.decodeFile(srcImagePath, opts);
			    // When the decode fails, the source file is not deleted and nothing is written to
			    // dest apart from the empty file made by ensureFileDir.
			    if (destBm == null) {
	                System.out.println("null.");
	            }else{
	    			File destFile = new File(destImagePath);
	    			Bitmap bm = ImageFetcher.rotaingImageView(degree, destBm);
	                OutputStream os = new FileOutputStream(destFile);
	                bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
	                os.close();
	                bm.recycle();
	    			delFile(srcImagePath);
	            }
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes an image, subsampling it the same way as writeFileExAndDelSrc when its longest side
	 * is 768 px or more. The source file stays. Any error returns null.
	 */
	public static Bitmap getBitmap(String srcImagePath) {
		Bitmap bitmap=null;
		try{
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImagePath, opts);
			
		    int srcWidth = opts.outWidth ;
		    int srcHeight =opts.outHeight ;
		    int destWidth = 0;
		    int destHeight = 0;
		    int MAX_LENGTH = MAX_WITHD;
		    double ratio = 0.0 ;
		    // 缩放的比例
		    if (srcWidth > srcHeight){
		        ratio = (double) srcWidth / MAX_LENGTH;
		        destWidth = MAX_LENGTH;
		        double proportionate = srcHeight / ratio;
		        destHeight = (int) Math.rint(proportionate);
		    }else{
		        ratio = (double) srcHeight / MAX_LENGTH ;
		        destHeight = MAX_LENGTH ;
		        double proportionate = srcWidth / ratio;
		        destWidth = (int) Math.rint(proportionate) ;
		    }
		    // Unlike writeFileExAndDelSrc, neither branch applies the picture's stored rotation
		    // degree.
		    if(ratio<1.2){
				bitmap = BitmapFactory.decodeFile(srcImagePath);
		    }else{
			    opts.inJustDecodeBounds = false ;
			    opts.inSampleSize = (int) ratio + 1 ;
			    opts.inPurgeable = true ;
			    opts.outHeight = destHeight ;
			    opts.outWidth = destWidth ;
			    
			    bitmap= BitmapFactory.decodeFile(srcImagePath, opts);
		    }
		}catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Creates missing parent directories and then an empty file, only when the path does not exist
	 * yet. A bare file name has no parent, so new File(null) throws, and the exception is
	 * swallowed.
	 */
	public static void ensureFileDir(String path) {
		File destFile = new File(path);
		if (!destFile.exists()) {
			try {
				File fileDir = new File(destFile.getParent());
				if(!fileDir.exists()){
					fileDir.mkdirs();
				}
				destFile.createNewFile();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Like saveImage, but reads src through getBitmap and deletes src once dest is written.
	 * ScaleAngle counts quarter turns.
	 */
	public static void rotateImage(String src,String dest,int ScaleAngle) {
		Bitmap sBmp = getBitmap(src);
		if (sBmp != null) {
			// Multiples of 4 become 0 and other values pass through unchanged: 1 gives 90°, 4
			// gives 0° and -1 gives -90°.
			int angle = ScaleAngle%4==0?0:ScaleAngle;
			Matrix matrix = new Matrix();
			matrix.setRotate(angle * 90);
			int width = sBmp.getWidth();
			int height = sBmp.getHeight();
			Bitmap resizeBM = Bitmap.createBitmap(sBmp, 0, 0, width, height,
					matrix, true);
			File destFile = new File(dest);
			try {
				OutputStream os = new FileOutputStream(destFile);
				resizeBM.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.close();
				delFile(src);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			resizeBM.recycle();
		}
	}
	/**
	 * Writes the caller's bitmap, rotated by ScaleAngle quarter turns, as JPEG at quality 80
	 * without resizing. The input bitmap is not recycled here.
	 */
	public static void saveImage(Bitmap sBmp,String dest,int ScaleAngle) {
		if (sBmp != null) {
			int angle = ScaleAngle%4==0?0:ScaleAngle;
			Matrix matrix = new Matrix();
			matrix.setRotate(angle * 90);
			int width = sBmp.getWidth();
			int height = sBmp.getHeight();
			Bitmap resizeBM = Bitmap.createBitmap(sBmp, 0, 0, width, height,
					matrix, true);
			File destFile = new File(dest);
			try {
				OutputStream os = new FileOutputStream(destFile);
				resizeBM.compress(Bitmap.CompressFormat.JPEG, 80, os);
				os.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Writes an in-memory bitmap, scaled so its longer side fits MAX_WITHD, as JPEG at quality 80.
	 * In the small branch the input bitmap is recycled, so the caller must not use it afterwards.
	 * In the scaled branch the input is left to the caller.
	 */
	public static void writeFileEx(Bitmap bitmap, String destImagePath) {
		ensureFileDir(destImagePath);
		try{
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			
		    int srcWidth = bitmap.getWidth();
		    int srcHeight =bitmap.getHeight();
		    int destWidth = 0;
		    int destHeight = 0;
		    int MAX_LENGTH = MAX_WITHD;
		    double ratio = 0.0 ;
		    // 缩放的比例
		    if (srcWidth > srcHeight){
		        ratio = (double) srcWidth / MAX_LENGTH;
		        destWidth = MAX_LENGTH;
		        double proportionate = srcHeight / ratio;
		        destHeight = (int) Math.rint(proportionate);
		    }else{
		        ratio = (double) srcHeight / MAX_LENGTH ;
		        destHeight = MAX_LENGTH ;
		        double proportionate = srcWidth / ratio;
		        destWidth = (int) Math.rint(proportionate) ;
		    }
		    if(ratio<1.2){
    			File destFile = new File(destImagePath);
                OutputStream os = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                os.close();
				bitmap.recycle();
		    }else{
			    opts.inJustDecodeBounds = false ;
			    opts.inSampleSize = (int) ratio + 1 ;
			    opts.inPurgeable = true ;
			    opts.outHeight = destHeight ;
			    opts.outWidth = destWidth ;
			    
			    // createScaledBitmap gives the exact computed size: 1280×960 has ratio 2.0 and
			    // becomes 640×480.
			    Bitmap destBm = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, false);
			    if (destBm != null) {
	    			File destFile = new File(destImagePath);
	                OutputStream os = new FileOutputStream(destFile);
	                destBm.compress(Bitmap.CompressFormat.JPEG, 80, os);
	                os.close();
	                destBm.recycle();
	            }
		    }
		}catch (Exception e) {
		}
	}
	/**
	 * Copies bytes in 1 KB chunks. It returns false only when either path is a directory, and an
	 * exception during the copy is logged while the method still returns true.
	 */
	public static boolean copyFileTo(String srcPath,String destPath) {
		try {
			// ensureFileDir runs first, so the destination already exists as an empty file before
			// the directory check.
			ensureFileDir(destPath);
			File srcFile = new File(srcPath);
			File destFile = new File(destPath);
			if(srcFile.isDirectory() || destFile.isDirectory()){
				return false;
			}
			FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(destFile);
			int readLen = 0;
			byte[] buf = new byte[1024];
			while ((readLen = fis.read(buf)) != -1) {
				fos.write(buf, 0, readLen);
			}
			fos.flush();
			fos.close();
			fis.close();
		} catch (Exception e) {
			Log.v(TAG, e.toString());
		}
		return true;
	}
	/**
	 * Deletes the file when it exists. The result of delete() is ignored.
	 */
	public static void delFile(String strFileName) {
		try {
			File myFile = new File(strFileName);
			if (myFile.exists()) {
				myFile.delete();
			}
		} catch (Exception e) {
		}
	}

	public static int getOrientation(int orientationTag) {
		int orientation=0;
		// Any tag other than the four constants falls to the default and yields 0 degrees.
		switch (orientationTag) {
		case ORIENTATION_BOTTOM:
			orientation=90;
			break;
		case ORIENTATION_LEFT:
			orientation=0;
			break;
		case ORIENTATION_RIGHT:
			orientation=180;
			break;
		case ORIENTATION_TOP:
			orientation=270;
			break;
		default:
			break;
			
		}
		return orientation;
	}
	
}
