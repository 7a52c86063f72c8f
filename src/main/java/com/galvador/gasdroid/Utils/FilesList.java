/*
 * Lists one directory's entries as absolute path and modification date pairs, and deletes entries
 * older than a given date. The path constructor and DeleteOldFile each read the directory on their
 * own. Neither of them reads mFileList, and neither descends into subdirectories.
 */
package com.galvador.gasdroid.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilesList {

	public List<FileInfo> mFileList;

	public FilesList() {
		mFileList = new ArrayList<FileInfo>();
	}

	public FilesList(String path) {
		mFileList = new ArrayList<FileInfo>();
		File home = new File(path);
		// A path that is not a directory leaves mFileList empty. So does a directory that cannot
		// be listed, which only prints a message.
		if (home.isDirectory()) {
			File[] listFiles = home.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					FileInfo finfo = new FileInfo(file.getAbsolutePath(), new Date(file.lastModified()));
					mFileList.add(finfo);
				}
			} else {
				System.out.println("No Subdirectory Found.");
			}
		}
	}

	/**
	 * @param path
	 *            path where delete files
	 * @param olderDate
	 *            Delete older dates
	 * @return int - number of deleted files, 0 if error or no older files
	 */
	public int DeleteOldFile(String path, Date olderDate) {
		int deletedFiles = 0;
		File home = new File(path);
		if (home.isDirectory()) {
			File[] listFiles = home.listFiles();
			if (listFiles != null) {
				for (File file : listFiles) {
					// Compares milliseconds since the epoch, so a file modified exactly at
					// olderDate is kept. Subdirectories are tested too, but File.delete removes a
					// directory only when it is empty.
					if (file.lastModified() < olderDate.getTime()) {
						if (file.delete()) {
							deletedFiles += 1;
						}
					}
				}
			} else {
				System.out.println("No Subdirectory Found.");
			}
		}
		return deletedFiles;
	}

	/**
	 * Inner, not static, so every FileInfo is tied to its FilesList. Its fields have no getters.
	 */
	class FileInfo {
		private String fileName;
		private Date fileDate;

		public FileInfo(String fileName, Date fileDate) {
			this.fileName = fileName;
			this.fileDate = fileDate;
		}
	}

}
