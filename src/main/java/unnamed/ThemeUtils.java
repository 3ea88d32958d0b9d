/*
 * Applies the current theme to views and maps resource ids to theme-specific variants, but only
 * when the context implements Themeable and reports theming enabled. Otherwise every lookup
 * returns the id it was given and alpha stays 1. Resource mapping takes the full name of the
 * default resource, lets the theme reformat it, and looks the result up by type in the app
 * package. The tree walk visits a root view and all its descendants, calling applyTheme on each
 * one that implements Themeable.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import com.zensazo.android.common.theme.ThemePlugin;

/**
 * 主题切换工具
 * 
 */
public abstract class ThemeUtils
{	
	public static boolean isThemeable(Object obj)
	{
		return (obj instanceof Themeable) && ((Themeable) obj).isThemeEnabled();
	}
	
	/**
	 * 遍历dialog的每个childView并应用当前的theme
	 * 
	 * @param context activity context
	 * @param dialog 需要apply的dialog
	 */
	public static void applyThemeToDialog(Context context, Dialog dialog)
	{
		View rootView = dialog.getWindow().getDecorView();
		applyThemeToView(context, rootView);
	}
	
	/**
	 * 遍历view及其子view
	 * 
	 * @param context
	 * @param view
	 */
	public static void applyThemeToView(Context context, View view)
	{
		// A context that is not themeable skips the whole subtree, so no child is visited.
		if (isThemeable(context))
		{
			if (view instanceof Themeable)
			{
				((Themeable) view).applyTheme();
			}
			if (view instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup) view;
				// Recurses depth-first, so a Themeable ViewGroup is themed before its children.
				for (int i = 0; i < vg.getChildCount(); i++)
				{
					applyThemeToView(context, vg.getChildAt(i));
				}
			}
		}
	}
	
	public static int getThemedDrawableResId(Context context, ThemePlugin.THEME theme, int defId)
	{
		return resolveThemedResId(context, theme, "drawable", defId);
	}
	
	/**
	 * 取得当前theme对应的color资源id
	 * 
	 * @param context
	 * @param colorResId
	 * @return
	 */
	public static int getCurrentThemeColorResId(Context context, int colorResId)
	{
		return getThemedColorResId(context, ThemePlugin.getInstance().getTheme(), colorResId);
	}
	
	public static int getThemedColorResId(Context context, ThemePlugin.THEME theme, int defId)
	{
		return resolveThemedResId(context, theme, "color", defId);
	}
	
	/**
	 * 取得当前theme对应的color
	 * 
	 * @param context
	 * @param colorResId
	 * @return
	 */
	public static int getCurrentThemeColor(Context context, int colorResId)
	{
		return getThemedColor(context, ThemePlugin.getInstance().getTheme(), colorResId);
	}
	
	static int getThemedColor(Context context, ThemePlugin.THEME theme, int defId)
	{
		int colorId = getThemedColorResId(context, theme, defId);
		return context.getResources().getColor(colorId);
	}
	
	public static ColorStateList getThemedColorStateList(Context context, ThemePlugin.THEME theme, int defId)
	{
		int colorId = getThemedColorResId(context, theme, defId);
		return context.getResources().getColorStateList(colorId);
	}
	
	/**
	 * 获取当前theme对应的resId
	 * 
	 * @param context
	 * @param resType
	 * @param defResId
	 * @return
	 */
	private static int resolveThemedResId(Context context, ThemePlugin.THEME theme, String resType, int defResId)
	{
		try {
			// Keeps the default id when it is 0, when the theme adds no suffix, when the context
			// is not themeable, when no resource has the derived name, or when the lookup throws.
			if (defResId != 0 && theme.hasResSuffix() && isThemeable(context))
			{
				String themedResName = formatThemedResName(theme, context.getResources().getResourceName(defResId));
				int resId = context.getResources().getIdentifier(themedResName, resType, context.getPackageName());
				if (resId != 0) 
				{
					defResId = resId;
				}
			}
		}
         catch (Exception e) {

         }
         return defResId;
	}
	
	private static String formatThemedResName(ThemePlugin.THEME theme, String resName)
	{
		return theme.formatResName(resName);
	}
	
	public static float getCurrentThemeAlpha(Context context)
	{
		return getThemeAlpha(context, ThemePlugin.getInstance().getTheme());
	}
	
	static float getThemeAlpha(Context context, ThemePlugin.THEME theme)
	{
		// Alpha is 0.5 only for a themeable context under a non-day theme; otherwise it is 1.0.
		return !isThemeable(context) || theme == ThemePlugin.THEME.DAY ? 1.0f : 0.5f;
	}

}
