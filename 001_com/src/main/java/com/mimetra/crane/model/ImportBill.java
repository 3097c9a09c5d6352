/*
 * An imported bill file, holding its path and a status string, with the file name derived from the
 * path on request.
 */
package com.mimetra.crane.model;

import java.io.File;

/**
 * 导入单据
 */
public class ImportBill extends BaseModel {
	private String filePath;
	private String stutas;
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getStutas() {
		return stutas;
	}
	public void setStutas(String stutas) {
		this.stutas = stutas;
	}
	
	public String getFileName(){
		// Works on the path text only and never reads the disk, so "/in/a.xml" gives "a.xml".
		// filePath must be set, because new File(null) throws.
		File file = new File(this.filePath);
		return file.getName();
	}
}
