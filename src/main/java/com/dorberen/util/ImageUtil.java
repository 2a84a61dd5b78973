package com.dorberen.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

/**
 * This class contains static helper methods for working with Bitmap images in Android
 */
public class ImageUtil {
	/**
	 * Shorthand method to place image asset file into image view.
	 * 
	 * @param imageFilename   filename of image in application assets.
	 * @param view            image view to place image in
	 * @param assets          asset manager for application
	 */
    public static void putAssetsFileInView(String imageFilename, ImageView view, AssetManager assets)  {
	    // When the check reports a problem the method returns, and the view keeps its current
	    // image.
	    if (Log.logErrorIfNullOrZeroLength(imageFilename, "imagePath")) 
	    	return;
	    try (InputStream stream = assets.open(imageFilename)) {
		    // Any failure, including a missing asset, is only printed, and the view is left
		    // unchanged.
		    Bitmap image = BitmapFactory.decodeStream(stream);
		    view.setImageBitmap(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Shorthand method to place image file within data directory into image view.
     * 
     * @param imageFilename   filename of image data file.
     * @param view   image view to place image in.
     * @param context         context of application
     */
    public static void putDataFileInView(String imageFilename, ImageView view, Context context)  {
	    if (Log.logErrorIfNullOrZeroLength(imageFilename, "imageFilename")) 
	    	return;
	    try {
	    	// Find out where data directory is on current android version 
	    	ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
	    	// The lookup uses the app's data directory itself, not its files directory; "a.png"
	    	// resolves to dataDir + "/a.png".
	    	String appDataDir = info.dataDir;
	    	File imageFile = new File(appDataDir + "/" + imageFilename);
	    	if (!imageFile.exists()) {
    			System.err.println("Image file does not exist in /data: " + imageFilename);
		    	return;
	    	}
	    	Bitmap image = BitmapFactory.decodeFile(imageFile.getAbsolutePath()); 
	    	// A zero-by-zero bitmap counts as a failed decode.
	    	if (image == null || (image.getHeight() == 0 && image.getWidth() == 0)) {
     			System.err.println("Image file failed to load: " + imageFilename);
		    	return;
	    	} 
		    view.setImageBitmap(image);
	    } catch (Exception e) {
	    	System.err.println(e.getLocalizedMessage());
            e.printStackTrace();
	    }
    }

    public static Bitmap getResource(Context context, String imageFilename) {
	    if (Log.logErrorIfNullOrZeroLength(imageFilename, "imageFilename")) 
	    	return null;
	    String packageReferenceString = null;
	    Bitmap bitmap = null;
	    try {
	    	// Resource names have no image suffix, so strip it
	    	if  (imageFilename.endsWith(".png") || 
	    		 imageFilename.endsWith(".PNG") || 
	    		 imageFilename.endsWith(".gif") || 
	    		 imageFilename.endsWith(".GIF") || 
	    		 imageFilename.endsWith(".jpg") || 
	    		 imageFilename.endsWith(".JPG")) {
	    		// Removes exactly four characters, so "shell.png" becomes "shell". Other suffixes,
	    		// and mixed case such as ".Png", are kept, and the lookup then uses the full name.
	    		imageFilename = imageFilename.substring(0, imageFilename.length() - 4);
		    }
	    	packageReferenceString = "drawable/" + imageFilename;
	    	int resourceId =  context.getApplicationContext().getResources().getIdentifier(packageReferenceString, null, context.getPackageName());
	    	// getIdentifier returns 0 when no drawable has that name.
	    	if (resourceId == 0) {
    			System.err.println("Image file does not exist in /res/drawable: " + imageFilename);
		    	return null;
	    	}
	    	bitmap =  BitmapFactory.decodeResource(context.getApplicationContext().getResources(), resourceId); 
	    } catch (Exception e) {
     		System.err.println("Failed to load image resource " + imageFilename + " from " + packageReferenceString );
	    	e.printStackTrace();
	    	return null;
	    }
	    	// A missing resource, a caught exception and a failed decode all end in null.
	    	if (bitmap == null || (bitmap.getHeight() == 0 && bitmap.getWidth() == 0)) {
     			System.err.println("Image file failed to load: " + imageFilename);
		    	return null;
		    }
	    return bitmap;
    }
    
    /**
     * (Optionally) apply specified colour as transform on image in generic file form and return
     * bitmap of resulting image.
     *
     * @param context  context of application
     * @param imageFilename   filename of image in drawable directory.
     * @param colour   primary colour to highlight in image
     * @return bitmap of image
     */
    public static Bitmap getResourceWithBlackToColour(Context context, String imageFilename, int colour) {
		if (Log.logErrorIfNullOrZeroLength(imageFilename, "imageFilename")) 
			return null;
    	return getResourceWithBlackToColour(context, imageFilename, colour, true);
    }
    
    /**
	 * (Optionally) apply specified colour as transform on image in generic file form and return
	 * bitmap of resulting image.
	 * 
	 * @param context  context of application
	 * @param imageFilename   filename of image in drawable directory.
	 * @param colour   primary colour to highlight in image
	 * @param applyColour whether to apply colour transform (false makes this just load drawable as bitmap)
	 * @return bitmap of resulting image
	 */
    public static Bitmap getResourceWithBlackToColour(Context context, String imageFilename, int colour, boolean applyColour) {
		if (Log.logErrorIfNullOrZeroLength(imageFilename, "imageFilename")) 
			return null;
	    try {
	    	Bitmap bitmap = getResource(context, imageFilename);
	    	if (bitmap == null)
	    		return null;
	    	// With applyColour false the drawable bitmap is returned untransformed, and colour is
	    	// ignored.
	    	return applyColour? createBitmapWithBlackToColour(bitmap, colour) : bitmap;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return null;
	    }
    }
    
    /**
     * (Optionally) apply specified colour as transform on image in generic file form and place in view.
     * 
     * @param imageFilename   filename of image in drawable directory.
     * @param view   image view to place image in.
     * @param context         context of application
     * @param applyColour     whether to apply colour transform (false makes this just load as drawable)
     * @param colour          primary colour to highlight in image
     */
    protected static void putResourceInImageView(String imageFilename, ImageView view, Context context, int colour, boolean applyColour) {
	    if (Log.logErrorIfNullOrZeroLength(imageFilename, "imageFilename")) 
	    	return;
    	Bitmap bitmap = getResourceWithBlackToColour(context, imageFilename, colour, applyColour);
    	if (bitmap != null)
 		    view.setImageBitmap(bitmap);
    }
    
    /**
     * Shorthand method to place image in generic file form into image view.
     * 
     * @param imageFilename   filename of image in drawable directory.
     * @param view   image view to place image in.
     * @param context         context of application
     */
    public static void putResourceInImageView(String imageFilename, ImageView view, Context context) {
	    if (Log.logErrorIfNullOrZeroLength(imageFilename, "imageFilename")) 
	    	return;
	    // Colour 0 has no effect here because applyColour is false.
	    putResourceInImageView(imageFilename, view, context, 0, false);
    }
    
    /**
     * Shorthand method to place image in generic file form into image view highlighting colour.
     * 
     * @param imageFilename   filename of image in drawable directory.
     * @param view  image view to place image in.
     * @param context         context of application
     * @param colour          primary colour to highlight in image
     */
    public static void putResourceInImageView(String imageFilename, ImageView view, Context context, int colour) {
	    if (Log.logErrorIfNullOrZeroLength(imageFilename, "imageFilename")) 
	    	return;
    	putResourceInImageView(imageFilename, view, context, colour, true);
    }
    
    /**
     * Return new bitmap that results from applying colour transform to a specified mutable bitmap.
     * 
     * @param bitmap   source bitmap 
     * @param matrix   RGBA colour transformation matrix, 4x5 matrix elements are float[ 0..19 ]
     * @return bitmap result of transformation
     */
    public static Bitmap createBitmapWithColourTransform(Bitmap bitmap, float[] matrix) {
		if (Log.logErrorIfNull(bitmap, "bitmap")) 
	    	return null;
		// The output is always ARGB_8888 at the source size. The source is only drawn from, never
		// changed.
		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputBitmap);
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.set(matrix);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter( colorMatrix );
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return outputBitmap;
    }
    
    /**
     * Return new bitmap that results from transforming all black in a specified bitmap
     * to the specified colour, blending grey levels towards white and keeping alpha.
     * Can be used for colouring up monochrome shape images.
     * 
     * @param bitmap   source bitmap 
     * @param colour   new colour of black objects in image
     * @return bitmap result of transformation
     */
    public static Bitmap createBitmapWithBlackToColour(Bitmap bitmap, int colour) {
		if (Log.logErrorIfNull(bitmap, "bitmap")) 
	    	return null;
		// The alpha byte of colour is ignored; only red, green and blue are taken. E.g. 0xFF8000
		// gives 255, 128, 0.
		int colourRed = (colour & 0x00ff0000) >> 16;
		int colourGreen = (colour & 0x0000ff00) >> 8;
		int colourBlue = (colour & 0x000000ff);
		Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		   // Map each pixel's grey level from the colour (black) up to white, keeping alpha
		   for (int x=0;x<width;x++) {
				for (int y=0;y<height;y++) {
					int p = bitmap.getPixel(x, y);
					// The shift is signed, so alpha above 127 turns negative. Shifting back left
					// by 24 restores the same top byte.
					int alpha = (p & 0xff000000) >> 24;
					// Grey is the plain mean of red, green and blue, e.g. (90+120+90)/3 = 100.
					int greyValue =  (((p & 0x00ff0000) >> 16) +
					                  ((p & 0x0000ff00) >> 8)  +
					                   (p & 0x000000ff)        ) / 3;
					// Maps grey 0 to the colour and grey 255 to white. With colour 0xFF8000 and
					// grey 100, red is 255, green is 127*100/255+128 = 177, and blue is 100. A
					// zero component reduces to the grey value. The formula peaks at exactly 255.
					int red = colourRed == 0? greyValue : (((255 - colourRed) * greyValue) / 255) + colourRed;
					if (red > 255) red = 255;
					int green =  colourGreen == 0? greyValue : (((255 - colourGreen) * greyValue) / 255) + colourGreen;
					if (green > 255) green = 255;
					int blue = colourBlue == 0? greyValue : (((255 - colourBlue) * greyValue) / 255) + colourBlue;
					if (blue > 255) blue = 255;
					outputBitmap.setPixel(x, y, (alpha << 24) | (red << 16) | (green << 8) | blue);
				}
		   }
		return outputBitmap;
    }
    
    /**
     * Same mapping as createBitmapWithBlackToColour, done with a colour matrix on a canvas instead
     * of pixel by pixel.
     */
    public static Bitmap createBitmapWithBlackToColour2(Bitmap bitmap, int colour) {
		if (Log.logErrorIfNull(bitmap, "bitmap")) 
	    	return null;
		int colourRed = (colour & 0x00ff0000) >> 16;
		int colourGreen = (colour & 0x0000ff00) >> 8;
		int colourBlue = (colour & 0x000000ff);
		// 765 is 3 * 255. So redWhite*(R+G+B) equals (255 - colourRed) * grey / 255, matching the
		// per-pixel version without integer rounding.
		float redWhite = (255 - colourRed) / 765f;
		float greenWhite = (255 - colourGreen) / 765f;
		float blueWhite = (255 - colourBlue)  / 765f;
		// RGBA transformation matrix, 4x5 matrix elements are float[ 0..19 ]
		//       Red  Green  Blue  Alpha
		//    |                         | ^
		// R' |  rr    rg    rb    ra  | |
		// G' |  gr    gg    gb    ga  | |
		// B' |  br    bg    bb    ba  | 5
	    // A' |  ar    ag    ab    aa  | |
	    //     -----------------------  v
		float[] matrix = new float[] { redWhite, redWhite, redWhite, 0, colourRed,
						               greenWhite, greenWhite, greenWhite, 0, colourGreen,
						               blueWhite, blueWhite, blueWhite, 0, colourBlue,
						               0, 0, 0, 1, 0 }; 
		// Each colour row adds its component as an offset, and the last row keeps alpha as is.
		// ColorMatrix clamps results to 0..255.
		return createBitmapWithColourTransform(bitmap, matrix);
    }

}
