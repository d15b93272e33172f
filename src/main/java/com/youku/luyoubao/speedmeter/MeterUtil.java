/*
 * Maps measured speeds and coin counts to localized strings and level icons. getLevel scans an
 * ascending threshold list and returns the index of the first threshold the value falls under, or
 * the list length when it is above all of them; callers clamp that index to their own resource
 * arrays. setResources must run before any text or icon method, since each reads the static
 * Resources. getNetSpeedInfo1 also records a bandwidth step in bw for getBw.
 */
package com.youku.luyoubao.speedmeter;

import android.content.res.Resources;
import android.widget.ImageView;

import com.youku.assistant.R;

import java.text.DecimalFormat;

public class MeterUtil
{
	private static Resources mResources;

	/**
	 * Last bandwidth step chosen by getNetSpeedInfo1; stays 0 until that method runs.
	 */
	private static int bw = 0;

	private static DecimalFormat format = new DecimalFormat("#.0");

	/**
	 * Eight ascending thresholds, so getLevel returns 0 to 8 against this list.
	 */
	private static float[] SpeedLevel = new float[] { 150, // 1MB
			280, // 2MB
			600, // 4MB
			1126.4F, // 8MB
			1433.6F, // 10MB
			2867.2F, // 20MB
			6656, // 30MB
			15360 }; // 50MB

	public static void setResources(Resources res)
	{
		mResources = res;
	}

	public static String getNetSpeedInfo1(float speed)
	{
		int[] infos = { 
				R.string.net_speed_level_info_1_1,
				R.string.net_speed_level_info_1_2 };

		int[] sStep = {1,
				2,
				4,
				8,
				10,
				20,
				30,
				50,
				100,
				120 };

		// Example: speed 300 is not below 150 or 280 but is below 600, so level 2 selects step 4,
		// which is stored in bw and formatted into the first string.
		int level = getLevel(speed, false, SpeedLevel);

		String info;
		if (level < sStep.length)
		{
			int netSpeed = sStep[level];

			bw = netSpeed;

			info = mResources.getString(infos[0]);
			info = String.format(info, netSpeed);

		} else
		{
			bw = 120;
			info = mResources.getString(infos[1]);
		}

		return info;
	}

	public static String getNetSpeedInfo2(float speed)
	{
		int[] infoList = { 
				R.string.net_speed_level_info_2_1,
				R.string.net_speed_level_info_2_2,
				R.string.net_speed_level_info_2_3,
				R.string.net_speed_level_info_2_4,
				R.string.net_speed_level_info_2_5,
				R.string.net_speed_level_info_2_6 };

		int infos = R.string.net_speed_level_info_2_x;

		int level = getLevel(speed, false, SpeedLevel);
		// Levels 6 and above clamp to 5, so every speed from 1126.4 upward gets the last
		// description.
		if (level >= infoList.length) {
			level = infoList.length -1;
		}

		String info = mResources.getString(infoList[level]);
		String infox = mResources.getString(infos);
		info = String.format(infox, info);

		return info;

	}

	public static String getYKSpeedInfo1(float speed)
	{
		String info = mResources.getString(R.string.youku_speed_level_info_0);
		String sMB = mResources.getString(R.string.speed_unit_for_mb);
		String sKB = mResources.getString(R.string.speed_unit_for_kb);

		String s;

		// Values up to 1000 stay in KB; larger ones are divided by 1024 and shown in MB. For
		// example, 2048 becomes "2.0" followed by the MB unit.
		if (speed > 1000)
		{
			String speedT = String.valueOf(format.format(speed / 1024));
			s = String.format(info, speedT) + sMB;

		} else
		{
			String speedT = String.valueOf(format.format(speed));
			s = String.format(info, speedT) + sKB;

		}

		return s;

	}

	public static String getYKSpeedInfo2(float speed)
	{
		// Inclusive thresholds return 0 to 3, matching the four strings. For example, 64 gives
		// level 1 and 65 gives level 2.
		int level = getLevel(speed, true, 40, 64, 128);

		int[] infos = {
				R.string.youku_speed_level_info_1,
				R.string.youku_speed_level_info_2,
				R.string.youku_speed_level_info_3,
				R.string.youku_speed_level_info_4 };

		String info = mResources.getString(infos[level]);

		return info;
	}
	
	public static String getYouGoldInfo1(int getCoinNum) {
		// Negative counts are shown as 0.
		int num = getCoinNum >= 0 ? getCoinNum : 0;
		String info = mResources.getString(R.string.youku_cion_ability_level_x);
		
		return String.format(info, num);
	}
	
	public static String getYouGoldInfo2(int hint, int getCoinNum) {
		String info;
		
		int infos[] = { 
				R.string.youku_cion_ability_level_0,
				R.string.youku_cion_ability_level_1,
				R.string.youku_cion_ability_level_2,
				R.string.youku_cion_ability_level_3,
				R.string.youku_cion_ability_level_4,
				R.string.youku_cion_ability_level_5};
		
		// A hint of -1 takes priority over the count. Otherwise zero coins uses the second string,
		// and positive counts are shifted up one level. For example, 2000 coins falls below 3000,
		// so getLevel gives 1 and the level is 2.
		if(hint == -1) {
		    info = mResources.getString(infos[0]);
		} else if(getCoinNum == 0) {
		    info = mResources.getString(infos[1]);
		} else {
	            int level = getLevel(getCoinNum, false, 300, 3000, 6000, 18000) + 1;
	            if (level >= infos.length) {
	                level = infos.length - 1;
	            }
	            info = mResources.getString(infos[level]);
	            
	            // Only level 2 is wrapped in an HTML link inside a fixed sentence, so callers must
	            // render the result as HTML.
	            if(level == 2){                
	                info = "建议参加<a href=\"http://www.epub360.com/manage/book/qyzu3w/\">"+info+"</a>，每天收益100积分 ";
	            }
		}
		
		return info;
	}

	public static void setSpeedLevelIcon(ImageView iconView, float speed)
	{
		int[] icons = { 
				R.drawable.icon_speed_level01,
				R.drawable.icon_speed_level02,
				R.drawable.icon_speed_level03,
				R.drawable.icon_speed_level04,
				R.drawable.icon_speed_level05,
				R.drawable.icon_speed_level06 };

		int level = getLevel(speed, false, SpeedLevel);
		// Speeds from 1433.6 upward (level 5 or more) all use the sixth icon.
		if (level >= icons.length) {
			level = icons.length -1;
		}
		
		iconView.setImageDrawable(mResources.getDrawable(icons[level]));
	}

	public static int getBw()
	{
		return bw;
	}

	/**
	 * When equel is true a value equal to a threshold stays on that level. For example, 40 with
	 * thresholds 40, 64, 128 gives 0 inclusively and 1 exclusively.
	 */
	private static int getLevel(float speed, boolean equel, float... in)
	{
		for (int i = 0; i < in.length; i++)
		{
			if (equel ? speed <= in[i] : speed < in[i])
				return i;
		}

		return in.length;
	}

}
