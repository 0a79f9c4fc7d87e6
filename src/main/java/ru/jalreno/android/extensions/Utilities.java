/*
 * Static helpers that decode a bitmap from a resource stream, and that start or stop a service
 * chosen by class through an explicit Intent.
 */
package ru.jalreno.android.extensions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Utilities
{
	public static Bitmap getBmpFromRes(Context context, int res)
	{
		InputStream is = context.getResources().openRawResource(res);
		// decodeStream returns null if the data is not an image. The stream is closed afterwards,
		// and a close failure is only printed, with the bitmap still returned.
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try
		{
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	public static void StartService(Context ctx, Class<?> serviceClass)
	{
		Intent service = new Intent(ctx, serviceClass);
		ctx.startService(service);
	}
	public static void StopService(Context ctx, Class<?> serviceClass)
	{
		Intent service = new Intent(ctx, serviceClass);
		ctx.stopService(service);
	}
}
