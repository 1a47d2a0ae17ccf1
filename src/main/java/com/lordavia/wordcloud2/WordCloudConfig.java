package com.lordavia.wordcloud2;

import android.graphics.Color;

import com.lordavia.wordcloud2.color.RandomColorGenerator;
import com.lordavia.wordcloud2.font.FontProvider;
import com.lordavia.wordcloud2.size.LinearSizeProvider;

import java.util.List;

/**
 * Package-visible fields that WordCloudGenerator overwrites per call, such as words, cellSize,
 * rotationChance and colorGenerator.
 */
public class WordCloudConfig {

	protected int minWeight=0;
	protected List<WordInfo> words;

	protected ColorGenerator colorGenerator = new RandomColorGenerator();
	protected boolean allowOutOfBounds = false;
	protected FontProvider fontProvider = null;
	protected int[] origin = null;
	protected boolean highlightCells=false;
	/**
	 * Red at alpha 0x4c.
	 */
	protected int highlightColor =  Color.argb(0x4c,0xff,0,0);
	protected float ellipticity=0.65f;
	protected float spacingRatio=0.3f;
	protected int offsetX=0,timeLimit=0;
	protected boolean shuffle= true;
	protected PlaceholderOptions extras=new PlaceholderOptions();
	protected SizeProvider sizeProvider=new LinearSizeProvider();
	protected float minRotation=-90, maxRotation=90, rotationStep=0;
	protected float  rotationChance = 0.1f;
	protected boolean ignoreShape = true;
	/**
	 * Background color of the canvas
	 */
	protected int backgroundColor = -1;
	/**
	 * Side of a grid cell in pixels
	 */
	protected int cellSize = 8;
}
