/*
 * Lets the user write a new forum thread or edit an existing post, and which one depends on the
 * factory that built it: a non-zero forum id means publish, and a thread id means edit. In edit
 * mode onViewCreated requests the post through BbsApi, and the EventBus handler then fills in the
 * title, rich content, picture list and category. Submitting runs a chain of callbacks: it uploads
 * pictures that have local paths, deletes server attachments the user removed, and then publishes
 * or edits with the final attachment id list. Each step runs only if the one before it succeeded.
 * The picture panel, the category panel and the soft keyboard share screen space, so opening one
 * closes the others. keyboardVisible is refreshed on each layout pass and decides whether a tap in
 * a text field brings the keyboard back.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R2;
import com.duowan.bbs.comm.DeleteAttachReq;
import com.duowan.bbs.comm.EditPostReq;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.PublishThreadReq;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.config.ApiUrls;
import com.duowan.bbs.request.BbsApi;
import com.duowan.bbs.request.BbsApi.Callback;
import com.duowan.bbs.result.DeleteAttachResult;
import com.duowan.bbs.result.EditPostResult;
import com.duowan.bbs.result.PostResult;
import com.duowan.bbs.result.PublishThreadResult;
import com.duowan.bbs.result.UploadAttachResult;
import com.duowan.bbs.widget.AddPicView;
import com.duowan.bbs.widget.ImageEditText;
import com.duowan.bbs.widget.SelectThreadTypeView;
import com.duowan.bbs.widget.ToastHelper;
import com.duowan.login.CurrentAccount;
import com.duowan.login.LoginManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ComposeThreadFragment extends BaseFragment {

    /**
     * Non-zero only for a new thread; publish() and showError() test it to choose between
     * publishing and editing.
     */
    private int forumId;
    private int typeId;
    private boolean typeRequired;

    /**
     * Non-zero only in edit mode; together with postId it identifies the post to load and the
     * PostResult event to accept.
     */
    private int threadId;
    private int postId;

    /**
     * Copied from the loaded post's first field; a value of 1 makes the title required when
     * editing, and it is returned in the edit result intent.
     */
    private int firstPost;
    /**
     * Server attachments of the post being edited; uploadAttachments() rebuilds their URLs to map
     * kept pictures back to aids and to find removed ones.
     */
    private ArrayList<ViewThreadVar.ForumAttachment> attachments;

    private ProgressDialogFragment progressDialog;

    private View composeButton;
    private View picButtonView;
    private TextView typeButton;
    private EditText titleEdit;
    private ImageEditText contentEdit;
    private TextView badgeView;
    private AddPicView addPicView;
    private SelectThreadTypeView threadTypeView;
    /**
     * Written by the global layout listener and read by the touch listener to decide whether to
     * reopen the keyboard.
     */
    private boolean keyboardVisible;
    /**
     * When a finger lifts in either text field while the keyboard is hidden, this closes any open
     * panel and shows the keyboard; returning false leaves the event to the EditText, so cursor
     * placement still happens.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (MotionEvent.ACTION_UP == event.getAction() && !keyboardVisible) {
                if (addPicView.getVisibility() == View.VISIBLE) {
                    addPicView.setVisibility(View.GONE);
                    picButtonView.setSelected(false);
                }
                if (threadTypeView.getVisibility() == View.VISIBLE) {
                    threadTypeView.setVisibility(View.GONE);
                    typeButton.setSelected(false);
                }
                showSoftInput();
            }
            return false;
        }
    };

    /**
     * These bundle keys must match the ones read in onAttach and onCreateView; types_keys and
     * types_values are parallel arrays of category ids and names.
     */
    public static ComposeThreadFragment newInstance(int forumId, int typeId, String[] types_keys, String[] types_values, boolean typeIdIsRequired) {
        ComposeThreadFragment fragment = new ComposeThreadFragment();
        Bundle args = new Bundle();
        args.putInt("fid", forumId);
        args.putInt("type_id", typeId);
        args.putStringArray("types_keys", types_keys);
        args.putStringArray("types_values", types_values);
        args.putBoolean("type_id_required", typeIdIsRequired);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves fid unset, so onAttach reads forumId as 0, which the rest of the fragment treats as
     * edit mode.
     */
    public static ComposeThreadFragment newEditInstance(int threadId, int postId) {
        ComposeThreadFragment fragment = new ComposeThreadFragment();
        Bundle args = new Bundle();
        args.putInt("tid", threadId);
        args.putInt("pid", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keys that are missing default to 0 or false, so a new-thread instance ends up with
        // threadId 0 and an edit instance with forumId 0.
        forumId = getArguments().getInt("fid", 0);
        typeId = getArguments().getInt("type_id", 0);
        typeRequired = getArguments().getBoolean("type_id_required", false);
        threadId = getArguments().getInt("tid", 0);
        postId = getArguments().getInt("pid", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R2.LayoutRes.fragment_compose_thread, container, false);
        view.findViewById(R2.id.iv_back).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R2.id.tv_title)).setText(threadId > 0 ? R2.StringRes.edit_thread_title : R2.StringRes.compose_thread_title);
        composeButton = view.findViewById(R2.id.tv_compose);
        // Stays disabled until the text watcher sees that the required fields are filled.
        composeButton.setEnabled(false);
        composeButton.setOnClickListener(clickListener);
        titleEdit = ((EditText) view.findViewById(R2.id.et_thread_title));
        titleEdit.addTextChangedListener(textWatcher);
        titleEdit.setOnTouchListener(touchListener);
        contentEdit = ((ImageEditText) view.findViewById(R2.id.et_thread_content));
        contentEdit.addTextChangedListener(textWatcher);
        contentEdit.setOnTouchListener(touchListener);
        view.findViewById(R2.id.iv_emotion).setOnClickListener(clickListener);

        view.findViewById(R2.id.iv_at).setOnClickListener(clickListener);
        picButtonView = view.findViewById(R2.id.iv_pic);
        badgeView = ((TextView) view.findViewById(R2.id.tv_badge));
        badgeView.setVisibility(View.GONE);
        view.findViewById(R2.id.fl_pic).setOnClickListener(clickListener);
        view.findViewById(R2.id.iv_video).setOnClickListener(clickListener);
        addPicView = (AddPicView) view.findViewById(R2.id.add_pic_view);
        addPicView.setAddPicViewCallback(new AddPicView.Callback() {
            @Override
            public void onPicClick(ImageItem item) {
                String path = item.path.startsWith("/") ? "file://" + item.path : item.path;
                contentEdit.insertImage(path);
            }

            @Override
            public void onPicDelete(ImageItem item) {
                String path = item.path.startsWith("/") ? "file://" + item.path : item.path;
                contentEdit.removeImage(path);
            }

            @Override
            public void onPicCountChanged(int count) {
                // A count of zero hides the badge instead of showing 0.
                if (count > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setText(String.valueOf(count));
                } else {
                    badgeView.setVisibility(View.GONE);
                }
            }
        });
        addPicView.setVisibility(View.GONE);

        typeButton = ((TextView) view.findViewById(R2.id.tv_select_type));
        typeButton.setOnClickListener(clickListener);
        threadTypeView = (SelectThreadTypeView) view.findViewById(R2.id.select_type_view);
        threadTypeView.setOnSelectTypeListener(new SelectThreadTypeView.OnSelectTypeListener() {
            @Override
            public void onSelected(int id, String name) {
                // Closes the panel and then records the chosen id, which submit() checks and the
                // publish or edit request sends.
                toggleTypePanel();
                typeId = id;
                typeButton.setText(name);
            }
        });
        threadTypeView.setVisibility(View.GONE);
        // Edit instances carry no types arrays, so the category button stays hidden until the
        // loaded post supplies categories.
        setupThreadTypes(getArguments().getStringArray("types_keys"), getArguments().getStringArray("types_values"));

        // Track whether the soft keyboard takes up a large part of the screen
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = view.getRootView().getHeight();
                // Example: with a 1920 px root and a visible frame 1000 px tall, keypadHeight is
                // 920, which is above 480, so the keyboard counts as shown.
                int keypadHeight = screenHeight - (rect.bottom - rect.top);
                keyboardVisible = keypadHeight > screenHeight / 4;
            }
        });

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every button first hides the keyboard, before its own action runs.
            hideSoftInput();
            String action = null;
            switch (view.getId()) {
                case R2.id.iv_back:
                    getActivity().onBackPressed();
                    break;

                case R2.id.tv_compose:
                    submit();
                    action = "发帖页_发送";
                    break;

                case R2.id.iv_emotion:

                    break;

                case R2.id.iv_at:
                    SelectFriendActivity.start(getActivity());
                    action = "发帖页_at";
                    break;

                case R2.id.fl_pic:
                    togglePicPanel();
                    action = "发帖页_图片";
                    break;

                case R2.id.iv_video:

                    break;

                case R2.id.tv_select_type:
                    toggleTypePanel();
                    // Posted with the same 100 ms delay that toggleTypePanel uses to show the
                    // panel, so the stored selection is restored once the panel is shown.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            threadTypeView.restoreSelection();
                        }
                    }, 100);
                    action = "发帖页_选择主题分类";
                    break;
            }
        }

    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A title is required for a new thread and for the first post of a thread, while
            // editing a reply needs only content. Example: with forumId 0 and firstPost 0, the
            // button is enabled as soon as the content is non-empty.
            boolean titleNeeded = forumId != 0 || firstPost == 1;
            if ((titleNeeded && TextUtils.isEmpty(titleEdit.getText())) || TextUtils.isEmpty(contentEdit.getText())) {
                composeButton.setEnabled(false);
            } else {
                composeButton.setEnabled(true);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so PostResult events are delivered
        // only while the view exists.
        EventBus.getDefault().register(this);
        if (threadId != 0) {
            progressDialog = ProgressDialogFragment.newInstance();
            // Request code 1 matches the branch in onActivityResult that finishes the activity.
            progressDialog.setTargetFragment(this, 1);
            progressDialog.showDialog(getActivity());
            BbsApi.getPost(new GetPostReq(threadId, postId));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(PostResult result) {
        // EventBus hands every PostResult to every registered subscriber, so results for other
        // thread or post ids are dropped here.
        if (result.request.tid != threadId || result.request.pid != postId) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismissSafely();
        }
        if (!result.isSuccess()) {
            if (result.response != null && result.response.Message != null) {
                ToastHelper.makeText(getContext(), result.response.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {
                ToastHelper.makeText(getContext(), R2.StringRes.load_error_subtitle, Toast.LENGTH_SHORT).show();
            }
            // A post that fails to load cannot be edited, so the screen closes after the error
            // toast.
            getActivity().finish();
        } else {
            // Set before the text fields are filled, so the text watcher already knows whether a
            // title is required when setText fires it.
            firstPost = result.response.Variables.first;
            HashMap<String, String> aidToUrl = new HashMap<>();
            attachments = result.response.Variables.imagelist;
            if (result.response.Variables.imagelist != null) {
                ArrayList<ImageItem> initialPics = new ArrayList<>();
                for (ViewThreadVar.ForumAttachment attach : result.response.Variables.imagelist) {
                    // The URL is the attachment's url plus its file part, with ApiUrls.baseUrl
                    // added when it is relative; uploadAttachments() repeats this rule, and both
                    // must produce the same string for kept pictures to map back to their aids.
                    String url = attach.url + attach.attachment;
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = ApiUrls.baseUrl + url;
                    }
                    initialPics.add(new ImageItem(url, false));
                    aidToUrl.put(attach.aid, url);
                }
                addPicView.setSelectedPicList(initialPics);
            }

            titleEdit.setText(result.response.Variables.subject);

            contentEdit.setRichText(result.response.Variables.message, aidToUrl);
            typeId = result.response.Variables.typeid;
            typeRequired = result.response.Variables.threadtypes != null ? result.response.Variables.threadtypes.required : false;
            if (result.response.Variables.threadtypes != null && result.response.Variables.threadtypes.types != null) {
                // Shows the current category name right away; setupThreadTypes then sets the text
                // again from its own list, falling back to the placeholder if typeId is not among
                // the keys.
                typeButton.setText(result.response.Variables.threadtypes.types.get(String.valueOf(typeId)));
                // Ids and names both come from the same map to build the parallel arrays
                // setupThreadTypes expects.
                setupThreadTypes(result.response.Variables.threadtypes.types.keySet().toArray(new String[0]), result.response.Variables.threadtypes.types.values().toArray(new String[0]));
            } else {
                setupThreadTypes(null, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 1001 returns the picker's full selected picture list, which replaces the current
            // one; 1002 returns a single friend to mention.
            if (requestCode == 1001) {
                ArrayList<ImageItem> selectedPicList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                addPicView.setSelectedPicList(selectedPicList);
            } else if (requestCode == 1002) {
                GetFriendVar.FriendItem friend = (GetFriendVar.FriendItem) data.getSerializableExtra("selected_friend");
                insertAtMention(friend.username);
            }
        }
        // Request code 1 is handled whatever the result code is, and it closes the activity.
        if (requestCode == 1) {
            getActivity().finish();
        }
    }

    /**
     * Checks the category and the login before any network work; without a yyuid the login screen
     * opens and nothing is sent. On failure, showError dismisses the progress dialog opened here.
     */
    private void submit() {
        hidePanels();
        if (typeId <= 0 && typeRequired) {
            ToastHelper.makeText(getActivity(), "请选择主题分类", R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CurrentAccount.getCurrent().hasYyuid()) {
            startActivity(LoginManager.getLoginIntent(getActivity()));
            return;
        }
        progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.showDialog(getActivity());
        uploadAttachments();
    }

    private void showError(Rsp rsp) {
        // Callbacks can arrive after the fragment is detached, and in that case nothing is shown.
        if (getActivity() == null) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismissSafely();
        }
        if (rsp != null && rsp.Message != null && rsp.Message.messagestr != null) {
            ToastHelper.makeText(getContext(), rsp.Message.messagestr, R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
        } else {
            // Without a server message, the fallback text depends on the mode: publishing when
            // forumId is non-zero, otherwise editing.
            ToastHelper.makeText(getContext(), forumId != 0 ? "发帖失败" : "编辑失败", R2.DrawableRes.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadAttachments() {

        // Maps each original attachment URL to its aid; the upload callback later adds entries
        // that map local paths to new aids.
        final HashMap<String, String> urlToAid = new HashMap<>();
        if (attachments != null) {
            for (ViewThreadVar.ForumAttachment attach : attachments) {
                String url = attach.url + attach.attachment;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = ApiUrls.baseUrl + url;
                }
                urlToAid.put(url, attach.aid);
            }
        }
        final ArrayList<ImageItem> selectedPics = addPicView.getSelectedPicList();
        // 上传新的图片，删除原图中减少的图片，上传完成后拿到返回aid列表，一起发送
        final HashSet<String> aidsToDelete = new HashSet<>(urlToAid.values());
        for (ImageItem item : selectedPics) {
            aidsToDelete.remove(urlToAid.get(item.path));
        }
        final String[] toDelete = aidsToDelete.toArray(new String[0]);
        final ArrayList<ImageItem> toUpload = new ArrayList<>();
        // Only bare absolute paths are new local files that need uploading; URLs stand for
        // existing attachments.
        for (ImageItem item : selectedPics) {
            if (item.path.startsWith("/")) {
                toUpload.add(item);
            }
        }

        final ArrayList<String> finalAids = new ArrayList<>();
        // With nothing to upload, every selected picture already exists, so its aid comes straight
        // from urlToAid. Otherwise the list is built in the upload callback once the new aids are
        // known.
        if (toUpload.size() == 0) {
            for (ImageItem item : selectedPics) {
                finalAids.add(urlToAid.get(item.path));
            }
        }
        final Callback<DeleteAttachResult> deleteCallback = new Callback<DeleteAttachResult>() {
            @Override
            public void onResult(DeleteAttachResult result) {
                if (result.isSuccess()) {
                    publish(finalAids);
                } else {
                    showError(result.response);
                }
            }
        };
        Callback<UploadAttachResult> uploadCallback = new Callback<UploadAttachResult>() {
            @Override
            public void onResult(UploadAttachResult result) {
                if (result.allUploaded) {
                    // result.paths is read as the new aids in the same order as toUpload, so index
                    // i pairs the i-th uploaded file with its aid.
                    for (int i = 0; i < result.paths.size(); ++i) {
                        urlToAid.put(toUpload.get(i).path, result.paths.get(i));
                    }
                    for (ImageItem item : selectedPics) {
                        finalAids.add(urlToAid.get(item.path));
                    }
                    // Deletion runs only after every upload has succeeded, and publishing runs
                    // only after deletion.
                    if (toDelete.length > 0) {
                        BbsApi.deleteAttachments(new DeleteAttachReq(threadId, postId, toDelete), deleteCallback);
                    } else {
                        publish(finalAids);
                    }
                } else {
                    showError(result.response);
                }
            }
        };

        // The chain starts from the first step that has work: upload, then delete, then publish
        // directly.
        if (toUpload.size() > 0) {
            BbsApi.uploadImages(toUpload, uploadCallback);
        } else if (toDelete.length > 0) {
            BbsApi.deleteAttachments(new DeleteAttachReq(threadId, postId, toDelete), deleteCallback);
        } else {
            publish(finalAids);
        }
    }

    /**
     * attachs must follow the order of the selected picture list, because index i of each is
     * paired to build pathMap, which maps editor image paths to aids for serializing the content.
     */
    private void publish(final ArrayList<String> attachs) {
        String title = titleEdit.getText().toString();
        final HashMap<String, String> pathMap = new HashMap<>();
        for (int i = 0; i < addPicView.getSelectedPicList().size(); i++) {
            ImageItem item = addPicView.getSelectedPicList().get(i);
            String path = item.path.startsWith("/") ? "file://" + item.path : item.path;
            pathMap.put(path, attachs.get(i));
        }
        String content = contentEdit.serializeAttachments(pathMap);

        if (forumId != 0) {
            BbsApi.publishThread(new PublishThreadReq(title, content, forumId, typeId, attachs), new Callback<PublishThreadResult>() {
                @Override
                public void onResult(PublishThreadResult result) {
                    if (result.isSuccess()) {
                        if (getActivity() != null) {
                            // On success the new thread opens and this screen closes; if the
                            // fragment has already detached, nothing happens.
                            ThreadActivity.startThread(getActivity(), result.response.Variables.tid);
                            getActivity().finish();
                        }
                    } else {
                        showError(result.response);
                    }
                }
            });
        } else {
            BbsApi.editPost(new EditPostReq(threadId, postId, title, content, typeId, attachs), new Callback<EditPostResult>() {
                @Override
                public void onResult(EditPostResult result) {
                    if (result.isSuccess()) {
                        if (getActivity() != null) {
                            // Returns the edited post's tid, pid and first flag to the calling
                            // activity together with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("tid", threadId);
                            intent.putExtra("pid", postId);
                            intent.putExtra("first", firstPost);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } else {
                        showError(result.response);
                    }
                }
            });
        }
    }

    /**
     * Hides the keyboard and both panels at once, and deselects their buttons, before a submit.
     */
    private void hidePanels() {
        hideSoftInput();
        if (addPicView.getVisibility() == View.VISIBLE) {
            addPicView.setVisibility(View.GONE);
            picButtonView.setSelected(false);
        }
        if (typeButton.getVisibility() == View.VISIBLE) {
            threadTypeView.setVisibility(View.GONE);
            typeButton.setSelected(false);
        }
    }

    /**
     * The panel appears 100 ms after the keyboard is hidden, but it is hidden at once. The picture
     * button's selected state flips on each call, and the type button is always deselected because
     * opening one panel closes the other.
     */
    private void togglePicPanel() {
        if (addPicView.getVisibility() == View.GONE) {
            hideSoftInput();
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPicView.setVisibility(View.VISIBLE);
                    threadTypeView.setVisibility(View.GONE);

                }
            }, 100);
        } else {
            addPicView.setVisibility(View.GONE);
        }
        picButtonView.setSelected(!picButtonView.isSelected());
        typeButton.setSelected(false);
    }

    /**
     * Puts key 0 with a placeholder name in front, so index 0 means no category, and the selection
     * falls back to 0 when typeId is not listed. Example: keys [5,7] with typeId 7 give lists
     * [0,5,7] and selection 2. Null or mismatched arrays hide the category button.
     */
    private void setupThreadTypes(String[] keys, String[] values) {
        if (keys != null && values != null && keys.length == values.length) {
            typeButton.setVisibility(View.VISIBLE);
            ArrayList<String> t_keys = new ArrayList<>(Arrays.asList(keys));
            t_keys.add(0, "0");
            ArrayList<String> t_values = new ArrayList<>(Arrays.asList(values));
            t_values.add(0, getResources().getString(R2.StringRes.select_thread_type));
            int selection = Math.max(0, t_keys.indexOf(String.valueOf(typeId)));
            typeButton.setText(t_values.get(selection));
            threadTypeView.setData(t_keys, t_values, selection);
        } else {
            typeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors togglePicPanel: the panel shows after a 100 ms delay, hides at once, flips the type
     * button's selected state and deselects the picture button.
     */
    private void toggleTypePanel() {
        if (threadTypeView.getVisibility() == View.GONE) {
            hideSoftInput();
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    threadTypeView.setVisibility(View.VISIBLE);
                    addPicView.setVisibility(View.GONE);
                }
            }, 100);

        } else {
            threadTypeView.setVisibility(View.GONE);
        }
        typeButton.setSelected(!typeButton.isSelected());
        picButtonView.setSelected(false);
    }

    /**
     * Does nothing without a focused view, because the input method calls need that view's window
     * token.
     */
    private void showSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }
        if (null != activity.getCurrentFocus()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Also returns quietly when no activity is attached or no view has focus.
     */
    private void hideSoftInput() {
        Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != activity.getCurrentFocus()) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Inserts the @ mention and a trailing space at the cursor in the mention color;
     * SPAN_INCLUSIVE_EXCLUSIVE keeps text typed right after the mention from taking on its color.
     */
    private void insertAtMention(String username) {
        int start = contentEdit.getSelectionStart();
        String text = "@" + username + " ";
        SpannableString content = new SpannableString(text);
        content.setSpan(new ForegroundColorSpan(getResources().getColor(R2.ColorRes.comment_thread_at_color)), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentEdit.getEditableText().insert(start, content);
    }

}
