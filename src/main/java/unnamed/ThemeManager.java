/*
 * Gives one shared place to ask whether theming is available and which theme applies, deferring to
 * a ThemeProvider when one is set. Without a provider, theming counts as available and the day
 * theme is returned.
 */
package unnamed;

import com.zensazo.android.common.theme.ThemePlugin;

public class ThemeManager
{
	private static ThemeManager instance;
	
	private static boolean enabled = false;
	
	private ThemeProvider provider;
	
	private ThemeManager() {}
	
	/**
	 * Creates the single instance lazily, checking again inside the lock so two threads cannot
	 * both construct it.
	 */
	public static ThemeManager getInstance()
	{
		if (instance == null)
		{
			synchronized (ThemeManager.class)
			{
				if (instance == null) 
				{
					instance = new ThemeManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 是否开启主题
	 * 
	 * @return true:主题能用false:主题不能用
	 */
	public boolean isThemeAvailable()
	{
		return provider == null ? true : provider.isAvailable();
	}
	
	/**
	 * 获取主题
	 * 
	 * @return
	 */
	public ThemePlugin.THEME getTheme()
	{
		return provider == null ? ThemePlugin.THEME.DAY : provider.getTheme();
	}
	
	public static abstract class ThemeProvider
	{
		/**
		 * 检查是否开启主题
		 * 
		 * @return true:主题能用false:主题不能用
		 */
		public boolean isAvailable()
		{
			return true;
		}
		
		/**
		 * 获取主题
		 * 
		 * @return
		 */
		public abstract ThemePlugin.THEME getTheme();
	}
}
