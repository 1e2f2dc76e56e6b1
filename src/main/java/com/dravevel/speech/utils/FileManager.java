package com.dravevel.speech.utils;

import java.io.File;

public class FileManager {
	
	/**
	 * One shared instance is created eagerly when the class loads, and singleton() always returns
	 * it.
	 */
	static FileManager fileManager = new FileManager();
	private int lastWaveFileName = 0;
	private String folderAddress;
	
	FileManager()
	{
		
	}
	
	public static FileManager singleton()
	{
		return FileManager.fileManager;
	}
	
	/**
	 * Every file name in the folder must start with digits before its first dot, such as "12.wav",
	 * or parseInt throws NumberFormatException. Scanning a second folder keeps the earlier highest
	 * value.
	 */
	public void initFilePath(String $folderAddress)
	{
		folderAddress = $folderAddress;
		
		File dir 		= new File(folderAddress); 
        File[] children	= dir.listFiles();
        
        // listFiles returns null when the path is missing or is not a directory, so the counter is
        // left unchanged.
        if(children != null)
        {
            //find the highest numeric file name in the folder
	        for (int i = 0; i < children.length; i++)
	        {
	        	String[] splittedName 	= children[i].getName().split("\\.");
	        	int fileName 			= Integer.parseInt(splittedName[0]);
	
	        	if (lastWaveFileName == 0) {
	        		lastWaveFileName = fileName;
	            }
	        	else
	        	{
		        	if (fileName > lastWaveFileName) {
		        		lastWaveFileName = fileName;
		            }
	        	}
	        	
	        }
        }
	}
	
	/**
	 * Increments before returning, so names continue after the highest file found. With "3.wav"
	 * and "7.wav" present, the first call returns "8".
	 */
	public String newName()
	{
		lastWaveFileName++;
		return String.valueOf(lastWaveFileName);
	}
	
	 /**
	  * Returns true whenever the folder exists, even if some deletes fail. initFilePath must run
	  * first, because a null folderAddress makes new File throw.
	  */
	 public boolean clearFolder()
	 {
		 File mediaAssets = new File(folderAddress);
		 if (mediaAssets.exists()) {
			 File[] mediaFiles = mediaAssets.listFiles();
			 for (File file:mediaFiles) {
				 file.delete();
			 }
			 return true;
		 }
		 else
			 return false;
	}
}
