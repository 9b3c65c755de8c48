/*
 * Runs the screen for one outgoing call to the Linkman passed in the intent, choosing by
 * connection type between a direct SIP call through CallManager, placed only after a balance
 * check, and a server call back started through RequestManager.userCall. SIP progress arrives as
 * three broadcasts: dialing creates a ticket, connecting starts the chronometer and the
 * CallCountDownTimer, and idle closes the ticket, reports usage and schedules leaving the screen.
 * Shared fields link these steps. ticket, the preferences file sp and currentTimeMillis hold the
 * running call's record, data_hiscall is the call history saved to a file, and canFinish tells the
 * idle handler whether to close the screen. The keypad sends DTMF digits and toggles mute and
 * speaker, the proximity sensor dims the screen and locks the end button, and an ongoing
 * notification appears while a call runs in the background.
 */
package com.smart.freecall.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.waps.AppConnect;

import com.smart.freecall.R;
import com.smart.freecall.condition.View_TongXunLu_OnlyRead;
import com.smart.freecall.domain.Balance;
import com.smart.freecall.domain.Linkman;
import com.smart.freecall.domain.Resp;
import com.smart.freecall.domain.Result;
import com.smart.freecall.domain.Ticket;
import com.smart.freecall.util.CommonUtil;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.LogUtil;
import com.smart.freecall.util.RequestManager;
import com.smart.freecall.util.TicketManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.sipdroid.media.RtpStreamReceiver;
import org.sipdroid.sipua.ui.CallManager;
import org.sipdroid.sipua.ui.Receiver;

/**
 * 呼叫中界面
 */
public class CallScreenActivity extends BaseActivity implements View.OnClickListener, SensorEventListener
{

    /**
     * Bound in initUI after setContentView. called_name and called_icon are rewritten later if the
     * asynchronous contact lookup finds a match.
     */
    private ImageView        called_icon;
    private TextView         called_name;
    private TextView         called_number;
    private TextView         called_status;
    private Chronometer      called_time;
    private TextView         called_tishiyu;
    private Button           called_over;
    /**
     * Visible only while the flipper shows its keypad page. Pressing it returns to page 0 and
     * hides the button again.
     */
    private Button           called_keyborad_hide;                    // 键盘隐藏
    /**
     * Always this activity. It is kept so anonymous listeners, handlers and tasks can pass it
     * where a Context or the activity is needed.
     */
    private CallScreenActivity context;
    /**
     * Preferences file named sp_name_ticket. It holds the fields of the current SIP call's ticket
     * (type, request, start and end times, number) and is cleared whenever that call goes idle.
     */
    private SharedPreferences sp;
    public static final String sp_name_ticket = "sp_ticket";
    /**
     * Callee read from the "linkman" extra. MyAsyncQueryHandler replaces it when the extra had no
     * name and a contact matches. Most paths read simp_number from it, so onCreate finishes when
     * it is null.
     */
    private Linkman          man;                                     // 联系人信息
    private View             view_keyboard_panel;
    private View             view_bottom_panel;
    private LinearLayout     view_share_panel;
    private Button           view_share, view_dotask;

    // sip呼叫状态广告的action
    public static final String action_call_IDLE = "action_sip_status_0";
    /**
     * Sent when dialing starts. The receiver creates the ticket at that point, so the connected
     * action expects to arrive after it.
     */
    public static final String action_call_OUTGOING_CALL = "action_sip_status_2";
    public static final String action_call_INCALL = "action_sip_status_3";

    /**
     * Carries only notification id 0, shown and cancelled by checkWithNotification and cancelled
     * again in onDestroy.
     */
    private NotificationManager notifyMana;
    /**
     * Created only on the SIP path (connection type 1) in onCreate. It stays null on the call-back
     * path, which is why delayed callbacks and tasks test it before calling reject.
     */
    private CallManager         cm;
    /**
     * The current call's record. It is built by the dialing broadcast (type "1") or by
     * BackCallTask (type "2"), and backCall hands it to CallApplication.ticket and clears this
     * field.
     */
    private Ticket              ticket;
    /**
     * Built by GetBalanceTask after cm.call succeeds, sized to the allowed minutes. It starts only
     * when the connected broadcast arrives and is cancelled on idle and in onDestroy.
     */
    private CallCountDownTimer  callTimer;
    /**
     * Call history, newest first at index 0. It is loaded from the hiscall file in onCreate and
     * trimmed to 20 entries each time saveCallRecord writes it.
     */
    private List<Ticket> data_hiscall;
    private static boolean mDTMFToneEnabled;                          // Flag indicating whether the audible DTMF tone is used
    private ToneGenerator mToneGenerator;                             // The DTMF tone, the Tone object or NULL if is not available
    private static final int DTMF_DURATION_MS = 120;                  // Local tone playback
    /**
     * Guards mToneGenerator across setVolumeControl, playTone and the release in onDestroy.
     */
    private Object mToneGeneratorLock = new Object();
    private ViewFlipper view_flipper;
    /**
     * Flipped on every togglemute call so it stays in step with the engine's state. It only
     * chooses which background the mute key shows.
     */
    private boolean isMute = false;
    /**
     * When true, the idle broadcast closes the screen. Paths that end a call on purpose set it
     * false: redial, call back and time-out. The idle handler sets it back to true afterwards, so
     * only the next idle after such a path is affected.
     */
    private boolean canFinish = true;
    /**
     * Non-null while a balance request is pending. onPostExecute and onCancelled both reset it to
     * null.
     */
    private GetBalanceTask getBalanceTask;                            // 余额获取任务
    /**
     * Set when the call connects and reset to 0 on idle. The idle handler reads 0 as "never
     * connected": it then drops the stored ticket fields instead of closing and reporting the
     * ticket.
     */
    private long currentTimeMillis = 0;
    /**
     * The app's private files directory. onCreate sets it before loadCallRecord, which reads dir +
     * "/hiscall", so those two steps must keep that order.
     */
    private String dir = "";
    /**
     * True from the dialing broadcast until idle. Besides the notification, it gates the speaker
     * key.
     */
    private boolean isInCalling = false;
    /**
     * True between onResume and onStop. With isInCalling it decides whether the ongoing
     * notification is shown.
     */
    private boolean isInFront = false;
    /**
     * Created on the first tap of keyboard_txl and reused by later taps.
     */
    private View_TongXunLu_OnlyRead view_txl;                         // 通讯录

    /**
     * Shows the DTMF characters sent during the call. GetBalanceTask clears it when a new SIP call
     * is placed.
     */
    private TextView         view_keyboard_number_content;

    // 键盘事件监听：处理键盘点击事件(0-9 # *)
    private View.OnClickListener keyClickListener   = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each digit key does three things in order: it plays a local tone, sends the
                // character to the SIP engine through info with a 250 argument, and appends it to
                // the on-screen digits.
                switch (v.getId()) // 处理键盘数字键
                {

                    case R.id.keyboard_txl:
                        if (view_txl == null)
                            view_txl = new View_TongXunLu_OnlyRead(context);
                        // The list is shown in the pop panel. The Back key or onStop slides it
                        // away again.
                        showPopView(view_txl.getContentView());
                        LogUtil.writelog(LogUtil.Action30);
                        break;

                    case R.id.keyboard_jy:
                        // togglemute flips the engine's mute state without reporting it, so isMute
                        // must flip on every tap to keep the key image matching. This also holds
                        // for a tap before the call connects.
                        Receiver.engine(context).togglemute();
                        isMute = isMute ? false : true;

                        if (isMute)
                        {
                            // setBackgroundResource can replace the view's padding with the
                            // drawable's own padding, so the padding is reset to zero after each
                            // background change. The same pattern repeats for the speaker key.
                            findViewById(R.id.keyboard_jy).setBackgroundResource(R.drawable.img_c_jy_checked);
                            findViewById(R.id.keyboard_jy).setPadding(0, 0, 0, 0);
                        }
                        else
                        {
                            findViewById(R.id.keyboard_jy).setBackgroundResource(R.drawable.selector_call_jy);
                            findViewById(R.id.keyboard_jy).setPadding(0, 0, 0, 0);
                        }

                        LogUtil.writelog(LogUtil.Action26);
                        break;

                    case R.id.keyboard_bh:
                        // Page 1 of the flipper holds the digit keypad. The hide button is shown
                        // so the user can return to page 0.
                        view_flipper.setDisplayedChild(1);
                        called_keyborad_hide.setVisibility(View.VISIBLE);
                        LogUtil.writelog(LogUtil.Action27);
                        break;

                    case R.id.keyboard_mt:
                        // Outside an active call this key changes nothing and only logs.
                        if (isInCalling)
                        {
                            // Requests the opposite mode: MODE_IN_CALL when speakermode is
                            // MODE_NORMAL, otherwise MODE_NORMAL. The check below reads
                            // speakermode after the call, and shows the checked image when it
                            // reads MODE_NORMAL.
                            Receiver.engine(context).speaker(RtpStreamReceiver.speakermode == AudioManager.MODE_NORMAL ? AudioManager.MODE_IN_CALL
                                    : AudioManager.MODE_NORMAL);
                            if (RtpStreamReceiver.speakermode == AudioManager.MODE_NORMAL)
                            {
                                findViewById(R.id.keyboard_mt).setBackgroundResource(R.drawable.img_c_mt_checked);
                                findViewById(R.id.keyboard_mt).setPadding(0, 0, 0, 0);
                            }
                            else
                            {
                                findViewById(R.id.keyboard_mt).setBackgroundResource(R.drawable.selector_call_mt);
                                findViewById(R.id.keyboard_mt).setPadding(0, 0, 0, 0);
                            }
                        }

                        LogUtil.writelog(LogUtil.Action33);
                        break;

                    case R.id.keyboard_cb:

                        // Keeps the idle broadcast caused by this reject from closing the screen,
                        // so the same screen can place the call again.
                        canFinish = false;
                        // A pending balance check is cancelled first. Its onCancelled also posts a
                        // delayed reject when cm exists.
                        if (getBalanceTask != null && !getBalanceTask.isCancelled())
                            getBalanceTask.cancel(true);
                        cm.reject();
                        findViewById(R.id.keyboard_jy).setBackgroundResource(R.drawable.selector_call_jy);
                        findViewById(R.id.keyboard_jy).setPadding(0, 0, 0, 0);
                        findViewById(R.id.keyboard_mt).setBackgroundResource(R.drawable.selector_call_mt);
                        findViewById(R.id.keyboard_mt).setPadding(0, 0, 0, 0);
                        // After the reject, the mute and speaker keys go back to their default
                        // images while a new attempt is prepared.
                        called_tishiyu.setText(R.string.callscreen_recall);
                        // After one second a fresh GetBalanceTask runs, which places the call
                        // again if the balance allows. It is skipped when no CallManager exists.
                        new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (cm == null)
                                        return;
                                    getBalanceTask = new GetBalanceTask();
                                    getBalanceTask.execute();
                                }
                            }, 1000);
                        LogUtil.writelog(LogUtil.Action28);
                        break;

                    case R.id.keyboard_hb:
                        // Same stop sequence as the key above. After one second, though, it
                        // switches to a server call back to the same number and name instead of
                        // redialling over SIP.
                        canFinish = false;
                        if (getBalanceTask != null && !getBalanceTask.isCancelled())
                            getBalanceTask.cancel(true);
                        cm.reject();
                        new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (cm == null)
                                        return;
                                    backCall(man.simp_number, man.name);
                                }
                            }, 1000);
                        LogUtil.writelog(LogUtil.Action29);
                        break;

                    case R.id.keyboard_1:
                        playTone(ToneGenerator.TONE_DTMF_1);
                        Receiver.engine(context).info('1', 250);
                        view_keyboard_number_content.append("1");
                        break;

                    case R.id.keyboard_2:
                        playTone(ToneGenerator.TONE_DTMF_2);
                        Receiver.engine(context).info('2', 250);
                        view_keyboard_number_content.append("2");
                        break;

                    case R.id.keyboard_3:
                        playTone(ToneGenerator.TONE_DTMF_3);
                        Receiver.engine(context).info('3', 250);
                        view_keyboard_number_content.append("3");
                        break;

                    case R.id.keyboard_4:
                        playTone(ToneGenerator.TONE_DTMF_4);
                        Receiver.engine(context).info('4', 250);
                        view_keyboard_number_content.append("4");
                        break;

                    case R.id.keyboard_5:
                        playTone(ToneGenerator.TONE_DTMF_5);
                        Receiver.engine(context).info('5', 250);
                        view_keyboard_number_content.append("5");
                        break;

                    case R.id.keyboard_6:
                        playTone(ToneGenerator.TONE_DTMF_6);
                        Receiver.engine(context).info('6', 250);
                        view_keyboard_number_content.append("6");
                        break;

                    case R.id.keyboard_7:
                        playTone(ToneGenerator.TONE_DTMF_7);
                        Receiver.engine(context).info('7', 250);
                        view_keyboard_number_content.append("7");
                        break;

                    case R.id.keyboard_8:
                        playTone(ToneGenerator.TONE_DTMF_8);
                        Receiver.engine(context).info('8', 250);
                        view_keyboard_number_content.append("8");
                        break;

                    case R.id.keyboard_9:
                        playTone(ToneGenerator.TONE_DTMF_9);
                        Receiver.engine(context).info('9', 250);
                        view_keyboard_number_content.append("9");
                        break;

                    case R.id.keyboard_x:
                        playTone(ToneGenerator.TONE_DTMF_0);
                        Receiver.engine(context).info('*', 250);
                        view_keyboard_number_content.append("*");
                        break;

                    case R.id.keyboard_0:
                        playTone(ToneGenerator.TONE_DTMF_0);
                        Receiver.engine(context).info('0', 250);
                        view_keyboard_number_content.append("0");
                        break;

                    case R.id.keyboard_j:
                        playTone(ToneGenerator.TONE_DTMF_0);
                        Receiver.engine(context).info('#', 250);
                        view_keyboard_number_content.append("#");
                        break;

                }
            }
        };

    // 处理来自sip服务的消息
    private BroadcastReceiver receiver_sip          = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only the three registered actions are handled; any other action falls through
                // with no effect.
                String action = intent.getAction();
                if (action_call_IDLE.equals(action))
                {
                    isInCalling = false;
                    checkWithNotification();
                    called_time.setVisibility(View.VISIBLE);
                    // The chronometer stops but stays visible, so the final duration remains on
                    // screen.
                    called_time.stop();
                    if (callTimer != null)
                        callTimer.cancel();
                    callTimer = null;
                    called_status.setText(R.string.call_status_tonghuajieshu);

                    // A zero value means the connected broadcast never came, for example an
                    // unanswered call. The ticket then has no start time and the stored fields are
                    // simply discarded.
                    if (currentTimeMillis == 0)// 无回单数据
                    {
                        sp.edit().clear().commit();
                    }
                    else
                    {
                        // end_time is committed to sp before the ticket goes to
                        // TicketManager.delTicket, and sp is cleared only afterwards. The stored
                        // record therefore exists until the hand-off is done.
                        ticket.setEnd_time(CommonUtil.getCurDate());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("end_time", ticket.getEnd_time());
                        editor.commit();

                        // 回单
                        TicketManager.newInstance().delTicket(ticket);
                        sp.edit().clear().commit();

                        // consume waits on this ticket's flag in the background, then asks the
                        // server for the new remaining time.
                        consume(currentTimeMillis);

                        // Vibrate
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // The pattern waits 10 ms and then vibrates for 100 ms. A repeat index of
                        // -1 plays it once.
                        long[] pattern = {10, 100};
                        v.vibrate(pattern, -1);
                    }
                    currentTimeMillis = 0;// 重置时间

                    // Normal end: the end button is disabled, the share panel slides in after one
                    // second, and the screen is left 3.5 seconds after that, which is 4.5 seconds
                    // after idle in total.
                    if (canFinish)
                    {
                        called_status.setText(R.string.call_status_tonghuajieshu);
                        called_over.setText(R.string.call_status_tonghuajieshu);
                        called_over.setBackgroundResource(R.drawable.bg_call_switch);
                        called_over.setEnabled(false);
                        new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showRejectShareView();
                                    new Handler().postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                back(CallScreenActivity.this);
                                            }

                                        }, 3500);
                                }
                            }, 1000);
                    }
                    // Restored on every idle, so a false value suppresses closing for exactly one
                    // idle broadcast.
                    canFinish = true;
                }
                else if (action_call_OUTGOING_CALL.equals(action))
                {
                    called_tishiyu.setText(R.string.callscreen_bad);
                    isInCalling = true;
                    checkWithNotification();
                    called_time.setVisibility(View.GONE);
                    called_status.setText(R.string.call_status_bohaozhong);

                    // Type "1" marks a direct SIP call; BackCallTask writes type "2" for call
                    // backs.
                    ticket = new Ticket();
                    ticket.name = man.name;
                    ticket.setType("1");
                    ticket.pid = man.id;
                    ticket.setCallNum(man.simp_number);
                    ticket.setRequest_time(CommonUtil.getCurDate());
                    // The same fields are persisted outside memory. CallCountDownTimer.onTick
                    // later checks start_time here before refreshing end_time.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("type", "1");
                    editor.putString("request_time", ticket.getRequest_time());
                    editor.putString("call_number", ticket.getCallNum());
                    editor.commit();

                    if (data_hiscall == null)
                        data_hiscall = new ArrayList<Ticket>();
                    // Inserted at index 0 so the history stays newest first. It reaches the file
                    // on the next onPause.
                    data_hiscall.add(0, ticket);
                }
                else if (action_call_INCALL.equals(action)) // 呼叫接通
                {
                    called_time.setVisibility(View.VISIBLE);
                    called_status.setText(R.string.call_status_tonghuazhong);
                    // Basing the chronometer on the current elapsedRealtime makes it count from
                    // the moment of connection, not from dialing.
                    called_time.setBase(SystemClock.elapsedRealtime());
                    called_time.start();

                    // Only nonzero matters: any nonzero value tells the idle handler the call
                    // connected.
                    currentTimeMillis = SystemClock.currentThreadTimeMillis();
                    // Uses the ticket created by the dialing broadcast, so this branch relies on
                    // that broadcast arriving first.
                    ticket.setStart_time(CommonUtil.getCurDate());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("start_time", ticket.getStart_time());
                    editor.commit();
                    // The timer exists only if GetBalanceTask placed the call. Starting it here
                    // means the allowed minutes count from connection.
                    if (callTimer != null)
                        callTimer.start();

                    // Vibrate
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    long[] pattern = {10, 100};
                    v.vibrate(pattern, -1);
                }
            }
        };
    /**
     * Tick length in milliseconds. With 1000, the 60-tick cycle in onTick refreshes the stored end
     * time about once a minute.
     */
    private long                countDownInterval   = 1000;                                       // countDown间隔
    private Sensor              proximitySensor;
    private SensorManager       sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        // Without a bound local number, the user is sent to BindLocalPhoneNumber and the activity
        // finishes before any receiver, view or sensor is set up.
        String phoneno = Constant.getCell();
        if (TextUtils.isEmpty(phoneno))
        {
            Intent to_registry = new Intent(context, BindLocalPhoneNumber.class);
            next(to_registry);
            CommonUtil.alert(context, "请先注册!");
            finish();
            return;
        }
        sp = context.getSharedPreferences(sp_name_ticket, Context.MODE_PRIVATE);

        try
        {
            // A bad extra is caught and printed, and setup continues. A missing extra finishes the
            // activity instead.
            man = (Linkman) getIntent().getSerializableExtra("linkman");
            if (man == null)
            {
                finish();
                return;
            }
            // Only an unnamed callee with at least 11 characters triggers the contact lookup. Its
            // result arrives later on MyAsyncQueryHandler and replaces man.
            if (TextUtils.isEmpty(man.name) && man.simp_number.length() >= 11) // 名称不存在的，异步查找
                asyncQueryContact(man.simp_number);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Must run before loadCallRecord, which builds the history path from dir.
        dir = getFilesDir().getAbsolutePath();
        setContentView(R.layout.act_call_screen);
        // Prepares the tone generator before any keypad press can call playTone.
        setVolumeControl();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Registered before any call is started so the first status broadcast cannot be missed.
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(action_call_IDLE);
        filter.addAction(action_call_INCALL);
        filter.addAction(action_call_OUTGOING_CALL);
        registerReceiver(receiver_sip, filter);

        // The history is loaded before initUI, and before any broadcast can add to it.
        loadCallRecord();// 读取呼叫记录
        initUI();

        notifyMana = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Connection type 1 places a direct SIP call after a balance check; 0 asks the server for
        // a call back and closes; any other value reports no network and leaves.
        int type = CommonUtil.getConnectType(context);
        if (type == 1)
        {
            cm = new CallManager(context);

            // isRegSucc is static and shared, so init runs only when SIP is not registered yet.
            // GetBalanceTask checks the flag again before dialing.
            if (!CallManager.isRegSucc)
                cm.init();
            called_status.setText(R.string.call_status_bohaozhong);
            getBalanceTask = new GetBalanceTask();
            getBalanceTask.execute();
        }
        else if (type == 0)
        {
            backCall(man.simp_number, man.name);
            CommonUtil.alert(context, "回拨启动中,请稍后...");
            finish();
        }
        else
        {
            CommonUtil.alert(context, "暂无可用网络!");
            back(context);
        }
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Makes onSensorChanged ignore the first reading after each registration. Registering here
        // and unregistering in onStop limits sensor use to while the screen is visible.
        first = true;
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

    }

    /**
     * 初始化UI
     */
    private void initUI()
    {
        // Runs after setContentView and needs man to be non-null, since the name and number views
        // are filled from it.
        called_icon = (ImageView) findViewById(R.id.call_icon);
        called_name = (TextView) findViewById(R.id.call_name);
        called_number = (TextView) findViewById(R.id.call_number);
        called_status = (TextView) findViewById(R.id.call_status);
        called_time = (Chronometer) findViewById(R.id.call_time);
        called_time.setVisibility(View.GONE);
        called_tishiyu = (TextView) findViewById(R.id.call_tishiyu);
        called_over = (Button) findViewById(R.id.call_callover);
        called_keyborad_hide = (Button) findViewById(R.id.call_keyborad_hide);
        view_flipper = (ViewFlipper) findViewById(R.id.call_viewflipper);
        view_popview = (ViewGroup) findViewById(R.id.callscredn_pop_panel);

        initKeyboradUI();

        called_icon.setOnClickListener(context);

        // Initial texts, which the balance task and SIP broadcasts replace as the call progresses.
        called_status.setText(R.string.call_status_kongxian);
        called_tishiyu.setText(R.string.callscreen_bad);
        called_keyborad_hide.setVisibility(View.GONE);
        called_over.setOnClickListener(context);
        called_keyborad_hide.setOnClickListener(context);

        called_name.setText(man.name);
        called_number.setText(man.simp_number);

        view_keyboard_panel = findViewById(R.id.call_keyboard_panel);
        view_bottom_panel = findViewById(R.id.call_bottom_panel);

        view_share_panel = (LinearLayout) findViewById(R.id.call_share_panel);
        view_share = (Button) findViewById(R.id.call_share);
        view_dotask = (Button) findViewById(R.id.call_dotask);

        // 广告面板，最多尝试取30次
        int count = 0;
        int maxCount = 30;
        // getPopAdView is retried immediately with no pause. Example: it returns null twice and a
        // view on the third try, so count reaches 2 and the loop breaks. If all 30 tries return
        // null, the share panel keeps its layout content.
        while (count < maxCount)
        {
            LinearLayout adview = AppConnect.getInstance(context).getPopAdView(context);
            if (adview == null)
            {
                count++;
                continue;
            }
            else
            {
                adview.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                adview.setLayoutParams(lp);

                View adViewPanel = context.getLayoutInflater().inflate(R.layout.view_pop_ad_panel, null);
                LinearLayout.LayoutParams lp_adViewPanel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                adViewPanel.setLayoutParams(lp_adViewPanel);
                LinearLayout adpanel = (LinearLayout) adViewPanel.findViewById(R.id.pop_ad_panel);
                adpanel.addView(adview);
                // The ad view sits inside pop_ad_panel of the inflated wrapper and replaces every
                // child of the share panel, which stays hidden until showRejectShareView.
                view_share_panel.removeAllViews();
                view_share_panel.addView(adViewPanel);
                break;
            }
        }

        view_share.setOnClickListener(context);
        view_dotask.setOnClickListener(context);

        // The photo lookup needs man.id, which is parsed as a numeric contact id. A contact
        // without a photo keeps the layout's default icon.
        if (!TextUtils.isEmpty(man.id))
        {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(man.id));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
            Bitmap contactPhoto = BitmapFactory.decodeStream(input);
            if (contactPhoto != null)
                called_icon.setImageBitmap(contactPhoto); // 显示联系人头像
        }
    }

    // 初始化键盘界面的UI
    private void initKeyboradUI()
    {
        view_keyboard_number_content = (TextView) findViewById(R.id.keyboard_number_content);
        // After every change the selection is moved to the end of the text, so the newest digit
        // stays in view.
        view_keyboard_number_content.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    Selection.setSelection((Spannable) view_keyboard_number_content.getText(), view_keyboard_number_content.getText().length());
                }
            });

        // Every key shares keyClickListener, which switches on the view id.
        findViewById(R.id.keyboard_0).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_1).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_2).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_3).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_4).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_5).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_6).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_7).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_8).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_9).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_j).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_x).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_jy).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_bh).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_mt).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_cb).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_hb).setOnClickListener(keyClickListener);
        findViewById(R.id.keyboard_txl).setOnClickListener(keyClickListener);

    }

    /**
     * 异步从通讯录根据number查找联系人
     * @param userInput
     */
    private void asyncQueryContact(String userInput)
    {
        // Builds a second search form with spaces, for numbers stored as 3-4-4 groups. Inputs
        // shorter than 11 characters keep spacedInput equal to the input.
        String spacedInput = userInput;
        if (!TextUtils.isEmpty(userInput))
            if (userInput.length() >= 11)// 取后11位，按 3-4-4 加空格
            {
                char[] cs_new = new char[11];
                char[] cs = userInput.toCharArray();

                // Copies the last 11 characters from the end backwards. For "+8612345678901" (14
                // characters), i starts at 13 and k at 10, giving "12345678901".
                int i = cs.length - 1;
                for (int k = 10; i >= 0 && k >= 0; k--, i--)
                {
                    cs_new[k] = cs[i];
                }

                StringBuilder sb = new StringBuilder();
                // A space follows the characters at index 2 and 6, so "12345678901" becomes "123
                // 4567 8901".
                for (i = 0; i < cs_new.length; i++)
                    if (i == 2 || i == 6)
                        sb.append(cs_new[i] + " ");
                    else
                        sb.append(cs_new[i]);

                spacedInput = sb.toString();
            }

        try
        {
            // 查联系人
            Uri uri = Contacts.CONTENT_URI; // 联系人URI；
            // Queries the phone-number data rows, where data1 holds the number. Each LIKE pattern
            // starts with "%", so it matches stored numbers ending in either the raw input or its
            // spaced form.
            Uri phoneUri = Uri.parse("content://com.android.contacts/data/phones");
            // 查询的字段
            String[] projection = {Phone.CONTACT_ID, Contacts.DISPLAY_NAME, Phone.NUMBER, Contacts.SORT_KEY_PRIMARY};
            // 按照sort_key升序查詢
            MyAsyncQueryHandler asyncQuery = new MyAsyncQueryHandler(context.getContentResolver());
            asyncQuery.cancelOperation(0);
            // Token 0 and a null cookie. Rows are sorted by sort_key, and onQueryComplete uses
            // only the first row.
            asyncQuery.startQuery(0, null, phoneUri, projection, " data1  like ? or data1 like ? ", new String[]{"%" + userInput.trim(),
                    "%" + spacedInput.trim()}, "sort_key COLLATE LOCALIZED asc");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the voice control from settings
     */
    private void setVolumeControl()
    {
        // See if we should play touch tones from settings.
        try
        {
            // Reads the system "dtmf_tone" setting, defaulting to 1 when absent. The tone
            // generator is created only when tones are on and none exists yet.
            mDTMFToneEnabled = Settings.System.getInt(context.getContentResolver(), "dtmf_tone", 1) == 1;
            synchronized (mToneGeneratorLock)
            {
                if (mDTMFToneEnabled && mToneGenerator == null)
                {
                    // Plays on the DTMF stream at volume 50. The volume keys are also pointed at
                    // that stream while this screen is shown.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
                    context.setVolumeControlStream(AudioManager.STREAM_DTMF);
                }
            }
        }
        catch (Exception e)
        {
            // On any failure, local tones are disabled. Digits are still sent to the SIP engine by
            // the key listener.
            mDTMFToneEnabled = false;
            mToneGenerator = null;
        }
    }

    /**
     * 播放指定的tone
     */
    private void playTone(int tone)
    {

        // Plays nothing when tones are off, when the ringer is silent or vibrate-only, or when no
        // generator exists. Only the local sound is skipped in those cases.
        if (!mDTMFToneEnabled)
            return;

        // Also do nothing if the phone is in silent mode
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE))
            return;

        synchronized (mToneGeneratorLock)
        {
            if (mToneGenerator != null)
            {
                // Each tone lasts DTMF_DURATION_MS, which is 120 ms.
                mToneGenerator.startTone(tone, DTMF_DURATION_MS);
            }
        }
    }

    /**
     * 回拨
     */
    public void backCall(String number, String name)
    {
        // Whatever SIP ticket exists is handed to CallApplication.ticket and this field is
        // cleared. BackCallTask creates a new type "2" ticket if the server answers.
        CallApplication.ticket = ticket;
        ticket = null;
        called_tishiyu.setText(R.string.callscreen_backcall);
        // A 14-character number starting with "+861" loses its first three characters. For
        // example, "+8612345678901" becomes "12345678901".
        if (number.length() == 14 && number.startsWith("+861"))
        {
            number = number.substring(3);
        }

        new BackCallTask().execute(number, name);
    }

    /**
     * 读取呼叫记录
     */
    private void loadCallRecord()
    {
        try
        {
            ObjectInputStream ois;
            // Reads the serialized List<Ticket>. Any error, such as a missing file on first run,
            // is printed, and the null list is then replaced by an empty one.
            ois = new ObjectInputStream(new FileInputStream(dir + "/hiscall"));
            data_hiscall = (List<Ticket>) ois.readObject();
            ois.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (data_hiscall == null)
        {
            data_hiscall = new ArrayList<Ticket>();
        }
    }

    /**
     * 保存呼叫记录
     */
    private void saveCallRecord()
    {
        try
        {
            if (data_hiscall != null)
            {
                int size = data_hiscall.size();
                // Deletes from the end down to index 20, keeping indexes 0 to 19, which are the 20
                // newest entries. With 23 entries it removes 22, 21 and then 20.
                if (size > 20)
                    for (int i = size - 1; i >= 20; i--)
                    {
                        data_hiscall.remove(i);
                    }
                // The whole list is written each time, overwriting the previous file.
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(dir + "/hiscall"));
                oos.writeObject(data_hiscall);
                oos.flush();
                oos.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 消费
     * @param ms :毫秒数
     */
    private void consume(long ms)
    {
        // 话单上报后(最多等10秒)向服务器取新的剩余时长(Constant.timelong)
        final Ticket reported = ticket;
        // The ticket is captured in a final local first, so later changes to the field do not
        // affect this thread. The thread checks the ticket's flag every 100 ms, at most 100 times
        // (about 10 s), then calls RequestManager.callinfo whether or not the flag was set.
        new Thread()
            {
                public void run()
                {
                    try
                    {
                        for (int i = 0; i < 100 && !reported.isFlag(); i++)
                            Thread.sleep(100);
                        RequestManager.callinfo();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {

            // The balance task is cancelled first. The reject is then posted one second later when
            // a CallManager exists.
            case R.id.call_callover:
                if (getBalanceTask != null && !getBalanceTask.isCancelled())
                    getBalanceTask.cancel(true);
                if (cm != null)
                    new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                cm.reject();
                            }
                        }, 1000);

                // If the call never connected, the screen closes on its own after 1 s plus 4.5 s.
                // A connected call instead ends through the idle broadcast caused by the reject.
                if (ticket == null || ticket.getStart_time() == null)
                {
                    called_status.setText(R.string.call_status_tonghuajieshu);
                    called_over.setText(R.string.call_status_tonghuajieshu);
                    called_over.setBackgroundResource(R.drawable.bg_call_switch);
                    called_over.setEnabled(false);
                    new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            back(CallScreenActivity.this);
                                        }

                                    }, 4500);
                            }
                        }, 1000);
                }

                break;

            // Returns the flipper to its first page and hides this button until the keypad is
            // opened again.
            case R.id.call_keyborad_hide:
                view_flipper.setDisplayedChild(0);
                v.setVisibility(View.GONE);
                break;

            case R.id.call_share:

                String simp_number = man.simp_number;
                // A number of at least 11 characters that starts with "1" or "+86" goes to
                // CallOverShareActivity with the number. Any other number goes to
                // SMSShareActivity. Both paths finish this screen.
                if (simp_number.length() >= 11 && (simp_number.startsWith("1") || simp_number.startsWith("+86")))
                {
                    Intent in_share = new Intent(context, CallOverShareActivity.class);
                    in_share.putExtra("number", man.simp_number);
                    context.next(in_share);
                }
                else
                {
                    Intent in_share = new Intent(context, SMSShareActivity.class);
                    context.next(in_share);
                }

                finish();
                LogUtil.writelog(LogUtil.Action31);
                break;

            case R.id.call_dotask:
                // Opens MainActivity with action "dotask" and leaves this screen running
                // underneath.
                Intent in_dotask = new Intent(context, MainActivity.class);
                in_dotask.setAction("dotask");
                context.startActivity(in_dotask);
                context.overridePendingTransition(0, R.anim.push_right_out);
                LogUtil.writelog(LogUtil.Action32);
                break;
        }
    }

    /**
     * 显示拨打后分享界面
     */
    private void showRejectShareView()
    {
        // Called from the idle path when canFinish is true. It swaps the call controls for the
        // share panel before the delayed exit.
        view_keyboard_panel.setVisibility(View.GONE);
        view_bottom_panel.setVisibility(View.GONE);
        view_share_panel.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_in);
        view_share_panel.startAnimation(anim);

        called_tishiyu.setText(R.string.callscreen_rejectshare);

    }

    /**
     * 系统提示的窗口
     */
    private void popConfimView(String msg)
    {
        // Both buttons dismiss the popup and then leave the screen. The submit button first opens
        // MainActivity with action "dotask".
        View view = context.getLayoutInflater().inflate(R.layout.pop_comfim, null);
        final PopupWindow popwin = createPopupWindow4panel(view, true);
        TextView content = (TextView) view.findViewById(R.id.msg_content);
        Button submit = (Button) view.findViewById(R.id.form_submit);
        Button cancle = (Button) view.findViewById(R.id.form_cancle);

        content.setText(msg);
        submit.setText("赚话费");
        cancle.setText("退 出");
        submit.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    popwin.dismiss();

                    Intent in_dotask = new Intent(context, MainActivity.class);
                    in_dotask.setAction("dotask");
                    context.startActivity(in_dotask);
                    context.overridePendingTransition(0, R.anim.push_right_out);

                    back(context);
                }
            });

        cancle.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    popwin.dismiss();
                    back(context);
                }
            });

        // Centered over the decor view, so the activity's window must already be attached.
        popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Coming to the front cancels the ongoing notification.
        isInFront = true;
        checkWithNotification();
    }

    protected void onPause()
    {
        super.onPause();
        // Saving here writes the history every time the screen goes to the background, which also
        // covers the path to onDestroy.
        saveCallRecord();
    };

    protected void onStop()
    {
        super.onStop();
        // Leaving the front during a call shows the notification. The sensor listener and pop
        // panel are torn down to match onStart and showPopView.
        isInFront = false;
        checkWithNotification();
        sensorManager.unregisterListener(this);

        hidePopView();

    };

    protected void onDestroy()
    {
        super.onDestroy();
        if (notifyMana != null)
        {
            // Cancels notification id 0 before dropping the manager.
            notifyMana.cancel(0);
            notifyMana = null;
        }
        if (receiver_sip != null)
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when onCreate returned early. It is therefore wrapped and
            // nulled so it runs only once.
            try
            {
                unregisterReceiver(receiver_sip);
            }
            catch (Exception e)
            {
            }
            receiver_sip = null;
        }
        if (callTimer != null)
        {
            callTimer.cancel();
            callTimer = null;
        }
        // Released under the same lock that playTone uses, so a tone cannot start on a released
        // generator.
        synchronized (mToneGeneratorLock)
        {
            if (mToneGenerator != null)
            {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // 界面内部类
    private class MyAsyncQueryHandler extends AsyncQueryHandler
    {

        public MyAsyncQueryHandler(ContentResolver cr)
        {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            // With no matching row, man keeps the values from the intent.
            if (cursor == null || cursor.getCount() <= 0)
            {
                if (cursor != null)
                    cursor.close();
                return;
            }

            int cursorCount = cursor.getCount();
            String id = null, name = null, number = null, sortKey = null;
            // 遍历结果
            int i = 0;
            if (cursorCount > 0)
            {
                // The loop breaks after the first row, so only row 0 is read.
                for (i = 0; i < cursorCount; i++) // 只取第一个结果
                {
                    cursor.moveToPosition(i);
                    id = cursor.getString(0);
                    name = cursor.getString(1);
                    // Spaces and dashes are stripped, so the stored simp_number matches the plain
                    // form used for dialing.
                    number = cursor.getString(2).replace(" ", "").replace("-", "");
                    sortKey = cursor.getString(3);
                    break;
                }
                cursor.close();

                // man is replaced wholesale, which is why later tickets use the contact's id and
                // name. Only the name view is updated; called_number keeps the original text.
                man = new Linkman();
                man.id = id;
                man.name = name;
                man.simp_number = number;

                called_name.setText(man.name);

                ContentResolver resolver = context.getContentResolver();
                Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(man.id));
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
                Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                if (contactPhoto != null)
                    called_icon.setImageBitmap(contactPhoto); // 显示联系人头像
            }
        }

    }

    // ///////////////////////////////////////////////////////////////////
    // 回拨
    private class BackCallTask extends AsyncTask<String, Void, Result>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Result doInBackground(String... params)
        {
            Result result = null;
            try
            {
                // Any exception yields null, which onPostExecute treats as a failed call back.
                result = RequestManager.userCall(params[0], params[1]);
            }
            catch (Exception e)
            {
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result)
        {
            super.onPostExecute(result);

            if (result != null)
            {
                // A type "2" ticket is recorded whenever the server answered, even with an error
                // code. It is shared through CallApplication.ticket and saved to the history
                // immediately.
                ticket = new Ticket();
                ticket.setType("2");
                ticket.setRequest_time(CommonUtil.getCurDate());
                ticket.pid = man.id;
                ticket.name = man.name;
                ticket.setCallNum(man.simp_number);
                CallApplication.ticket = ticket;// PhoneStatReceiver 计时并上报回拨话单
                data_hiscall.add(0, ticket);
                saveCallRecord();

                // Code "0" means the call back was accepted: the end button is disabled and the
                // screen leaves after 1.5 s. Any other code shows the server message and leaves
                // after 1 s.
                if ("0".equals(result.getCode()))
                {
                    CommonUtil.alert(context, "回拨启动成功,稍后接通!");

                    called_over.setText("回拨呼叫中...");
                    called_over.setBackgroundResource(R.drawable.bg_call_switch);
                    called_over.setEnabled(false);

                    new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                back(context);
                            }

                        }, 1500);
                }
                else
                {
                    called_status.setText(R.string.call_status_tonghuajieshu);
                    called_over.setText(R.string.call_status_tonghuajieshu);
                    called_over.setBackgroundResource(R.drawable.bg_call_switch);
                    called_over.setEnabled(false);

                    CommonUtil.alert(context, "回拨: " + result.getError_msg());

                    new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                back(context);
                            }

                        }, 1000);
                }

            }
            else
            {
                // No response at all: the failure message is shown and the screen leaves after one
                // second.
                called_status.setText(R.string.call_status_tonghuajieshu);
                called_over.setText(R.string.call_status_tonghuajieshu);
                called_over.setBackgroundResource(R.drawable.bg_call_switch);
                called_over.setEnabled(false);

                CommonUtil.alert(context, "回拨失败!");

                new Handler().postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            back(context);
                        }

                    }, 1000);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // sip呼叫回单
    private class SipCallTicketTask extends AsyncTask<Ticket, Void, Resp>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Resp doInBackground(Ticket... params)
        {
            Resp resp = null;
            try
            {
                // Sends the ticket through RequestManager.order. The outcome is only logged, and
                // exceptions are reported as a null result.
                resp = RequestManager.order(params[0]);
            }
            catch (Exception e)
            {
            }
            return resp;
        }

        @Override
        protected void onPostExecute(Resp result)
        {
            super.onPostExecute(result);

            if (result != null)
            {
                if ("0".equals(result.getCode()))
                    CommonUtil.log("回单成功!");
                else
                    CommonUtil.log("直播回单 ： " + result.getError_msg() + "  " + result.getCode());
            }
            else
                CommonUtil.log("回单失败!");
        }
    }

    /**
     * Caps a SIP call at the allowed minutes reported by the balance check.
     */
    class CallCountDownTimer extends CountDownTimer
    {

        private int tickCount = 0;

        /**
         * @param millisInFuture : 总时长
         */
        public CallCountDownTimer(long millisInFuture)
        {
            // The total is in milliseconds and ticks come every countDownInterval.
            super(millisInFuture, countDownInterval);
            tickCount = 0;
        }

        @Override
        public void onFinish()
        {
            // Time is used up. canFinish is set false so the idle broadcast from this reject
            // leaves the screen open, and the confirm popup then decides where to go.
            canFinish = false;
            called_status.setText(R.string.call_status_tonghuajieshu);
            called_over.setText(R.string.call_status_tonghuajieshu);
            called_over.setBackgroundResource(R.drawable.bg_call_switch);
            called_over.setEnabled(false);
            if (cm != null)
                cm.reject();
            popConfimView("当前余额不足,马上赚取积分?");
        }

        @Override
        public void onTick(long millisUntilFinished)
        {

            // 每60次tick保存一次当前的结束时间
            tickCount++;
            // Every 60 ticks (about one minute), end_time in sp is refreshed, but only if the call
            // has a start_time. The stored ticket thus holds a recent end time if the app stops
            // mid-call.
            if (tickCount == 60)
            {
                tickCount = 0;
                String start_time = sp.getString("start_time", "");
                if (!TextUtils.isEmpty(start_time))
                    sp.edit().putString("end_time", CommonUtil.getCurDate()).commit();
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // 获取余额
    private class GetBalanceTask extends AsyncTask<Void, Void, Balance>
    {
        @Override
        protected Balance doInBackground(Void... params)
        {
            Balance balance = null;
            try
            {
                // Asks the server for the balance allowed for calling this number. Any exception
                // returns null, which leads to a call back.
                balance = RequestManager.getBalance(man.simp_number);
            }
            catch (Exception e)
            {
            }
            return balance;
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled check still ends the SIP call one second later when a CallManager
            // exists.
            super.onCancelled();
            getBalanceTask = null;
            if (cm != null)
                new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            cm.reject();
                        }
                    }, 1000);
        }

        @Override
        protected void onPostExecute(final Balance balance)
        {
            super.onPostExecute(balance);
            getBalanceTask = null;

            // Dialing needs both a response and a successful SIP registration. Otherwise the SIP
            // side is rejected and a call back starts.
            if (balance != null && CallManager.isRegSucc)
            {
                if ("0".equals(balance.getCode()))
                {
                    // time_limit is read as minutes. For example, "5" gives a timer of 5 * 60 *
                    // 1000 = 300000 ms, and 0 or less leads to the low-balance popup.
                    int time = Integer.parseInt(balance.getTime_limit());
                    if (time > 0)
                    {
                        called_time.setVisibility(View.GONE);
                        // 呼叫
                        boolean result = cm.call(man.simp_number);
                        // If the call cannot be placed, the button is shown as ended and the call
                        // switches to a call back.
                        if (!result)
                        {
                            called_tishiyu.setText(R.string.callscreen_erroe);
                            called_status.setText(R.string.call_status_tonghuajieshu);
                            called_over.setText(R.string.call_status_tonghuajieshu);
                            called_over.setBackgroundResource(R.drawable.bg_call_switch);
                            called_over.setEnabled(false);
                            backCall(man.simp_number, man.name);
                        }
                        else
                        {
                            view_keyboard_number_content.setText("");
                            // The timer is only built here; the connected broadcast starts it.
                            callTimer = new CallCountDownTimer(time * 60 * 1000);
                        }
                    }
                    else
                    {
                        if (cm != null)
                            cm.reject();
                        called_status.setText(R.string.call_status_tonghuajieshu);
                        called_over.setText(R.string.call_status_tonghuajieshu);
                        called_over.setBackgroundResource(R.drawable.bg_call_switch);
                        called_over.setEnabled(false);
                        popConfimView("当前余额不足,马上赚取积分?");
                    }
                }
                else if ("300".equals(balance.getCode()) || "301".equals(balance.getCode())
                        || "302".equals(balance.getCode()))
                {
                    if (cm != null)
                        cm.reject();
                    called_status.setText(balance.getError_msg());
                    called_over.setText(R.string.call_status_tonghuajieshu);
                    called_over.setBackgroundResource(R.drawable.bg_call_switch);
                    called_over.setEnabled(false);
                    popConfimView(balance.getError_msg());
                }
                else
                {
                    if (cm != null)
                        cm.reject();
                    new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                CommonUtil.alert(context, "直拨:" + balance.getError_msg());
                            }
                        }, 1000);
                }
            }
            else
            {
                if (cm != null)
                    cm.reject();
                backCall(man.simp_number, man.name);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    private boolean first;

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The reading that arrives right after registration is skipped.
        if (first)
        {
            first = false;
        }
        else
        {
            float distance = event.values[0];
            // A distance above zero means nothing is near: brightness goes to 0.7 and the end
            // button is enabled. Zero means near: the screen dims to 0.1 and the button is
            // disabled, so a cheek cannot press it.
            if (distance > 0.0)
            {
                setScreenBacklight(0.7f);
                called_over.setEnabled(true);

            }
            else
            {
                setScreenBacklight(0.1f);
                called_over.setEnabled(false);

            }
        }
    }

    void setScreenBacklight(float brightness)
    {
        // Sets the window's own screen brightness (0 to 1), which affects only this activity's
        // window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    private void checkWithNotification()
    {
        // The notification is shown only while a call runs and the screen is not in front; in
        // every other state it is cancelled.
        if (isInCalling && !isInFront)
            showNotification();
        else
            notifyMana.cancel(0);
    }

    private boolean showNotification()
    {

        try
        {
            // The PendingIntent reopens this activity with action "call". FLAG_NO_CLEAR keeps the
            // notice until cancel(0), and any exception while building it is ignored.
            Intent intent = new Intent(context, CallScreenActivity.class);
            intent.setAction("call");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

            String title = context.getString(R.string.app_name);
            String content = "正在呼叫...";
            Notification notification = new Notification(R.drawable.icon, content, System.currentTimeMillis());

            notification.setLatestEventInfo(context, title, content, contentIntent);
            notification.flags = Notification.FLAG_NO_CLEAR; // 一条不可清除的通知
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notifyMana.notify(0, notification);
        }
        catch (Exception e)
        {
        }
        return false;
    }

    // /////////////////////////////////////////////////////////
    // pop面板
    // /////////////////////////////////////////////////////////
    private ViewGroup view_popview;

    public void showPopView(View view)
    {
        // Replaces any earlier content, sizes the new view to fill the panel, then slides it in
        // from the bottom.
        view_popview.removeAllViews();
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        view_popview.addView(view);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_in);
        anim.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    view_popview.clearAnimation();
                }
            });

        view_popview.setVisibility(View.VISIBLE);
        view_popview.startAnimation(anim);
    }

    public void hidePopView()
    {
        // Does nothing if already hidden. Otherwise the panel slides out, and only when the
        // animation ends does it become GONE and lose its children.
        if (view_popview.getVisibility() == View.GONE)
            return;

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_out);
        anim.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    view_popview.setVisibility(View.GONE);
                    view_popview.removeAllViews();
                    view_popview.clearAnimation();
                }
            });
        view_popview.startAnimation(anim);

    }

    private void RunApp(String packageName)
    {
        try
        {
            // Looks up the package, asks for its ACTION_MAIN activities, and launches the first
            // one returned by explicit component. An unknown package is printed and ignored.
            PackageInfo pi = getPackageManager().getPackageInfo(packageName, 0);
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

            ResolveInfo ri = apps.iterator().next();
            if (ri != null)
            {
                String packageName1 = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent intent1 = new Intent(Intent.ACTION_MAIN);

                ComponentName cn = new ComponentName(packageName1, className);

                intent1.setComponent(cn);
                startActivity(intent1);

            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;

        // Back is always consumed. It closes an open pop panel and otherwise does nothing, so Back
        // never leaves the call screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (view_popview.getVisibility() == View.VISIBLE)
            {
                hidePopView();
            }

            handled = true;
            return handled;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
            return handled;
        }
    }

}
