/*
 * Holds the app's shared constants, grouped under banner comments: preference keys, server
 * endpoint URLs, activity request, result and state codes, broadcast action and extra names,
 * temperature bounds, reading and database type codes, database and table names, handler message
 * codes, uploader task codes, foreground flags, monitor states and template keys. Each endpoint is
 * the base URL plus a path appended with no separator, so a thermo.server value needs a trailing
 * slash. The base is read once when the class initializes, so setting the property later has no
 * effect. The other constants are compile-time constants inlined into callers, which must be
 * recompiled after a change.
 */
package business.util;

/**
 * 常量类
 */
public class Constant {

    /*
    *************************SharedPreferences*************************
     */

    /**
     * 电量
     */
    public static final String SP_BATTERY = "SP_BATTERY";

    /**
     * 硬件版本
     */
    public static final String SP_HARDWARE_VERSION = "SP_HARDWARE_VERSION";

    /**
     * 固件版本
     */
    public static final String SP_FIRMWARE_VERSION = "SP_FIRMWARE_VERSION";

    /**
     * 是否已经绑定
     */
    public static final String BANDING_ID = "banding_id";

    /**
     * 铃声提醒
     */
    public static final String SP_ALARM_RINGTONES = "SP_ALARM_RINGTONES";

    /**
     * 振动提醒
     */
    public static final String SP_ALARM_VIBRATION = "SP_ALARM_VIBRATION";

    /**
     * 连接断开提醒
     */
    public static final String SP_ALARM_DISCONNECT = "SP_ALARM_DISCONNECT";

    /**
     * 电池电量不足提醒
     */
    public static final String SP_ALARM_LOW_BATTERY = "SP_ALARM_LOW_BATTERY";

    /**
     * 对应的监测对象ＩＤ
     */
    public static final String SP_MONITOR_ID = "SP_MONITOR_ID";

    /**
     * 上一次通知的温度
     */
    public static final String SP_LAST_NOTIFY_TEMP = "SP_LAST_NOTIFY_TEMP";

    /**
     * 是否已经提醒过１呀
     */
    public static final String SP_IS_WARNED1 = "SP_IS_WARNED1";
    /**
     * Like SP_IS_WARNED1, each of these keys is a string equal to its own name, giving five
     * distinct preference entries. A stored value is found again only under that exact string, so
     * changing a key string loses what was saved under it.
     */
    public static final String SP_IS_WARNED2 = "SP_IS_WARNED2";
    public static final String SP_IS_WARNED3 = "SP_IS_WARNED3";
    public static final String SP_IS_WARNED4 = "SP_IS_WARNED4";
    public static final String SP_IS_WARNED5 = "SP_IS_WARNED5";
    /*
    *************************接口地址*************************
     */
    /**
     * ＵＲＬ基地址, the system property thermo.server when it is set
     */
    public static final String URL_BASE = System.getProperty("thermo.server", "https://api.vendor.example/");

    /**
     * 上传人员
     */
    public static final String URL_PUT_PERSON = URL_BASE + "thermo/PutPerson";

    /**
     *　获取人员列表
     */
    public static final String URL_GET_PERSON_LIST = URL_BASE + "thermo/GetPersonList";

    /**
     * 获取人员的历史数据
     */
    public static final String URL_GET_HISTORY_TEMP = URL_BASE + "thermo/GetPersonHistoryData";

    /**
     * 更新人员信息
     */
    public static final String URL_UPDATE_PERSON = URL_BASE + "thermo/UpdatePerson";

    /**
     * 删除人员信息
     */
    public static final String URL_DELETE_PERSON = URL_BASE + "thermo/DeletePerson";

    /**
     * 上传温度历史数据
     */
    public static final String URL_PUT_HISTORY_TEMP = URL_BASE + "thermo/PutHistoryData";

    /**
     * 应用最新版本信息
     */
    public static final String URL_GET_APPLICATION_INFO = URL_BASE + "device/GetApplicationInfo";

    /**
     * 编码
     */
    public static final String CODE = "utf-8";

    /*
    *************************Activity*************************
     */
    /**
     * 返回ＭonitorListActivity监测管理页面
     */
    public final static int ACTIVITY_SELECTMONITOR = 1;

    /**
     * 监测列表
     */
    public static final int ACTIVITY_MONITORLIST = 2;

    /**
     * Ten state codes run 1 to 10 without gaps. CONNECT in the name marks codes 2–7 and DISCONNECT
     * marks 8–10. Values 1 and 2 also belong to ACTIVITY_SELECTMONITOR, ACTIVITY_MONITORLIST and
     * several other codes in this class, so an int alone does not tell which set it came from.
     */
    public static final int ACTIVITY_STATE_INITIAL_STATE = 1;

    /**
     * This is the only state with ONCE in its name. It shares no value with
     * MONITOR_TEMPERATURE_ONCE (0) or DB_MONITOR_ONCE_TEMP_TYPE (0).
     */
    public static final int ACTIVITY_STATE_CONNECT_MONITOR_ONCE = 2;

    /**
     * MONITOR_STATE_START_MONITOR is 2, not 3, so a monitor state cannot stand in for a screen
     * state by value. MONITOR_STATE_NO_MONITOR 1 happens to equal INITIAL_STATE 1, but the numbers
     * differ from here on.
     */
    public static final int ACTIVITY_STATE_CONNECT_START_MONITOR = 3;

    /**
     * Warning variant sitting one above 3, just as MONITOR_STATE_START_MONITOR_WARNING (3) sits
     * one above MONITOR_STATE_START_MONITOR (2).
     */
    public static final int ACTIVITY_STATE_CONNECT_START_MONITOR_WARNING = 4;

    /**
     * The connected stop state is 5, while MONITOR_STATE_STOP_MONITOR is 4; the disconnected
     * counterpart below is 8.
     */
    public static final int ACTIVITY_STATE_CONNECT_STOP_MONITOR = 5;

    /**
     * The countdown states come in MONITOR/NO_MONITOR pairs: 6 and 7 here, 9 and 10 when
     * disconnected.
     */
    public static final int ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_MONITOR = 6;

    public static final int ACTIVITY_STATE_CONNECT_COUNTDOWN_TO_END_NO_MONITOR = 7;

    /**
     * Each DISCONNECT code is its CONNECT counterpart plus 3: stop 5 becomes 8, countdown 6
     * becomes 9, and 7 becomes 10. The connected codes 2, 3 and 4 have no disconnected
     * counterpart.
     */
    public static final int ACTIVITY_STATE_DISCONNECT_STOP_MONITOR = 8;

    /**
     * Disconnected form of 6.
     */
    public static final int ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_MONITOR = 9;

    /**
     * Highest state code, the disconnected form of 7.
     */
    public static final int ACTIVITY_STATE_DISCONNECT_COUNTDOWN_TO_END_NO_MONITOR = 10;

    /**
     * 蓝牙类型三
     */
    public static final int BLUETOOTH_TYPE_THREE = 3;

    /**
     * 蓝牙类型四
     */
    public static final int BLUETOOTH_TYPE_FOUR = 4;

    /*
       *************************MonitorListActivity返回值*************************
     */

    /**
     * 是否正在监测
     */
    public static final String IS_MONITORING = "IS_MONITORING";
    /**
     * 返回ＭonitorListActivity监测管理页面
     */
    public final static int ACTIVITY_RESULT_MONITOR_LIST = 1;

    /**
     * 跳转到ＳettingActivity设置页面
     */
    public final static int ACTIVITY_RESULT_SETTING = 2;

    /**
     * 改变对象
     */
    public final static String ACTIVITY_RESULT_CHANGE_MONITOR = "ACTIVITY_RESULT_CHANGE_MONITOR";

    /**
     * 改变历史对象
     */
    public final static String ACTIVITY_RESULT_CHANGE_HISTORY_MONITOR = "ACTIVITY_RESULT_CHANGE_HISTORY_MONITOR";

    /**
     * 蓝牙连接状态
     */
    public final static String IS_CONNECT_BREAK = "isConnectBreak";

    /**
     * 从监测管理返回历史体温
     */
    public final static int ACTIVITY_RESULT_MONITOR_LIST_HISTORY = 3;

    /**
     * 添加监测对象
     */
    public final static int ACTIVITY_RESULT_ADD_MONITOR = 4;

    /**
     * 修改监测对象
     */
    public final static int ACTIVITY_RESULT_MODIFY_MONITOR = 5;

    /**
     * 登录
     */
    public final static int ACTIVITY_RESULT_LOGIN = 6;

    /**
     * 蓝牙
     */
    public final static int ACTIVITY_RESULT_BLUETOOTH = 7;


    /*
    *************************BindActivity*************************
     */

    /**
     * 上次传值的对象
     */
    public static final String BEGIN_GUARDIANSHIP_ID = "begin_ guardianship_id";

    /**
     * 绑定设置页面
     */
    public static final int BIND_ACTIVITY = 1;

    /*
    *************************TemperatureActivity*************************
     */
    /**
     * 历史哪个模板ＩＤ
     */
    public static final String HISTORY_ID = "history_id";

    /**
     * 跳转到开始页
     */
    public static final String BEGINTEST_ID = "begintest_id";

    /**
     * 超时的时间
     */
    public static final int TIME_OUT = 10 * 1000;

    /*
    *************************TemperatureService*************************
     */

    /**
     * 开始监测温度
     */
    public static final String ACTION_ALARMMANAGER = "com.valnofen.temperature_monitor.action.alarmManager";

    /**
     * 连接成功
     */
    public static final String ACTION_CONNECT_SUCCESS = "com.valnofen.temperature_monitor.action.connectSuccess";

    /**
     * 连接断开
     */
    public static final String ACTION_CONNECT_BREAK = "com.valnofen.temperature_monitor.action.connectBreak";

    /**
     * 断开连接是重绘界面
     */
    public static final String ACTION_CONNECT_BREAK_REFRESH_DATA = "com.valnofen.temperature_monitor.action.connectBreakRefreshData";

    /**
     * 连接失败
     */
    public static final String ACTION_CONNECT_FAILED = "com.valnofen.temperature_monitor.action.connectFailed";

    /**
     * 温度发生更新了
     */
    public static final String ACTION_TEMPUPDATE = "com.valnofen.temperature_monitor.action.tempUpdate";

    /**
     * 蓝牙没有打开
     */
    public static final String ACTION_BLUETOOTHNOTOPEN = "com.valnofen.temperature_monitor.action.bluetoothNotOpen";

    /**
     * 温度数据
     */
    public static final String TEMPERATURE_UPDATE = "tempUpdate";

    /**
     * 是否温度报警
     */
    public static final String TEMPERATURE_IS_WARNING = "isWarningTemp";

    /**
     * 最小的温度
     */
    public static final float TEMP_MIN = 36;
    /**
     * 最大的温度
     */
    public static final float TEMP_MAX = 44;

    /**
     * 默认体温偏移量
     */
    public static final float TEMP_DEFAULT = 37;


    /*
    *************************数据类型*************************
     */
    /**
     * 单次监测监测温度
     */
    public static final int MONITOR_TEMPERATURE_ONCE = 0;
    /**
     * 监测温度
     */
    public static final int MONITOR_TEMPERATURE = 1;

    /*
    *************************数据库*************************
     */

    /**
     * 插入状态
     */
    public static final int DB_STATUS_INSERT = 1;
    /**
     * 更新状态
     */
    public static final int DB_STATUS_UPDATE = 2;
    /**
     * 删除状态
     */
    public static final int DB_STATUS_DELETE = 3;

    /**
     * 正常ＩＤ
     */
    public static final int DB_STATUS_NORMAL = 4;

    /**
     * 数据库类型
     */
    public static final int DB_MONITOR_ONCE_TEMP_TYPE = 0;

    /**
     * 数据库有温度类型
     */
    public static final int DB_MONITOR_TEMP_TYPE = 1;

    /**
     * 数据库无温度类型
     */
    public static final int DB_NO_TEMP_TYPE = 2;


    /**
     * 数据库名
     */
    public static final String DATABASE_NAME = "temperature_monitor.db";

    /**
     * 表名
     */
    public static final String TABLE_NAME_MONITOR = "monitors";

    /**
     * 体温表名
     */
    public static final String TABLE_NAME_TEMP = "temperature";

    /**
     * 月份每天的最高体温
     */
    public static final String TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS = "TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS";

    /*
    *************************Handler*************************
     */

    /**
     * 倒计时
     */
    public static final int HANDLER_MESSENGER_TYPE_COUNTDOWN = 1;

    /**
     * 温度数据
     */
    public static final int HANDLER_MESSENGER_TYPE_TEMPERATURE = 2;

    /**
     * 超过体温
     */
    public static final int HANDLER_MESSENGER_WARNING_TEMP = 1;

    /**
     * 没有超过体温
     */
    public static final int HANDLER_MESSENGER_NOT_WARNING_TEMP = 2;


    /*
    *************************Uploader*************************
     */
    public static final String UPLOADER = "UPLOADER";

    /**
     * 上传所有
     */
    public static final int UPLOADER_ALL = 1;

    /**
     * 上传人员
     */
    public static final int UPLOADER_UPLOAD_PEOPLE = 2;

    /**
     * 上传温度记录
     */
    public static final int UPLOADER_UPLOAD_TEMP = 3;

    /**
     * 更新人员信息
     */
    public static final int UPLOADER_UPDATE_PEOPLE = 4;

    /**
     * 删除人员
     */
    public static final int UPLOADER_DELETE_PEOPLE = 5;


    /*
    *************************MainService*************************
     */

    /**
     * ＭainService结束自己
     */
    public static final String ACTION_FINISH_ACTIVITY = "com.valnofen.temperature_monitor.action.finishActivity";

    /*
    *************************MyApp*************************
     */

    /**
     * 判断程序是不是在前台
     */
    public static final String APP_LOCATION = "APP_LOCATION";

    /**
     * 在后台
     */
    public static final int IS_APP_ON_BACKGROUND = 0;

    /**
     * 在前台
     */
    public static final int IS_APP_ON_FOREGROUND = 1;

    /**
     * 存储mac地址
     */
    public static final String MAC_ADDRESS = "MAC_ADDRESS";

    /**
     * 监测模板
     */
    public static final String MONITOR_TYPE = "MONITOR_TYPE";

    /**
     * 没有监测
     */
    public static final int MONITOR_STATE_NO_MONITOR = 1;

    /**
     * 开始监测
     */
    public static final int MONITOR_STATE_START_MONITOR = 2;

    /**
     * 开始监测,并且有温度超过报警温度
     */
    public static final int MONITOR_STATE_START_MONITOR_WARNING = 3;

    /**
     * 停止监测
     */
    public static final int MONITOR_STATE_STOP_MONITOR = 4;

    /**
     * 默认的宝宝配置
     */
    public static final String SP_DEFAULT_ONE = "SP_DEFAULT_ONE";

    /**
     * 默认的宝宝配置
     */
    public static final String SP_DEFAULT_TWO = "SP_DEFAULT_TWO";

    /**
     * 默认的宝宝配置
     */
    public static final String SP_DEFAULT_THREE = "SP_DEFAULT_THREE";

    /**
     * 默认的宝宝配置
     */
    public static final String SP_DEFAULT_FOUR = "SP_DEFAULT_FOUR";

    /**
     * 宝宝模板ＩＤ
     */
    public static final String SP_TEMPLATE_ID = "SP_TEMPLATE_ID";

    /**
     * 警告模板
     */
    public static final String DIALOG_ALERT_TEMPERATURE = "DIALOG_ALERT_TEMPERATURE";

    /**
     * 低电量模板
     */
    public static final String DIALOG_BATTERY = "DIALOG_BATTERY";
}
