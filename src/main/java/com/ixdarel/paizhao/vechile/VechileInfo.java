/*
 * Serializable record of one vehicle: id, plate, description, input time, plate image URLs and a
 * photo grid. The constructor fills the grid with a fresh twelve-slot default from VechileGrid,
 * and getPhotoList returns that same array, so callers fill its slots in place; there is no setter
 * for it.
 */
package com.ixdarel.paizhao.vechile;

import java.io.Serializable;

/**
 * 存放车辆信息
 * 
 */
public class VechileInfo implements Serializable{
	private static final long serialVersionUID = -7275621986886720731L;
 
	int id; //车辆id
	String[] plateImgUrl;	
	String inputTime;
	
	String plate;//车牌
	VechileGrid[] photoList;//照片
	String describe;
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String[] getPlateImgUrl()
	{
		return plateImgUrl;
	}
	public void setPlateImgUrl(String[] plateImgUrl)
	{
		this.plateImgUrl = plateImgUrl;
	}
	public String getInputTime()
	{
		return inputTime;
	}
	public void setInputTime(String inputTime)
	{
		this.inputTime = inputTime;
	}
	public String getPlate() {
		return plate;
	}
	public void setPlate(String plate) {
		this.plate = plate;
	}
	
	public VechileGrid[] getPhotoList() {
		return photoList;
	}
	
	public VechileInfo(){
		photoList = VechileGrid.cloneDefaultGrid();
	}
	public String getDescribe()
	{
		return describe;
	}
	public void setDescribe(String describe)
	{
		this.describe = describe;
	}
}
