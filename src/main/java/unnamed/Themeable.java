package unnamed;

/**
 * Lets a component report whether theming is on and apply the current theme.
 */
public interface Themeable 
{
	/**
	 * 检查是否开启主题
	 * 
	 * @return
	 */
	public boolean isThemeEnabled();
	
	/**
	 * 应用主题
	 */
	public void applyTheme();
}
