/*
 * Holds constants, each equal to the R value of the same-named resource in this package, grouped
 * like R into colours, drawables, ids, layouts and strings. Code that uses R2 therefore gets
 * exactly the R ids.
 */
package com.duowan.login;

/**
 * Resource ids of the login module under the names its code uses: each is the R value of the same resource.
 */
public final class R2 {
    /**
     * Every field is a static final copied from R. A changed resource id needs no edit here, but
     * renaming or removing a resource makes this class fail to compile.
     */
    public static final class color {
        public static final int activity_activate_user_bg = R.color.activity_activate_user_bg;
        public static final int login_popup_bg = R.color.login_popup_bg;
        public static final int register_login_hint_color = R.color.register_login_hint_color;
    }
    public static final class drawable {
        public static final int login_delete = R.drawable.login_delete;
    }
    /**
     * View ids, used the same way as R.id; each one must exist in a layout of this package.
     */
    public static final class id {
        public static final int btn_submit = R.id.btn_submit;
        public static final int divider = R.id.divider;
        public static final int et_email = R.id.et_email;
        public static final int et_nickname = R.id.et_nickname;
        public static final int fl_popup = R.id.fl_popup;
        public static final int iv_avatar = R.id.iv_avatar;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_current = R.id.iv_current;
        public static final int iv_edit = R.id.iv_edit;
        public static final int ll_account = R.id.ll_account;
        public static final int ll_account_item = R.id.ll_account_item;
        public static final int ll_logout = R.id.ll_logout;
        public static final int rl_account_add = R.id.rl_account_add;
        public static final int tv_cancel = R.id.tv_cancel;
        public static final int tv_confirm = R.id.tv_confirm;
        public static final int tv_edit = R.id.tv_edit;
        public static final int tv_female = R.id.tv_female;
        public static final int tv_gender = R.id.tv_gender;
        public static final int tv_male = R.id.tv_male;
        public static final int tv_nickname = R.id.tv_nickname;
    }
    /**
     * Layout resources, mirrored one for one from R.layout.
     */
    public static final class layout {
        public static final int account_manager_item_view = R.layout.account_manager_item_view;
        public static final int activity_account_manager = R.layout.activity_account_manager;
        public static final int activity_activate_user = R.layout.activity_activate_user;
        public static final int popup_gender = R.layout.popup_gender;
        public static final int popup_switch_account = R.layout.popup_switch_account;
    }
    /**
     * String resources, mirrored one for one from R.string.
     */
    public static final class string {
        public static final int account_manager_delete = R.string.account_manager_delete;
        public static final int account_manager_edit = R.string.account_manager_edit;
        public static final int female = R.string.female;
        public static final int male = R.string.male;
    }
}
