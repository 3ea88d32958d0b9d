import java.awt.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder PNGs in src/main/res/drawable-nodpi: one solid shape each, some with a
 * word. Run from the project root: java tools/MakePlaceholders.java
 * (the Chinese words need a CJK font, e.g. Debian's fonts-wqy-microhei).
 */
public class MakePlaceholders {
    static final String OUT = "src/main/res/drawable-nodpi/";
    static final String FONT = "WenQuanYi Micro Hei";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        new File(OUT).mkdirs();
        // Stage icons: numbered circles, one hue per stage; gray and big variants.
        for (int i = 1; i <= 33; i++) {
            Color c = Color.getHSBColor((i - 1) / 33f, 0.65f, 0.80f);
            make("stage_" + i, 72, 72, "circle", c, "" + i, Color.WHITE);
            make("gray_stage_" + i, 72, 72, "circle", new Color(0xB0B0B0), "" + i, Color.WHITE);
            make("big_stage_" + i, 160, 160, "circle", c, "" + i, Color.WHITE);
        }
        // Home tabs: gray when normal, blue when selected (tab_normal / tab_selected).
        String[][] tabs = {{"tab_mission", "square"}, {"tab_combat", "diamond"}, {"tab_misc", "circle"}};
        for (String[] t : tabs) {
            make(t[0], 48, 48, t[1], new Color(0x9AA3AD), null, null);
            make(t[0] + "_selected", 48, 48, t[1], new Color(0x3A8EE6), null, null);
        }
        // Stars, stage state icons.
        make("big_star_on", 64, 64, "star", new Color(0xFFC107), null, null);
        make("big_star_off", 64, 64, "star", new Color(0xC8CDD2), null, null);
        make("hexagon_on", 28, 28, "hexagon", new Color(0xFFC107), null, null);
        make("hexagon_off", 28, 28, "hexagon", new Color(0xD0D4D9), null, null);
        make("progress", 20, 20, "circle", new Color(0x4CAF50), null, null);
        make("locked", 20, 20, "square", new Color(0x9E9E9E), null, null);
        make("lock", 24, 24, "square", Color.WHITE, null, null);
        make("grade", 32, 32, "circle", new Color(0xFFB300), null, null);
        // Mission report.
        make("failed", 240, 80, "round", new Color(0x8D6E63), "闯关失败", Color.WHITE);
        make("quick_pass", 240, 80, "round", new Color(0xFF7043), "快速通关", Color.WHITE);
        make("shine", 200, 200, "circle", new Color(0xFFF3B0), null, null);
        make("new_record_l", 96, 40, "flag_l", new Color(0xE53935), "新纪录", Color.WHITE);
        make("new_record_r", 96, 40, "flag_r", new Color(0xE53935), "新纪录", Color.WHITE);
        make("medal", 150, 150, "circle", new Color(0xFFB300), null, null);
        make("zebra", 150, 120, "ellipse", new Color(0x546E7A), null, null);
        make("starlight_lt", 24, 24, "diamond", new Color(0xFFEB3B), null, null);
        make("starlight_lb", 24, 24, "diamond", new Color(0xFFEB3B), null, null);
        make("starlight_rb", 24, 24, "diamond", new Color(0xFFEB3B), null, null);
        make("starlight_rt", 24, 24, "diamond", new Color(0xFFEB3B), null, null);
        make("trophy", 120, 140, "cup", new Color(0xF9A825), null, null);
        make("banner", 280, 70, "ribbon", new Color(0xE53935), null, null);
        make("wheat", 260, 120, "ellipse", new Color(0xE6C35C), null, null);
        make("bling", 240, 160, "ellipse", new Color(0xFFF59D), null, null);
        // Combat report.
        make("give_up", 240, 80, "round", new Color(0x9E9E9E), "弃权", Color.WHITE);
        make("defeat", 240, 80, "round", new Color(0x607D8B), "失败", Color.WHITE);
        make("peace", 240, 80, "round", new Color(0x26A69A), "平局", Color.WHITE);
        make("victory_bling", 240, 176, "ellipse", new Color(0xFFF59D), null, null);
        make("victory_crown", 100, 64, "crown", new Color(0xFFC107), null, null);
        make("victory_banner", 300, 80, "ribbon", new Color(0xE53935), null, null);
        make("victory_shield", 150, 170, "shield", new Color(0x1E88E5), null, null);
        make("victory_flag", 220, 50, "square", new Color(0x43A047), null, null);
        // Rank medals and avatars.
        make("gold", 40, 40, "circle", new Color(0xFFC107), "1", Color.BLACK);
        make("silver", 40, 40, "circle", new Color(0xB0BEC5), "2", Color.BLACK);
        make("bronze", 40, 40, "circle", new Color(0xCD7F32), "3", Color.WHITE);
        make("avatar_icon", 80, 80, "circle", new Color(0x90A4AE), null, null);
        make("zebritz_avatar", 80, 80, "circle", new Color(0x37474F), null, null);
        // Share cards and images.
        make("share_victory", 240, 100, "round", new Color(0xFFB300), "胜利", Color.WHITE);
        make("share_success", 240, 100, "round", new Color(0x43A047), "闯关成功", Color.WHITE);
        make("share_success_banner", 260, 60, "ribbon", new Color(0x1E88E5), "成功过关", Color.WHITE);
        make("share_new_record_banner", 260, 60, "ribbon", new Color(0xE53935), "新纪录", Color.WHITE);
        make("zebritz", 96, 96, "round", new Color(0x3A8EE6), "口算", Color.WHITE);
        make("zebritz_share", 120, 120, "round", new Color(0x3A8EE6), "口算", Color.WHITE);
        make("invite_share", 200, 200, "round", new Color(0xFF9F1C), "邀请", Color.WHITE);
        make("splash_tencent", 200, 60, "round", new Color(0xD0D4D9), null, null);
    }

    static void make(String name, int w, int h, String shape, Color fill, String word, Color ink)
            throws Exception {
        Color text = ink != null ? ink : fill;
        IndexColorModel cm = new IndexColorModel(2, 3,
                new byte[]{0, (byte) fill.getRed(), (byte) text.getRed()},
                new byte[]{0, (byte) fill.getGreen(), (byte) text.getGreen()},
                new byte[]{0, (byte) fill.getBlue(), (byte) text.getBlue()},
                new byte[]{0, (byte) 255, (byte) 255});
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, cm);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setComposite(AlphaComposite.Src);
        g.setColor(fill);
        g.fill(shape(shape, w, h));
        if (word != null) {
            g.setColor(text);
            int size = (int) (Math.min(h, w) * 0.5);
            Font f = new Font(FONT, Font.BOLD, size);
            FontMetrics fm = g.getFontMetrics(f);
            while (fm.stringWidth(word) > w * 0.8 && size > 8) {
                f = new Font(FONT, Font.BOLD, --size);
                fm = g.getFontMetrics(f);
            }
            g.setFont(f);
            g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        }
        g.dispose();
        ImageIO.write(img, "png", new File(OUT + name + ".png"));
    }

    static Shape shape(String s, int w, int h) {
        switch (s) {
            case "circle": {
                int d = Math.min(w, h);
                return new Ellipse2D.Double((w - d) / 2.0, (h - d) / 2.0, d, d);
            }
            case "ellipse": return new Ellipse2D.Double(0, 0, w, h);
            case "square": return new Rectangle(0, 0, w, h);
            case "round": return new RoundRectangle2D.Double(0, 0, w, h, h / 2.0, h / 2.0);
            case "diamond": return poly(w, h, .5, 0, 1, .5, .5, 1, 0, .5);
            case "hexagon": return poly(w, h, .25, 0, .75, 0, 1, .5, .75, 1, .25, 1, 0, .5);
            case "flag_l": return poly(w, h, 0, .5, .2, 0, 1, 0, 1, 1, .2, 1);
            case "flag_r": return poly(w, h, 0, 0, .8, 0, 1, .5, .8, 1, 0, 1);
            case "ribbon": return poly(w, h, 0, 0, 1, 0, .94, .5, 1, 1, 0, 1, .06, .5);
            case "crown": return poly(w, h, 0, .2, .25, .55, .5, 0, .75, .55, 1, .2, .9, 1, .1, 1);
            case "shield": return poly(w, h, 0, 0, 1, 0, 1, .55, .5, 1, 0, .55);
            case "cup": return poly(w, h, 0, 0, 1, 0, .8, .6, .6, .65, .6, .85, .8, 1, .2, 1, .4, .85, .4, .65, .2, .6);
            case "star": {
                Path2D p = new Path2D.Double();
                for (int i = 0; i < 10; i++) {
                    double r = (i % 2 == 0 ? 0.5 : 0.2) * Math.min(w, h);
                    double a = Math.PI * i / 5 - Math.PI / 2;
                    double x = w / 2.0 + r * Math.cos(a), y = h / 2.0 + r * Math.sin(a) + h * 0.05;
                    if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
                }
                p.closePath();
                return p;
            }
            default: throw new IllegalArgumentException(s);
        }
    }

    static Shape poly(int w, int h, double... xy) {
        Path2D p = new Path2D.Double();
        for (int i = 0; i < xy.length; i += 2) {
            if (i == 0) p.moveTo(xy[i] * w, xy[i + 1] * h); else p.lineTo(xy[i] * w, xy[i + 1] * h);
        }
        p.closePath();
        return p;
    }
}
