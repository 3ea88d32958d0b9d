/*
 * Groups the program's named int resource constants into three nested holders: colors, view ids
 * and dimensions. Nothing here computes or looks anything up; other code passes these ints along,
 * as DimenConstants does with DimenResources into DimenUtils.getDimensionPixelSize and
 * EmptyViewConfig does with IdResources. Every field is a static final int set from a literal, so
 * Java treats it as a compile-time constant and copies it into each class that reads it; changing
 * a value means recompiling those readers too.
 */
package unnamed;

/**
 * 定义资源类
 */
public final class AppResources3 {

    /**
     * Color constants. Most names come in pairs: a base name and the same name ending in _night,
     * declared side by side. Each half of a pair is a separate int, so renaming or removing one
     * half leaves the other as it was.
     */
    public static final class ColorResources {

        /**
         * These two sit apart from the alphabetical run that follows. ytkui_bg_divider's _night
         * partner is further down, at ytkui_bg_divider_night.
         */
        public static final int ytkui_bg_divider = 2131427450;
        public static final int ytktheme_cover = 2131427439;

        public static final int black = 2131427353;
        public static final int white = 2131427418;

        public static final int ytkui_bg_btn = 2131427442;
        public static final int ytkui_bg_btn_disable = 2131427443;
        public static final int ytkui_bg_btn_disable_night = 2131427444;
        public static final int ytkui_bg_btn_night = 2131427445;
        public static final int ytkui_bg_btn_pressed = 2131427446;
        public static final int ytkui_bg_btn_pressed_night = 2131427447;
        public static final int ytkui_bg_common_dialog_btn_pressed = 2131427448;
        public static final int ytkui_bg_common_dialog_btn_pressed_night = 2131427449;
        public static final int ytkui_bg_divider_list = 2131427451;
        public static final int ytkui_bg_divider_list_night = 2131427452;
        public static final int ytkui_bg_divider_night = 2131427453;
        public static final int ytkui_bg_list = 2131427454;
        public static final int ytkui_bg_list_night = 2131427455;
        public static final int ytkui_bg_section = 2131427456;
        public static final int ytkui_bg_section_item = 2131427457;
        public static final int ytkui_bg_section_item_night = 2131427458;
        public static final int ytkui_bg_section_item_pressed = 2131427459;
        public static final int ytkui_bg_section_item_pressed_night = 2131427460;
        public static final int ytkui_bg_section_night = 2131427461;
        public static final int ytkui_bg_window = 2131427462;
        public static final int ytkui_bg_window_night = 2131427463;
        public static final int ytkui_border_section = 2131427464;
        public static final int ytkui_border_section_night = 2131427465;
        public static final int ytkui_div_common_dialog_btn = 2131427466;
        public static final int ytkui_div_common_dialog_btn_night = 2131427467;
        /**
         * The two selector constants carry values above the rest of the run, so declaration order
         * does not follow value order here. Nothing in this class depends on either ordering.
         */
        public static final int ytkui_selector_text_common_dialog_btn = 2131427518;
        public static final int ytkui_selector_text_common_dialog_btn_night = 2131427519;
        public static final int ytkui_text_001 = 2131427468;
        public static final int ytkui_text_001_night = 2131427469;
        public static final int ytkui_text_btn = 2131427470;
        public static final int ytkui_text_btn_disable = 2131427471;
        public static final int ytkui_text_btn_disable_night = 2131427472;
        public static final int ytkui_text_btn_night = 2131427473;
        public static final int ytkui_text_common_dialog_btn = 2131427474;
        public static final int ytkui_text_common_dialog_btn_disabled = 2131427475;
        public static final int ytkui_text_common_dialog_btn_disabled_night = 2131427476;
        public static final int ytkui_text_common_dialog_btn_night = 2131427477;
        public static final int ytkui_text_edit = 2131427478;
        public static final int ytkui_text_edit_hint = 2131427479;
        public static final int ytkui_text_edit_hint_night = 2131427480;
        public static final int ytkui_text_edit_night = 2131427481;
        public static final int ytkui_text_empty_00 = 2131427482;
        public static final int ytkui_text_empty_00_night = 2131427483;
        public static final int ytkui_text_empty_tip_00 = 2131427484;
        public static final int ytkui_text_empty_tip_01 = 2131427485;
        public static final int ytkui_text_empty_tip_01_night = 2131427486;
        public static final int ytkui_text_flow_section = 2131427487;
        public static final int ytkui_text_flow_section_night = 2131427488;
        public static final int ytkui_text_reload_tip_00 = 2131427489;
        public static final int ytkui_text_reload_tip_00_night = 2131427490;
        public static final int ytkui_text_section = 2131427491;
        public static final int ytkui_text_section_night = 2131427492;
        public static final int ytkui_tree_indicator_line = 2131427493;
        public static final int ytkui_tree_indicator_line_night = 2131427494;

    }

    /**
     * View id constants. The first block names empty-view, reload, section and tree-row parts.
     * btn_positive, btn_negative and the dividers form a separate block with lower values.
     */
    public static final class IdResources {

        /**
         * EmptyViewConfig copies this one into its private field.
         */
        public static final int ytkui_empty_view = 2131492875;
        public static final int ytkui_empty_image = 2131493252;
        public static final int ytkui_empty_text = 2131493253;
        public static final int ytkui_empty_tip_container = 2131493254;
        public static final int ytkui_empty_tip_image = 2131493255;
        public static final int ytkui_empty_tip_title = 2131493256;
        public static final int ytkui_empty_tip_bottom = 2131493257;
        public static final int ytkui_divider = 2131493258;
        public static final int ytkui_reload = 2131493259;
        public static final int ytkui_section = 2131493260;
        public static final int ytkui_border_top = 2131493261;
        public static final int ytkui_title_text = 2131493262;
        public static final int ytkui_border_bottom = 2131493263;
        public static final int tree_level_indicator = 2131493264;
        public static final int line_top = 2131493265;
        public static final int line_bottom = 2131493266;
        public static final int image_toggle = 2131493267;



        /**
         * Declared out of value order: divider_top is lower than btn_positive, which is lower than
         * divider_middle.
         */
        public static final int btn_positive = 2131493085;
        public static final int divider_top = 2131493084;
        public static final int divider_middle = 2131493086;
        public static final int btn_negative = 2131493087;

        public static final int divider = 2131493012;



    }

    /**
     * Dimension constants. This is the only group whose values the code here turns into pixels,
     * through DimenUtils.getDimensionPixelSize in DimenConstants.
     */
    public static final class DimenResources {

        /**
         * text_any has the highest value of the text_ run and stands apart from the numbered
         * sizes.
         */
        public static final int text_any = 2131230843;

        /**
         * The numbers in the names do not follow the values. text_10 through text_24 run upward
         * from the lowest value, and text_7 to text_9 come after text_24.
         */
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

        public static final int ytkui_margin_section_bottom = 2131230851;
        public static final int ytkui_margin_section_split = 2131230852;
        public static final int ytkui_margin_section_top = 2131230853;
        public static final int ytkui_divider_height = 2131230850;
        public static final int ytkui_common_dialog_btn_radius = 2131230849;

        /**
         * These five margins and ytknavibar_height are the ones DimenConstants resolves, into
         * MARGIN_30 through MARGIN_5 and NAVI_BAR_HEIGHT.
         */
        public static final int margin_30 = 2131230810;
        public static final int margin_20 = 2131230809;
        public static final int margin_15 = 2131230808;
        public static final int margin_10 = 2131230807;
        public static final int margin_5 = 2131230811;
        //公共标题栏高度
        public static final int ytknavibar_height = 2131230845;

        public static final int ytkui_tree_item_margin_top = 2131230854;


    }
}
