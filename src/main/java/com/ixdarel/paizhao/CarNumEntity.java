/*
 * A serializable holder of three strings: an image, a plate number and a description. It has
 * getters, setters and a toString that prints all three, and the no-argument constructor leaves
 * every field null.
 */
package com.ixdarel.paizhao;

import java.io.Serializable;

/*
 * 车牌信息的字段集合类
 */
public class CarNumEntity implements Serializable {
	/**
	 * A fixed serial version, so serialized instances are still readable after changes that keep
	 * the field layout compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String img; // 图片
	private String carPhone;   //车牌号
	private String carMiaoshu; // 是描述

	public CarNumEntity() {

	}

	
	public CarNumEntity(String img, String carPhone, String carMiaoshu) {
		super();
		this.img = img;
		this.carPhone = carPhone;
		this.carMiaoshu = carMiaoshu;
	}


	
	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCarPhone() {
		return carPhone;
	}

	public void setCarPhone(String carPhone) {
		this.carPhone = carPhone;
	}

	public String getCarMiaoshu() {
		return carMiaoshu;
	}

	public void setCarMiaoshu(String carMiaoshu) {
		this.carMiaoshu = carMiaoshu;
	}

	@Override
	public String toString() {
		return "CarNumEntity [img=" + img + ", carPhone=" + carPhone
				+ ", carMiaoshu=" + carMiaoshu + "]";
	}

	

}
