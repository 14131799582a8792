package com.solviro.reader.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Image cache file names: the MD5 of the image url.
 */
public class ImageFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return MD5.MD5(imageUri);
	}
}
