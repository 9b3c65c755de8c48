/*
 * Shows the user's message list, built from messages stored through MessageManager plus new ones
 * fetched from the server, and acts on the entry that is tapped. onCreate fills the list from the
 * store and adds an InMobi banner to the ad panel. Each onResume runs GetMessageTask, which
 * fetches with RequestManager.getMsg(), appends a successful non-empty result to the store, then
 * calls updateData to rebuild the list and the empty-state hint from the store. Tapping an upgrade
 * message opens a popup that installs an already downloaded APK or starts its download. When the
 * "from" extra is "1", notifications are cleared, NoticeService is started, and leaving opens
 * MainActivity.
 */
package com.smart.freecall.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.smart.freecall.R;
import com.smart.freecall.adapter.MessageAdapter;
import com.smart.freecall.domain.Message;
import com.smart.freecall.domain.MessageList;
import com.smart.freecall.domain.MetaData;
import com.smart.freecall.service.NoticeService;
import com.smart.freecall.util.ActivityManager;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.DownloadAsyncTaskTool;
import com.smart.freecall.util.DownloadUtil;
import com.smart.freecall.util.MessageManager;
import com.smart.freecall.util.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    private MessageActivity context;
    private Button view_back;
    private ListView messageListView;
    /**
     * The adapter holds this same list object, so it is only changed in place (addAll, clear) and
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Message> messageList = new ArrayList<Message>();
    private MessageAdapter messageAdapter;

    private TextView noDataHit;
    private View view_loading;
    /**
     * Panel used by showPopView and hidePopView; it holds at most one child view at a time.
     */
    private ViewGroup view_popview;
    /* ad */
    private LinearLayout adpael;
    private IMAdView mInmobiView;
    private IMAdRequest mAdRequest;

    /**
     * Value of the "from" extra; only "1" changes behaviour, in onCreate, onClick and onKeyDown.
     */
    private String from = null;

    NotificationManager mNotificationManager;
    String ns = Context.NOTIFICATION_SERVICE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_message);

        from = this.getIntent().getStringExtra("from");
        // "1".equals(from) also works when the extra is missing and from is null; that case takes
        // the plain path.
        if ("1".equals(from)) {
            // cancle notice
            mNotificationManager = (NotificationManager) getSystemService(ns);
            // cancelAll removes every notification this app has posted.
            mNotificationManager.cancelAll();

            // start boot service.
            Intent bootServiceIntent = new Intent(context, NoticeService.class);
            context.startService(bootServiceIntent);
        }

        initUI();
        // Stored messages appear at once; the server fetch starts in onResume, which runs after
        // onCreate.
        loadData();

        // Ad
        adpael = (LinearLayout) findViewById(R.id.ad_panel);
        // Must come after the ad panel lookup, because initInmobiView adds its view to adpael.
        initInmobiView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // data
        new GetMessageTask().execute();
    }

    private void initUI() {
        view_back = (Button) findViewById(R.id.bind_back);
        view_back.setOnClickListener(context);

        messageListView = (ListView) findViewById(R.id.message_listview);
        messageAdapter = new MessageAdapter(getApplicationContext(), messageList);
        messageListView.setAdapter(messageAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messageList directly, which matches the rows because the
                // adapter displays that list.
                Message message = messageList.get(position);
                if (message != null) {

                    String type = message.getType();
                    // An upgrade message does something only when its metadata has a non-empty
                    // apk_url; its content becomes the popup text.
                    if ("Msg_Upgrade".equals(type)) {// 安装提示
                        MetaData data = message.getMetaData();
                        if (data != null) {
                            String downloadUrl = data.getApk_url();
                            if (downloadUrl != null && !"".equals(downloadUrl)) {
                                checkUpdate(downloadUrl, message.getContent());
                            }
                        }

                    } else if (!"Msg_Note".equals(type)) {
                        // plain notes open nothing
                        ActivityManager.newInstance(context).gotoActivity(message);
                    }
                }
            }
        });

        noDataHit = (TextView) findViewById(R.id.message_no_data);
        view_loading = findViewById(R.id.message_loading);

        view_popview = (ViewGroup) findViewById(R.id.message_pop_panel);
    }

    void loadData() {
        // A null store result or an empty list leaves messageList unchanged; the empty-state hint
        // is set only by updateData.
        MessageList messageListTemp = MessageManager.newInstance().readTop();
        if (messageListTemp != null) {
            List<Message> msgLists = messageListTemp.getMessageList();
            if (msgLists != null && msgLists.size() > 0) {
                messageList.addAll(msgLists);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_back:

                // With from "1", MainActivity is started before this screen closes, so the user
                // lands there.
                if ("1".equals(from)) {
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                }
                back(context);
                break;
            default:
                break;
        }
    }

    void initDomobAd() {
        DomobAdView mAdview = new DomobAdView(this, Constant.DOMOB_APPID, Constant.DOMOB_PLACE_ID, "320x50");
        mAdview.setAdEventListener(new DomobAdEventListener() {

            @Override
            public Context onDomobAdRequiresCurrentContext() {
                return null;
            }

            @Override
            public void onDomobLeaveApplication(DomobAdView adView) {

            }

            @Override
            public void onDomobAdReturned(DomobAdView adView) {

            }

            @Override
            public void onDomobAdOverlayDismissed(DomobAdView adView) {

            }

            @Override
            public void onDomobAdOverlayPresented(DomobAdView adView) {

            }

            @Override
            public void onDomobAdFailed(DomobAdView adView,
                                        DomobAdManager.ErrorCode errorCode) {

            }

            @Override
            public void onDomobAdClicked(DomobAdView adView) {

            }
        });
        adpael.addView(mAdview);
    }

    // inmobi广告
    void initInmobiView() {
        mInmobiView = new IMAdView(context, 15, Constant.INMOBI_APPID);
        mAdRequest = new IMAdRequest();
        // Test mode off asks the InMobi SDK for live ads.
        mAdRequest.setTestMode(false);
        mInmobiView.setIMAdRequest(mAdRequest);
        mInmobiView.loadNewAd(mAdRequest);
        adpael.addView(mInmobiView);
    }

    public void adclick(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Same path as the back button in onClick, so the key and the button behave alike.
            if ("1".equals(from)) {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }
            back(context);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);

        }
        return ret;
    }

    void updateData() {

        // Read after GetMessageTask may have appended, so the list shows stored and newly fetched
        // messages together.
        MessageList messageListTemp = MessageManager.newInstance().readTop();

        // Clearing first prevents duplicates from loadData. If the store returns null, the list
        // stays empty and the hint is shown.
        messageList.clear();
        if (messageListTemp != null) {
            List<Message> msgList = messageListTemp.getMessageList();
            if (msgList != null && msgList.size() > 0) {
                messageList.addAll(msgList);
            }

            // Example: with 3 stored messages the hint is hidden and 3 rows show; with an empty
            // stored list the hint is visible.
            if (messageList.size() == 0) {
                noDataHit.setVisibility(View.VISIBLE);
            } else {
                noDataHit.setVisibility(View.GONE);
            }

            messageAdapter.notifyDataSetChanged();
        } else {
            if (messageList.size() == 0) {
                noDataHit.setVisibility(View.VISIBLE);
            } else {
                noDataHit.setVisibility(View.GONE);
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    private class GetMessageTask extends AsyncTask<Void, Void, MessageList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the fetch; onPostExecute and onCancelled both hide the
            // indicator again.
            view_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected MessageList doInBackground(Void... params) {

            MessageList messageListTemp = null;
            // Exceptions are swallowed and the result stays null, which onPostExecute treats like
            // a failed response.
            try {
                messageListTemp = RequestManager.getMsg();
            } catch (Exception e) {
            }
            return messageListTemp;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask skips onPostExecute after a cancel, so the loading indicator is hidden
            // here as well.
            view_loading.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(MessageList result) {
            super.onPostExecute(result);
            view_loading.setVisibility(View.GONE);

            if (result != null) {
                String code = result.getCode();
                // Only code "0" with at least one message is appended to the store. In every case
                // updateData still runs, so the list is always rebuilt from the store.
                if ("0".equals(code)) {
                    List<Message> msgList = result.getMessageList();
                    if (msgList != null && msgList.size() > 0) {
                        MessageManager.newInstance().append(result);
                    }
                }
            }

            updateData();
        }
    }

    void checkUpdate(final String downloadUrl, String content) {
        final ViewGroup view = (ViewGroup) context.getLayoutInflater()
                .inflate(R.layout.view_pop_common_btn, null);
        // 获取PopupWindow实例
        final PopupWindow popwin = createPopupWindow4panel(view, true);

        // A click listener makes the popup's root view clickable, so taps on its background are
        // consumed and do nothing.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        TextView mContentView = (TextView) view.findViewById(R.id.common_title);
        if (!TextUtils.isEmpty(content)) {
            // "<##>" in the message content marks line breaks and is turned into newlines.
            mContentView.setText(content.replaceAll("<##>", "\n"));
        }

        // 确定
        Button btn_confirm = (Button) view.findViewById(R.id.common_first_btn);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before download runs, whether that starts an install or a
                // download.
                popwin.dismiss();
                download(downloadUrl);
            }
        });

        // 暂不更新
        Button btn_cancle = (Button) view.findViewById(R.id.common_second_btn);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popwin.dismiss();
            }
        });

        popwin.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    void download(String downloadUrl) {
        // If a file for this URL is already on the device, the installer is opened on it;
        // otherwise a download starts.
        if (DownloadUtil.isFileExist(downloadUrl)) {
            // 安装
            Uri uri = Uri.fromFile(new File(DownloadUtil.fileExistPath(downloadUrl)));
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // The APK MIME type makes the system hand the file to the package installer.
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        } else {
            // A null URL does nothing; callers in this class only pass non-empty URLs.
            if (downloadUrl != null) {
                // 下载
                DownloadAsyncTaskTool download = new DownloadAsyncTaskTool(context);
                download.download(downloadUrl);
            }
        }
    }

    public void showPopView(View view) {
        // Earlier content is removed so only the new view is shown, full width and as tall as it
        // needs.
        view_popview.removeAllViews();
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        view_popview.addView(view);

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished slide-in animation from the panel, which stays visible.
                view_popview.clearAnimation();
            }
        });
        view_popview.setVisibility(View.VISIBLE);
        view_popview.startAnimation(anim);
    }

    public void hidePopView() {
        // Does nothing when the panel is already hidden. The view is hidden and emptied in
        // onAnimationEnd, so the content stays until the slide-out finishes.
        if (view_popview.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_out);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view_popview.setVisibility(View.GONE);
                    view_popview.removeAllViews();
                    view_popview.clearAnimation();
                }
            });
            view_popview.startAnimation(anim);
        }

    }
}
