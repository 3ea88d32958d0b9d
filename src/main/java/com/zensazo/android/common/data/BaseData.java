/*
 * Base for data objects: writeJson serializes through JsonUtils, printJson through the shared
 * Gson, and isValid accepts everything unless overridden.
 */
package com.zensazo.android.common.data;

import com.zensazo.android.common.json.IJsonable;

import unnamed.GsonHolder;
import unnamed.JsonUtils;

public class BaseData
        implements IJsonable {

    @Override
    public String writeJson() {
        return JsonUtils.toJson(this);
    }

    public String printJson() {
        return GsonHolder.getGson().toJson(this);
    }

    public boolean isValid() {
        return true;
    }
}
