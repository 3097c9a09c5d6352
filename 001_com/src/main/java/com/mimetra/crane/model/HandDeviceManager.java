/*
 * A plain record of a handheld device that holds its serial number and status as strings, with a
 * no-argument constructor and accessors.
 */
package com.mimetra.crane.model;

public class HandDeviceManager extends BaseModel{

    /**手持设备序列号*/
    private String pdaSN;
    /**设备状态*/
    private String status;
    
    
    
	public HandDeviceManager() {
		super();
	}
	public String getPdaSN() {
		return pdaSN;
	}
	public void setPdaSN(String pdaSN) {
		this.pdaSN = pdaSN;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
    
    
}
