package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Small replacement for the smart-image-view library's view: an ImageView that downloads an
 * image URL off the main thread and shows it.
 */
public class SmartImageView extends ImageView {

	private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);

	private String _url;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		_url = url;
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				post(new Runnable() {
					@Override
					public void run() {
						// a row reused for another user keeps only its latest image
						if (bitmap != null && url.equals(_url)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	@Override
	public void setImageResource(int resId) {
		_url = null;
		super.setImageResource(resId);
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
