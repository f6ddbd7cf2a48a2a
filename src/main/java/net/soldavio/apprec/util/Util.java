package net.soldavio.apprec.util;

import android.graphics.Bitmap;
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
		// Any Drawable that is not a BitmapDrawable throws ClassCastException here.
		BitmapDrawable bd = (BitmapDrawable)drawable;
		Bitmap bmp = bd.getBitmap();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		// Drawableのcallbackにnullを指定
		bd.setCallback(null);
		return os.toByteArray();
	}
}
