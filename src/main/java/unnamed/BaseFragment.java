package unnamed;

import android.support.v4.app.Fragment;

import com.zensazo.android.common.base.activity.YtkActivity;

/**
 * Fragment 的基类：像 YtkActivity 一样是加载页的宿主、广播的处理者、可换主题，并接收权限申请的结果
 */
public abstract class BaseFragment extends Fragment implements
        PageHost,
        BroadcastRegistry.BroadcastSubscriber,
        Themeable,
        PermissionHelper.PermissionCallback {

    /**
     * @return the host activity, null while detached
     */
    public abstract YtkActivity getYtkActivity();
}
