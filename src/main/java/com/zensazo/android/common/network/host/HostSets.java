package com.zensazo.android.common.network.host;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.HostRuleSet;
import unnamed.HostSetHolder;

/**
 * 一组按环境命名的 HostRuleSet，当前只有一个生效。切换名字（setCurrentName）时通知所有监听者，
 * 各个 api 类在监听里重建它们的 Retrofit service。
 */
public class HostSets {

    public interface OnHostChangedListener {
        /**
         * @param hostName 新的 host set 名字
         */
        void onHostChanged(String hostName);
    }

    /** 第一个加入的 set 是默认的：名字未设置或未知时使用 */
    private final Map<String, HostRuleSet> sets = new LinkedHashMap<String, HostRuleSet>();
    private final List<OnHostChangedListener> listeners = new CopyOnWriteArrayList<OnHostChangedListener>();
    private volatile String currentName;
    private HostSetHolder holder;

    public HostSets(Collection<HostRuleSet> ruleSets) {
        for (HostRuleSet ruleSet : ruleSets) {
            sets.put(ruleSet.name, ruleSet);
        }
    }

    public void addOnHostChangedListener(OnHostChangedListener listener) {
        listeners.add(listener);
    }

    public void setHolder(HostSetHolder holder) {
        this.holder = holder;
    }

    /**
     * 切换到 name 对应的 set，并且每次都通知监听者（名字没变也通知），这样刚注册的 set 也会建好
     * service。
     */
    public void setCurrentName(String name) {
        currentName = name;
        for (OnHostChangedListener listener : listeners) {
            listener.onHostChanged(name);
        }
    }

    /**
     * 当前的 host 表；名字还没设置时用 holder 的名字，名字未知时用默认的 set。
     */
    public HostRuleSet getCurrentHosts() {
        String name = currentName;
        if (name == null && holder != null) {
            name = holder.getName();
        }
        HostRuleSet current = name != null ? sets.get(name) : null;
        if (current == null) {
            current = sets.values().iterator().next();
        }
        return current;
    }
}
