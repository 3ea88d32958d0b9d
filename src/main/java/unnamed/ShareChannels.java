/*
 * Keeps one static, shared list of share targets plus the default set of enabled ids, and changes
 * the targets in place as installed apps are found. updateAvailability must run before the list is
 * read for display or dispatch, because it resets each target's installed and enabled flags and
 * records which activity a target will launch. dispatchShare then reads those flags and routes by
 * id to the matching ShareAction method. All callers see the same ShareTarget objects, so state
 * set by one call carries into the next.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareChannels 
{
	/**
	 * Ids run 0 to 7 in list order; findTarget and dispatchShare match on these ids, not on list
	 * positions.
	 */
	private static List<ShareTarget> shareTargets = new ArrayList<ShareTarget>();
	private static final Set<Integer> defaultSelected;

    static 
    {
    	shareTargets.add(new ShareTarget(0, "Computer", new String[]{/*QQ*/"com.tencent.mobileqq"}, "我的电脑", "QQ", ShareResources.ShareIcons.ytkshare_icon_mycomputer, -1, true));
    	shareTargets.add(new ShareTarget(1, "QQ", new String[]{/*QQ*/"com.tencent.mobileqq"}, "QQ好友", "QQ", ShareResources.ShareIcons.ytkshare_icon_qq, ShareResources.ShareIcons.ytkshare_icon_qq_small, true));
    	shareTargets.add(new ShareTarget(2, "QZone", new String[]{/*QQ*/"com.tencent.mobileqq"}, "QQ空间", "QQ", ShareResources.ShareIcons.ytkshare_icon_qzone, ShareResources.ShareIcons.ytkshare_icon_qzone_small, true));
    	shareTargets.add(new ShareTarget(3, "WeChat", new String[]{/*Weixin*/"com.tencent.mm"}, "微信好友", "微信", ShareResources.ShareIcons.ytkshare_icon_weixin, ShareResources.ShareIcons.ytkshare_icon_weixin_small, true));
    	shareTargets.add(new ShareTarget(4, "WeChatTimeline", new String[]{/*Weixin*/"com.tencent.mm"}, "微信朋友圈", "微信", ShareResources.ShareIcons.ytkshare_icon_weixin_timeline, ShareResources.ShareIcons.ytkshare_icon_weixin_timeline_small, true));
    	shareTargets.add(new ShareTarget(5, "SinaWeibo", new String[]{/*SinaMobile*/"com.sina.weibo",/*SinaTablet*/"com.sina.weibog3"}, "新浪微博", "微博", ShareResources.ShareIcons.ytkshare_icon_weibo, ShareResources.ShareIcons.ytkshare_icon_weibo_small, true));
    	// Targets 6 and 7 have no package names, so they never match a queried activity and depend
    	// on updateAvailability to mark them installed.
    	shareTargets.add(new ShareTarget(6, "EmailPdf", new String[]{}, "电子邮件", "", ShareResources.ShareIcons.ytkshare_icon_mail, -1, true));
    	shareTargets.add(new ShareTarget(7, "Copy", new String[]{}, "复制", "", ShareResources.ShareIcons.ytkshare_icon_copy, -1, true));
    	
    	// QQ 好友 QQ 空间 微信好友 微信朋友圈 新浪微博
        defaultSelected = new HashSet<Integer>();
        // Ids 1 to 5 are enabled by default; 0, 6 and 7 appear only when a caller passes them in
        // its own selection.
        defaultSelected.add(1);
        defaultSelected.add(2);
        defaultSelected.add(3);
        defaultSelected.add(4);
        defaultSelected.add(5);
    }
    
    public static List<ShareTarget> getShareTargets()
    {
    	// Returns the live list, not a copy, so changes made through it are seen by every caller.
    	return shareTargets;
    }
    
    /**
     * 通过id查找target
     * 
     * @param id
     * @return
     */
    public static ShareTarget findTarget(int id) 
    {
        // Linear search in list order; returns null when no target has the id.
        for (ShareTarget target : shareTargets) 
        {
            if (target.getId() == id) 
            {
                return target;
            }
        }
        return null;
    }
    
    /**
     * 获取默认选中的频道
     * 
     * @return
     */
    public static Set<Integer> getDefaultSelected()
    {
    	// Returns the shared set itself, so a caller that changes it alters later defaults.
    	return defaultSelected;
    }
    
    /**
     * 筛选可选的频道及检测安装状态
     * 
     * @param selectedChannels
     * @param context
     */
    public static void updateAvailability(Set<Integer> selectedChannels, Context context)
    {
    	for (ShareTarget target : shareTargets)
    	{
    		// Each call starts from a clean state. Only 6 and 7 count as installed before the
    		// package scan, and a target is enabled only if its id is in the selection, so a null
    		// selection disables all of them.
    		if (target.getId() == 7 || target.getId() == 6)
    		{
    			target.setInstalled(true);
    		}
    		else
    		{
    			target.setInstalled(false);
    		}
        	
    		if (selectedChannels != null && selectedChannels.contains(target.getId()))
    		{
    			target.setEnabled(true);
    		}
            else
            {
            	target.setEnabled(false);
            }
    	}
    	
    	// Asks the package manager for every activity that accepts an image send. A target is
    	// marked installed if any of its package names matches one of their packages.
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("image/*");
    	List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(shareIntent, 0);
    	// 已安装的包名
    	for (ResolveInfo resolveInfo : activityList)
    	{
    		for (ShareTarget target : shareTargets)
    		{
    			for (String packageName : target.getPackageNames())
    			{
    				if (packageName.equals(resolveInfo.activityInfo.packageName))
    				{
    					target.setInstalled(true);
    					// For target 5 only, the launch package and activity follow the latest
    					// matching activity, except that once the composer dispatch activity is
    					// recorded it is kept. For example, with two matches where that activity
    					// comes second, it replaces the first; in the reverse order it is set
    					// first and the later match is skipped. This selection is not reset
    					// between calls.
    					if (target.getId() == 5
								&& (target.getSelectedActivity() == null || !target.getSelectedActivity().equals(
										"com.sina.weibo.composerinde.ComposerDispatchActivity")))
						{
							target.setSelectedPackage(packageName);
							target.setSelectedActivity(resolveInfo.activityInfo.name);
						}
    				}
    			}
    		}
    	}
    }
    
	/**
	 * 执行分享
	 * 
	 * @param target
	 * @param dialogAction
	 */
    public static void dispatchShare(ShareTarget target, ShareDialog.ShareAction dialogAction) 
    {
    	// A target not marked installed only shows a toast naming its app; an installed target
    	// with a null action does nothing.
    	if (!target.isInstalled())
    	{
    		Toast.showToast(String.format("没有安装%s客户端", target.getAppName()));
    	}
    	else if (dialogAction != null)
        {
            if (target.getId() == 0) 
            {
            	dialogAction.shareToComputer();
            } 
            else if (target.getId() == 1) 
            {
            	dialogAction.shareToQq();
            } 
            else if (target.getId() == 2) 
            {
            	dialogAction.shareToQzone();
            } 
            else if (target.getId() == 3) 
            {
            	dialogAction.shareToWechat();
            } 
            else if (target.getId() == 4) 
            {
            	dialogAction.shareToWechatTimeline();
            } 
            else if (target.getId() == 5) 
            {
            	// Target 5 passes the package and activity recorded during the last
            	// updateAvailability scan.
            	dialogAction.shareToOther(target.getSelectedPackage(), target.getSelectedActivity());
            }
            else if (target.getId() == 7)
            {
            	dialogAction.copyLink();
            }
            else if (target.getId() == 6)
            {
            	dialogAction.shareByEmail();
            }
            else
            {
            	// Any id not handled above falls through to a generic launch with the recorded
            	// package and activity.
            	dialogAction.shareToPackage(target.getSelectedPackage(), target.getSelectedActivity());
            }
        }
    }
    
    /**
     * Holds a target's fixed description plus mutable flags. installed starts false until
     * updateAvailability sets it, and the selected package and activity start null.
     */
    public static class ShareTarget 
    {
    	private int id;
        private String key;
        private String[] packageNames;
        private String selectedPackage;
        private String selectedActivity;
        private String label;
        private String appName;
        private int iconRes;
        /**
         * A value of -1 marks a target in the list above that has no small icon.
         */
        private int smallIconRes;
        private boolean enabled;
        private boolean installed;

        ShareTarget(int id, String key, String[] packageNames, String label, String appName, int iconRes, int smallIconRes, boolean enabled) 
        {
        	this.id = id;
            this.key = key;
            this.packageNames = packageNames;
            this.label = label;
            this.appName = appName;
            this.iconRes = iconRes;
            this.smallIconRes = smallIconRes;
            this.enabled = enabled;
        }

        public int getId() 
        {
        	return id;
        }
        
        public String[] getPackageNames() 
        {
            return packageNames;
        }

        public String getSelectedPackage() 
        {
            return selectedPackage;
        }
        
        public void setSelectedPackage(String selectedPackage)
        {
        	this.selectedPackage = selectedPackage;
        }
        
        public String getSelectedActivity()
        {
        	return selectedActivity;
        }

        public void setSelectedActivity(String selectedActivity) 
        {
        	this.selectedActivity = selectedActivity;
        }
        
        public String getLabel() 
        {
            return label;
        }
        
        public String getAppName()
        {
        	return appName;
        }

        public int getIconRes() 
        {
            return iconRes;
        }

        public boolean isEnabled() 
        {
            return enabled;
        }
        
        public void setEnabled(boolean enabled)
        {
        	this.enabled = enabled;
        }
        
        public boolean isInstalled() 
        {
            return installed;
        }
        
        public void setInstalled(boolean installed)
        {
        	this.installed = installed;
        }
    }
}
