/*
 * Holds fixed integer resource ids for the toast's animation, layouts and views, grouped by
 * resource kind in nested classes.
 */
package unnamed;

public final class ToastRes {
	
    public static final class IdAnim {
        public static final int ytktoast_hover=0x7f080080;
    }
    
	public static final class Layout {
		public static final int ytktoast = 0x7f040068;
		public static final int ytktoast_dialog = 0x7f040069;
	}
	public static final class Id {
		public static final int root_layout = 0x7f0c0181;
		public static final int ytktoast_message_image = 0x7f0c0183;
		public static final int ytktoast_message_text = 0x7f0c0182;
	}
}
