/*
 * Gathers the Android resource ids used by the player screens into one constant holder, grouped by
 * kind: layouts, views, drawables, colors and strings, plus one extra color entry. Every field
 * except that extra one is copied from the generated R class of this package, so callers can write
 * ResourceIds.ViewIds.vhuya_btn_play instead of naming R directly. Each value is whatever R holds
 * when this class is initialized, and nothing here changes it afterwards. The holder has no
 * methods and no state beyond these static ints. A resource added under res gets an R entry on its
 * own, but it appears here only once a matching line is added to the right nested class.
 */
package com.duowan.vhuya;

/**
 * Declared final and holds no fields of its own; every value lives in one of the static nested
 * classes, so callers never need an instance.
 */
public final class ResourceIds {

    /**
     * Layout resource ids, each naming an XML layout that can be inflated or passed to
     * setContentView. The eight entries cover the activity and fragment screens, the portrait and
     * landscape controller views, the rate dropdown and the volume and brightness overlay.
     */
    public final static class LayoutIds {
        public final static int vhuya_fragment_activity = R.layout.vhuya_fragment_activity;
        public final static int vhuya_fragment_player = R.layout.vhuya_fragment_player;
        public final static int vhuya_fullscreen_activity = R.layout.vhuya_fullscreen_activity;
        public final static int vhuya_landscape_controller_view = R.layout.vhuya_landscape_controller_view;
        public final static int vhuya_player_activity = R.layout.vhuya_player_activity;
        public final static int vhuya_portrait_controller_view = R.layout.vhuya_portrait_controller_view;
        public final static int vhuya_rate_dropdown_view = R.layout.vhuya_rate_dropdown_view;
        public final static int vhuya_volume_brightness_view = R.layout.vhuya_volume_brightness_view;

    }

    /**
     * View ids for findViewById lookups inside the layouts above. A lookup returns null when the
     * id is not in the inflated hierarchy, so each id must be searched for in a layout that
     * declares it.
     */
    public final static class ViewIds {
        public final static int vhuya_barrage_bar = R.id.vhuya_barrage_bar;
        public final static int vhuya_barrage_color = R.id.vhuya_barrage_color;
        public final static int vhuya_bottom_bar = R.id.vhuya_bottom_bar;
        public final static int vhuya_btn_back = R.id.vhuya_btn_back;
        public final static int vhuya_btn_barrage = R.id.vhuya_btn_barrage;
        public final static int vhuya_btn_full_screen = R.id.vhuya_btn_full_screen;
        public final static int vhuya_btn_lock = R.id.vhuya_btn_lock;
        public final static int vhuya_btn_next = R.id.vhuya_btn_next;
        public final static int vhuya_btn_play = R.id.vhuya_btn_play;
        public final static int vhuya_btn_share = R.id.vhuya_btn_share;
        public final static int vhuya_btn_stop = R.id.vhuya_btn_stop;
        public final static int vhuya_cb_barrage = R.id.vhuya_cb_barrage;
        public final static int vhuya_control = R.id.vhuya_control;
        public final static int vhuya_et_barrage = R.id.vhuya_et_barrage;
        public final static int vhuya_fl_player_container = R.id.vhuya_fl_player_container;
        public final static int vhuya_fragment_container = R.id.vhuya_fragment_container;
        public final static int vhuya_iv_bg = R.id.vhuya_iv_bg;
        public final static int vhuya_iv_thumbnail = R.id.vhuya_iv_thumbnail;
        public final static int vhuya_ll_container = R.id.vhuya_ll_container;
        public final static int vhuya_ll_time = R.id.vhuya_ll_time;
        public final static int vhuya_ly_controll = R.id.vhuya_ly_controll;
        /**
         * vhuya_ly_seekbar, vhuya_seekbar and vhuya_seek are three distinct ids that resolve to
         * different ints, so looking up the wrong one finds a different view or none at all.
         */
        public final static int vhuya_ly_seekbar = R.id.vhuya_ly_seekbar;
        public final static int vhuya_progress_bar = R.id.vhuya_progress_bar;
        public final static int vhuya_rg_rate = R.id.vhuya_rg_rate;
        public final static int vhuya_seek = R.id.vhuya_seek;
        public final static int vhuya_seekbar = R.id.vhuya_seekbar;
        public final static int vhuya_send_barrage = R.id.vhuya_send_barrage;
        public final static int vhuya_text_speed = R.id.vhuya_text_speed;
        public final static int vhuya_text_url = R.id.vhuya_text_url;
        public final static int vhuya_top_bar = R.id.vhuya_top_bar;
        public final static int vhuya_tv_duration = R.id.vhuya_tv_duration;
        public final static int vhuya_tv_error_tip = R.id.vhuya_tv_error_tip;
        public final static int vhuya_tv_play_time = R.id.vhuya_tv_play_time;
        public final static int vhuya_tv_rate = R.id.vhuya_tv_rate;
        public final static int vhuya_tv_title = R.id.vhuya_tv_title;
        public final static int vhuya_txt_current_duration = R.id.vhuya_txt_current_duration;
        public final static int vhuya_txt_total_duration = R.id.vhuya_txt_total_duration;
        public final static int vhuya_video_view = R.id.vhuya_video_view;

    }

    /**
     * Drawable resource ids. Several come in groups of a plain icon, a selected icon and a
     * selector, as with full screen, non full screen, play, pause and the rate arrow. Which
     * drawables a selector combines is defined in its XML, not here.
     */
    public final static class DrawableIds {
        public final static int vhuya_barrage_bg = R.drawable.vhuya_barrage_bg;
        /**
         * Eight numbered selectors, vhuya_barrage_color_selector1 through 8, the same count as the
         * numbered barrage colors in ColorIds.
         */
        public final static int vhuya_barrage_color_selector1 = R.drawable.vhuya_barrage_color_selector1;
        public final static int vhuya_barrage_color_selector2 = R.drawable.vhuya_barrage_color_selector2;
        public final static int vhuya_barrage_color_selector3 = R.drawable.vhuya_barrage_color_selector3;
        public final static int vhuya_barrage_color_selector4 = R.drawable.vhuya_barrage_color_selector4;
        public final static int vhuya_barrage_color_selector5 = R.drawable.vhuya_barrage_color_selector5;
        public final static int vhuya_barrage_color_selector6 = R.drawable.vhuya_barrage_color_selector6;
        public final static int vhuya_barrage_color_selector7 = R.drawable.vhuya_barrage_color_selector7;
        public final static int vhuya_barrage_color_selector8 = R.drawable.vhuya_barrage_color_selector8;
        public final static int vhuya_barrage_off = R.drawable.vhuya_barrage_off;
        public final static int vhuya_barrage_on = R.drawable.vhuya_barrage_on;
        public final static int vhuya_barrage_selector = R.drawable.vhuya_barrage_selector;
        public final static int vhuya_dropdown_bg = R.drawable.vhuya_dropdown_bg;
        public final static int vhuya_error_bg = R.drawable.vhuya_error_bg;
        public final static int vhuya_full_non_screen_selector = R.drawable.vhuya_full_non_screen_selector;
        public final static int vhuya_full_screen_icon = R.drawable.vhuya_full_screen_icon;
        public final static int vhuya_full_screen_selected_icon = R.drawable.vhuya_full_screen_selected_icon;
        public final static int vhuya_full_screen_selector = R.drawable.vhuya_full_screen_selector;
        public final static int vhuya_go_back = R.drawable.vhuya_go_back;
        public final static int vhuya_go_back_selected = R.drawable.vhuya_go_back_selected;
        public final static int vhuya_go_back_selector = R.drawable.vhuya_go_back_selector;
        public final static int vhuya_loading = R.drawable.vhuya_loading;
        public final static int vhuya_lock = R.drawable.vhuya_lock;
        public final static int vhuya_lock_selector = R.drawable.vhuya_lock_selector;
        public final static int vhuya_non_full_screen_icon = R.drawable.vhuya_non_full_screen_icon;
        public final static int vhuya_non_full_screen_selected_icon = R.drawable.vhuya_non_full_screen_selected_icon;
        public final static int vhuya_non_full_screen_selector = R.drawable.vhuya_non_full_screen_selector;
        public final static int vhuya_pause_icon = R.drawable.vhuya_pause_icon;
        public final static int vhuya_pause_selected_icon = R.drawable.vhuya_pause_selected_icon;
        public final static int vhuya_pause_video_selector = R.drawable.vhuya_pause_video_selector;
        public final static int vhuya_play_icon = R.drawable.vhuya_play_icon;
        public final static int vhuya_play_selected_icon = R.drawable.vhuya_play_selected_icon;
        public final static int vhuya_play_video_selector = R.drawable.vhuya_play_video_selector;
        public final static int vhuya_progress = R.drawable.vhuya_progress;
        public final static int vhuya_progress_bg = R.drawable.vhuya_progress_bg;
        public final static int vhuya_progress_secondary = R.drawable.vhuya_progress_secondary;
        public final static int vhuya_rate_arrow_icon = R.drawable.vhuya_rate_arrow_icon;
        public final static int vhuya_rate_arrow_selected_icon = R.drawable.vhuya_rate_arrow_selected_icon;
        public final static int vhuya_rate_dropdown_selector = R.drawable.vhuya_rate_dropdown_selector;
        public final static int vhuya_seek_bar_selector = R.drawable.vhuya_seek_bar_selector;
        public final static int vhuya_seek_bar_thumb_selector = R.drawable.vhuya_seek_bar_thumb_selector;
        public final static int vhuya_share_icon = R.drawable.vhuya_share_icon;
        public final static int vhuya_share_selector = R.drawable.vhuya_share_selector;
        public final static int vhuya_thumb_icon = R.drawable.vhuya_thumb_icon;
        public final static int vhuya_thumb_selected_icon = R.drawable.vhuya_thumb_selected_icon;
        public final static int vhuya_unlock = R.drawable.vhuya_unlock;
        public final static int vhuya_video_brightness_bg = R.drawable.vhuya_video_brightness_bg;
        public final static int vhuya_video_volumn_bg = R.drawable.vhuya_video_volumn_bg;

    }

    /**
     * Color resource ids. An entry whose XML is a selector must be loaded as a ColorStateList,
     * because getColor on it returns only that list's default color.
     */
    public final static class ColorIds {
        /**
         * Eight numbered barrage colors, vhuya_barrage_color1 through 8.
         */
        public final static int vhuya_barrage_color1 = R.color.vhuya_barrage_color1;
        public final static int vhuya_barrage_color2 = R.color.vhuya_barrage_color2;
        public final static int vhuya_barrage_color3 = R.color.vhuya_barrage_color3;
        public final static int vhuya_barrage_color4 = R.color.vhuya_barrage_color4;
        public final static int vhuya_barrage_color5 = R.color.vhuya_barrage_color5;
        public final static int vhuya_barrage_color6 = R.color.vhuya_barrage_color6;
        public final static int vhuya_barrage_color7 = R.color.vhuya_barrage_color7;
        public final static int vhuya_barrage_color8 = R.color.vhuya_barrage_color8;
        public final static int vhuya_barrage_hint_color = R.color.vhuya_barrage_hint_color;
        public final static int vhuya_barrage_selected_stroke_color = R.color.vhuya_barrage_selected_stroke_color;
        public final static int vhuya_barrage_stroke_color = R.color.vhuya_barrage_stroke_color;
        public final static int vhuya_rate_disable = R.color.vhuya_rate_disable;
        public final static int vhuya_rate_highlight = R.color.vhuya_rate_highlight;
        public final static int vhuya_rate_item_selector = R.color.vhuya_rate_item_selector;
        public final static int vhuya_rate_normal = R.color.vhuya_rate_normal;
        public final static int vhuya_rate_selector = R.color.vhuya_rate_selector;
        public final static int vhuya_time_rate_color = R.color.vhuya_time_rate_color;
        public final static int vhuya_time_rate_pressed_color = R.color.vhuya_time_rate_pressed_color;
    }

    /**
     * String resource ids. An entry whose text holds format specifiers must be read with
     * getString(id, args) and matching arguments; the others can be read with getString(id).
     */
    public final static class StringIds {

        public final static int vhuya_app_name = R.string.vhuya_app_name;
        public final static int vhuya_duration_format_time = R.string.vhuya_duration_format_time;
        public final static int vhuya_hint_barrage = R.string.vhuya_hint_barrage;
        public final static int vhuya_lockscreen_transport_pause_description = R.string.vhuya_lockscreen_transport_pause_description;
        public final static int vhuya_lockscreen_transport_play_description = R.string.vhuya_lockscreen_transport_play_description;
        public final static int vhuya_player_error_text_invalid_progressive_playback = R.string.vhuya_player_error_text_invalid_progressive_playback;
        public final static int vhuya_player_error_text_unknown = R.string.vhuya_player_error_text_unknown;
        public final static int vhuya_send_barrage = R.string.vhuya_send_barrage;
        public final static int vhuya_start_play_time = R.string.vhuya_start_play_time;

    }

    /**
     * Holds one color id written as a literal integer rather than copied from R, so it keeps this
     * value even if the generated R ids are renumbered. ColorIds has no entry of this same name.
     */
    public final static class ExtraColorIds {
        public final static int vhuya_barrage_color = 2131492865;

    }

}
