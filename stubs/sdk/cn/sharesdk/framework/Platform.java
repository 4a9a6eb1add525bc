// Stand-in for ShareSDK for this app running under Robolectric: share() sends nothing and reports
// onComplete to its PlatformActionListener on the main looper.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;

	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		// With no listener this stub does nothing at all, while the real ShareSDK still carries
		// out the share.
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public String getText() {
			return (String) params.get("text");
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}
	}
}
