/*
 * Holds integer resource identifiers as compile-time constants, grouped into nested classes by
 * kind: strings, layouts, view ids, drawables, dimensions, styles and colors. Code names a
 * resource through these fields instead of a bare number. PhotoSourceDialog, for instance,
 * inflates a LayoutRes entry and hands DrawableRes and ColorRes entries to its theme plugin. Every
 * drawable and most colors come paired with an entry of the same name plus _night. No state or
 * behavior lives here; the class is only a namespace of int constants.
 */
package unnamed;

/**
 * Only nested classes hang off this class, and callers reach each entry by its qualified name, as
 * in AppResources.LayoutRes.ytkfdialog_select_photo_source.
 */
public final class AppResources {
	
	/**
	 * Every field in these nested classes is a static final int set from a literal, so it is a
	 * compile-time constant that javac copies into each class that reads it. After a value here is
	 * edited, every caller must be recompiled, or it keeps using the old number.
	 */
	public static final class StringRes {
		public static final int ytkapp_crash_exit = 2131165260;
		public static final int ytkapp_crash_restart = 2131165261;
		public static final int ytkfdialog_cancel = 2131165262;
		public static final int ytkfdialog_ok = 2131165263;
		/**
		 * The reload tip text shares its base name with the ytkui_view_reload_tip layout and the
		 * ytkui_icon_reload_tip drawables.
		 */
		public static final int ytkui_reload_tip = 2131165267;
	}
	
	/**
	 * Layout ids for inflation. PhotoSourceDialog.createDialog passes
	 * ytkfdialog_select_photo_source to LayoutInflater.inflate, so changing that entry changes
	 * what the dialog shows.
	 */
	public static final class LayoutRes {
		public static final int ytkfdialog_alert = 2130968669;
		public static final int ytkfdialog_common = 2130968670;
		public static final int ytkfdialog_options = 2130968671;
		/**
		 * PhotoSourceDialog binds fields to views named capture, gallery, cancel and divider in
		 * the tree inflated from this layout, and those names also appear in IdRes.
		 */
		public static final int ytkfdialog_select_photo_source = 2130968672;
		public static final int ytkui_module_common_dialog_btn = 2130968682;
		public static final int ytkui_module_divider_horizontal = 2130968683;
		public static final int ytkui_view_empty = 2130968684;
		public static final int ytkui_view_empty_tip = 2130968685;
		public static final int ytkui_view_list_divider = 2130968686;
		public static final int ytkui_view_reload_tip = 2130968687;
		public static final int ytkui_view_section_title = 2130968688;
		public static final int ytkui_view_tree_indicator = 2130968689;
	}
	
	/**
	 * View ids used to find views inside inflated layouts. Names without a prefix, such as divider
	 * or cancel, say nothing of which layout holds the view.
	 */
	public static final class IdRes {
		/**
		 * ConfirmDialog finds btn_negative and btn_positive through its own imported R class, not
		 * through these fields, so values here do not reach that dialog.
		 */
		public static final int btn_negative = 2131493087;
		public static final int btn_positive = 2131493085;
		public static final int cancel = 2131493202;
		public static final int capture = 2131493230;
		public static final int divider = 2131493012;
		public static final int divider_middle = 2131493086;
		public static final int divider_top = 2131493084;
		public static final int gallery = 2131493231;
		public static final int image_toggle = 2131493267;
		public static final int line_bottom = 2131493266;
		public static final int line_top = 2131493265;
		public static final int tree_level_indicator = 2131493264;
		/**
		 * The ytkfdialog ids name dialog parts: containers, title, title text, description,
		 * divider, list view and background.
		 */
		public static final int ytkfdialog_background = 2131493226;
		public static final int ytkfdialog_container = 2131493081;
		public static final int ytkfdialog_desc = 2131493083;
		public static final int ytkfdialog_desc_container = 2131493225;
		public static final int ytkfdialog_divider = 2131493228;
		public static final int ytkfdialog_list_view = 2131493229;
		public static final int ytkfdialog_title = 2131493082;
		public static final int ytkfdialog_title_text = 2131493227;
		public static final int ytkui_border_bottom = 2131493263;
		public static final int ytkui_border_top = 2131493261;
		public static final int ytkui_divider = 2131493258;
		public static final int ytkui_empty_image = 2131493252;
		public static final int ytkui_empty_text = 2131493253;
		public static final int ytkui_empty_tip_bottom = 2131493257;
		public static final int ytkui_empty_tip_container = 2131493254;
		public static final int ytkui_empty_tip_image = 2131493255;
		public static final int ytkui_empty_tip_title = 2131493256;
		public static final int ytkui_empty_view = 2131492875;
		public static final int ytkui_reload = 2131493259;
		public static final int ytkui_section = 2131493260;
		public static final int ytkui_title_text = 2131493262;
	}
	
	/**
	 * Drawable ids. Every entry here has a twin whose name adds _night. The twins are linked by
	 * name alone, so adding one without the other breaks the pattern the rest of this class keeps.
	 */
	public static final class DrawableRes {
		public static final int ytkfdialog_shape_common_bg_noborder = 2130837908;
		public static final int ytkfdialog_shape_common_bg_noborder_night = 2130837909;
		public static final int ytkui_bg_list_item_pressed = 2130837967;
		public static final int ytkui_bg_list_item_pressed_night = 2130837968;
		public static final int ytkui_icon_arrow_right = 2130837969;
		public static final int ytkui_icon_arrow_right_night = 2130837970;
		public static final int ytkui_icon_empty = 2130837971;
		public static final int ytkui_icon_empty_night = 2130837972;
		public static final int ytkui_icon_reload_tip = 2130837973;
		public static final int ytkui_icon_reload_tip_night = 2130837974;
		public static final int ytkui_icon_reload_tip_pressed = 2130837975;
		public static final int ytkui_icon_reload_tip_pressed_night = 2130837976;
		public static final int ytkui_selector_bg_btn = 2130837977;
		public static final int ytkui_selector_bg_btn_night = 2130837978;
		public static final int ytkui_selector_bg_list_item = 2130837979;
		public static final int ytkui_selector_bg_list_item_night = 2130837980;
		public static final int ytkui_selector_bg_section_item = 2130837981;
		public static final int ytkui_selector_bg_section_item_night = 2130837982;
		public static final int ytkui_selector_btn_switcher = 2130837983;
		public static final int ytkui_selector_btn_switcher_night = 2130837984;
		/**
		 * The plain, _left and _right selector variants carry the same names as the drawables
		 * ConfirmDialog chooses between, though ConfirmDialog reads them from its imported R
		 * class.
		 */
		public static final int ytkui_selector_common_dialog_btn = 2130837985;
		public static final int ytkui_selector_common_dialog_btn_left = 2130837986;
		public static final int ytkui_selector_common_dialog_btn_left_night = 2130837987;
		public static final int ytkui_selector_common_dialog_btn_night = 2130837988;
		public static final int ytkui_selector_common_dialog_btn_no_radius = 2130837989;
		public static final int ytkui_selector_common_dialog_btn_no_radius_night = 2130837990;
		public static final int ytkui_selector_common_dialog_btn_right = 2130837991;
		public static final int ytkui_selector_common_dialog_btn_right_night = 2130837992;
		public static final int ytkui_selector_icon_reload_tip = 2130837993;
		public static final int ytkui_selector_icon_reload_tip_night = 2130837994;
		/**
		 * Each shape variant (plain, _left, _right and _no_radius) has four entries: normal,
		 * normal _night, _pressed and _pressed_night.
		 */
		public static final int ytkui_shape_common_dialog_btn = 2130837995;
		public static final int ytkui_shape_common_dialog_btn_left = 2130837996;
		public static final int ytkui_shape_common_dialog_btn_left_night = 2130837997;
		public static final int ytkui_shape_common_dialog_btn_left_pressed = 2130837998;
		public static final int ytkui_shape_common_dialog_btn_left_pressed_night = 2130837999;
		public static final int ytkui_shape_common_dialog_btn_night = 2130838000;
		public static final int ytkui_shape_common_dialog_btn_no_radius = 2130838001;
		public static final int ytkui_shape_common_dialog_btn_no_radius_night = 2130838002;
		public static final int ytkui_shape_common_dialog_btn_no_radius_pressed = 2130838003;
		public static final int ytkui_shape_common_dialog_btn_no_radius_pressed_night = 2130838004;
		public static final int ytkui_shape_common_dialog_btn_pressed = 2130838005;
		public static final int ytkui_shape_common_dialog_btn_pressed_night = 2130838006;
		public static final int ytkui_shape_common_dialog_btn_right = 2130838007;
		public static final int ytkui_shape_common_dialog_btn_right_night = 2130838008;
		public static final int ytkui_shape_common_dialog_btn_right_pressed = 2130838009;
		public static final int ytkui_shape_common_dialog_btn_right_pressed_night = 2130838010;
		public static final int ytkui_switch_off = 2130838011;
		public static final int ytkui_switch_off_night = 2130838012;
		public static final int ytkui_switch_on = 2130838013;
		public static final int ytkui_switch_on_night = 2130838014;
		/**
		 * Tree indicators at levels 1 and 2, and the unnumbered set, each have expand, fold and
		 * none states with _night twins. Level 3 has a single drawable and its twin.
		 */
		public static final int ytkui_tree_indicator1_expand = 2130838015;
		public static final int ytkui_tree_indicator1_expand_night = 2130838016;
		public static final int ytkui_tree_indicator1_fold = 2130838017;
		public static final int ytkui_tree_indicator1_fold_night = 2130838018;
		public static final int ytkui_tree_indicator1_none = 2130838019;
		public static final int ytkui_tree_indicator1_none_night = 2130838020;
		public static final int ytkui_tree_indicator2_expand = 2130838021;
		public static final int ytkui_tree_indicator2_expand_night = 2130838022;
		public static final int ytkui_tree_indicator2_fold = 2130838023;
		public static final int ytkui_tree_indicator2_fold_night = 2130838024;
		public static final int ytkui_tree_indicator2_none = 2130838025;
		public static final int ytkui_tree_indicator2_none_night = 2130838026;
		public static final int ytkui_tree_indicator3 = 2130838027;
		public static final int ytkui_tree_indicator3_night = 2130838028;
		public static final int ytkui_tree_indicator_expand = 2130838029;
		public static final int ytkui_tree_indicator_expand_night = 2130838030;
		public static final int ytkui_tree_indicator_fold = 2130838031;
		public static final int ytkui_tree_indicator_fold_night = 2130838032;
		public static final int ytkui_tree_indicator_none = 2130838033;
		public static final int ytkui_tree_indicator_none_night = 2130838034;
	}
	
	/**
	 * Dimension ids. text_7 through text_24 form an unbroken run, plus text_any, and the margin_
	 * series covers 5, 10, 15, 20 and 30. Unlike drawables and colors, no entry has a _night twin.
	 */
	public static final class DimenRes {
		public static final int margin_10 = 2131230807;
		public static final int margin_15 = 2131230808;
		public static final int margin_20 = 2131230809;
		public static final int margin_30 = 2131230810;
		public static final int margin_5 = 2131230811;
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
		public static final int text_7 = 2131230840;
		public static final int text_8 = 2131230841;
		public static final int text_9 = 2131230842;
		public static final int text_any = 2131230843;
		public static final int ytkfdialog_common_width = 2131230844;
		public static final int ytknavibar_height = 2131230845;
		public static final int ytkui_common_dialog_btn_radius = 2131230849;
		public static final int ytkui_divider_height = 2131230850;
		public static final int ytkui_margin_section_bottom = 2131230851;
		public static final int ytkui_margin_section_split = 2131230852;
		public static final int ytkui_margin_section_top = 2131230853;
		public static final int ytkui_tree_item_margin_top = 2131230854;
	}
	
	/**
	 * Style ids whose names nest by underscore, for example YtkUiListView_NoneDivider_NoneSelector
	 * below YtkUiListView_NoneDivider. ConfirmDialog returns an R.style theme from getThemeResId,
	 * not one of these.
	 */
	public static final class StyleRes {
		public static final int YtkBase_Theme_Dialog = 2131296611;
		public static final int YtkFDialog_Theme_Dialog = 2131296612;
		public static final int YtkUiButton = 2131296617;
		public static final int YtkUiButton_Primary = 2131296618;
		public static final int YtkUiButton_Primary_FullLine = 2131296619;
		public static final int YtkUiButton_Primary_Wrapped = 2131296620;
		public static final int YtkUiButton_Report = 2131296621;
		public static final int YtkUiEditText = 2131296622;
		public static final int YtkUiListView = 2131296623;
		public static final int YtkUiListView_NoneDivider = 2131296624;
		public static final int YtkUiListView_NoneDivider_NoneSelector = 2131296625;
		public static final int YtkUiListView_NoneSelector = 2131296626;
		public static final int YtkUiListView_WithDivider = 2131296627;
		public static final int YtkUiListView_WithDivider_NoneSelector = 2131296628;
		public static final int YtkUiRecyclerView = 2131296629;
		public static final int YtkUiScrollView = 2131296630;
		public static final int YtkUiWebView = 2131296631;
	}
	
	/**
	 * Color ids. PhotoSourceDialog hands ytkfdialog_bg_01 and ytkfdialog_div_01 to
	 * setBackgroundDrawable and ytkfdialog_text_03 to setTextColor, so color ids here feed both
	 * backgrounds and text.
	 */
	public static final class ColorRes {
		/**
		 * black, white and ytkui_text_empty_tip_00 are the only colors without a _night twin.
		 */
		public static final int black = 2131427353;
		public static final int white = 2131427418;
		public static final int ytkfdialog_bg_01 = 2131427419;
		public static final int ytkfdialog_bg_01_night = 2131427420;
		public static final int ytkfdialog_div_01 = 2131427421;
		public static final int ytkfdialog_div_01_night = 2131427422;
		public static final int ytkfdialog_text_00 = 2131427423;
		public static final int ytkfdialog_text_00_night = 2131427424;
		public static final int ytkfdialog_text_01 = 2131427425;
		public static final int ytkfdialog_text_01_night = 2131427426;
		public static final int ytkfdialog_text_02 = 2131427427;
		public static final int ytkfdialog_text_02_night = 2131427428;
		public static final int ytkfdialog_text_03 = 2131427429;
		public static final int ytkfdialog_text_03_night = 2131427430;
		public static final int ytktheme_cover = 2131427439;
		public static final int ytktheme_cover_night = 2131427440;
		public static final int ytkui_bg_btn = 2131427442;
		public static final int ytkui_bg_btn_disable = 2131427443;
		public static final int ytkui_bg_btn_disable_night = 2131427444;
		public static final int ytkui_bg_btn_night = 2131427445;
		public static final int ytkui_bg_btn_pressed = 2131427446;
		public static final int ytkui_bg_btn_pressed_night = 2131427447;
		public static final int ytkui_bg_common_dialog_btn_pressed = 2131427448;
		public static final int ytkui_bg_common_dialog_btn_pressed_night = 2131427449;
		public static final int ytkui_bg_divider = 2131427450;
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
		public static final int ytkui_selector_text_common_dialog_btn = 2131427518;
		public static final int ytkui_selector_text_common_dialog_btn_night = 2131427519;
	}
	
}
