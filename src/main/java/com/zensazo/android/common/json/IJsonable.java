/*
 * One method, writeJson, which implementers fill with their own serialization.
 */
package com.zensazo.android.common.json;

/**
 * 可以把自己写成 JSON 字符串的对象
 */
public interface IJsonable {

    String writeJson();
}
