/*
 * Holds the app's fixed integer resource ids, grouped into nested classes by resource kind:
 * styles, strings, layouts, view ids, drawables and dimensions. Each field is a compile-time
 * constant, so callers get the number inlined. It must equal the id the resource build assigns to
 * that name, or a lookup finds another resource or none. ProgressDialogFragment shows how the
 * groups combine: a theme from StyleRes, a layout from LayoutRes, a view inside it from IdRes and
 * its text from StringRes. A value from one class must never be passed where another kind of
 * resource is expected.
 */
package unnamed;

public final class AppResources2 {

    /**
     * Style and theme ids. YtkProgress_Theme_Dialog is the theme that
     * ProgressDialogFragment.getThemeResId returns and hands to the Dialog constructor.
     */
    public static final class StyleRes {

        /** base theme for dialog */
        public static final int YtkBase_Theme_Dialog = 2131296611;

        /** 进度显示的全屏 dialog */
        public static final int YtkProgress_Theme_Dialog = 2131296613;

        public static final int YtkUiRecyclerView = 2131296629;

        public static final int YtkUiScrollView = 2131296630;

        /**
         * The six list view entries combine two options by name suffix: divider (NoneDivider or
         * WithDivider) and selector (NoneSelector).
         */
        public static final int YtkUiListView = 2131296623;

        public static final int YtkUiListView_NoneDivider = 2131296624;

        public static final int YtkUiListView_NoneDivider_NoneSelector = 2131296625;

        public static final int YtkUiListView_NoneSelector = 2131296626;

        public static final int YtkUiListView_WithDivider = 2131296627;

        public static final int YtkUiWebView = 2131296631;

        public static final int YtkUiListView_WithDivider_NoneSelector = 2131296628;

    }

    /**
     * String ids. ytkprogress_loading is the default loading text;
     * ProgressDialogFragment.getLoadingMessage resolves it with getString unless a subclass
     * overrides that method.
     */
    public static final class StringRes {

        public static final int ytkprogress_loading = 2131165266;

        public static final int ytkui_reload_tip = 2131165267;

        /** for crash */
        public static final int ytkapp_crash_restart = 2131165261;

        public static final int ytkapp_crash_exit = 2131165260;

    }

    /**
     * Layout ids for inflation. ProgressDialogFragment inflates ytkprogress_dialog with a null
     * parent and then looks up IdRes.ytkprogress_view inside it, so that layout must keep a
     * ProgressView with that id.
     */
    public static final class LayoutRes {

        /** layout for 全屏进度显示 dialog */
        public static final int ytkprogress_dialog = 2130968676;

        /** layout for 进度显示 view */
        public static final int ytkprogress_view = 2130968677;

        /**
         * Named like IdRes.ytkprogress_view_transparent, just as ytkprogress_view is named like
         * IdRes.ytkprogress_view, but the layout values and the view id values differ.
         */
        public static final int ytkprogress_view_transparent = 2130968678;

        /** layout for empty tip */
        public static final int ytkui_view_empty_tip = 2130968685;

        /** layout for section title */
        public static final int ytkui_view_section_title = 2130968688;

        public static final int ytkui_view_list_divider = 2130968686;

        /** layout for reload tip */
        public static final int ytkui_view_reload_tip = 2130968687;

        /** layout for dialog button */
        public static final int ytkui_module_common_dialog_btn = 2130968682;

    }

    /**
     * View ids for findViewById. Several share a name with a LayoutRes entry, yet the values
     * differ: LayoutRes.ytkprogress_view is 2130968677 while IdRes.ytkprogress_view is 2131492873,
     * so the two are not interchangeable.
     */
    public static final class IdRes {

        /**
         * divider_top, btn_positive, divider_middle and btn_negative are declared in value order,
         * each one apart from the next.
         */
        public static final int divider_top = 2131493084;

        public static final int btn_positive = 2131493085;

        public static final int divider_middle = 2131493086;

        public static final int btn_negative = 2131493087;

        /** root container */
        public static final int container_root = 2131493245;

        /** id for 进度显示的全屏 dialog root container */
        public static final int ytkprogress_container = 2131493246;

        /** progress bar for 进度显示 view */
        public static final int ytkprogress_bar = 2131493247;

        public static final int ytkprogress_message_text = 2131493248;

        /** 进度显示的基础 view */
        public static final int ytkprogress_view = 2131492873;

        public static final int ytkprogress_view_transparent = 2131492874;

        /** id for empty tip container */
        public static final int ytkui_empty_tip_container = 2131493254;

        public static final int ytkui_empty_tip_image = 2131493255;

        public static final int ytkui_empty_tip_title = 2131493256;

        public static final int ytkui_empty_tip_bottom = 2131493257;

        public static final int ytkui_divider = 2131493258;

        /** id for reload tip */
        public static final int ytkui_reload = 2131493259;

        /** id for section title */
        public static final int ytkui_section = 2131493260;

        /** id for top border of section title */
        public static final int ytkui_border_top = 2131493261;

        /** id for title text of section */
        public static final int ytkui_title_text = 2131493262;

        /** id for bottom border of section title */
        public static final int ytkui_border_bottom = 2131493263;

    }

    /**
     * Drawable ids. Every entry except ytkprogress_shape_view_bg has a twin whose name adds
     * _night, making 18 pairs in all. Each of the four dialog button shapes (plain, left, right,
     * no_radius) has a normal shape, a pressed shape and a selector, and each of those comes in
     * both forms.
     */
    public static final class DrawableRes {

        /** 进度窗 view background */
        public static final int ytkprogress_shape_view_bg = 2130837937;

        /** 重新加载提示图标的 selector */
        public static final int ytkui_selector_icon_reload_tip = 2130837993;

        public static final int ytkui_selector_icon_reload_tip_night = 2130837994;

        /** drawable for reload tip with pressed status */
        public static final int ytkui_icon_reload_tip_pressed_night = 2130837976;

        public static final int ytkui_icon_reload_tip_pressed = 2130837975;

        /** drawable for reload tip */
        public static final int ytkui_icon_reload_tip_night = 2130837974;

        public static final int ytkui_icon_reload_tip = 2130837973;

        public static final int ytkui_bg_list_item_pressed_night = 2130837968;

        public static final int ytkui_bg_list_item_pressed = 2130837967;

        /** 列表 item 的 background 的 selector */
        public static final int ytkui_selector_bg_list_item = 2130837979;

        public static final int ytkui_selector_bg_list_item_night = 2130837980;

        public static final int ytkui_shape_common_dialog_btn = 2130837995;

        public static final int ytkui_shape_common_dialog_btn_night = 2130838000;

        public static final int ytkui_shape_common_dialog_btn_no_radius_pressed = 2130838003;

        public static final int ytkui_shape_common_dialog_btn_no_radius_pressed_night = 2130838004;

        public static final int ytkui_shape_common_dialog_btn_no_radius_night = 2130838002;

        public static final int ytkui_shape_common_dialog_btn_no_radius = 2130838001;

        public static final int ytkui_shape_common_dialog_btn_pressed = 2130838005;

        public static final int ytkui_shape_common_dialog_btn_pressed_night = 2130838006;

        public static final int ytkui_shape_common_dialog_btn_right_pressed = 2130838009;

        public static final int ytkui_shape_common_dialog_btn_right_pressed_night = 2130838010;

        public static final int ytkui_shape_common_dialog_btn_right_night = 2130838008;

        public static final int ytkui_shape_common_dialog_btn_right = 2130838007;

        public static final int ytkui_shape_common_dialog_btn_left_pressed = 2130837998;

        public static final int ytkui_shape_common_dialog_btn_left_pressed_night = 2130837999;

        public static final int ytkui_shape_common_dialog_btn_left_night = 2130837997;

        public static final int ytkui_shape_common_dialog_btn_left = 2130837996;

        /** selector for dialog button */
        public static final int ytkui_selector_common_dialog_btn = 2130837985;

        public static final int ytkui_selector_common_dialog_btn_night = 2130837988;

        public static final int ytkui_selector_common_dialog_btn_no_radius_night = 2130837990;

        public static final int ytkui_selector_common_dialog_btn_no_radius = 2130837989;

        public static final int ytkui_selector_common_dialog_btn_right_night = 2130837992;

        public static final int ytkui_selector_common_dialog_btn_right = 2130837991;

        public static final int ytkui_selector_common_dialog_btn_left_night = 2130837987;

        public static final int ytkui_selector_common_dialog_btn_left = 2130837986;

    }

    /**
     * Dimension ids. The number in a name such as margin_10 or text_14 is not the field's value,
     * and values do not follow the numeric order of the names: text_9 is larger than text_10 and
     * margin_5 is larger than margin_30, so never compute one id from another.
     */
    public static final class DimenRes {

        public static final int margin_5 = 2131230811;

        public static final int margin_10 = 2131230807;

        public static final int margin_15 = 2131230808;

        public static final int margin_20 = 2131230809;

        public static final int margin_30 = 2131230810;

        public static final int ytknavibar_height = 2131230845;

        /** min width of the progress view for 进度显示 */
        public static final int ytkprogress_min_width = 2131230847;

        /** min height of the progress view for 进度显示 */
        public static final int ytkprogress_min_height = 2131230846;

        public static final int ytkui_margin_section_bottom = 2131230851;

        public static final int ytkui_margin_section_split = 2131230852;

        public static final int ytkui_margin_section_top = 2131230853;

        public static final int ytkui_common_dialog_btn_radius = 2131230849;

        public static final int ytkui_divider_height = 2131230850;

        /** text dimen any size */
        public static final int text_any = 2131230843;

        public static final int text_7 = 2131230840;

        public static final int text_8 = 2131230841;

        public static final int text_9 = 2131230842;

        public static final int text_10 = 2131230825;

        public static final int text_11 = 2131230826;

        public static final int text_12 = 2131230827;

        public static final int text_13 = 2131230828;

        public static final int text_14 = 2131230829;

        public static final int text_15 = 2131230830;

        public static final int text_16 = 2131230831;

        public static final int text_17 = 2131230832;

        public static final int text_18 = 2131230833;

        public static final int text_19 = 2131230834;

        public static final int text_20 = 2131230835;

        public static final int text_21 = 2131230836;

        public static final int text_22 = 2131230837;

        public static final int text_23 = 2131230838;

        public static final int text_24 = 2131230839;

    }

}
