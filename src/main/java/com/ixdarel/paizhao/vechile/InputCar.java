/*
 * Plain holder for one entered vehicle record: its plate, image URL, input time and comments, each
 * a string whose getters and setters store and return values as given, with no checks or
 * conversion.
 */
package com.ixdarel.paizhao.vechile;

public class InputCar
{
	String plate;
	String imgUrl;
	String inputTime;
	String comments;
	public String getComments()
	{
		return comments;
	}
	public void setComments(String comments)
	{
		this.comments = comments;
	}
	public String getPlate()
	{
		return plate;
	}
	public void setPlate(String plate)
	{
		this.plate = plate;
	}
	public String getImgUrl()
	{
		return imgUrl;
	}
	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}
	public String getInputTime()
	{
		return inputTime;
	}
	public void setInputTime(String inputTime)
	{
		this.inputTime = inputTime;
	}
}
