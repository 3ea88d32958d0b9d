/*
 * Event data wrapper whose extra() override returns this subclass type, so calls can be chained
 * without a cast.
 */
package com.vallenix.ape.zebritz.frog;

import com.zensazo.android.common.frog.data.FrogData;

public class ZebritzFrogData extends FrogData{
    
    public ZebritzFrogData (String... event) {
        super(event);
    }
    
    @Override
    public ZebritzFrogData extra(String name, Object value) {
        super.extra(name, value);
        return this;
    }

}
