package com.smart.freecall.util;

public class RequestParm {//请求参数定义类
    public static String cpu;//移动设备cpu信息
    public static String cpuid;//移动设备cpuid
    public static String cputype;//移动设备cpu类型
    public static String cver;//用户当前版本版本号，Android内为版本号
    public static String cvername;//用户当前版本版本名称，Android内为包名
    public static String dev;//移动设备名称
    public static String dpi;//移动设备分辨率
    public static String fac;//移动设备厂商信息
    public static String guid;// 移动设备识别码
    public static String imei;//移动设备imei码
    public static String imsi;//移动设备imsi码
    public static String loc;//用户注册区域，0为境外，1为境内
    public static String mod;//移动设备型号信息
    public static String rel;//移动设备系统版本
    public static String sdk;//移动设备sdk版本
    public static String mac;
    public static String nettype;//网络类型,1为WIFI，2为2G，3为3G
    public static String root;
    public static String tel;//手机号码
    public static String channel_id;//渠道id
    public static String sim;//sim卡手机号
    public static String identity;//用户id
    public static String plf;//平台 android ios wphone
    public static String pname;//软件的包名
}
