package net.soldavio.apprec.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * URLを開く共通処理クラス<br/>
 */
public class URLOpenLogic {
	private URLOpenLogic() {
	}


	/**
	 * URL（market:// や http://）を、それを扱うアプリで開く
	 * @param activity 呼び出し元のActivity
	 * @param url 開くURL
	 */
	public static void open(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}
}
