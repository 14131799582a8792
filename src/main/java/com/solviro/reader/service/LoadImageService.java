package com.solviro.reader.service;

import android.app.IntentService;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;

/**
 * Fetches one comic page image (extra "imgUrl") in the background into the image cache, so the
 * comic reader shows it at once. The starts queue up and run one after another.
 */
public class LoadImageService extends IntentService {

	public LoadImageService() {
		super("LoadImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String imgUrl = intent == null ? null : intent.getStringExtra("imgUrl");
		if (StringUtil.strNotNull(imgUrl) && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().loadImageSync(imgUrl, ImageLoaderOptUtils.getComicChapterOpt());
		}
	}
}
