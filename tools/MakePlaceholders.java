/*
 * Generates flat, single-colour PNG images into a fixed output folder, one make call per image.
 * main creates the folder, then calls make with a file name, pixel size, shape keyword and RGB
 * colour. make builds a two-colour image whose background is transparent, fills the outline that
 * shape returns, and writes the PNG. shape turns each keyword into geometry, mostly through poly,
 * which scales fractional corner points to the pixel size. An unknown keyword throws and ends the
 * run, leaving files already written in place.
 */
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder PNGs in src/main/res/drawable-nodpi: one solid shape each.
 * Run from the project root: java tools/MakePlaceholders.java
 */
public class MakePlaceholders {
    /**
     * The path is relative, so output lands under the current working directory; the trailing
     * slash matters because make appends the file name directly.
     */
    static final String OUT = "src/main/res/drawable-nodpi/";

    public static void main(String[] args) throws Exception {
        // The headless property only takes effect if set before AWT is first used, so it must stay
        // ahead of the first make call.
        System.setProperty("java.awt.headless", "true");
        new File(OUT).mkdirs();
        // Stage icons: circles, one hue per stage; gray and big variants.
        for (int i = 1; i <= 33; i++) {
            // Hues are spread evenly around the colour wheel: stage 1 gets hue 0, stage 12 gets
            // 11/33 = 1/3, and stage 33 gets 32/33, which stops just short of wrapping back to
            // stage 1's hue.
            int c = Color.HSBtoRGB((i - 1) / 33f, 0.65f, 0.80f);
            make("stage_" + i, 72, 72, "circle", c);
            make("gray_stage_" + i, 72, 72, "circle", 0xB0B0B0);
            make("big_stage_" + i, 160, 160, "circle", c);
        }
        // Home tabs: gray when normal, blue when selected (tab_normal / tab_selected).
        String[][] tabs = {{"tab_mission", "square"}, {"tab_combat", "diamond"}, {"tab_misc", "circle"}};
        for (String[] t : tabs) {
            make(t[0], 48, 48, t[1], 0x9AA3AD);
            make(t[0] + "_selected", 48, 48, t[1], 0x3A8EE6);
        }
        // Stars, stage state icons.
        make("big_star_on", 64, 64, "star", 0xFFC107);
        make("big_star_off", 64, 64, "star", 0xC8CDD2);
        make("hexagon_on", 28, 28, "hexagon", 0xFFC107);
        make("hexagon_off", 28, 28, "hexagon", 0xD0D4D9);
        make("progress", 20, 20, "circle", 0x4CAF50);
        make("locked", 20, 20, "square", 0x9E9E9E);
        make("lock", 24, 24, "square", 0xFFFFFF);
        make("grade", 32, 32, "circle", 0xFFB300);
        // Mission report.
        make("failed", 240, 80, "round", 0x8D6E63);
        make("quick_pass", 240, 80, "round", 0xFF7043);
        make("shine", 200, 200, "circle", 0xFFF3B0);
        make("new_record_l", 96, 40, "flag_l", 0xE53935);
        make("new_record_r", 96, 40, "flag_r", 0xE53935);
        make("medal", 150, 150, "circle", 0xFFB300);
        make("zebra", 150, 120, "ellipse", 0x546E7A);
        make("starlight_lt", 24, 24, "diamond", 0xFFEB3B);
        make("starlight_lb", 24, 24, "diamond", 0xFFEB3B);
        make("starlight_rb", 24, 24, "diamond", 0xFFEB3B);
        make("starlight_rt", 24, 24, "diamond", 0xFFEB3B);
        make("trophy", 120, 140, "cup", 0xF9A825);
        make("banner", 280, 70, "ribbon", 0xE53935);
        make("wheat", 260, 120, "ellipse", 0xE6C35C);
        make("bling", 240, 160, "ellipse", 0xFFF59D);
        // Combat report.
        make("give_up", 240, 80, "round", 0x9E9E9E);
        make("defeat", 240, 80, "round", 0x607D8B);
        make("peace", 240, 80, "round", 0x26A69A);
        make("victory_bling", 240, 176, "ellipse", 0xFFF59D);
        make("victory_crown", 100, 64, "crown", 0xFFC107);
        make("victory_banner", 300, 80, "ribbon", 0xE53935);
        make("victory_shield", 150, 170, "shield", 0x1E88E5);
        make("victory_flag", 220, 50, "square", 0x43A047);
        // Rank medals and avatars.
        make("gold", 40, 40, "circle", 0xFFC107);
        make("silver", 40, 40, "circle", 0xB0BEC5);
        make("bronze", 40, 40, "circle", 0xCD7F32);
        make("avatar_icon", 80, 80, "circle", 0x90A4AE);
        make("zebritz_avatar", 80, 80, "circle", 0x37474F);
        // Share cards and images.
        make("share_victory", 240, 100, "round", 0xFFB300);
        make("share_success", 240, 100, "round", 0x43A047);
        make("share_success_banner", 260, 60, "ribbon", 0x1E88E5);
        make("share_new_record_banner", 260, 60, "ribbon", 0xE53935);
        make("zebritz", 96, 96, "round", 0x3A8EE6);
        make("zebritz_share", 120, 120, "round", 0x3A8EE6);
        make("invite_share", 200, 200, "round", 0xFF9F1C);
        make("splash_tencent", 200, 60, "round", 0xD0D4D9);
    }

    static void make(String name, int w, int h, String shape, int rgb) throws Exception {
        Color fill = new Color(rgb);
        // The one-bit palette has entry 0 as fully transparent black and entry 1 as the opaque
        // fill. A new TYPE_BYTE_BINARY image starts with every pixel at index 0, so anything left
        // unfilled stays transparent.
        IndexColorModel cm = new IndexColorModel(1, 2,
                new byte[]{0, (byte) fill.getRed()}, new byte[]{0, (byte) fill.getGreen()},
                new byte[]{0, (byte) fill.getBlue()}, new byte[]{0, (byte) 255});
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, cm);
        Graphics2D g = img.createGraphics();
        // With only two palette entries, blended edge pixels cannot be stored, so antialiasing is
        // turned off and edges stay hard. Src makes the fill overwrite pixels instead of blending
        // with them.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setComposite(AlphaComposite.Src);
        g.setColor(fill);
        g.fill(shape(shape, w, h));
        g.dispose();
        ImageIO.write(img, "png", new File(OUT + name + ".png"));
    }

    static Shape shape(String s, int w, int h) {
        switch (s) {
            case "circle": {
                // Uses the shorter side as the diameter and centres it; a 240x80 call would give
                // an 80-pixel circle starting at x = 80.
                int d = Math.min(w, h);
                return new Ellipse2D.Double((w - d) / 2.0, (h - d) / 2.0, d, d);
            }
            case "ellipse": return new Ellipse2D.Double(0, 0, w, h);
            case "square": return new Rectangle(0, 0, w, h);
            // The arc size is half the height, so a 240x80 image gets corners with a 20-pixel
            // radius.
            case "round": return new RoundRectangle2D.Double(0, 0, w, h, h / 2.0, h / 2.0);
            // The arguments are x,y pairs given as fractions of the width and height, traced in
            // order and closed back to the first point.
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
                    // Even vertices sit on an outer radius and odd ones on an inner radius; at
                    // 64x64 these are 32 and 12.8 pixels. Points are 36 degrees apart, and the -90
                    // degree start puts the first point at the top.
                    double r = (i % 2 == 0 ? 0.5 : 0.2) * Math.min(w, h);
                    double a = Math.PI * i / 5 - Math.PI / 2;
                    // Before the shift, a 64-pixel star spans y = 0 to about 57.9. The 5% downward
                    // shift (3.2 pixels) moves it to 3.2 to 61.1, roughly centring it vertically.
                    double x = w / 2.0 + r * Math.cos(a), y = h / 2.0 + r * Math.sin(a) + h * 0.05;
                    if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
                }
                p.closePath();
                return p;
            }
            // An unrecognised keyword stops the whole generation run at that call.
            default: throw new IllegalArgumentException(s);
        }
    }

    /**
     * xy must hold an even number of values; an odd count makes xy[i + 1] go out of bounds on the
     * last pair.
     */
    static Shape poly(int w, int h, double... xy) {
        Path2D p = new Path2D.Double();
        for (int i = 0; i < xy.length; i += 2) {
            if (i == 0) p.moveTo(xy[i] * w, xy[i + 1] * h); else p.lineTo(xy[i] * w, xy[i + 1] * h);
        }
        p.closePath();
        return p;
    }
}
