/*
 * Stand-in for the WeChat SDK's web page content.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
