/*
 * Tests FileManager's folder scan without Robolectric. A .wav name that is not a number throws
 * NumberFormatException. A later scan of a missing folder keeps the counter from the earlier scan,
 * so 4.wav still gives "5", and a missing folder cannot be cleared.
 */
package com.dravevel.speech.utils;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileManagerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test(expected = NumberFormatException.class)
	public void aFileNameThatIsNoNumberThrows() throws Exception
	{
		folder.newFile("notes.wav");
		new FileManager().initFilePath(folder.getRoot().getPath());
	}
	
	@Test
	public void aMissingFolderLeavesTheCounterAndCantBeCleared() throws Exception
	{
		// A fresh instance, not the singleton, so no counter leaks between tests.
		FileManager fileManager = new FileManager();
		folder.newFile("4.wav");
		fileManager.initFilePath(folder.getRoot().getPath());
		fileManager.initFilePath(new File(folder.getRoot(), "missing").getPath());
		assertEquals("5", fileManager.newName());
		assertFalse(fileManager.clearFolder());
	}
}
