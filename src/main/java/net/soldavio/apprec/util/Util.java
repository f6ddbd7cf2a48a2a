package net.soldavio.apprec.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * 共通処理クラス<br/>
 */
public class Util {
	private Util() {
	}


	/**
	 * アイコン画像をPNG形式のbyte[]に変換して返す
	 * @param drawable アイコン画像
	 * @return アイコン画像のbyte[]
	 */
	public static byte[] getIconByte(Drawable drawable) {
		// A BitmapDrawable gives its own bitmap; any other Drawable (an AdaptiveIconDrawable, say)
		// is drawn onto a bitmap of its intrinsic size.
		Bitmap bmp;
		if (drawable instanceof BitmapDrawable) {
			bmp = ((BitmapDrawable)drawable).getBitmap();
		} else {
			bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		// Drawableのcallbackにnullを指定
		drawable.setCallback(null);
		return os.toByteArray();
	}
}
