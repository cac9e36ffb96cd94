package com.common.lib.umengupdate;

public final class R {
    public static final class string {

        public static final int tb_munion_tip_download_prefix = 2131100127;

        public static final int umeng_common_icon = 2131100165;

         public static final int UMAppUpdate = 2131099769;
        public static final int UMBreak_Network = 2131099770;
        public static final int UMDialog_InstallAPK = 2131099771;
        public static final int UMGprsCondition = 2131099772;
        public static final int UMIgnore = 2131099773;
        public static final int UMNewVersion = 2131099774;
        public static final int UMNotNow = 2131099775;
        public static final int UMTargetSize = 2131099776;
        public static final int UMToast_IsUpdating = 2131099777;
        public static final int UMUpdateCheck = 2131099806;
        public static final int UMUpdateContent = 2131099778;
        public static final int UMUpdateNow = 2131099779;
        public static final int UMUpdateSize = 2131099780;
        public static final int UMUpdateTitle = 2131099781;
        public static final int umeng_common_download_finish = 2131099796;
        public static final int umeng_common_info_interrupt = 2131099798;
        public static final int umeng_common_action_cancel = 2131099791;
        public static final int umeng_common_action_continue = 2131099792;
        public static final int umeng_common_network_break_alert = 2131099799;
        public static final int umeng_common_action_pause = 2131099794;
        public static final int umeng_common_download_failed = 2131099795;
        public static final int umeng_common_start_download_notification = 2131099803;
        public static final int umeng_common_pause_notification_prefix = 2131099801;
        public static final int umeng_common_start_patch_notification = 2131099804;
        public static final int umeng_common_patch_finish = 2131099800;
        public static final int umeng_common_silent_download_finish = 2131099802;
        public static final int umeng_common_action_info_exist = 2131099793;
        public static final int umeng_common_download_notification_prefix = 2131099797;
    }
    public static final class id {
        public static final int ad_image = 2131559555;


        public static final int umeng_common_icon_view = 2131559556;
        public static final int umeng_common_progress_bar = 2131559563;
        public static final int umeng_common_progress_text = 2131559562;
        public static final int umeng_common_title = 2131559561;
        public static final int umeng_common_notification_controller = 2131559557;
        public static final int umeng_common_notification = 2131559560;
        public static final int umeng_common_rich_notification_cancel = 2131559559;
        public static final int umeng_common_rich_notification_continue = 2131559558;
        public static final int umeng_update_content = 2131559567;
        public static final int umeng_update_frame = 2131559564;
        public static final int umeng_update_id_cancel = 2131559570;
        public static final int umeng_update_id_check = 2131559568;
        public static final int umeng_update_id_close = 2131559566;
        public static final int umeng_update_id_ignore = 2131559571;
        public static final int umeng_update_id_ok = 2131559569;
        public static final int umeng_update_wifi_indicator = 2131559565;

    }
    public static final class layout {
        public static final int tb_munion_aditem = 2130903295;
        public static final int umeng_common_download_notification = 2130903297;
        public static final int umeng_update_dialog = 2130903298;

    }
     public static final class drawable {
        public static final int tb_munion_icon = 2130838116;
        public static final int tb_munion_item_selector = 2130838117;
        public static final int umeng_common_gradient_green = 2130838119;
        public static final int umeng_common_gradient_orange = 2130838120;
        public static final int umeng_common_gradient_red = 2130838121;
        public static final int umeng_update_btn_check_off_holo_light = 2130838123;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130838124;
        public static final int umeng_update_btn_check_on_holo_light = 2130838126;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130838127;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130838122;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130838125;
        public static final int umeng_update_button_cancel_bg_focused = 2130838128;
        public static final int umeng_update_button_cancel_bg_normal = 2130838129;
        public static final int umeng_update_button_cancel_bg_selector = 2130838130;
        public static final int umeng_update_button_cancel_bg_tap = 2130838131;
        public static final int umeng_update_button_check_selector = 2130838132;
        public static final int umeng_update_button_close_bg_selector = 2130838133;
        public static final int umeng_update_button_ok_bg_focused = 2130838134;
        public static final int umeng_update_button_ok_bg_normal = 2130838135;
        public static final int umeng_update_button_ok_bg_selector = 2130838136;
        public static final int umeng_update_button_ok_bg_tap = 2130838137;
        public static final int umeng_update_close_bg_normal = 2130838138;
        public static final int umeng_update_close_bg_tap = 2130838139;
        public static final int umeng_update_dialog_bg = 2130838140;
        public static final int umeng_update_title_bg = 2130838141;
        public static final int umeng_update_wifi_disable = 2130838142;

     }
    public static final class color {
        public static final int tb_munion_item_force = 2131493196;

     }
}
