package com.lordavia.wordcloud.component;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides methods to compress and save bitmap.
 *
 */
public abstract class BitmapSaveTask
		extends AsyncTask<Object, Object, Integer[]>
{
	private Bitmap bitmap;
	private File   file;
	private boolean       png;

	public BitmapSaveTask(Bitmap bitmap, File f, boolean savePng)
	{
		this.bitmap = bitmap;
		this.file = f;
		this.png = savePng;
	}

	/**
	 * get the destination image file
	 *
	 * @return
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * save bitmap as png or jpg format
	 *  @param objects
	 * @return the width and height of the saved bitmap
	 */
	protected Integer[] saveBitmap(Object... objects)
	{
		FileOutputStream stream;
		Integer[]        result = {0, 0};
		try
		{
			stream = new FileOutputStream(file);
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, stream);
			stream.close();

			result[0] = bitmap.getWidth();
			result[1] = bitmap.getHeight();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected Integer[] doInBackground(Object[] objects)
	{
		return saveBitmap(objects);
	}
}
