/*
 * Draws a live chart of nearby WiFi networks on a SurfaceView, with one hump-shaped curve per
 * network over a channel axis for either the 2.4G or the 5G band. surfaceCreated fixes the chart
 * geometry and starts a MyThread, which registers a WiFiDeviceManager listener. Each scan update
 * merges routers into the shared wifis list, sets each curve's target peak and posts a status
 * Message to the supplied Handler. The thread's loop redraws about every 16 ms while any curve's
 * currentY still differs from its target, stepping it by a fixed speed. It also paints one-off
 * "scanning" or "no signal" frames when their flags are set, and surfaceDestroyed stops the loop
 * and removes the listener.
 */
package com.youku.luyoubao.wifianalyze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.util.DimensUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArcSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * A copy-on-write list lets the drawing loop iterate over a snapshot while the listener thread
     * adds or clears entries, without ConcurrentModificationException. Entries are removed only by
     * clear(), so a network missing from later scans keeps its last curve.
     */
    public List<WiFiCoordinateSystem> wifis = new CopyOnWriteArrayList<WiFiCoordinateSystem>();// 所有wifi
    private SurfaceHolder holder;
    private Context cc;
    private MyThread myThread;// 自定义的线程
    /**
     * Only the value 5 selects the 5G paths (axis labels, device list, message code); any other
     * value, including the default 24, takes the 2.4G paths.
     */
    private int Viewtype = 24; // 2.4g or 5.0g
    private Handler handler;
    private float width = 0;
    private float height = 0;
    private float originX = 0; //绘制起始点 x
    private float originY = 0; //绘制起始点 y
    private float scaleX = 0; // x轴刻度差值
    private float scaleY = 0; // y轴刻度差值
    private Paint paint;
    private Paint paintNoInfo;
    private boolean isshowSearch;
    private boolean isshowNoMessage;
    /**
     * Remembers whether both RSSI switches were off at the previous update, so wifis is cleared
     * only on the update where a switch turns on.
     */
    Boolean lowRssi = true;

    public ArcSurfaceView(Context context, int type, Handler handler) {
        super(context);
        this.cc = context;
        this.Viewtype = type;
        this.handler = handler;
        holder = getHolder();// 获得holder
        holder.addCallback(this);
        setBackgroundColor(0xFFFFFFFF);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        initPaint();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first measured height is stored under "arc_height" and reused for every later
        // surface, so the chart keeps that first geometry even if the view's real height changes.
        height = APPLocalConfigManager.getInstance().getFloat("arc_height", 0);
        if (height == 0) {
            height = this.getHeight();
            APPLocalConfigManager.getInstance().setConfig("arc_height", height);
        }
        width = this.getWidth();
        originX = 90; //切换头有固定偏移
        originY = height - 50; //提升曲线顶点不被隐藏
        int xDivisions;
        if (Viewtype == 5) {
            xDivisions = 14;
        } else {
            xDivisions = 17;
        }
        // The 2.4G axis is cut into 17 slots and the 5G axis into 14; e.g. width 1080 on 2.4G
        // gives (1080 - 90) / 17 ≈ 58.2 px per slot.
        scaleX = (this.width-originX) / (xDivisions);
        // originY is split into 86 steps; e.g. a stored height of 800 gives originY 750 and scaleY
        // = 750 / 86 ≈ 8.72 px per step.
        scaleY = originY / (100 - 14); //0 值测量点
        // surfaceDestroyed nulls myThread, so each new surface normally gets a fresh thread here,
        // which matters because a Thread can be started only once.
        if(myThread == null ){
            myThread = new MyThread(holder);// 创建一个绘图线程
        }
        myThread.isRun = true;
        myThread.start();
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop exits after its current frame. The listener is removed here and registered
        // again by the thread created for the next surface.
        myThread.isRun = false;
        myThread = null;
        WiFiDeviceManager.getInstance().setWifiSearchListener(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    class MyThread extends Thread {
        private SurfaceHolder holder;
        public boolean isRun;

        public MyThread(SurfaceHolder holder) {
            this.holder = holder;
            this.isRun = true;
        }

        @Override
        public void run() {
            //增加一些移动速度
            float speed = 25f;
            // Curves move 25 px per frame, or 70 px on surfaces taller than 900 px, so the same
            // drop takes fewer frames on tall charts.
            if (height > 900){
                speed = 70f;
            }
            // WiFi信号高度变化速度
            int time = 16; // 间隔时间

            int fillAlpha = 100; // 透明度
            // 字体
            float textSize = 30;
            // Registered each time a drawing thread starts; surfaceDestroyed sets the listener
            // back to null. The callback rebuilds wifis for this view's band and may request the
            // no-signal frame.
            WiFiDeviceManager.getInstance().setWifiSearchListener(new IWifiSearchListener() {

                @Override
                public void onUpdate() {
                    // When either band's RSSI switch is on and both were off at the previous
                    // update, the cached curves are dropped before merging the new scan; while a
                    // switch stays on, new scans are merged into the existing entries.
                    if(WiFiDeviceManager.getInstance().getWifiRssiSwitch() ||  WiFiDeviceManager.getInstance().getWifiRssiSwitch5g()  ){
                        if(lowRssi){
                           wifis.clear(); // 置空缓存
                        }
                        lowRssi = false;
                    }else {
                        lowRssi =true;
                    }
                    if (Viewtype == 5) {
                        initWifiDevice5g();
                    } else {
                        initWifiDevice();
                    }
                    // An empty list after merging asks the loop to paint the no-signal message
                    // once.
                    if(wifis.size() < 1){
                        isshowNoMessage = true;
                    }
                }

            });
            // Each pass redraws the full chart only when some curve has not reached its target,
            // then sleeps; once every curve has settled, nothing is redrawn until an update
            // changes a target or a message flag is set.
            while (isRun) {
                Canvas c = null;
                boolean isNeedDraw = false;
                // The first curve whose currentY differs from its target is enough to schedule a
                // full frame.
                for(WiFiCoordinateSystem w :wifis){
                    if(w.currentY != w.getTopY()){
                        isNeedDraw=true;
                        break;
                    }
                }
                // Each message flag is cleared before drawing, so it produces a single frame; if
                // no canvas can be locked, that frame is dropped and the loop restarts without its
                // sleep.
                if (isshowSearch) {
                    isshowSearch = false;
                    c = holder.lockCanvas();
                    if (c == null) {
                        continue;
                    }
                    // The CLEAR-mode paint wipes the surface to transparent before the text is
                    // drawn.
                    c.drawPaint(paint);
                    c.drawText("WiFi信号扫描中...", width/2f, height/2f, paintNoInfo);
                    holder.unlockCanvasAndPost(c);
                }
                if(isshowNoMessage){
                    isshowNoMessage = false;
                    c = holder.lockCanvas();
                    if (c == null) {
                        continue;
                    }
                    c.drawColor(0xFFFFFFFF);
                    c.drawText("未收到对应的WiFi信号，",width/2f,height/2f - DimensUtils.dip2px(cc, 12f),paintNoInfo);
                    c.drawText("或您的终端不支持该WiFi信号类型",width/2f,height/2f + DimensUtils.dip2px(cc, 12f),paintNoInfo);
                    holder.unlockCanvasAndPost(c);
                }
                if(isNeedDraw){

            try {
                synchronized (holder) {

                    c = holder.lockCanvas(); // 锁定整个Canvas
                    c.drawColor(0xFFFFFFFF); // 白色画布

                    // 背景初始化
                    float cLeft = 48f;
                    float cRight = 25f;
                    float cTop = 50f;
                    float cBottom = 50f;
                    Paint p1 = new Paint();
                    p1.setStyle(Paint.Style.STROKE); // 绘制空心矩形
                    c.drawColor(0xFFFFFFFF); // 白色画布

                    // 绘图初始化
                    p1.setColor(0xFF000000); // 黑色画笔
                    // The chart frame is inset 48 px left, 25 px right and 50 px top and bottom;
                    // the grid lines below use the same insets.
                    c.drawRect(cLeft, cTop,// 坐标
                            width - cRight, height - cBottom, p1);
                    p1.setAntiAlias(true);
                    p1.setStyle(Paint.Style.FILL); // 实心
                    p1.setColor(0xFF000000);
                    // 设置折线参数
                    Paint paint = new Paint();
                    paint.setColor(0xFF000000); // 黑色
                    paint.setAntiAlias(true); // 抗锯齿
                    paint.setStyle(Paint.Style.FILL);
                    PathEffect effects = new DashPathEffect(new float[] { 2, 4,
                            2, 4 }, 1);
                    paint.setPathEffect(effects);
                    // 绘制左侧文字
                    p1.setTextSize(16);
                    c.drawText("dBm", cLeft, cTop - 10, p1);
                    for (int i = 1; i < 8; i++) {
                        // Seven dashed lines split the framed height into eighths and are labelled
                        // -30 to -90 dBm, since i*10+20 runs 30..90; i = 2, 4 and 6 (-40, -60,
                        // -80) also get a quality word left of the frame.
                        float height_cur = (height - cTop - cBottom) / 8f * i;
                        c.drawLine(cLeft, cTop + height_cur, width - cRight,
                                cTop + height_cur, paint);
                        c.drawText("-" + (i * 10 + 20), cLeft + 10, cTop
                                + height_cur + 3, p1);
                        // 画信号文字
                        if (i == 2) {
                            c.drawText("很好", cLeft - 35, cTop + height_cur + 3, p1);
                        }
                        if (i == 4) {
                            c.drawText("一般", cLeft - 35, cTop + height_cur + 3, p1);
                        }
                        if (i == 6) {
                            c.drawText("较差", cLeft - 35, cTop + height_cur + 3, p1);
                        }

                    }
                    // 绘制下侧文字
                    if (Viewtype == 24) {
                        for (int i = 1; i < 14; i++) {
                            // 2.4G labels 1 to 13 are spaced by (width - 98) / 17 and shifted 40
                            // px right of the frame edge; e.g. width 1080 puts label 1 at 48 + 40
                            // + 57.8 ≈ 146 px.
                            float width_cur = (width - cLeft - cRight - 25) / 17f * i;
                            c.drawText("" + i, cLeft + 40 + width_cur, height - 30, p1);
                        }
                    } else {
                          // 5G labels use 14 slots: the first eight read 36 to 64 in steps of 4
                          // (32 + 4i) and the last five read 149 to 165 (149 + 4(i - 9)), giving
                          // 13 labels for i = 1..13.
                          float width_cur = (width - cLeft - cRight -  25) / 14f;
                          for (int i = 1; i < 14; i++) {
                            String temp = "";
                            if (i < 9){
                                temp = "" + (32 + (i) * 4);
                            } else {
                                temp = "" + (149 + (i - 9) * 4);
                            }
                            c.drawText(temp, cLeft  + width_cur * (i), height - 30, p1);
                          }

                    }

                    // 绘制具体的WiFi
                    Path path = new Path(); // 曲线（抛物线）路径
                    Paint paint_wifi = new Paint(); // 画wifi信号曲线的画笔
                    // Every curve is drawn on every frame, from its start point through its peak
                    // at (topX, currentY) to its end point: first as an opaque outline, then as a
                    // translucent fill, then with its SSID centred at the peak.
                    for (WiFiCoordinateSystem wifi : wifis) {
                        paint_wifi.reset();// 重置
                        // SRC_ATOP draws only where the canvas already has content; the background
                        // was painted opaque white above, so the curves show inside the whole
                        // canvas.
                        paint_wifi.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.SRC_ATOP));
                        // 方便居中显示，设置画笔
                        paint_wifi.setTextSize(textSize);
                        paint_wifi.setTextAlign(Paint.Align.CENTER); // 文字居中显示
                        paint_wifi.setStrokeWidth(5); // 设置画笔粗细
                        paint_wifi.setAntiAlias(true); // 抗锯齿
                        paint_wifi.setColor(wifi.getColor()); // 设置wifi曲线的color

                        // A peak below its target (larger y) moves up by speed per frame and snaps
                        // onto the target once within one step; e.g. currentY 710, target 300,
                        // speed 25: after 16 frames it is at 310, the 10 px gap is under 25, so
                        // the 17th frame lands on 300.
                        if (wifi.currentY > wifi.getTopY()){ // 正在加载  wifi.currentY 经常变化，
                                if( wifi.currentY - wifi.getTopY() <speed){
                                    wifi.currentY = wifi.getTopY();
                                }else {
                                    wifi.currentY = wifi.currentY - speed; //信号加载速度修正
                                }
                                    //画描边
                                    paint_wifi.setStyle(Paint.Style.STROKE);
                                    paint_wifi.setAlpha(255);
                                    path.reset();
                                    // 画wifi曲线（抛物线）
                                    path.moveTo(wifi.getStartX(), wifi.getStartY());
                                    // Two quadratic segments meet at the peak, with control points
                                    // quad px left and right of it at the peak's height, which
                                    // flattens the top into a hump.
                                    path.quadTo(
                                            wifi.getTopX() - wifi.getQuad(),
                                            wifi.currentY, wifi.getTopX(),
                                            wifi.currentY);
                                    path.quadTo(
                                            wifi.getTopX() + wifi.getQuad(),
                                            wifi.currentY, wifi.getEndX(),
                                            wifi.getEndY());
                                    c.drawPath(path, paint_wifi);

                                    // 画填充
                                    paint_wifi.setStyle(Paint.Style.FILL);
                                    // The fill reuses the same path at alpha 100 of 255, so grid
                                    // lines and overlapping curves stay visible through it.
                                    paint_wifi.setAlpha(fillAlpha);
                                    path.reset();
                                    // 画wifi曲线（抛物线）
                                    path.moveTo(wifi.getStartX(), wifi.getStartY());
                                    path.quadTo(
                                            wifi.getTopX() - wifi.getQuad(),
                                            wifi.currentY, wifi.getTopX(),
                                            wifi.currentY);
                                    path.quadTo(
                                            wifi.getTopX() + wifi.getQuad(),
                                            wifi.currentY, wifi.getEndX(),
                                            wifi.getEndY());
                                    c.drawPath(path, paint_wifi);

                                    // 绘制wifi名称
                                    c.drawText(wifi.getSsid(), wifi.getTopX(),
                                            wifi.currentY, paint_wifi);

                        }else if(wifi.currentY == wifi.getTopY()){           //画固定死图像
                            // A settled curve is still drawn in full on every frame in which
                            // another curve is animating, since each frame repaints the whole
                            // canvas.
                            paint_wifi.setStyle(Paint.Style.STROKE);
                            paint_wifi.setAlpha(255);
                            path.reset();
                            path.moveTo(wifi.getStartX(), wifi.getStartY());
                            path.quadTo(
                                    wifi.getTopX() - wifi.getQuad(),
                                    wifi.currentY, wifi.getTopX(),
                                    wifi.currentY);
                            path.quadTo(
                                    wifi.getTopX() + wifi.getQuad(),
                                    wifi.currentY, wifi.getEndX(),
                                    wifi.getEndY());
                            c.drawPath(path, paint_wifi);

                            // 画填充
                            paint_wifi.setStyle(Paint.Style.FILL);
                            paint_wifi.setAlpha(fillAlpha);
                            path.reset();
                            // 画wifi曲线（抛物线）
                            path.moveTo(wifi.getStartX(), wifi.getStartY());
                            path.quadTo(
                                    wifi.getTopX() - wifi.getQuad(),
                                    wifi.currentY, wifi.getTopX(),
                                    wifi.currentY);
                            path.quadTo(
                                    wifi.getTopX() + wifi.getQuad(),
                                    wifi.currentY, wifi.getEndX(),
                                    wifi.getEndY());
                            c.drawPath(path, paint_wifi);

                            // 绘制wifi名称
                            c.drawText(wifi.getSsid(), wifi.getTopX(),
                                    wifi.currentY, paint_wifi);
                        }else if(wifi.currentY < wifi.getTopY()){
                            // A peak above its target moves down by speed per frame, with the same
                            // snap once the remaining gap is under one step.
                            if( wifi.getTopY() -wifi.currentY < speed){
                                wifi.currentY = wifi.getTopY();
                            }else {
                                wifi.currentY = wifi.currentY + speed; //信号加载速度修正
                            }
                            //画描边
                            paint_wifi.setStyle(Paint.Style.STROKE);
                            paint_wifi.setAlpha(255);
                            path.reset();
                            // 画wifi曲线（抛物线）
                            path.moveTo(wifi.getStartX(), wifi.getStartY());
                            path.quadTo(
                                    wifi.getTopX() - wifi.getQuad(),
                                    wifi.currentY, wifi.getTopX(),
                                    wifi.currentY);
                            path.quadTo(
                                    wifi.getTopX() + wifi.getQuad(),
                                    wifi.currentY, wifi.getEndX(),
                                    wifi.getEndY());
                            c.drawPath(path, paint_wifi);

                            // 画填充
                            paint_wifi.setStyle(Paint.Style.FILL);
                            paint_wifi.setAlpha(fillAlpha);
                            path.reset();
                            // 画wifi曲线（抛物线）
                            path.moveTo(wifi.getStartX(), wifi.getStartY());
                            path.quadTo(
                                    wifi.getTopX() - wifi.getQuad(),
                                    wifi.currentY, wifi.getTopX(),
                                    wifi.currentY);
                            path.quadTo(
                                    wifi.getTopX() + wifi.getQuad(),
                                    wifi.currentY, wifi.getEndX(),
                                    wifi.getEndY());
                            c.drawPath(path, paint_wifi);

                            // 绘制wifi名称
                            c.drawText(wifi.getSsid(), wifi.getTopX(),
                                    wifi.currentY, paint_wifi);

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The canvas is posted even when drawing threw, so the surface is not left locked.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);// 保证每次都对canvas进行解锁
                }
            }
                }

            try {
                // The 16 ms pause paces the loop at roughly 60 passes per second, including passes
                // that draw nothing.
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            }
        }

        // 用过mac地址找扫描到的WiFi信息
        public WiFiCoordinateSystem getFindWiFiDevByBssid(String bssid) {
            // Linear scan of wifis that returns the first entry whose bssid equals the argument,
            // or null when none matches or bssid is null.
            WiFiCoordinateSystem dev = null;
            if (bssid != null) {
                Iterator<WiFiCoordinateSystem> iterator = wifis.iterator();
                while (iterator.hasNext()) {
                    WiFiCoordinateSystem wifi = iterator.next();
                    if (bssid.equals((wifi.getBssid()))) {
                        dev = wifi;
                        break;
                    }
                }
            }
            return dev;
        }

        /**
         * Merges the 2.4G scan into wifis: a router already shown with the same bssid and channel
         * only gets its new intensity, and any other router gets a new curve. It runs on the
         * listener's thread and, like the 5G variant, is synchronized on this thread object.
         */
        private synchronized void initWifiDevice() {

            List<Device> mNearbyRouter = WiFiDeviceManager.getInstance().getWifiArclist();
            Iterator iterator = mNearbyRouter.iterator();
            while (iterator.hasNext()) {
                Device dev = (Device) iterator.next();
                YoukuRouter nearbyRouter = (YoukuRouter) dev;
                int rssi = nearbyRouter.getWifiRssi();
                // Readings stronger than -20 dBm are stored as -22, e.g. -15 becomes -22; weaker
                // readings pass through unchanged.
                if(rssi > -20){
                    rssi = -22;
                }else {
                    rssi = nearbyRouter.getWifiRssi();
                }

                Boolean flag = false;
                Iterator<WiFiCoordinateSystem> iterator1 = wifis.iterator();
                    while (iterator1.hasNext()) {
                        WiFiCoordinateSystem wifi = iterator1.next();
                        if (nearbyRouter.getBssid().equals(wifi.getBssid()) && nearbyRouter.getWifiChannel() == wifi.getChannel()) {
                            flag = true;
                            wifi.setChannel(((YoukuRouter) dev).getWifiChannel());
                            wifi.setIntensity(rssi);
                            break;
                        }
                    }


                if (!flag) {
                    String name = "";
                    // On channels below 3, an SSID longer than 10 characters is cut to its last
                    // 10, e.g. a 14-character name loses its first 4.
                    if(nearbyRouter.getWifiChannel() <3 && nearbyRouter.getSsid().length()>10){
                        name = nearbyRouter.getSsid().substring(nearbyRouter.getSsid().length()-10,nearbyRouter.getSsid().length());
                    }else {
                        name = nearbyRouter.getSsid();
                    }
                    // Channel 0 and channels of 15 or more get no curve, so any 5G router in this
                    // list is skipped.
                    if (nearbyRouter.getWifiChannel() != 0 &&  nearbyRouter.getWifiChannel() < 15){
                        WiFiCoordinateSystem wifi = new WiFiCoordinateSystem(
                                nearbyRouter.getBssid(), name , rssi,nearbyRouter.getWifiChannel());
                        // New curves get start, peak and end coordinates from the geometry set in
                        // surfaceCreated, and later updates only move their target.
                        wifi.calculateCoordinate(width, height, originX, originY, scaleX,
                                scaleY, 2);// 计算绘制坐标
                        wifis.add(wifi);
                    }

                }
            }
            // Reports to the Handler with what = 24 and arg1 = 1 if any curve exists, else 0. This
            // method sends before the targets are updated; the 5G method sends after.
            Message message = handler.obtainMessage();
            message.what = 24;
            if(wifis.size() < 1){
                message.arg1 = 0;
            }else {
                message.arg1 = 1;
            }
            handler.sendMessage(message);
            // Every entry's target peak is recomputed from its intensity, including entries
            // missing from this scan, which keep their last intensity.
            for(WiFiCoordinateSystem wifi : wifis){
                wifi.setTopY(wifi.getIntensity());// 计算绘制坐标
            }
        }

        private synchronized void initWifiDevice5g() {

            List<Device> mNearbyRouter = WiFiDeviceManager.getInstance().getWifiArclist5g();
            Iterator iterator = mNearbyRouter.iterator();
            while (iterator.hasNext()) {
                Device dev = (Device) iterator.next();
                YoukuRouter nearbyRouter = (YoukuRouter) dev;
                int rssi = nearbyRouter.getWifiRssi();
                // Same clamp as on 2.4G: anything above -20 dBm becomes -22.
                if(rssi > -20){
                    rssi = -22;
                }else {
                    rssi = nearbyRouter.getWifiRssi();
                }

                Boolean flag = false;
                    Iterator<WiFiCoordinateSystem> iterator1 = wifis.iterator();
                    while (iterator1.hasNext()) {
                        WiFiCoordinateSystem wifi = iterator1.next();
                        int channelNumber;
                        // An entry's stored channel is read as a slot index: 1..8 map to 36, 40,
                        // ..., 64 and any other value c to 149 + 4(c - 9), e.g. 9 → 149 and 13 →
                        // 165. A scanned router matches only with the same bssid, a channel above
                        // 35 and a channel equal to that number.
                        if(wifi.getChannel() > 0&& wifi.getChannel() < 9){
                            channelNumber = 36+(wifi.getChannel()-1 ) * 4;
                        }else {
                            channelNumber = 149+(wifi.getChannel()-9) * 4;
                        }
                        if (nearbyRouter.getBssid().equals(wifi.getBssid()) && nearbyRouter.getWifiChannel() > 35 && nearbyRouter.getWifiChannel() == channelNumber) {
                            flag = true;
                            wifi.setChannel(((YoukuRouter) dev).getWifiChannel());
                            wifi.setIntensity(rssi);
                            break;
                        }
                    }

                if (!flag) {
                    String name = nearbyRouter.getSsid();
                    // Only channels above 35 get a new curve, so 2.4G entries in this list are
                    // skipped.
                    if (nearbyRouter.getWifiChannel() > 35){
                        WiFiCoordinateSystem wifi = new WiFiCoordinateSystem(
                                nearbyRouter.getBssid(), name , rssi,nearbyRouter.getWifiChannel());
                        // The x origin here is fixed at 52 instead of originX (90), while both
                        // scales still come from surfaceCreated.
                        wifi.calculateCoordinate(width, height, 52, originY, scaleX,
                                scaleY, 1);// 计算绘制坐标
                        wifis.add(wifi);
                    }
                }
            }
            for(WiFiCoordinateSystem wifi : wifis){
                wifi.setTopY(wifi.getIntensity());// 计算绘制坐标
            }

            // Reports with what = 5 and arg1 = 1 when wifis holds any curve, else 0.
            Message message = handler.obtainMessage();
            message.what = 5;
            if(wifis.size() < 1){
                message.arg1 = 0;
            }else {
                message.arg1 = 1;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * Sets the flag that makes the loop paint one "scanning" frame; the loop clears it after use.
     */
    public void SetIsshow(boolean isShow){
        isshowSearch = isShow;
    }
    /**
     * Sets the flag for one "no signal" frame; the listener also raises it when wifis is empty
     * after an update.
     */
    public void SetIsshowNoMessage(boolean isShow){
        isshowNoMessage = isShow;
    }
    /**
     * 初始化画笔工具
     */
    void initPaint() {
        // paintNoInfo draws the centred 32 px black message text for the scanning and no-signal
        // frames.
        paintNoInfo = new Paint();
        paintNoInfo.setColor(0xff000000);
        paintNoInfo.setAntiAlias(true);
        paintNoInfo.setStyle(Paint.Style.FILL);
        paintNoInfo.setStrokeWidth(5);
        paintNoInfo.setTextAlign(Paint.Align.CENTER);
        paintNoInfo.setTextSize(32);
        paint = new Paint();
        // CLEAR erases whatever it covers, so drawPaint with this paint empties the transparent
        // surface.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public interface ViewLinstener {
        void ishideView(boolean isShow);
    }
}
