/*
 * Home screen entrance with a name, an int image, an optional color and an enabled flag. getEnable
 * treats a null flag as enabled. The constructors that take no flag set it to true, while color
 * stays null unless a constructor or setter supplies it.
 */
package com.dallavan.hcn.jieyi.model;

public class ModelHomeEntrance extends BaseVo {

	public String name = "";
	public int image;
	public Integer color;
	public Boolean enable;

	public ModelHomeEntrance() {

	}

	public Integer getColor() {
		return color;
	}

	public Boolean getEnable() {
		// A null flag, such as one passed through the Boolean constructor or left unset by the
		// no-arg constructor, reads as enabled.
		if (enable == null) {
			return true;
		}
		return enable;
	}

	public int getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public void setColor(Integer color) {
		this.color = color;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Color is left null here, and enable is forced to true.
	 */
	public ModelHomeEntrance(String name, int image) {
		super();
		this.image = image;
		this.name = name;
		this.enable = true;
	}

	public ModelHomeEntrance(String name, int image, Boolean enable) {
		super();
		this.image = image;
		this.name = name;
		this.enable = enable;
	}

	public ModelHomeEntrance(String name, int image, Integer color) {
		super();
		this.image = image;
		this.name = name;
		this.color = color;
		this.enable = true;
	}

	public ModelHomeEntrance(String name, int image, Integer color,
			Boolean enable) {
		super();
		this.image = image;
		this.name = name;
		this.color = color;
		this.enable = enable;
	}
}
