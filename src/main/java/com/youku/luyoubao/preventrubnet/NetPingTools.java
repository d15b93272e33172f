/*
 * Pings each of the 256 host numbers after an address prefix, one packet each, across 26 threads.
 * Each finished ping, whether it succeeded or not, posts to an internal handler. That handler
 * counts down from 256 and forwards NET_PING_WHAT with a percentage, or NET_PING_FINISH at zero.
 */
package com.youku.luyoubao.preventrubnet;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

public class NetPingTools {
	private String locAddress;
	private Runtime run = Runtime.getRuntime();
	private String ping = "ping -a -c 1 -w 1 ";
	private int count = 256;// 扫描总数
	private Handler homeHandler;
	public static final int NET_PING_WHAT = 5;
	public static final int NET_PING_FINISH = -1;

	public NetPingTools(String ipPrefix) {
		locAddress = ipPrefix;
	}

	public void scan(Handler handler) {
		homeHandler = handler;
		// Batches start at 0, 10, ... 250, and the constructor caps the last batch's end at 256.
		for (int i = 0; i <= 255; i = i + 10) {
			new Thread(new TestRunable(locAddress, i, (i + 10))).start();
		}

	}

	class TestRunable implements Runnable {
		private int start;
		private int end;
		private String ip;

		public TestRunable(String ip, int start, int end) {
			this.ip = ip;
			this.start = start;
			this.end = end;
			if (end > 256) {
				this.end = 256;
			}
		}

		public void run() {
			Process p = null;
			for (int i = start; i < end; i++) {
				String currentPing = ping + ip + i;
				try {
					p = run.exec(currentPing);
					p.waitFor();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Sent in finally, so a failed ping still counts toward the total.
					handler.sendEmptyMessage(0);
					if (p != null) {
						p.destroy();
					}
				}
			}
		}
	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that created this
	 * object, so count changes only on that thread.
	 */
	private Handler handler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				count--;
				if (count == 0) {
					Message message = new Message();
					message.what = NET_PING_FINISH;
					homeHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = NET_PING_WHAT;
					float fl = count / 256.0F;
					// Example: after the first reply count is 255, so arg1 is (int)(100/256) = 0;
					// at count 128 it is 50.
					message.arg1 = (int) ((1.0F - fl) * 100.0F);
					homeHandler.sendMessage(message);
				}
				break;
			}
		};
	};
}
