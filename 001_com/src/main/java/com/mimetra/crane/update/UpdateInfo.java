/*
 * Plain holder that checkUpdate fills from the server reply and the update steps read directly
 * through its public fields.
 */
package com.mimetra.crane.update;

import java.util.Map;

/**
 * 升级信息
 * 
 */
public final class UpdateInfo  {
	/**
	 * 0不需要升级,1可选升级,2强制升级,-1获取升级信息失败
	 */
	public int updateFlag;
	/**
	 * 新版本版本号
	 */
	public String newVersion;
	/**
	 * 需要删除的文件信息(文件名,路径)
	 */
	public Map  deleteFile;
	/**
	 * 需要添加的文件信息(文件名,路径,摘要信息)
	 */
	public Map  addFile; 
	
	/**
	 * Package file name from the server. downloadUpdateFile saves the download under this name
	 * inside the download directory.
	 */
	public String updatePackageName ; 
	
	/**
	 * 增量更新压缩包MD5
	 */
	public String updatePackageCheckCode;
	
	public UpdateInfo(int updateFlag , String newVersion,
			 Map deleteFile, Map addFile 
			,String updatePackageName 
			
			, String updatePackageCheckCode) {
		this.updateFlag = updateFlag;
		this.newVersion = newVersion;
		this.deleteFile = deleteFile;
		this.addFile =  addFile;
		this.updatePackageName  = updatePackageName;
		this.updatePackageCheckCode = updatePackageCheckCode;
	}
}
