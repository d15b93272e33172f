/*
 * Groups the speed meter's constants: meter kinds, task id strings and task event codes.
 * MeterTaskManager switches on MeterType to pick which task class runs a SpeedInfo. It switches on
 * TaskEventType to route handler messages to the matching report method.
 */
package com.youku.luyoubao.speedmeter;

public class MeterConstants
{
    public static final class MeterType
    {
        public static final int METER_ACTUAL_SPEED = 3;
        public static final int METER_DOWNLOAD_SPEED = 1;
        public static final int METER_GET_COIN_ABILITY = 5;
        public static final int METER_UPLOAD_SPEED = 2;
        public static final int METER_VISIT_YOUKU_SPEED = 4;
    }

    public static final class MeterTaskId
    {
        public static final String METER_DOWNLOAD_SPEED = "meter_download_speed_";
        public static final String METER_UPLOAD_SPEED = "meter_upload_speed_";
        public static final String METER_VISIT_YOUKU_SPEED = "meter_visit_youku_speed_";
    }

    /**
     * These codes serve both as Message.what values posted by tasks and as the state stored in
     * each SpeedInfo reported to the callback.
     */
    public static final class TaskEventType
    {
        public static final int EVENT_TYPE_COMPLETED = 13;
        public static final int EVENT_TYPE_EXCEPTION = 14;
        public static final int EVENT_TYPE_RUNNING = 11;
        public static final int EVENT_TYPE_UPDATE = 12;
    }
}
