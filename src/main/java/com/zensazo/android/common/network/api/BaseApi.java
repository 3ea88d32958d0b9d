package com.zensazo.android.common.network.api;

/**
 * 标记接口：由各个网络 api 类实现（ApeApi、PlanetApi、ZebritzApi ...），本身没有成员
 */
public interface BaseApi {
}
