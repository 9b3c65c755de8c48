/*
 * Server endpoints as compile-time constants. Most are the shared base address followed by action
 * and, where present, switch query parameters that choose the server operation. Because they are
 * built by plain string concatenation, each constant is a complete address.
 */
package com.smart.freecall.util;

public class RequestUrls {//请求地址定义类
    /**
     * Ends with a question mark, so each constant appends its first query pair directly. Any
     * further parameter has to start with an ampersand.
     */
    public static final String BASE_URL = "https://api.example/client/client.php?";//基本请求接口

	//客户端使用接口
	public static final String REGISTER_USER = BASE_URL+"action=user&switch=autoregistermobile"; //自动注册

    public static final String USER_INFO = BASE_URL+"action=user&switch=info";//获取用户信息

    /**
     * USER_CALL and USER_CALL_INIT share the action value call and differ only in the switch
     * value.
     */
    public static final String USER_CALL = BASE_URL+"action=call&switch=call";//用户呼叫
    public static final String USER_CALL_INIT = BASE_URL+"action=call&switch=callinit";//呼叫初始化接口
    public static final String USER_UNREGISTER= BASE_URL+"action=user&switch=unregister";//用户注销
    public static final String INIT_SERVER = BASE_URL+"action=init";//客户端初始化接口

    public static final String USER_GET_CODE = BASE_URL+"action=user&switch=getCode";
    public static final String USER_VERIFY_CODE = BASE_URL+"action=user&switch=verifyCode";

    public static final String GET_MSG = BASE_URL + "action=getmsg";//获取系统消息
    public static final String CS_SUBMIT = BASE_URL + "action=cs&switch=submit";//上传咨询
    public static final String UPLOAD_LOG = BASE_URL + "action=behavior";//提交用户操作行为
    public static final String UPDATE = BASE_URL + "action=system&switch=upgrade";//系统升级
    public static final String AWARD_CALL = BASE_URL + "action=user&switch=historyadd";//用户奖励
    public static final String CONSUME_CALL = BASE_URL + "action=user&switch=historysub";//用户消费积分
    public static final String CALL_HISTORY = BASE_URL + "action=call&switch=getrecord";//用户打电话记录
    public static final String CALL_LIMIT = BASE_URL + "action=call&switch=limit";//用户今日呼叫次数
    public static final String DO_TASK_URL = BASE_URL + "action=task&switch=dotask";//发送短信时调用的接口
    /**
     * HELP and SERVICE are full page addresses that are not built on BASE_URL, so they carry no
     * action parameter.
     */
    public static final String HELP = "https://api.example/client/help.html";//帮助
    public static final String SERVICE = "https://api.example/client/sev.html";//服务协议
    public static final String SHOW_CELLPHONE = BASE_URL + "action=user&switch=showphonenum";//将手机显示在话单中


    public static final String CALL_RESULT_URL = BASE_URL+"action=call&switch=callresult";
    public static final String TASK_LIST_URL = BASE_URL + "action=task&switch=getlist";//获取任务列表
    public static final String TASK_DETAIL_URL = BASE_URL + "action=task&switch=detail";//获取任务详细信息
    public static final String TASK_FINISH = BASE_URL + "action=task&switch=finish";//任务完成回馈
    /**
     * Uses the fixed switch value android for scan processing.
     */
    public static final String TASK_SCAN_PROCESS = BASE_URL + "action=scan&switch=android";//扫描处理
}
