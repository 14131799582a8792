package com.solviro.reader.page;

import android.graphics.Bitmap;

/**
 * A bitmap in an image-list line, with the id that click tests match and the position it was
 * last drawn at.
 */
public class Image {
	private Bitmap bitmap;
	private int id;
	private float x;
	private float y;

	public Image(Bitmap bitmap, int id) {
		this.bitmap = bitmap;
		this.id = id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getId() {
		return id;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
