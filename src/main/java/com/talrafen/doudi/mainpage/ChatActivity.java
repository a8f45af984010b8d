/*
 * Runs the AI chat screen: a typed or preset question is posted to a chat endpoint as a
 * server-sent event stream, and the answer is revealed a character at a time in a list.
 * getChatData adds the question and a waiting row, then opens the stream; its listener hands each
 * chunk to parseMsg, which collects text in resultTotalStr and starts an 80 ms Timer. The timer
 * thread takes ever longer prefixes and posts them to timeHandler, which runs on the main thread,
 * updates the adapter and scrolls. Once the stream has ended and the whole text is shown, the
 * handler stores it in the last row and clears the typing state. isStartChat and isStart block a
 * new question while one is in flight, and onDestroy cancels the stream, the timer and pending
 * messages.
 */
package com.talrafen.doudi.mainpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.gyf.immersionbar.OnKeyboardListener;
import com.talrafen.doudi.R;
import com.talrafen.doudi.activity.LoginActivity;
import com.talrafen.doudi.activity.VipJifenActivity;
import com.talrafen.doudi.adapterchat.ChatAdapter;
import com.talrafen.doudi.bean.ResposeBean;
import com.talrafen.doudi.bean.SetVoiceBean;
import com.talrafen.doudi.bean.VipBean;
import com.talrafen.doudi.beanchat.ChatBean;
import com.talrafen.doudi.beanchat.MessageBean;
import com.talrafen.doudi.beanchat.NeizhiExpBean;
import com.talrafen.doudi.utils.baseutil.AppManager;
import com.talrafen.doudi.utils.baseutil.IsAvailable;
import com.talrafen.doudi.utils.baseutil.LogUtil;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.baseutil.ToastHelper;
import com.talrafen.doudi.utils.baseutil.UserInfoSp;
import com.talrafen.doudi.utils.dialogutil.DialogFeed;
import com.talrafen.doudi.utils.dialogutil.DialogJubaoSuc;
import com.talrafen.doudi.utils.dialogutil.DialogToVoice;
import com.talrafen.doudi.utils.network.DateUtils;
import com.talrafen.doudi.utils.network.ErrorBean;
import com.talrafen.doudi.utils.network.RetrofitManagers;
import com.talrafen.doudi.utils.network.RxManager;
import com.talrafen.doudi.utils.network.RxObserverListener;
import com.talrafen.doudi.utils.toastutil.ToastChaDialog;
import com.talrafen.doudi.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.sse.RealEventSource;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;

public class ChatActivity extends AppCompatActivity {

    private MyListView chatList;

    private ChatAdapter chatAdapter;
    private EditText chatEt;

    private Button sendBtn;
    List<NeizhiExpBean> neizhiData;
    /**
     * Rows shown by chatAdapter; index 0 is always the greeting added by initChatList, and while a
     * question is pending the last two rows are that question and the assistant's waiting row.
     */
    private List<ChatBean> list;
    List<MessageBean> chatData;
    private Activity activity;

    ScrollView cScrollView;
    LinearLayout inputLay;
    RadioGroup mainRadioGroup;

    DialogFeed feedDialog;
    /**
     * Raised just before getChatData and lowered by handler messages 2, 400 and 1013; while it is
     * true, sending, preset prompts and clearing are refused.
     */
    private boolean isStartChat;

    /**
     * Exit dialog built by showExit; the shared click listener dismisses it for both of its
     * buttons.
     */
    Dialog dialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activity = this;
        initView();
        // Paired with the false written in onDestroy, so the stored flag is true only while this
        // screen exists.
        SharePManager.setIS_INIT_Chat(true);
        setImmersionBar();
        getIsVip();
        initChatList();
    }

    private void initView() {
        TextView jubaoTv = findViewById(R.id.chat_jubao_tv);
        TextView cleanTv = findViewById(R.id.chat_clean_tv);

        cScrollView = findViewById(R.id.contentfrg_scrollview);
        mainRadioGroup = findViewById(R.id.tabs_chat_rgs);
        inputLay = findViewById(R.id.inputfrg_lay);
        chatList = findViewById(R.id.chatfrg_listview);
        chatEt = findViewById(R.id.chatfrg_et);
        sendBtn = findViewById(R.id.sendfrg_btn);
        jubaoTv.setOnClickListener(click);
        cleanTv.setOnClickListener(click);
        sendBtn.setOnClickListener(click);
        setRadioListener();
    }

    /**
     * Both rows must be added before the answer arrives, because message 2 writes the finished
     * answer into the last row and message 1013 removes exactly the last two rows.
     */
    private void toAskQuestion(String msg) {
        chatEt.setText("");
        //聊天记录的问题加入
        ChatBean chat = new ChatBean();
        chat.setRole("user");
        chat.setCome_from(0);
        chat.setComments(msg);
        chat.setTime(DateUtils.getCurrentYmdhms());
        list.add(chat);

        ChatBean chat2 = new ChatBean();
        chat2.setRole("assistant");
        chat2.setCome_from(1);
        chat2.setTime(DateUtils.getCurrentYmdhms());
        chat2.setComments("AI正在思考中，请稍后");
        list.add(chat2);
        // The adapter is given an empty string with flag 0 while an answer is being typed; the
        // done paths pass flag 1 instead.
        chatAdapter.setStr("", 0);
        scrollToBottom(cScrollView, chatList);
    }

    private void getChatData(String msg) {

        toAskQuestion(msg);
        // Each question builds its own client with 500-second timeouts, so a slow stream stays
        // open instead of failing early.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(500, TimeUnit.SECONDS)
                .writeTimeout(500, TimeUnit.SECONDS)
                .connectTimeout(500, TimeUnit.SECONDS)
                .build();

        MessageBean bean = new MessageBean();
        bean.content = msg;
        bean.role = "user";
        List<MessageBean> txData = new ArrayList<>();
        txData.add(bean);
        // The body is a JSON object whose msg_json value is itself a JSON string holding a
        // one-message list, so the messages are encoded twice; id_user is the cached user id.
        Map<String, String> maps = new HashMap();
        maps.put("msg_json", JSON.toJSONString(txData));
        maps.put("id_user", SharePManager.getCachedUserid());
        String json = JSON.toJSONString(maps);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(RetrofitManagers.serverUrl("https://chat.example/peiyin_doudi//api_chatgpt/chatGptToWrite"));
        requestBuilder.post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json));
        Request request = requestBuilder.build();
        EventSourceListener listener = new EventSourceListener() {
            @Override
            public void onClosed(EventSource eventSource) {
                super.onClosed(eventSource);
            }

            @Override
            public void onEvent(EventSource eventSource, String id, String type, String data) {
                super.onEvent(eventSource, id, type, data);
                // Plain code strings from the server are matched first; any other event data is
                // taken to be a ResposeBean JSON chunk.
                switch (data) {
                    case "1011":
                        ToastHelper.showCenterToast("请先登录");
                        break;
                    case "1012":
                        ToastHelper.showCenterToast("请输入消息");
                        break;
                    case "1013":
                        // errorInfo is written on the stream's thread before the message is sent,
                        // so the main thread reads it when it handles 1013 and passes it to
                        // showJifen.
                        errorInfo = "积分数量不足，请先充值";
                        timeHandler.sendEmptyMessage(1013);
                        break;
                    case "1014":
                        errorInfo = "数据异常";
                        timeHandler.sendEmptyMessage(1014);
                        break;
                    default:
                        parseMsg(data);
                        break;
                }
            }

            @Override
            public void onFailure(EventSource eventSource, Throwable t, Response response) {
                super.onFailure(eventSource, t, response);
                // The stream that onDestroy cancels fails too; only a live screen reports it.
                if (!isDestroyed()) {
                    timeHandler.sendEmptyMessage(1014);
                }
            }

            @Override
            public void onOpen(EventSource eventSource, Response response) {
                super.onOpen(eventSource, response);
            }
        };
        // Kept in a field so onDestroy can cancel the stream; a new question replaces the
        // reference.
        realEventSource = new RealEventSource(request, listener);
        realEventSource.connect(client);
    }

    RealEventSource realEventSource;
    /**
     * The latest parsed chunk; the timer thread reads its is_end flag to decide whether typing can
     * finish.
     */
    ResposeBean middleBean;
    /**
     * Length of the prefix already shown; the timer shows startIndex + 1 characters and the
     * handler increments it after each update, so with "Hello" the ticks show "H", "He", "Hel" and
     * so on.
     */
    int startIndex;
    /**
     * Full answer received so far, which the timer never shows beyond.
     */
    private String resultTotalStr = "";
    private String resultShowStr = "";
    /**
     * Collects streamed pieces; it is replaced with a new empty builder when an answer finishes or
     * fails, so the next answer starts from nothing.
     */
    StringBuilder stringBuilder = new StringBuilder("");

    Timer mTimer = new Timer();
    /**
     * True from the first scheduled tick until the answer finishes or fails; the send paths also
     * refuse a question while it is set.
     */
    boolean isStart;

    private void startRun() {
        TimerTask mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Before the end of the stream, ticks only reveal more text; after it, a tick that
                // finds the shown text equal to the total sends message 2 to finish.
                if (middleBean.is_end) {
                    if (resultShowStr.equals(resultTotalStr)) {
                        timeHandler.sendEmptyMessage(2);
                    } else {
                        // When typing has caught up with the received text, the length check skips
                        // the update and the tick waits for more text.
                        if (resultTotalStr.length() >= startIndex + 1) {
                            resultShowStr = resultTotalStr.substring(0, startIndex + 1);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            timeHandler.sendMessage(msg);
                        }
                    }
                } else {
                    if (resultTotalStr.length() >= startIndex + 1) {
                        resultShowStr = resultTotalStr.substring(0, startIndex + 1);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        timeHandler.sendMessage(msg);
                    }
                }

            }
        };
        //每80毫秒跑一次
        // isStart is raised here, on the stream's thread, so chunks that arrive before the first
        // tick is handled do not schedule a second task.
        if (!isStart) {
            isStart = true;
            mTimer.schedule(mTimerTask, 0, 80);
        }
    }

    private void startShowTxt() {
        // Message 2 and message 400 set mTimer to null after cancelling it, so a new Timer is
        // created here for the next answer.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        startRun();
    }

    /**
     * 解析服务端返回的消息
     */
    private void parseMsg(String s) {
        ResposeBean chatInfo = JSON.parseObject(s, ResposeBean.class);
        if (chatInfo == null) return;
        middleBean = chatInfo;
        // A chunk that is already final and has sentence id 0 carries the whole answer, so it
        // replaces the total directly instead of being appended.
        if (middleBean.is_end && middleBean.sentence_id == 0) {
            //属于一句话模式
            resultTotalStr = middleBean.result;
            startShowTxt();
        } else {
            // Empty pieces are ignored, so a final chunk with no text does not restart the timer;
            // running ticks still see is_end through middleBean.
            if (!TextUtils.isEmpty(chatInfo.result)) {
                stringBuilder.append(chatInfo.result);
                resultTotalStr = stringBuilder.toString();
                startShowTxt();
            }
        }
    }


    /**
     * Created on the main thread with the default looper, so messages posted here from the stream
     * and Timer threads are handled where views may be touched.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String question = (String) msg.obj;
                toAskQuestion(question);
            } else if (msg.what == 1) {
                if (!isStart) {
                    isStart = true;
                }
                startIndex++;
                yOffset = 0;
                chatAdapter.setStr(resultShowStr, 0);
                scrollToBottom(cScrollView, chatList);
            } else if (msg.what == 2) {
                // Checked again here because more text may have arrived after the tick that posted
                // this message; only a complete match ends typing.
                if (middleBean.is_end && resultTotalStr.equals(resultShowStr)) {
                    mTimer.cancel();
                    yOffset = 0;
                    stringBuilder = new StringBuilder("");
                    // The finished text replaces the waiting text in the last row, so it stays
                    // after the adapter's streaming text is cleared with flag 1.
                    list.get(list.size() - 1).setComments(resultShowStr);
                    scrollToBottom(cScrollView, chatList);
                    resultShowStr = "";
                    startIndex = 0;
                    mTimer = null;
                    isStart = false;
                    isStartChat = false;
                    chatAdapter.setStr("", 1);
                }
            } else if (msg.what == 400) {
                list.get(list.size() - 1).setComments("AI君开小差啦，您可以重新开始");
                isStart = false;
                isStartChat = false;
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                stringBuilder = new StringBuilder("");
                resultShowStr = "";
                startIndex = 0;
                chatAdapter.setStr("", 1);
            } else if (msg.what == 1013) {
                isStart = false;
                isStartChat = false;
                // Drops both rows added by toAskQuestion, the waiting answer first and then the
                // question, before showing the points dialog.
                list.remove(list.size() - 1);
                list.remove(list.size() - 1);
                chatAdapter.setStr("", 1);
                showJifen(errorInfo);
            } else if (msg.what == 1014) {
                // Message 400 writes the failure into the waiting row and resets the typing state.
                timeHandler.sendEmptyMessage(400);
                ToastHelper.showCenterToast("数据错误");
            }
        }
    };

    private String errorInfo = "";

    /**
     * Shared by the header buttons, the send button and the two buttons of the exit dialog, told
     * apart by view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chat_jubao_tv:
                    // Reporting, clearing and sending all send the user to login first when no
                    // user id is cached.
                    if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        toLogin();
                    } else {
                        showFeedDialog();
                    }
                    break;
                case R.id.chat_clean_tv:
                    if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                        toLogin();
                    } else {
                        if(isStartChat){
                            ToastHelper.showCenterToast("回答问题中暂不可清空消息");
                        }else{
                            chatEt.setText("");
                            // Clearing rebuilds the list and a new adapter, so only the greeting
                            // row is left.
                            initChatList();
                        }
                    }
                    break;
                case R.id.sendfrg_btn:
                    // Taps that come too quickly are ignored, which keeps a double tap from
                    // sending the same question twice.
                    if (IsAvailable.isNotFastClick()) {
                        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                            toLogin();
                        } else {
                            if (TextUtils.isEmpty(chatEt.getText().toString())) {
                                ToastHelper.showCenterToast("发送内容不能为空");
                            } else {
                                if (isStartChat) {
                                    ToastHelper.showCenterToast("回答问题中暂不可发送消息");
                                } else {
                                    if (isStart) {
                                        ToastHelper.showCenterToast("回答问题中暂不可发送消息");
                                    } else {
                                        // The flag is set before the request starts, so a second
                                        // tap during the network delay hits the busy toast.
                                        isStartChat = true;
                                        getChatData(chatEt.getText().toString());
                                    }
                                }
                            }
                        }
                    }
                    break;
                case R.id.exit_user_app:
                    dialogs.dismiss();
                    // Exit ends the whole process instead of finishing only this activity.
                    System.exit(0);
                    break;
                case R.id.know_user_app:
                    dialogs.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private void setRadioListener() {
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each tab other than this screen's own first checks tab_chatrb_ms again so this
                // screen keeps its tab selected; that check calls the listener again with
                // tab_chatrb_ms, which falls to the default branch and does nothing.
                switch (i) {
                    case R.id.tab_chatrb_as:
                        mainRadioGroup.check(R.id.tab_chatrb_ms);
                        toIntent(MainActivity.class);
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_chatrb_bs:
                        mainRadioGroup.check(R.id.tab_chatrb_ms);
                        toIntent(ToolActivity.class);
                        overridePendingTransition(0, 0);
                        break;
                    case R.id.tab_chatrb_cs:
                        mainRadioGroup.check(R.id.tab_chatrb_ms);
                        if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                            // Without a cached user id, the third tab opens login instead and
                            // keeps the normal activity transition.
                            toIntent(LoginActivity.class);
                        } else {
                            toIntent(MyVoiceActivity.class);
                            overridePendingTransition(0, 0);
                        }
                        break;
                    case R.id.tab_chatrb_ds:
                        mainRadioGroup.check(R.id.tab_chatrb_ms);
                        toIntent(MyActivity.class);
                        overridePendingTransition(0, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showFeedDialog() {
        // A new dialog is built on each tap; submitting only closes it and shows the success
        // dialog, and the entered content is not used here.
        feedDialog = new DialogFeed(activity);
        feedDialog.showWarn();
        feedDialog.setOnClick(new DialogFeed.OnClick() {
            @Override
            public void onClick(String content) {
                feedDialog.dismiss();
                showFeedSuc();
            }
        });
    }

    private void showFeedSuc() {
        DialogJubaoSuc dialog = new DialogJubaoSuc(activity);
        dialog.showWarn();
        dialog.setOnClick(new DialogJubaoSuc.OnClick() {
            @Override
            public void onClose() {
                dialog.dismiss();
            }
        });
    }

    private void toIntent(Class t) {
        Intent intent = new Intent(activity, t);
        startActivity(intent);
    }

    private void toLogin() {
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        // come_from 2 is passed as an extra to LoginActivity each time login is opened from this
        // screen.
        loginIntent.putExtra("come_from", 2);
        startActivity(loginIntent);
    }

    private void initChatList() {

        // Three preset prompts passed to the adapter; picking one goes through onExcuteCheck with
        // the same login and busy checks as the send button.
        neizhiData = new ArrayList<>();
        NeizhiExpBean bean = new NeizhiExpBean();
        bean.setPrompt("过年被逼相亲怎么办?");
        NeizhiExpBean bean1 = new NeizhiExpBean();
        bean1.setPrompt("简单的描述量子力学原因");
        NeizhiExpBean bean2 = new NeizhiExpBean();
        bean2.setPrompt("写一个小作文");
        neizhiData.add(bean);
        neizhiData.add(bean1);
        neizhiData.add(bean2);

        list = new ArrayList<>();
        chatData = new ArrayList<>();
        ChatBean chat3 = new ChatBean();
        chat3.setRole("assistant");
        chat3.setCome_from(1);
        chat3.setTime(DateUtils.getCurrentYmdhms());
        chat3.setComments("你好，我是您的专属AI助理");
        list.add(chat3);

        // Every call replaces both the list and the adapter, so any earlier rows and their
        // streaming state are dropped.
        chatAdapter = new ChatAdapter(activity, list, neizhiData);
        chatList.setAdapter(chatAdapter);

        chatAdapter.setOnInItemClickListener(new ChatAdapter.OnInItemClickListener() {
            @Override
            public void onExcuteCheck(String tx) {
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    toLogin();
                } else {
                    if (isStartChat) {
                        ToastHelper.showCenterToast("回答问题中暂不可发送消息");
                    } else {
                        if (isStart) {
                            ToastHelper.showCenterToast("回答问题中暂不可发送消息");
                        } else {
                            isStartChat = true;
                            getChatData(tx);
                        }
                    }
                }
            }
        });

        chatAdapter.setOnItemClick(new ChatAdapter.OnItemClick() {
            @Override
            public void toPeiyin(int position) {
                // Position 0 is the greeting, so it never opens the voice page.
                if (position == 0) {
                    return;
                }
                // Only assistant rows, whose come_from is 1, can be sent on; user rows do nothing.
                if (list.get(position).getCome_from() == 1) {//AI回复
                    // AppManager's finishAppoint is called for MainActivity before a new one may
                    // be started with the row text.
                    AppManager.get().finishAppoint(MainActivity.class);
                    //查看用户配音字数设置
                    SetVoiceBean bean = UserInfoSp.getObject(activity, SetVoiceBean.class);
                    DialogToVoice dialog = new DialogToVoice(activity);
                    if (bean != null) {
                        // The limit is the word count from the stored voice settings, or 500
                        // without them; a 600-character answer with no settings shows the dialog
                        // with 0 instead of opening the page.
                        if (list.get(position).getComments().length() < bean.getWord_count()) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("et_content", list.get(position).getComments());
                            startActivity(intent);
                        } else {
                            dialog.showWarn(bean.getWord_count());
                        }
                    } else {
                        if (list.get(position).getComments().length() < 500) {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("et_content", list.get(position).getComments());
                            startActivity(intent);
                        } else {
                            dialog.showWarn(0);
                        }
                    }
                    // Choosing to go on from the dialog opens the page with the full text anyway,
                    // ignoring the limit.
                    dialog.setOnClick(new DialogToVoice.OnClick() {
                        @Override
                        public void toVoice() {
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.putExtra("et_content", list.get(position).getComments());
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }


    private void showJifen(String msg) {
        ToastChaDialog dialog = new ToastChaDialog(activity);
        dialog.showWarn(msg, 1);
        // The recharge page opens when the message dialog is dismissed.
        dialog.onDismiss(new ToastChaDialog.OnDismiss() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(activity, VipJifenActivity.class);
                activity.startActivity(intent);
            }
        });
    }

    private void getIsVip() {
        Map<String, String> maps = new HashMap<>();
        maps.put("id_user", SharePManager.getCachedUserid());
        maps.put("versions", getString(R.string.update_version));
        LogUtil.log(maps.toString());
        RxManager rxManager = new RxManager();
        // The singleton's base URL is set before the request, so isVip is built against it.
        RetrofitManagers.getInstance().setHEADER_URL("https://chat.example/peiyin_doudi/");
        rxManager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance().getRequestService()
                .isVip(maps), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                // On success the member flag, end time and member type are cached; errors are
                // ignored and the cached values are kept.
                if (vipBean != null) {
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean error) {

            }
        }));
    }

    private void setImmersionBar() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .setOnKeyboardListener(new OnKeyboardListener() {
                    @Override
                    public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                        // While the keyboard is up, the tab bar is hidden and the list scrolls so
                        // the latest rows stay above the input.
                        if (isPopup) {
                            mainRadioGroup.setVisibility(View.GONE);
                            scrollToBottom(cScrollView, chatList);
                        } else {
                            mainRadioGroup.setVisibility(View.VISIBLE);
                        }
                    }
                }).init();
    }

    Handler handler;

    /**
     * Posting to the main-thread queue lets the scroll run after pending layout, so the measured
     * heights include the newest text.
     */
    public void scrollToBottom(final ScrollView scroll, final View inner) {

        if (handler == null) {
            handler = new Handler();
        }

        handler.post(() -> {
            if (scroll == null || inner == null) {
                return;
            }
            // 内层高度超过外层
            int offset = inner.getMeasuredHeight() - scroll.getHeight();
            if (offset < 0) {
                offset = 0;
            }
            int off = offset + yOffset;
            scroll.smoothScrollBy(0, off);
        });
    }


    /**
     * Added to each scroll distance; the code shown only ever sets it to 0.
     */
    int yOffset;


    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen.
        showExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharePManager.setIS_INIT_Chat(false);
        if (realEventSource != null) {
            realEventSource.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Drops any queued prefix or finish messages, so none reaches the adapter after the screen
        // is gone.
        timeHandler.removeCallbacksAndMessages(null);
    }

    private void showExit() {
        dialogs = new Dialog(activity, R.style.Dialog);
        View inflate = View.inflate(activity, R.layout.dialog_exit_lay, null);
        TextView exit = (TextView) inflate.findViewById(R.id.exit_user_app);
        TextView know = (TextView) inflate.findViewById(R.id.know_user_app);
        exit.setOnClickListener(click);
        know.setOnClickListener(click);
        // The dialog cannot be dismissed with back or an outside tap, so the user must choose exit
        // or stay.
        dialogs.setCancelable(false);
        dialogs.setContentView(inflate);
        dialogs.show();
    }

}
