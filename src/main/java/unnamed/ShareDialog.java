/*
 * Builds a share dialog at the bottom of the screen whose grid shows the enabled share targets; a
 * click goes to channelClickListener with the target as the view's tag. On creation it sets an
 * optional title, runs ShareChannels.updateAvailability with the selected ids, and only then
 * builds the grid, because the grid filters on the enabled flags that call sets. ShareAction is
 * the callback that ShareChannels.dispatchShare invokes for each target; its default methods
 * report the share with a path under a base directory that subclasses supply. Subclasses change
 * columns, selection, layout and title through the protected hooks.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zensazo.android.common.share.YtkShareAgent;
import com.zensazo.android.common.theme.ThemePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.ShareChannels.ShareTarget;

/**
 * 分享对话框（对话框样式）
 * 
 */
public class ShareDialog extends BaseDialogFragment
{
	/**
	 * Each default method reports only when getBaseDirectory returns non-null. The reported path
	 * is that directory plus "/Share", so "/data/x" becomes "/data/x/Share", and it is taken from
	 * a second getBaseDirectory call, not from the null check.
	 */
	public static abstract class ShareAction
	{
		public void shareToComputer()
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.MY_COMPUTER,
						"com.tencent.mobileqq",
						getSharePath());
			}
		}

		public void shareToQq()
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.QQ,
						"com.tencent.mobileqq",
						getSharePath());
			}
		}

		public void shareToQzone()
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.QZONE,
						"com.qzone",
						getSharePath());
			}
		}

		public void shareToWechat()
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.WECHAT, "",
						getSharePath());
			}
		}

		public void shareToWechatTimeline()
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.WECHAT_TIMELINE,
						"",
						getSharePath());
			}
		}

		public void shareToOther(String packageName, String activityClass)
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.OTHER,
						packageName, getSharePath());
			}
		}

		public void copyLink()
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.COPY, "",
						getSharePath());
			}
		}

		public void shareByEmail()
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(YtkShareAgent.ShareMode.EMAIL_PDF, "",
						getSharePath());
			}
		}

		public void shareToPackage(String packageName, String activityClass)
		{
			if (getBaseDirectory() != null)
			{
				YtkShareAgent.reportShare(
						YtkShareAgent.ShareMode.OTHER, packageName,
						getSharePath());
			}
		}

		protected String getSharePath()
		{
			return getBaseDirectory() + "/" + "Share";
		}

		public abstract String getBaseDirectory();
	}
	
	private static final int horizontalPadding = DimenConstants.PADDING_HORIZONTAL;
	private static final int verticalPadding = DimenConstants.PADDING_VERTICAL;

	@Override
	protected Dialog createDialog(Bundle savedInstanceState) 
	{
		Dialog dialog = new Dialog(this.getActivity(), this.getThemeResId());
		
		// inflate root view
		View contentView = LayoutInflater.from(getActivity()).inflate(getLayoutResId(), null);
		
		// set dialog width
		int dialogWidth = getArguments().getInt("dialog_width", 0);
		// A nonzero dialog_width argument resizes the background container, with dialog_height
		// read as 0 when absent; without dialog_width the layout keeps its own size.
		if (dialogWidth != 0) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getArguments().getInt("dialog_width"), getArguments().getInt("dialog_height"));
			contentView.findViewById(ShareResources.ShareIds.container_bg).setLayoutParams(lp);
		}
		// These views are cached here for onDialogCreated and applyTheme, which use them after
		// creation.
		containerBg = contentView.findViewById(ShareResources.ShareIds.container_bg);
		titleView = (TextView) contentView.findViewById(ShareResources.ShareIds.text_title);
		channelContainer = (ViewGroup) contentView.findViewById(ShareResources.ShareIds.container_activities);
		
		dialog.setContentView(contentView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}
	
	@Override
	protected void onDialogCreated(Dialog dialog) 
	{
		super.onDialogCreated(dialog);
		if (getTitleText() != null)
		{
			titleView.setText(getTitleText());
		}

		// Order matters: the grid lists only targets whose enabled flag the refresh has just set;
		// reversed, it would show flags left from an earlier call.
		refreshChannels();
		buildChannelGrid();
	}
		
	/**
	 * 刷新频道状态
	 */
	protected void refreshChannels()
	{
		ShareChannels.updateAvailability(getSelectedChannels(), getActivity());
	}
	
	/**
	 * 创建频道容器
	 */
	protected void buildChannelGrid()
	{
		// Clears old cells so a rebuild does not add a second grid.
		channelContainer.removeAllViews();
		
		List<ShareTarget> targets = new ArrayList<ShareTarget>();
		for (ShareTarget target : ShareChannels.getShareTargets())
		{
			if (target.isEnabled())
			{
				targets.add(target);
			}
		}
		
		populateGrid(getActivity(), channelContainer, getColumnCount(), targets, channelClickListener, true, true);
	}
	
	/**
	 * 创建渠道网格
	 * 
	 * @param context
	 * @param container
	 * @param columnCount 每行的列数
	 * @param targets
	 * @param clickListener View.OnClickListener
	 * @param labelVisible 是否显示标题文本
	 * @param themeable
	 */
	public static void populateGrid(Context context, ViewGroup container, int columnCount, List<ShareTarget> targets, View.OnClickListener clickListener, boolean labelVisible, boolean themeable) 
	{
		// build channels component
		LinearLayout row = null;
		View channelView = null;
		// Rounds the target count up to a full last row. With 5 targets and 3 columns, (5 + 3 - 1)
		// / 3 * 3 = 6 cells, so one filler is added; an empty list gives 0 cells and no rows.
		int cellCount = (targets.size() + columnCount - 1) / columnCount * columnCount;
		for (int i = 0; i < cellCount; i++) 
		{
			// Zero width with weight 1 gives every cell in a row the same width.
			LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			if (i < targets.size())
			{
				ShareTarget target = targets.get(i);
				channelView = createChannelView(context, labelVisible ? target.getLabel() : null, target.getIconRes(), themeable);
				// The tag carries the target, so the shared click listener can tell which target
				// was tapped.
				channelView.setTag(target);
				channelView.setOnClickListener(clickListener);
			}
			else
			{
				channelView = new View(context);
				// Fillers are blank views of height 1 that keep the cells in the last row as wide
				// as those in full rows.
				lp.height = 1;
			}
			// Each multiple of columnCount starts a new row, after adding the finished previous
			// row; the last row is added after the loop.
			if (i % columnCount == 0) 
			{
				if (row != null)
				{
					container.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
				row = new LinearLayout(context);
			}
			row.addView(channelView, lp);
		}
		if (row != null)
		{
			container.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * 创建渠道UI
	 * 
	 * @param context
	 * @param title
	 * @param iconRes
	 * @param themeable
	 * @return
	 */
	private static View createChannelView(Context context, String title, int iconRes, boolean themeable)
	{
		LinearLayout channelView = new LinearLayout(context);
		channelView.setOrientation(LinearLayout.VERTICAL);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(iconRes);
		// When themeable, the icon's alpha follows the current theme through ThemePlugin.
		if (themeable) {
			ThemePlugin.getInstance().setAlpha(imageView);
		}
		channelView.addView(imageView);
		
		// A null or blank title, as passed when labels are hidden, leaves only the icon.
		if (StringUtils.isNotBlank(title)) 
		{
			TextView textView = new TextView(context);
			DimenUtils.setTextSizeRes(textView, ShareResources.TextStyles.text_12);
			ThemePlugin.getInstance().setTextColor(textView, ShareResources.ThemeColors.ytkshare_text);
			textView.setText(title);
			textView.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, DimenUtils.dpToPx(12.0F), 0, 0);
			channelView.addView(textView, lp);
		}
		
		channelView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
		channelView.setGravity(Gravity.CENTER_HORIZONTAL);
		return channelView;
	}	
	
	/**
	 * Three columns by default; subclasses can override this.
	 */
	protected int getColumnCount()
	{
		return 3;
	}

	/**
	 * Subclasses can override this to enable other ids, such as 0, 6 or 7.
	 */
	protected Set<Integer> getSelectedChannels()
	{
		// QQ好友 QQ空间 微信好友 微信朋友圈 新浪微博
		return ShareChannels.getDefaultSelected();
	}
	
	protected int getLayoutResId()
	{
		return ShareResources.ShareLayouts.ytkshare_dialog;
	}
	
	protected String getTitleText()
	{
		// Null keeps whatever title the layout already has.
		return null;
	}

	private View containerBg;
	protected TextView titleView;
	protected View.OnClickListener channelClickListener;
	private ViewGroup channelContainer;
	
	@Override
	public void applyTheme() 
	{
		// Uses the background and title views cached in createDialog.
		super.applyTheme();
		getThemePlugin().setBackgroundDrawable(containerBg, ShareResources.ThemeColors.ytkshare_bg_dialog);
		getThemePlugin().setTextColor(titleView, ShareResources.ThemeColors.ytkshare_text);
	}
	
	@Override
	protected int getThemeResId()
	{
		return ShareResources.ShareStyles.YtkShare_Theme_Dialog;
	}
}
