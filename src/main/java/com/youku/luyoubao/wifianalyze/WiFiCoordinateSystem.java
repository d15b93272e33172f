/*
 * Holds one scanned network and the points of the curve drawn for it on a channel chart. The
 * constructor and setChannel fold raw channel numbers into a chart slot. calculateCoordinate then
 * turns the slot and signal strength into start, peak and end points. setTopY later moves only the
 * peak, reusing the origin and scale stored by that call.
 */
package com.youku.luyoubao.wifianalyze;

import java.util.Random;

public class WiFiCoordinateSystem {
	private String bssid;
	private String ssid;
	private int intensity;
	private int channel;
	private int color = 0xffffffff;
	private float startX = 0;
	private float startY = 0;
	private float topX = 0;
	private float topY = 0;
	private float endX = 0;
	private float endY = 0;
	private float quad = 0;
	/**
	 * Public working y, reset to the baseline by calculateCoordinate.
	 */
	public float currentY = 0;
	private float originY = 0;
	private float scaleY = 0;
	

	public WiFiCoordinateSystem(String bssid, String ssid, int intensity, int channel) {
		this.bssid = bssid;
		this.ssid = ssid;
		this.intensity = intensity;
		// Channels 0–14 keep their number. Channels 36–148 map to (c−36)/4+1, so 36→1 and 64→8.
		// Channel 149 and up map to (c−149)/4+9, so 149→9 and 165→13. Values below 0 or in 15–35
		// leave channel unchanged, which is 0 for a new object.
		if (channel > -1 && channel < 15) {
			this.channel = channel;
		} else if (channel >= 36 && channel < 149) {
			this.channel = (channel-36) / 4 + 1;
		} else if (channel >= 149) {
			this.channel = (channel-149) / 4 + 9;
		}
	}

	/**
	 * 计算出曲线起点、顶点、终点的位置，并随机生成颜色
	 * 
	 * @param screen_width
	 *            屏幕的宽度（未使用）
	 * @param screen_height
	 *            屏幕的高度（未使用）
	 * @param originX
	 *            坐标原点位置
	 * @param originY
	 *            坐标原点位置
	 * @param channelDis
	 *            X轴上每个单位的距离
	 * @param unitY
	 *            Y轴上每个单位的距离
	 * @param channelRadius
	 *            信道占用的宽度
	 */
	public void calculateCoordinate(float screen_width, float screen_height, float originX, float originY, float channelDis,
			float unitY, int channelRadius) {
		this.originY = originY;
		this.scaleY = unitY;
		// The curve spans channelRadius slots either side of its slot and starts and ends on the
		// baseline.
		startX = (channel - channelRadius) * channelDis + originX;
		startY = originY;
		topX = channel * channelDis + originX;
		// Peak height grows with signal strength: with intensity −60 and unitY 2, topY = originY −
		// 80, which lies above the baseline on a canvas where y grows downward.
		topY = originY - unitY * (intensity + 100);
		endX = (channel + channelRadius) * channelDis + originX;
		endY = originY;
		quad = channelDis * 0.8f;
		currentY = originY;
		// A random int, so the alpha byte is random too, and the colour changes on every call.
		color = new Random().nextInt();
	}

	public void toXYString() {
	}

	public String getBssid() {
		return bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public int getIntensity() {
		return intensity;
	}

	public int getChannel() {
		return channel;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public float getStartX() {
		return startX;
	}

	public float getStartY() {
		return startY;
	}

	public float getTopX() {
		return topX;
	}

	public float getTopY() {
		return topY;
	}

	public float getEndX() {
		return endX;
	}

	public float getEndY() {
		return endY;
	}

	public float getQuad() {
		return quad;
	}
	
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setIntensity(int intensity) {
		this.intensity = intensity;
	}

	public void setChannel(int channel) {
		if (channel > -1 && channel < 15) {
			this.channel = channel;
		} else if (channel >= 36 && channel < 149) {
			this.channel = (channel-36) / 4 + 1;
		} else if (channel >= 149) {
			this.channel = (channel-149) / 4 + 9;
		}
	}

	public void setTopY(float yu) {
		// Uses the same height rule as calculateCoordinate. Before that call, origin and scale are
		// still 0, so topY becomes 0.
		this.topY = originY - (100 + yu) *scaleY;
	}
	
}
