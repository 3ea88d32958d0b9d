/*
 * Static holder classes that alias the app's R ids under the share module's own names, so share
 * code refers to ShareResources rather than to R directly. Every field simply points at an R
 * constant, and the outer class cannot be instantiated.
 */
package unnamed;

import com.vallenix.ape.zebritz.R;

/**
 * Resource ids of the share channels and the share dialog, grouped by use. ShareChannels takes
 * the channel icons from here, ShareDialog its layout, view ids, theme, text size and colours.
 */
public final class ShareResources {

    /**
     * Channel icons. The _small ones are the channels' small icons; the computer, mail and copy
     * channels have none.
     */
    public static final class ShareIcons {
        /**
         * Each field has the same name as the drawable it points to.
         */
        public static final int ytkshare_icon_mycomputer = R.drawable.ytkshare_icon_mycomputer;
        public static final int ytkshare_icon_qq = R.drawable.ytkshare_icon_qq;
        /**
         * Small variants pair with the large icon above them: qq with qq_small, and so on.
         */
        public static final int ytkshare_icon_qq_small = R.drawable.ytkshare_icon_qq_small;
        public static final int ytkshare_icon_qzone = R.drawable.ytkshare_icon_qzone;
        public static final int ytkshare_icon_qzone_small = R.drawable.ytkshare_icon_qzone_small;
        public static final int ytkshare_icon_weixin = R.drawable.ytkshare_icon_weixin;
        public static final int ytkshare_icon_weixin_small = R.drawable.ytkshare_icon_weixin_small;
        public static final int ytkshare_icon_weixin_timeline = R.drawable.ytkshare_icon_weixin_timeline;
        public static final int ytkshare_icon_weixin_timeline_small = R.drawable.ytkshare_icon_weixin_timeline_small;
        public static final int ytkshare_icon_weibo = R.drawable.ytkshare_icon_weibo;
        public static final int ytkshare_icon_weibo_small = R.drawable.ytkshare_icon_weibo_small;
        public static final int ytkshare_icon_mail = R.drawable.ytkshare_icon_mail;
        /**
         * ShareFragment puts this icon on the copy channel in link mode.
         */
        public static final int ytkshare_icon_copy = R.drawable.ytkshare_icon_copy;
    }

    /**
     * The share dialog's layout.
     */
    public static final class ShareLayouts {
        /**
         * ShareIds name views inside this layout, so the two must stay in step.
         */
        public static final int ytkshare_dialog = R.layout.ytkshare_dialog;
    }

    /**
     * Views of ytkshare_dialog: the panel background, the title and the channel grid.
     */
    public static final class ShareIds {
        public static final int container_bg = R.id.container_bg;
        public static final int text_title = R.id.text_title;
        public static final int container_activities = R.id.container_activities;
    }

    /**
     * The share dialog's window theme.
     */
    public static final class ShareStyles {
        public static final int YtkShare_Theme_Dialog = R.style.YtkShare_Theme_Dialog;
    }

    /**
     * Text sizes (dimen resources) of the channel labels.
     */
    public static final class TextStyles {
        /**
         * A dimen resource id, not a size in pixels; it must be resolved through Resources.
         */
        public static final int text_12 = R.dimen.text_12;
    }

    /**
     * Colours the theme plugin applies to the dialog panel and its texts.
     */
    public static final class ThemeColors {
        /**
         * Resource ids to resolve, not colour values.
         */
        public static final int ytkshare_bg_dialog = R.color.ytkshare_bg_dialog;
        public static final int ytkshare_text = R.color.ytkshare_text;
    }

    /**
     * No instances: the class only groups its nested holders.
     */
    private ShareResources() {
    }
}
