package com.elremex.podcast;

/**
 * View ids under the names the screens look them up by; each constant is the R.id of the same
 * name.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class ViewIds {

        private ViewIds() {
        }

        public static final int anim_view = R.id.anim_view;
        public static final int btn_arts = R.id.btn_arts;
        public static final int btn_audiobooks = R.id.btn_audiobooks;
        public static final int btn_back = R.id.btn_back;
        public static final int btn_backward = R.id.btn_backward;
        public static final int btn_business = R.id.btn_business;
        public static final int btn_cancel_download = R.id.btn_cancel_download;
        public static final int btn_category = R.id.btn_category;
        public static final int btn_clear_download = R.id.btn_clear_download;
        public static final int btn_comedy = R.id.btn_comedy;
        public static final int btn_delete = R.id.btn_delete;
        public static final int btn_delete_all = R.id.btn_delete_all;
        public static final int btn_discover = R.id.btn_discover;
        public static final int btn_download = R.id.btn_download;
        public static final int btn_download_all = R.id.btn_download_all;
        public static final int btn_education = R.id.btn_education;
        public static final int btn_forward = R.id.btn_forward;
        public static final int btn_games = R.id.btn_games;
        public static final int btn_govt = R.id.btn_govt;
        public static final int btn_health = R.id.btn_health;
        public static final int btn_history = R.id.btn_history;
        public static final int btn_kids = R.id.btn_kids;
        public static final int btn_music = R.id.btn_music;
        public static final int btn_news = R.id.btn_news;
        public static final int btn_next = R.id.btn_next;
        public static final int btn_notification = R.id.btn_notification;
        public static final int btn_play = R.id.btn_play;
        public static final int btn_playlist = R.id.btn_playlist;
        public static final int btn_prev = R.id.btn_prev;
        public static final int btn_rate = R.id.btn_rate;
        public static final int btn_relg = R.id.btn_relg;
        public static final int btn_retry = R.id.btn_retry;
        public static final int btn_science = R.id.btn_science;
        public static final int btn_search = R.id.btn_search;
        public static final int btn_setting = R.id.btn_setting;
        public static final int btn_share = R.id.btn_share;
        public static final int btn_shuffle = R.id.btn_shuffle;
        public static final int btn_society = R.id.btn_society;
        public static final int btn_sort = R.id.btn_sort;
        public static final int btn_speed = R.id.btn_speed;
        public static final int btn_sports = R.id.btn_sports;
        public static final int btn_stop_all = R.id.btn_stop_all;
        public static final int btn_subscribe = R.id.btn_subscribe;
        public static final int btn_technology = R.id.btn_technology;
        public static final int btn_topping = R.id.btn_topping;
        public static final int btn_tv = R.id.btn_tv;
        public static final int btn_unsubscribe = R.id.btn_unsubscribe;
        public static final int category_container = R.id.category_container;
        public static final int category_title = R.id.category_title;
        public static final int download_progress = R.id.download_progress;
        public static final int fade_view = R.id.fade_view;
        public static final int icon_stop_all = R.id.icon_stop_all;
        public static final int image_album = R.id.image_album;
        public static final int img_icon = R.id.img_icon;
        public static final int img_logo = R.id.img_logo;
        public static final int layout_no_subscription = R.id.layout_no_subscription;
        public static final int panel_edit = R.id.panel_edit;
        public static final int play_pause = R.id.play_pause;
        public static final int play_progress = R.id.play_progress;
        public static final int progress_view = R.id.progress_view;
        public static final int queue_view = R.id.queue_view;
        public static final int recycler = R.id.recycler;
        public static final int recyclerview = R.id.recyclerview;
        public static final int seekbar_progress = R.id.seekbar_progress;
        public static final int select_all_checkbox = R.id.select_all_checkbox;
        public static final int title = R.id.title;
        public static final int txt_cancel = R.id.txt_cancel;
        public static final int txt_count = R.id.txt_count;
        public static final int txt_duration = R.id.txt_duration;
        public static final int txt_progress = R.id.txt_progress;
        public static final int txt_stop_all = R.id.txt_stop_all;
        public static final int txt_title = R.id.txt_title;
        public static final int txt_topping = R.id.txt_topping;
    }
}
