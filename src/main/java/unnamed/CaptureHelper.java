/*
 * Builds timestamped PNG file paths inside a capture folder under the app storage directory,
 * creating the folder when needed. It also writes bitmaps to such paths, reporting success as a
 * boolean instead of throwing.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图共享类
 * 
 */
public abstract class CaptureHelper extends BaseHelper
{
	private static String getCaptureDir()
	{
		// The folder is rebuilt and ensured on every call, so a deleted folder is recreated before
		// the next path is handed out.
		String captureDir = StoragePaths.getStorageDir().getAbsolutePath() + "/capture";
		DirUtils.ensureDirectory(captureDir);
		return captureDir;
	}
	
	public static String newCaptureFilePath()
	{
		// The name is the current millisecond, so two calls in the same millisecond give the same
		// path.
		return getCaptureDir() + "/" + System.currentTimeMillis() 
				+ ".png";
	}
	
	public static boolean saveBitmapAsPng(Bitmap bitmap, String filePath)
	{
		boolean ret = false;
		FileOutputStream out = null;
		try 
		{
        	out = new FileOutputStream(filePath);
            if (out != null) 
            {
            	bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                ret = true;
            }
		} 
		catch (Exception e)
		{
			Logger.error("YtkShareCaptureHelper", e);
			// A failed write still closes the stream.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		
		return ret;
	}
	
	private static int maxDimension = 6000;
	
	private static float compressScale = 0.75f;
}
