/*
 * Bottom comment bar that switches between a text editor, a "more" panel holding either a menu or
 * a picture picker, and a page picker, and keeps them in step with the soft keyboard. The layout
 * is inflated in the constructor, but the view fields are only looked up in initViews from
 * onFinishInflate, so every public method needs that step to have run first. A global layout
 * listener infers keyboard visibility into keyboardShown. That flag, together with the two panels'
 * visibility, decides whether the send button or the page indicator shows, whether Back is
 * consumed, and what isPanelsClosed reports.
 */
package com.duowan.bbs.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.bbs.R2;
import com.duowan.bbs.activity.SelectFriendActivity;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

public class CommentView extends FrameLayout {
    private View commentContainer;

    private EditText commentEdit;
    private Button sendButton;
    private TextView badgeView;
    private TextView pageIndicator;
    private View moreView;
    private AddPicView addPicView;
    private CommentPageView pageView;
    private View menuView;
    private OnCommentListener commentListener;
    private OnSelectPageListener pageListener;
    /**
     * Written only by the global layout listener on each layout pass; read by isPanelsClosed and
     * dispatchKeyEvent.
     */
    private boolean keyboardShown;

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R2.layout.comment_view, this, true);
    }

    public void setOnCommentListener(OnCommentListener listener) {
        this.commentListener = listener;
    }


    public void setOnSelectPageListener(OnSelectPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Setting null empties the editor, which fires the text watcher and disables the send button;
     * the picker's selected pictures are reset too.
     */
    public void clearInput() {
        commentEdit.setText(null);
        addPicView.reset();
    }

    public ArrayList<ImageItem> getSelectedPicList() {
        return addPicView.getSelectedPicList();
    }

    public String getText() {
        return commentEdit.getText().toString();
    }

    /**
     * The page count passed to pageView is what later decides whether tapping the indicator opens
     * the picker, since it only opens for more than one page.
     */
    public void updatePageInfo(int currentPage, int totalPage) {
        pageIndicator.setText(getResources().getString(R2.string.comment_thread_page, currentPage, totalPage));
        pageView.setPages(currentPage, totalPage);
    }

    public void setSelectedPics(ArrayList<ImageItem> pics) {
        addPicView.setSelectedPicList(pics);
    }

    public void mentionFriend(GetFriendVar.FriendItem item) {
        insertAtName(item.username);
    }

    /**
     * Hides the keyboard, then restores the comment row if either panel had replaced it, so the
     * bar returns to its plain state.
     */
    public void hidePanels() {
        hideSoftKeyboard();
        if (moreView.getVisibility() == View.VISIBLE) {
            commentContainer.setVisibility(View.VISIBLE);
            moreView.setVisibility(GONE);
        }
        if (pageView.getVisibility() == VISIBLE) {
            commentContainer.setVisibility(View.VISIBLE);
            pageView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the keyboard is down and neither the more panel nor the page picker is
     * visible.
     */
    public boolean isPanelsClosed() {
        return !keyboardShown && moreView.getVisibility() != VISIBLE && pageView.getVisibility() != VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        commentContainer = findViewById(R2.id.rl_comment_view);
        pageView = (CommentPageView) findViewById(R2.id.comment_page_view);
        // The picker always closes and the comment row comes back; only a changed page rewrites
        // the indicator and reaches pageListener, so re-picking the current page is silent.
        pageView.setOnSelectPageListener(new CommentPageView.SelectPageListener() {
            @Override
            public void onSelectPage(int selectedPage, boolean isPageChanged) {
                commentContainer.setVisibility(View.VISIBLE);
                pageView.setVisibility(View.GONE);
                if (isPageChanged) {
                    pageIndicator.setText(getResources().getString(R2.string.comment_thread_page, selectedPage, pageView.getTotalPage()));
                    if (pageListener != null) {
                        pageListener.onPageSelected(selectedPage);
                    }
                }
            }
        });
        findViewById(R2.id.fl_menu).setOnClickListener(clickListener);
        badgeView = (TextView) findViewById(R2.id.tv_comment_badge);
        badgeView.setVisibility(View.GONE);
        commentEdit = (EditText) findViewById(R2.id.et_comment);
        commentEdit.setOnTouchListener(touchListener);
        commentEdit.addTextChangedListener(textWatcher);
        sendButton = (Button) findViewById(R2.id.btn_comment);
        sendButton.setOnClickListener(clickListener);
        pageIndicator = (TextView) findViewById(R2.id.tv_comment_page);
        pageIndicator.setOnClickListener(clickListener);
        moreView = findViewById(R2.id.fl_more_view);
        moreView.setVisibility(View.GONE);
        menuView = findViewById(R2.id.comment_menu_view);
        findViewById(R2.id.tv_comment_talk).setOnClickListener(clickListener);
        findViewById(R2.id.tv_comment_emotion).setOnClickListener(clickListener);
        findViewById(R2.id.tv_comment_pic).setOnClickListener(clickListener);
        findViewById(R2.id.tv_quick_comment).setOnClickListener(clickListener);
        findViewById(R2.id.tv_comment_at).setOnClickListener(clickListener);
        addPicView = (AddPicView) findViewById(R2.id.add_pic_view);
        addPicView.setAddPicViewCallback(new AddPicView.Callback() {
            @Override
            public void onPicClick(ImageItem item) {

            }

            @Override
            public void onPicDelete(ImageItem item) {

            }

            // Mirrors the picture count on the badge, for example 3 shows "3", and 0 hides it.
            @Override
            public void onPicCountChanged(int count) {
                if (count > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(String.valueOf(count));
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        });
        // The keyboard height is estimated as the root height minus the visible frame height, and
        // more than a quarter of the root counts as shown. For example, a root of 1920 with a
        // frame from 0 to 1100 gives 820, which is above 480, so keyboardShown becomes true.
        // Re-runs on every layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The context must be an Activity for this cast.
                Activity a = (Activity) getContext();
                a.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = getRootView().getHeight() - (r.bottom - r.top);
                keyboardShown = keypadHeight > getRootView().getHeight() / 4;
                updateBottomBar(keyboardShown);
            }
        });
    }

    /**
     * Back is consumed only while the keyboard or a panel is open, so the first Back closes them;
     * otherwise the key goes to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                (keyboardShown || moreView.getVisibility() == VISIBLE || pageView.getVisibility() == VISIBLE)) {
            hidePanels();
            consumed = true;
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    public interface OnCommentListener {
        void onCommentClick();
    }

    public interface OnSelectPageListener {
        void onPageSelected(int selectedPage);
    }

    /**
     * Keeps the send button enabled only while the editor holds text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 输入改变后，更新按钮的显示
            if (!TextUtils.isEmpty(commentEdit.getText().toString())) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setEnabled(false);
            }
        }
    };

    /**
     * On finger-up, opens the editor and closes the more panel. Returning false leaves the
     * EditText to handle the touch itself, such as focus and cursor placement.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                openEditor();
            }
            return false;
        }
    };

    /**
     * Dispatches by view id; the menu button, send button, page indicator and menu entries all
     * share this listener.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R2.id.fl_menu) {
                toggleMorePanel();
            } else if (v.getId() == R2.id.btn_comment) {
                // 先收起软键盘和面板，再做其他操作
                hidePanels();
                if (commentListener != null) {
                    commentListener.onCommentClick();
                }
            } else if (v.getId() == R2.id.tv_comment_page) {
                // 当前只有一页，不弹出面板
                if (pageView.getTotalPage() > 1) {
                    // The comment row and the page picker replace each other; syncWheel is called
                    // after the picker becomes visible.
                    commentContainer.setVisibility(View.GONE);
                    pageView.setVisibility(View.VISIBLE);
                    pageView.syncWheel();
                }
            } else if (v.getId() == R2.id.tv_comment_talk) {
                // 语音输入，暂不处理

            } else if (v.getId() == R2.id.tv_comment_emotion) {
                // 表情，暂不处理

            } else if (v.getId() == R2.id.tv_comment_pic) {
                // 发表图片

                showPicPanel();
            } else if (v.getId() == R2.id.tv_quick_comment) {
                // 快速回复
                openEditor();
            } else if (v.getId() == R2.id.tv_comment_at) {
                // 插入@

                SelectFriendActivity.start(getContext());
            }
        }
    };

    /**
     * When the panel is closed, the keyboard is hidden and the panel appears 100 ms later, always
     * showing the menu. When it is open, the first tap from the picture picker goes back to the
     * menu, and a tap from the menu closes the panel.
     */
    private void toggleMorePanel() {
        if (moreView.getVisibility() == View.GONE) {
            // 先关闭软键盘，然后再显示moreView
            hideSoftKeyboard();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    moreView.setVisibility(VISIBLE);
                    // 每次打开更多面板的时候都显示菜单面板
                    showMenuPanel();
                }
            }, 100);
        } else {
            if (addPicView.getVisibility() == VISIBLE) {
                showMenuPanel();
            } else {
                moreView.setVisibility(GONE);
            }
        }
    }

    /**
     * The menu and the picture picker share the more panel, and exactly one of them is visible
     * after this or showMenuPanel.
     */
    private void showPicPanel() {
        menuView.setVisibility(GONE);
        addPicView.setVisibility(VISIBLE);
    }

    private void showMenuPanel() {
        menuView.setVisibility(VISIBLE);
        addPicView.setVisibility(GONE);
    }

    /**
     * Only called from the layout listener, so changing the more panel's visibility is reflected
     * here on the layout pass it triggers.
     */
    private void updateBottomBar(boolean showSoftKeyboard) {
        if (!showSoftKeyboard && moreView.getVisibility() != VISIBLE) {
            // 软键盘和更多面板都收起时显示页码，否则显示发送按钮
            sendButton.setVisibility(GONE);
            pageIndicator.setVisibility(VISIBLE);
        } else {
            sendButton.setVisibility(VISIBLE);
            pageIndicator.setVisibility(GONE);
        }
    }

    /**
     * Shows the keyboard and closes the more panel, so the two are never requested open together.
     */
    private void openEditor() {
        showSoftKeyboard();
        if (moreView.getVisibility() == VISIBLE) {
            moreView.setVisibility(GONE);
        }
    }

    private void showSoftKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // Focus goes to commentEdit first so the keyboard that opens types into it.
            commentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    public void hideSoftKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            commentEdit.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the editor's window token, so the keyboard is hidden for this window regardless
            // of which view had focus.
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    private void insertAtName(String name) {
        int start = commentEdit.getSelectionStart();
        String atName = "@" + name + " ";
        SpannableString ss = new SpannableString(atName);// 定义spanableString 把@用户名加入进来
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R2.color.comment_thread_at_color)), 0,
                atName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commentEdit.getEditableText().insert(start, ss);
    }
}
