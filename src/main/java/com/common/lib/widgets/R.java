package com.common.lib.widgets;

public final class R {
    public static final class anim {
        public static final int in_bottom_to_top = 2130968590;
        public static final int in_top_to_bottom = 2130968594;
        public static final int out_bottom_to_top = 2130968598;
        public static final int out_top_to_bottom = 2130968602;
        public static final int top_to_bottom = 2130968609;
    }
    public static final class attr {

        public static final int ptrHeaderStyle = 2130771971;

        public static final int aspectRatioX = 2130772012;


        public static final int aspectRatioY = 2130772013;

        public static final int fixAspectRatio = 2130772011;


        public static final int guidelines = 2130772010;

        public static final int imageResource = 2130772014;

        public static final int ptrAdapterViewBackground = 2130772128;
        public static final int ptrAnimationStyle = 2130772124;
        public static final int ptrDrawable = 2130772118;
        public static final int ptrDrawableBottom = 2130772130;
        public static final int ptrDrawableEnd = 2130772120;
        public static final int ptrDrawableStart = 2130772119;
        public static final int ptrDrawableTop = 2130772129;
        public static final int ptrHeaderBackground = 2130772113;
        public static final int ptrHeaderBg = 2130772131;
        public static final int ptrHeaderHeight = 2130772132;
        public static final int ptrHeaderSubTextColor = 2130772115;
        public static final int ptrHeaderTextAppearance = 2130772122;
        public static final int ptrHeaderTextColor = 2130772114;
        public static final int ptrHeaderTitleTextAppearance = 2130772133;
        public static final int ptrListViewExtrasEnabled = 2130772126;
        public static final int ptrMode = 2130772116;
        public static final int ptrOverScroll = 2130772121;
        public static final int ptrProgressBarColor = 2130772134;
        public static final int ptrProgressBarHeight = 2130772136;
        public static final int ptrProgressBarStyle = 2130772135;
        public static final int ptrPullText = 2130772137;
        public static final int ptrRefreshableViewBackground = 2130772112;
        public static final int ptrRefreshingText = 2130772138;
        public static final int ptrReleaseText = 2130772139;
        public static final int ptrRotateDrawableWhilePulling = 2130772127;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772125;
        public static final int ptrShowIndicator = 2130772117;
        public static final int ptrSmoothProgressBarStyle = 2130772140;
        public static final int ptrSubHeaderTextAppearance = 2130772123;
        public static final int ptrViewDelegateClass = 2130772141;


        public static final int spbStyle = 2130772169;

        public static final int spb_background = 2130772182;

        public static final int spb_color = 2130772170;

        public static final int spb_colors = 2130772180;

        public static final int spb_generate_background_with_colors = 2130772183;

        public static final int spb_gradients = 2130772184;

        public static final int spb_interpolator = 2130772177;

        public static final int spb_mirror_mode = 2130772179;

        public static final int spb_progressiveStart_activated = 2130772181;

        public static final int spb_progressiveStart_speed = 2130772175;

        public static final int spb_progressiveStop_speed = 2130772176;

        public static final int spb_reversed = 2130772178;

        public static final int spb_sections_count = 2130772173;

        public static final int spb_speed = 2130772174;

        public static final int spb_stroke_separator_length = 2130772172;

        public static final int spb_stroke_width = 2130772171;
    }
    public static final class bool {
        public static final int spb_default_mirror_mode = 2131165192;

        public static final int spb_default_progressiveStart_activated = 2131165193;

        public static final int spb_default_reversed = 2131165194;
    }
    public static final class color {
        public static final int default_background_color = 2131492956;
        public static final int default_progress_bar_color = 2131492957;
        public static final int pull_refresh_header_background = 2131493152;
        public static final int pull_refresh_header_textcolor = 2131493153;
        public static final int spb_default_color = 2131493186;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131230812;
        public static final int header_footer_top_bottom_padding = 2131230813;
        public static final int indicator_corner_radius = 2131230819;
        public static final int indicator_internal_padding = 2131230820;
        public static final int indicator_right_padding = 2131230821;
        public static final int spb_default_stroke_separator_length = 2131230865;
        public static final int spb_default_stroke_width = 2131230866;
    }
    public static final class drawable {

        public static final int bg_refresh = 2130837585;

        public static final int btn_rectangle_use = 2130837601;

        public static final int btn_rectangle_use_normal = 2130837602;

        public static final int btn_rectangle_use_pressed = 2130837603;

        public static final int button_filter_again = 2130837608;

        public static final int default_ptr_flip = 2130837611;

        public static final int filter_button_again_normal = 2130837620;

        public static final int filter_button_again_seleced = 2130837621;

        public static final int ic_crop_rotate = 2130837684;


        public static final int icon_refresh = 2130837797;

        public static final int indicator_arrow = 2130837803;

        public static final int indicator_bg_bottom = 2130837804;

        public static final int indicator_bg_top = 2130837805;
    }
    public static final class id {
        public static final int CropOverlayView = 2131558811;

        public static final int ImageView_image = 2131558810;

        public static final int btn_cancel = 2131558806;

        public static final int btn_rotate = 2131558808;

        public static final int btn_submit = 2131558809;

        public static final int crop_image = 2131558807;

        public static final int gridview = 2131558418;

        public static final int ptr_content = 2131558428;

        public static final int ptr_progress = 2131558429;

        public static final int ptr_text = 2131558430;



        public static final int scrollview = 2131558435;


        public static final int both = 2131558487;

        public static final int disabled = 2131558488;

        public static final int fixed = 2131558494;

        public static final int flip = 2131558495;

        public static final int inside = 2131558497;

        public static final int manualOnly = 2131558489;

        public static final int off = 2131558461;

        public static final int on = 2131558462;

        public static final int onTouch = 2131558463;

        public static final int outside = 2131558498;

        public static final int pullDownFromTop = 2131558490;

        public static final int pullFromEnd = 2131558491;

        public static final int pullFromStart = 2131558492;

        public static final int pullUpFromBottom = 2131558493;

        public static final int rotate = 2131558496;

        public static final int spb_interpolator_accelerate = 2131558505;

        public static final int spb_interpolator_acceleratedecelerate = 2131558506;

        public static final int spb_interpolator_decelerate = 2131558507;

        public static final int spb_interpolator_linear = 2131558508;


        public static final int view13 = 2131559529;

        public static final int view215 = 2131559532;

        public static final int view303 = 2131559531;

        public static final int view348 = 2131558445;

        public static final int view42 = 2131559528;

        public static final int view72 = 2131559530;
    }
    public static final class integer {

        public static final int config_activity_animation_duration = 2131361796;

        public static final int spb_default_interpolator = 2131361798;

        public static final int spb_default_sections_count = 2131361799;
    }
    public static final class layout {

        public static final int common_activity_crop_image = 2130903125;

        public static final int common_crop_image_view = 2130903126;


        public static final int crop_image_view = 2130903127;

        public static final int layout_pull2refresh_default_header = 2130903257;

        public static final int pull_to_refresh_header_horizontal = 2130903280;

        public static final int pull_to_refresh_header_scroll = 2130903281;

        public static final int pull_to_refresh_header_vertical = 2130903282;
    }
    public static final class string {

        public static final int define_smoothprogressbar = 2131099887;


        public static final int library_smoothprogressbar_author = 2131099918;

        public static final int library_smoothprogressbar_authorWebsite = 2131099919;

        public static final int library_smoothprogressbar_isOpenSource = 2131099920;

        public static final int library_smoothprogressbar_libraryDescription = 2131099921;

        public static final int library_smoothprogressbar_libraryName = 2131099922;

        public static final int library_smoothprogressbar_libraryVersion = 2131099923;

        public static final int library_smoothprogressbar_libraryWebsite = 2131099924;

        public static final int library_smoothprogressbar_licenseId = 2131099925;

        public static final int library_smoothprogressbar_repositoryLink = 2131099926;

        public static final int pull_to_refresh_pull_label = 2131100081;

        public static final int pull_to_refresh_refreshing_label = 2131100082;

        public static final int pull_to_refresh_release_label = 2131100083;

        public static final int spb_default_speed = 2131100118;

        public static final int str35 = 2131100123;

        public static final int str36 = 2131100124;

        public static final int str37 = 2131100125;


    }
    public static final class style {

        public static final int SPB = 2131296454;

        public static final int SmoothProgressBar = 2131296455;


        public static final int Theme_SmoothProgressBarDefaults = 2131296517;
    }
    public static final class styleable {
        public static final int[] CropImageView = new int[] { R.attr.guidelines,
                R.attr.fixAspectRatio, R.attr.aspectRatioX,
                R.attr.aspectRatioY, R.attr.imageResource };

        public static final int CropImageView_aspectRatioX = 2;

        public static final int CropImageView_aspectRatioY = 3;

        public static final int CropImageView_fixAspectRatio = 1;

        public static final int CropImageView_guidelines = 0;

        public static final int CropImageView_imageResource = 4;


        public static final int[] PullToRefresh = new int[] {
                R.attr.ptrRefreshableViewBackground,
                R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor,
                R.attr.ptrHeaderSubTextColor, R.attr.ptrMode,
                R.attr.ptrShowIndicator, R.attr.ptrDrawable,
                R.attr.ptrDrawableStart, R.attr.ptrDrawableEnd,
                R.attr.ptrOverScroll, R.attr.ptrHeaderTextAppearance,
                R.attr.ptrSubHeaderTextAppearance, R.attr.ptrAnimationStyle,
                R.attr.ptrScrollingWhileRefreshingEnabled,
                R.attr.ptrListViewExtrasEnabled,
                R.attr.ptrRotateDrawableWhilePulling,
                R.attr.ptrAdapterViewBackground, R.attr.ptrDrawableTop,
                R.attr.ptrDrawableBottom };

        public static final int PullToRefresh_ptrAdapterViewBackground = 16;

        public static final int PullToRefresh_ptrAnimationStyle = 12;

        public static final int PullToRefresh_ptrDrawable = 6;

        public static final int PullToRefresh_ptrDrawableBottom = 18;

        public static final int PullToRefresh_ptrDrawableEnd = 8;

        public static final int PullToRefresh_ptrDrawableStart = 7;

        public static final int PullToRefresh_ptrDrawableTop = 17;

        public static final int PullToRefresh_ptrHeaderBackground = 1;

        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

        public static final int PullToRefresh_ptrHeaderTextColor = 2;

        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

        public static final int PullToRefresh_ptrMode = 4;

        public static final int PullToRefresh_ptrOverScroll = 9;

        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

        public static final int PullToRefresh_ptrShowIndicator = 5;

        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;


        public static final int[] PullToRefreshHeader = new int[] {
                R.attr.ptrHeaderBg, R.attr.ptrHeaderHeight,
                R.attr.ptrHeaderTitleTextAppearance, R.attr.ptrProgressBarColor,
                R.attr.ptrProgressBarStyle, R.attr.ptrProgressBarHeight,
                R.attr.ptrPullText, R.attr.ptrRefreshingText,
                R.attr.ptrReleaseText, R.attr.ptrSmoothProgressBarStyle };

        public static final int PullToRefreshHeader_ptrHeaderBg = 0;

        public static final int PullToRefreshHeader_ptrHeaderHeight = 1;

        public static final int PullToRefreshHeader_ptrHeaderTitleTextAppearance = 2;

        public static final int PullToRefreshHeader_ptrProgressBarColor = 3;

        public static final int PullToRefreshHeader_ptrProgressBarHeight = 5;

        public static final int PullToRefreshHeader_ptrProgressBarStyle = 4;

        public static final int PullToRefreshHeader_ptrPullText = 6;

        public static final int PullToRefreshHeader_ptrRefreshingText = 7;

        public static final int PullToRefreshHeader_ptrReleaseText = 8;

        public static final int PullToRefreshHeader_ptrSmoothProgressBarStyle = 9;


        public static final int[] PullToRefreshView = new int[] {
                R.attr.ptrViewDelegateClass };

        public static final int PullToRefreshView_ptrViewDelegateClass = 0;


        public static final int[] SmoothProgressBar = new int[] { R.attr.spbStyle,
                R.attr.spb_color, R.attr.spb_stroke_width,
                R.attr.spb_stroke_separator_length, R.attr.spb_sections_count,
                R.attr.spb_speed, R.attr.spb_progressiveStart_speed,
                R.attr.spb_progressiveStop_speed, R.attr.spb_interpolator,
                R.attr.spb_reversed, R.attr.spb_mirror_mode, R.attr.spb_colors,
                R.attr.spb_progressiveStart_activated, R.attr.spb_background,
                R.attr.spb_generate_background_with_colors,
                R.attr.spb_gradients };

        public static final int SmoothProgressBar_spb_background = 13;

        public static final int SmoothProgressBar_spb_color = 1;

        public static final int SmoothProgressBar_spb_colors = 11;

        public static final int SmoothProgressBar_spb_generate_background_with_colors = 14;

        public static final int SmoothProgressBar_spb_gradients = 15;

        public static final int SmoothProgressBar_spb_interpolator = 8;

        public static final int SmoothProgressBar_spb_mirror_mode = 10;

        public static final int SmoothProgressBar_spb_progressiveStart_activated = 12;

        public static final int SmoothProgressBar_spb_progressiveStart_speed = 6;

        public static final int SmoothProgressBar_spb_progressiveStop_speed = 7;

        public static final int SmoothProgressBar_spb_reversed = 9;

        public static final int SmoothProgressBar_spb_sections_count = 4;

        public static final int SmoothProgressBar_spb_speed = 5;

        public static final int SmoothProgressBar_spb_stroke_separator_length = 3;

        public static final int SmoothProgressBar_spb_stroke_width = 2;

        public static final int SmoothProgressBar_spbStyle = 0;
    }
}
