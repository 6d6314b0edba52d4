package com.branetix.vrvedioyule.database;

/**
 * One row of file_info_table: a video, its folder (type), the folder above (mode) and its poster.
 */
public class FileModel {
	public String fileName;
	public String filePath;
	public String ChildFileName;
	public String ParentFileName;
	public String ThumbnailPicturePath;

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getParentFileName() {
		return ParentFileName;
	}

	public String getThumbnailPicturePath() {
		return ThumbnailPicturePath;
	}
}
