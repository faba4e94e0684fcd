/*
 * Serializable slot in a vehicle's photo grid, holding a title, a photo, a URL and a network flag.
 * cloneDefaultGrid builds a new array of twelve slots from the fixed titles on each call, so
 * separate calls never share slot objects.
 */
package com.ixdarel.paizhao.vechile;

import java.io.Serializable;

public class VechileGrid implements Serializable{
	private static final long serialVersionUID = 2730700794495967240L;

	private static String[] defaultGrid = {"车牌号","正前照","左前侧照","正左照","左后侧照",
											"正后照","右后侧照","正右照","右前侧照","中控台","内饰图","细节"};
	boolean isNetwork;
	
	String title;
	String photo;
	String url;
	public VechileGrid(String _title){
		this.title = _title;
		// Only this constructor sets the flag; the no-argument one leaves it false.
		isNetwork = true;
	}
	public VechileGrid()
	{
		
	}
	
	public boolean isNetwork() {
		return isNetwork;
	}

	public void setNetwork(boolean isNetwork) {
		this.isNetwork = isNetwork;
	}

	public static VechileGrid[] cloneDefaultGrid(){
		VechileGrid[] cloneGrid = new VechileGrid[defaultGrid.length];
		for(int i=0; i < cloneGrid.length;i++)
		{
			cloneGrid[i] = new VechileGrid(defaultGrid[i]);
		}
		return cloneGrid;
	}
	
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getTitle(){
		return title;
	}
	public void setTitle(String _title){
		this.title = _title;
	}
	public String getString(String string)
	{
		return null;
	}
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
}
