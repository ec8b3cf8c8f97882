/*
 * Sets up and fills the app's file storage. Init stores an Activity in a static instance, which
 * app-directory creation and the asset copy use to reach the files directory and the asset
 * manager. CreateDirectory works on any path without the instance. The asset copy streams one
 * packaged asset into a file and reports success as a boolean, logging rather than throwing on
 * failure.
 */
package uk.co.alnoria.mobiletech;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	private static String TAG = "MT_FileUtils";
	
	private static FileUtils instance;
	private Activity m_activity = null;
		
	//-------------------------------------------------------------------------------------------
	public FileUtils(Activity _activity)
	//-------------------------------------------------------------------------------------------
	{
		m_activity = _activity;
	}

	//-------------------------------------------------------------------------------------------
	public static void Init(Activity _activity) 
	//-------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "Init");
		instance = new FileUtils(_activity);
	}

	//-------------------------------------------------------------------------------------------
	public static void Destroy()
	//-------------------------------------------------------------------------------------------
	{
		instance = null;
	}	

	//-------------------------------------------------------------------------------------------
	public static void CreateAppDirectory()
	//-------------------------------------------------------------------------------------------
	{
		assert (instance != null) : "File.instance == null";
		instance._createAppDirectory();
	}
	
	//-------------------------------------------------------------------------------------------
	private void _createAppDirectory()
	//-------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "_createAppDirectory");
				
		File file;
		// The directory is created only when external storage reports MEDIA_MOUNTED; otherwise an
		// error is logged and nothing is made.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {	
			// Use the apps internal storage
			file = new File(m_activity.getFilesDir().toString());
					
			MTLog.Debug(TAG, "_createAppDirectory: " + file.toString());
			// mkdirs makes missing parents as well; its boolean result, false for instance when
			// the folder already exists, is ignored here.
			file.mkdirs();
		}
		else {
			// No SD card on device
			MTLog.Error(TAG, "No SDCARD");
		}
	}
	
	//-------------------------------------------------------------------------------------------
	public static boolean CreateDirectory(String directory)
	//-------------------------------------------------------------------------------------------
	{
		File file = new File(directory);
		// mkdirs returns false both when the directory cannot be made and when it already exists,
		// so success is false for an existing folder.
		boolean success = file.mkdirs();
		MTLog.Debug(TAG, "Create directory: " + directory + " " + success);
		assert(success);
		return success;
	}
		
	//-------------------------------------------------------------------------------------------
	public static boolean CopyFileFromAssets(String _src, String _dst) 
	//-------------------------------------------------------------------------------------------
	{
		assert (instance != null) : "FileUtils.instance == null";
		MTLog.Debug(TAG, "CopyFileFromAssets src: " + _src + " dest: " + _dst);
		return instance._copyFileFromAssets(_src, _dst);
	}

	//-------------------------------------------------------------------------------------------
	private boolean _copyFileFromAssets(String _src, String _dst) 
	//--------------------------------------------------------------------------------------------
	{
		MTLog.Debug(TAG, "_copyFileFromAssets src: " + _src + ", dest: " + _dst);
		AssetManager assetManager = m_activity.getResources().getAssets();
		
		InputStream in;
		try {
			in = assetManager.open(_src);
		} catch (IOException e) {
			MTLog.Error(TAG, "IOException error : " + e.toString());
			e.printStackTrace();
			return false;
		}
		
		OutputStream out;
	    try {
	    	File outFile = new File(_dst);
	        // Passing false as the append flag truncates any existing file at _dst, so the copy
	        // replaces its contents rather than adding to them.
	        out = new FileOutputStream(outFile, false);  
	    } catch(FileNotFoundException e) {
	    	MTLog.Error(TAG, "FileNotFoundException error : " + e.toString());
	    	e.printStackTrace();
	        // The asset stream opened above is closed before giving up.
	        try { in.close(); } catch (IOException e2) {}
	        return false;
	    } catch (SecurityException e) {
	    	e.printStackTrace();
	        try { in.close(); } catch (IOException e2) {}
	    	return false;
	    }
	    
	    try {
	        // Copies in 1024-byte chunks. read returns -1 at the end of the asset, which ends the
	        // loop, and only the bytes read are written. For example, a 2500-byte asset is copied
	        // as 1024, 1024 and 452.
	        byte[] buffer = new byte[1024];
	        int read;
	        while((read = in.read(buffer)) > 0){
	                out.write(buffer, 0, read);
	        }
	        // On success both streams are closed here; an exception while copying closes them below.
	        in.close();
	        out.close();
	    } catch (IOException e) {
	    	MTLog.Error(TAG, "IOException error : " + e.toString());
	    	e.printStackTrace();
	        try { in.close(); } catch (IOException e2) {}
	        try { out.close(); } catch (IOException e2) {}
	        return false;
	    }
	    
	    // True is reached only after both streams closed without error.
	    return true;
	}		
}
