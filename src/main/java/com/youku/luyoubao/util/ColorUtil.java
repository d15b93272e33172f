/*
 * Maps a progress value from 0 to 100 to a color along two linear RGB segments that meet at
 * progressDiv: from the start anchor to the middle anchor below it, and from the middle to the end
 * anchor above it. The constructor precomputes a per-unit step for each channel, and callers
 * choose setColorPart1 or setColorPart2 by which side of progressDiv the value lies on.
 */
package com.youku.luyoubao.util;

import android.graphics.Color;

public class ColorUtil {
	private int startR;
	private int startG;
	private int startB;
	private int midR;
	private int midG;
	private int midB;
	private int endR;
	private int endG;
	private int endB;
	private float unitstartmidR;
	private float unitstartmidG;
	private float unitstartmidB;
	private float unitmidendR;
	private float unitmidendG;
	private float unitmidendB;
	private int progressDiv;
	public ColorUtil(int progressDiv){
		this.progressDiv = progressDiv;
		startR = 0;
		startG = 133;
		startB = 242;
		midR = 36;
		midG = 184;
		midB = 106;
		endR = 225;
		endG = 82;
		endB = 48;
		// Example with progressDiv 50: the red step is (36 - 0) / 50 = 0.72, so setColorPart1(25)
		// gives red (int)(0.72 * 25) = 18; the second segment spans 100 - progressDiv units.
		unitstartmidR = (float)(midR-startR)/progressDiv;
		unitstartmidG = (float)(midG-startG)/progressDiv;
		unitstartmidB = (float)(midB-startB)/progressDiv;
		unitmidendR = (float)(endR-midR)/(100-progressDiv);
		unitmidendG = (float)(endG-midG)/(100-progressDiv);
		unitmidendB = (float)(endB-midB)/(100-progressDiv);
	}
	
	public int setColorPart1(int pro){
		if(pro == progressDiv){
			return Color.rgb(midR, midG, midB);
		}
		int resultR = (int)(startR+unitstartmidR*pro);
		int resultG = (int)(startG+unitstartmidG*pro);
		int resultB = (int)(startB+unitstartmidB*pro);
		if(resultR < 0) resultR = 0;
		if(resultG < 0) resultG = 0;
		if(resultB < 0) resultB = 0;
		return Color.rgb(resultR, resultG, resultB);
	}
	
	public int setColorPart2(int pro){
		if(pro == 100){
			return Color.rgb(endR, endG, endB);
		}
		int resultR = (int)(midR+unitmidendR*(pro-progressDiv));
		int resultG = (int)(midG+unitmidendG*(pro-progressDiv));
		int resultB = (int)(midB+unitmidendB*(pro-progressDiv));
		if(resultR < 0) resultR = 0;
		if(resultG < 0) resultG = 0;
		if(resultB < 0) resultB = 0;
		return Color.rgb(resultR, resultG, resultB);
	}
}
