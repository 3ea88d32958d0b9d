/*
 * Keeps a table of named HostRuleSet objects built by the subclass and picks the one that applies
 * now. setCurrentName rebuilds the table, records the name and calls every listener.
 * getCurrentHosts reads the table and the name, falling back to the holder's name and then to the
 * first set. sets and currentName are volatile and are read into locals, so each read sees one
 * consistent value.
 */
package com.zensazo.android.common.network.host;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.HostRuleSet;
import unnamed.HostSetHolder;

/**
 * 一组按环境命名的 HostRuleSet，当前只有一个生效。切换名字（setCurrentName）时重新生成 host 表
 * 并通知所有监听者，各个 api 类在监听里重建它们的 Retrofit service。
 */
public abstract class HostSets {

    public interface OnHostChangedListener {
        /**
         * @param hostName 新的 host set 名字
         */
        void onHostChanged(String hostName);
    }

    /**
     * Copy-on-write, so a listener can be added while setCurrentName is iterating over the list.
     */
    private final List<OnHostChangedListener> listeners = new CopyOnWriteArrayList<OnHostChangedListener>();
    /** 第一个 set 是默认的：名字未设置或未知时使用 */
    private volatile Map<String, HostRuleSet> sets;
    private volatile String currentName;
    private HostSetHolder holder;

    /**
     * The host table of every environment name; built again at each switch.
     */
    protected abstract Collection<HostRuleSet> buildHostRuleSets();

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
        // Table and name are written before any listener runs, so a listener calling
        // getCurrentHosts already sees the new set.
        sets = load();
        currentName = name;
        for (OnHostChangedListener listener : listeners) {
            listener.onHostChanged(name);
        }
    }

    /**
     * 当前的 host 表；名字还没设置时用 holder 的名字，名字未知时用默认的 set。
     */
    public HostRuleSet getCurrentHosts() {
        Map<String, HostRuleSet> all = sets;
        if (all == null) {
            // Built on first read when setCurrentName has not run yet.
            all = sets = load();
        }
        String name = currentName;
        if (name == null && holder != null) {
            name = holder.getName();
        }
        HostRuleSet current = name != null ? all.get(name) : null;
        if (current == null) {
            // Falls back to the first set in build order; an empty build makes next() throw
            // NoSuchElementException.
            current = all.values().iterator().next();
        }
        return current;
    }

    private Map<String, HostRuleSet> load() {
        Map<String, HostRuleSet> all = new LinkedHashMap<String, HostRuleSet>();
        for (HostRuleSet ruleSet : buildHostRuleSets()) {
            // Keyed by ruleSet.name; a later set with the same name replaces the earlier value but
            // keeps the earlier position.
            all.put(ruleSet.name, ruleSet);
        }
        return all;
    }
}
