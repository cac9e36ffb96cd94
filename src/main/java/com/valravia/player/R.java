package com.valravia.player;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int umeng_socialize_fade_in=0x7f040022;
    }
    public static final class color {
        public static final int bg_focus=0x7f0c000e;
        public static final int bg_press=0x7f0c0011;
        public static final int dark3=0x7f0c005b;
        public static final int gray3=0x7f0c006b;
        public static final int grey_400=0x7f0c007c;
        public static final int listpressedcolor=0x7f0c009c;
        public static final int orange=0x7f0c00dd;
        public static final int player_title_background=0x7f0c0116;
        public static final int red=0x7f0c0122;
        public static final int transparent=0x7f0c015a;
        public static final int white=0x7f0c0171;
    }
    public static final class dimen {
        public static final int ic_padding=0x7f080061;
        public static final int ic_range=0x7f080062;
        public static final int text_size_large=0x7f080093;
        public static final int text_size_medium=0x7f080094;
        public static final int text_size_micro=0x7f080095;
        public static final int text_size_small=0x7f080096;
        public static final int text_size_xmicro=0x7f080097;
    }
    public static final class drawable {
        public static final int bg_black_transparent30_radius4dp=0x7f020047;
        public static final int btn_hd_dialog_item_bg=0x7f02005f;
        public static final int ic_detail_arrow_white_w_n_player=0x7f0200b6;
        public static final int ic_detail_collect_line_white_n=0x7f0200b9;
        public static final int ic_detail_collect_line_white_w_n=0x7f0200ba;
        public static final int ic_detail_collect_orange_n=0x7f0200bb;
        public static final int ic_detail_evalution_white_n=0x7f0200bc;
        public static final int ic_index_play_n=0x7f0200cf;
        public static final int ic_mute=0x7f0200da;
        public static final int ic_next=0x7f0200de;
        public static final int ic_player_broadcast_n=0x7f0200f5;
        public static final int ic_player_current_n=0x7f0200f6;
        public static final int ic_player_load_n=0x7f0200f8;
        public static final int ic_player_lock_n=0x7f0200f9;
        public static final int ic_player_next_n=0x7f0200fa;
        public static final int ic_player_pause_n=0x7f0200fb;
        public static final int ic_player_popups_n=0x7f0200fc;
        public static final int ic_player_progress_gray_n=0x7f0200fd;
        public static final int ic_player_progress_orange_n=0x7f0200fe;
        public static final int ic_player_switching_n=0x7f0200ff;
        public static final int ic_player_triangle_gray_n=0x7f020100;
        public static final int ic_player_unlock_n=0x7f020101;
        public static final int ic_prev=0x7f020102;
        public static final int ic_prev_normal=0x7f020103;
        public static final int ic_prev_pressed=0x7f020104;
        public static final int ic_volume=0x7f020117;
        public static final int layer_scroll_progressbar_style=0x7f02012f;
        public static final int line_list=0x7f020131;
        public static final int listview_selector=0x7f020132;
        public static final int pic_vedio_play_bg=0x7f02014e;
        public static final int player_back_background=0x7f02015f;
        public static final int player_bg=0x7f020160;
        public static final int player_bg_control=0x7f020161;
        public static final int player_bg_volume_black=0x7f020162;
        public static final int player_bg_volume_red=0x7f020163;
        public static final int player_icon_slider=0x7f020164;
        public static final int player_icon_slider_pressed=0x7f020165;
        public static final int player_sdk_rect_frame_blue700=0x7f020166;
        public static final int progress_bar_loading=0x7f020167;
        public static final int sdk_try_listen=0x7f020170;
        public static final int seekbar_for_window=0x7f020171;
        public static final int seekbar_full_screen=0x7f020172;
        public static final int seekbar_style_drawable=0x7f020173;
        public static final int seekbar_thumb_style=0x7f020174;
        public static final int seekbar_volume_style_drawable=0x7f020175;
        public static final int shape_corner_grey=0x7f0201a5;
        public static final int slider_bottom=0x7f0201bf;
        public static final int slider_up=0x7f0201c0;
        public static final int style_btn_retry=0x7f02025f;
        public static final int vertical_divider=0x7f020282;
    }
    public static final class id {
        public static final int btn_definition=0x7f0d03b7;
        public static final int btn_fullscreen=0x7f0d03b9;
        public static final int btn_series=0x7f0d03b8;
        public static final int iv_next=0x7f0d03b1;
        public static final int iv_play_or_pause=0x7f0d03b0;
        public static final int iv_previous=0x7f0d03af;
        public static final int iv_volume=0x7f0d03b5;
        public static final int layout_controller_bar=0x7f0d03ae;
        public static final int layout_controller_lock=0x7f0d0465;
        public static final int layout_controller_title=0x7f0d03ba;
        public static final int layout_definitions_item_state=0x7f0d03cc;
        public static final int layout_definitions_item_text=0x7f0d03cd;
        public static final int layout_definitions_listview=0x7f0d03cb;
        public static final int layout_playersdk_controller_definitions=0x7f0d0466;
        public static final int layout_playersdk_controller_series=0x7f0d0467;
        public static final int layout_playersdk_loader_buffer_size=0x7f0d040f;
        public static final int layout_playersdk_loader_hint=0x7f0d040d;
        public static final int layout_playersdk_loader_persent=0x7f0d040e;
        public static final int layout_playersdk_loader_progressbar=0x7f0d040c;
        public static final int layout_playersdk_loader_subject=0x7f0d0410;
        public static final int layout_playersdk_player_hint_btn=0x7f0d0412;
        public static final int layout_playersdk_player_hint_text=0x7f0d0411;
        public static final int layout_playsdk_controller_bar_duration=0x7f0d03b3;
        public static final int layout_playsdk_controller_bar_duration_vertical=0x7f0d03b4;
        public static final int layout_playsdk_controller_bar_position=0x7f0d03b2;
        public static final int layout_series_arrow=0x7f0d041c;
        public static final int layout_series_listview=0x7f0d041d;
        public static final int playersdk_controller_window=0x7f0d0142;
        public static final int playersdk_play_btn=0x7f0d013e;
        public static final int playersdk_player_background=0x7f0d013d;
        public static final int playersdk_player_hintview=0x7f0d0141;
        public static final int playersdk_player_loadingview=0x7f0d0140;
        public static final int playersdk_scroll_progressbar=0x7f0d0145;
        public static final int playersdk_scroll_time=0x7f0d0144;
        public static final int playersdk_scroll_time_layout=0x7f0d0143;
        public static final int screen_container=0x7f0d013c;
        public static final int seekbar_progress=0x7f0d013f;
        public static final int seekbar_volume=0x7f0d03b6;
        public static final int tv_controller_back=0x7f0d03bb;
        public static final int tv_controller_collect=0x7f0d03be;
        public static final int tv_controller_share=0x7f0d03bd;
        public static final int tv_controller_title=0x7f0d03bc;
    }
    public static final class layout {
        public static final int activity_player=0x7f03003f;
        public static final int colors=0x7f030054;
        public static final int dimens=0x7f030065;
        public static final int layout_controller_bar=0x7f0300b2;
        public static final int layout_controller_title=0x7f0300b3;
        public static final int layout_definitions=0x7f0300b9;
        public static final int layout_definitions_item=0x7f0300ba;
        public static final int layout_playersdk_loader=0x7f0300d7;
        public static final int layout_playersdk_player_hint=0x7f0300d8;
        public static final int layout_series=0x7f0300db;
        public static final int layout_video_quality=0x7f0300e3;
        public static final int popup_controller=0x7f0300ef;
        public static final int strings=0x7f0300fc;
    }
    public static final class string {
        public static final int alert_loading_error_fail=0x7f0600a3;
        public static final int alert_loading_error_network=0x7f0600a4;
        public static final int alert_loading_error_no_next=0x7f0600a5;
        public static final int alert_loading_error_no_play_info=0x7f0600a6;
        public static final int alert_loading_error_no_previous=0x7f0600a7;
        public static final int alert_player_error=0x7f0600a8;
        public static final int alert_player_error_network=0x7f0600a9;
        public static final int alert_player_error_nonetwork=0x7f0600aa;
        public static final int alert_player_error_unknown=0x7f0600ab;
        public static final int alert_title_hint=0x7f0600ac;
        public static final int alert_title_player_setting=0x7f0600ad;
        public static final int app_name=0x7f0600ae;
        public static final int auto_next=0x7f0600b0;
        public static final int definition_fluency=0x7f0600f0;
        public static final int definition_hd2=0x7f0600f1;
        public static final int definition_high=0x7f0600f2;
        public static final int play_history_continued=0x7f0601ac;
        public static final int play_history_tip=0x7f0601ad;
        public static final int player_locked_stated=0x7f0601ae;
        public static final int player_unlocked_stated=0x7f0601af;
        public static final int skip_header=0x7f0601d4;
        public static final int skip_tail=0x7f0601d5;
        public static final int toast_change_definition_fail=0x7f0601f6;
        public static final int toast_data_request_completely=0x7f0601f7;
        public static final int toast_network_mobile=0x7f0601f8;
        public static final int toast_network_unavailable=0x7f0601f9;
        public static final int toast_network_unknown=0x7f0601fa;
        public static final int toast_network_wifi=0x7f0601fb;
        public static final int toast_repress_backkey_to_exit=0x7f0601fc;
        public static final int toast_skip_header=0x7f0601fd;
        public static final int toast_skip_tail=0x7f0601fe;
        public static final int toast_video_not_exist_and_exit=0x7f0601ff;
        public static final int toast_watch_video_via_mobile_network=0x7f060200;
        public static final int txt_count_down_seconds=0x7f060201;
        public static final int txt_episode_title=0x7f060202;
        public static final int txt_is_live=0x7f060203;
        public static final int txt_series=0x7f060204;
    }
}
