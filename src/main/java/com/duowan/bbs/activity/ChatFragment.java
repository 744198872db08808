/*
 * Shows a one-to-one chat with another forum user, reading that user's ids and name from the
 * fragment arguments. Message pages are requested through BbsApi.getChatMessages and arrive as
 * GetChatResult events on the main thread. These are reversed and handed to the base class's
 * onLoadResult. The footer holds an input box whose send action builds a ChatItem and posts it
 * with BbsApi.sendChatMessage. The item is only appended to the list when the matching
 * ChatUserResult event reports success. A global layout listener tracks soft keyboard visibility
 * to scroll to the newest message, and touching the list hides the keyboard.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.ChatAdapter;
import com.duowan.bbs.comm.GetChatReq;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.result.ChatUserResult;
import com.duowan.bbs.result.GetChatResult;
import com.duowan.bbs.util2.BbsUtils;
import com.duowan.login.CurrentAccount;

import java.util.ArrayList;
import java.util.Collections;

public class ChatFragment extends BaseRecyclerViewFragment {

    private int yyUid;
    /**
     * The other party's forum uid. It is sent with every page request, stamped on outgoing items
     * as the talker, and used to filter send results.
     */
    private int bbsUid;
    private String username;
    private int msgId;
    /**
     * The server's message count from the last successful page load, reported to the base class
     * through getMinItemCount.
     */
    private int totalCount;

    private EditText etChat;
    private Button btnSend;
    /**
     * Last detected keyboard state. Only a change from this value triggers action, so repeated
     * layout passes with the keyboard open do not keep scrolling.
     */
    private boolean keyboardShown;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the send button is enabled exactly while the box holds at
            // least one character.
            final String content = etChat.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                btnSend.setEnabled(true);
            } else {
                btnSend.setEnabled(false);
            }
        }
    };

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // A Bundle with these keys must be set by the caller, because newInstance attaches no
        // arguments.
        yyUid = this.getArguments().getInt("com.duowan.bbs.yyuid");
        bbsUid = this.getArguments().getInt("com.duowan.bbs.bbsuid");
        msgId = this.getArguments().getInt("com.duowan.bbs.msgid");
        username = this.getArguments().getString("com.duowan.bbs.username");
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.chat_bg_color);
        // Pull-to-refresh is turned off for the chat list.
        setRefreshEnabled(false);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                Activity activity = (Activity) getContext();
                View decorView = activity.getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(r);

                int height = view.getRootView().getHeight();
                int visibleHeight = r.bottom - r.top;

                // The keyboard counts as shown when more than a quarter of the root height is
                // hidden. For example, with a root of 1920 and a visible frame of 1100, the
                // difference 820 exceeds 480, so it is shown. With a visible frame of 1800, the
                // difference is 120, so it is not.
                boolean isShown = height - visibleHeight > height / 4;
                if (keyboardShown != isShown) {
                    keyboardShown = isShown;
                    if (keyboardShown) {
                        // Scrolling only on the hidden-to-shown transition keeps the latest
                        // message visible above the keyboard.
                        scrollToBottom();
                    }
                }
            }
        });

        view.findViewById(R.id.recycler_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (keyboardShown) {
                    hideKeyboard();
                }
                // Returning false leaves the touch to the RecyclerView, so scrolling still works
                // while the keyboard is dismissed.
                return false;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new ChatAdapter(getActivity());
    }

    @Override
    public void initFooterView() {
        super.initFooterView();
        // With attachToRoot true, inflate returns footerLayout itself, so the lookups below search
        // the whole footer.
        View chatBox = LayoutInflater.from(getActivity()).inflate(R.layout.chat_box_view, footerLayout, true);
        etChat = (EditText) chatBox.findViewById(R.id.et_chat);
        etChat.addTextChangedListener(textWatcher);
        etChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send key goes through the same path as the button.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        btnSend = (Button) chatBox.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        footerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPageSize() {
        return GetChatReq.PAGE_SIZE;
    }

    @Override
    public void loadData(int page, boolean refresh) {
        BbsApi.getChatMessages(yyUid, bbsUid, page, refresh);
    }

    @Override
    public int getMinItemCount() {
        // Uses the total from the last successful load, or 0 before any succeeds.
        return totalCount;
    }

    public void onEventMainThread(GetChatResult event) {
        // Events can arrive after the fragment is detached. They are ignored then, since the code
        // below needs an Activity.
        if (getActivity() == null) {
            return;
        }

        ArrayList<GetChatVar.ChatItem> items = null;
        if (event.isSuccess()) {
            items = event.response.Variables.rs.dailogMsgList;
            totalCount = event.response.Variables.rs.dailogMsgNum;
        }
        if (items != null) {
            // Reverses the page in place before it reaches the adapter.
            Collections.reverse(items);
        }
        // The request's msgid is passed as the page. needLogin is only read when a response object
        // exists, so a failed request with no body reports false.
        onLoadResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.msgid, items, 3);
        if (event.isSuccess()) {
            // A successful first request (msgid 0 or 1) with no items switches to state 2 rather
            // than leaving an empty list.
            if (event.request.msgid <= 1 && (items == null || items.size() == 0)) {
                setState(2);
            }
        }
    }

    private void sendMessage() {
        // The box is cleared before the request goes out. The item is not shown locally here and
        // appears only when the ChatUserResult handler adds it.
        final String content = etChat.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            etChat.setText(null);
            GetChatVar.ChatItem item = new GetChatVar.ChatItem();
            item.content = content;
            // Send time is stored in whole seconds, so 5999 ms becomes 5.
            item.send_time = System.currentTimeMillis() / 1000;
            item.msg_status = GetChatVar.ChatItem.SEND_STATUS;
            item.spk_bbsuid = CurrentAccount.getCurrent().getUserId();
            item.spk_avatar = BbsUtils.avatarUrl(CurrentAccount.getCurrent().getUserId(), "middle");
            item.talker_bbsuid = bbsUid;
            item.talker_bbsusername = username;
            BbsApi.sendChatMessage(item);
        }
    }

    public void onEventMainThread(ChatUserResult event) {
        if (getActivity() == null) {
            return;
        }
        // Send results are delivered to every listening chat screen. Comparing the talker uid
        // keeps only those for this conversation.
        if (event.request.chatItem.talker_bbsuid != bbsUid) {
            return;
        }

        if (event.isSuccess()) {
            addItem(event.request.chatItem);
        } else {
            // Prefers the server's message text and falls back to the generic chat_failed string.
            // The typed text was already cleared in sendMessage.
            if (event.response != null && event.response.Message != null && event.response.Message.messagestr != null) {
                Toast.makeText(getActivity(), event.response.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.chat_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void hideKeyboard() {
        // Does nothing when detached. Otherwise it focuses the input and uses its window token to
        // close the keyboard.
        Activity a = (Activity) getContext();
        if (a != null) {
            etChat.requestFocus();
            InputMethodManager imm = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }
}
