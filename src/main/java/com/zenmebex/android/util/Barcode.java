package com.zenmebex.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class Barcode {

	public static Bitmap drawQRCode(String text, int size, BarcodeFormat barcodeFormat) throws WriterException {
		BitMatrix bitMatrix =
				new MultiFormatWriter().encode(
						text,
						barcodeFormat,
						size,
						size);

		int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
		// x walks rows and y walks columns, so pixels is filled row by row. setPixels below reads
		// it that way, with a stride of one row width. The matrix need not be square:
		// linear formats can return one wider than it is tall.
		for (int x = 0; x < bitMatrix.getHeight(); x++) {
			int offset = x * bitMatrix.getWidth();
			for (int y = 0; y < bitMatrix.getWidth(); y++) {
				pixels[offset + y] = bitMatrix.get(y, x) ? Color.BLACK : Color.WHITE;
			}
		}

		Bitmap bitmap =
				Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, bitMatrix.getWidth(), 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight());

		return bitmap;
	}

}
