/*
 * Tree node for a study point, carrying its name, depth, layout type, star score cutoffs, a time
 * value and nested child points.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

import java.util.List;

public class Keypoint extends BaseData {
    public int id;
    public String name;
    public int depth;
    // 2：两侧布局
    public int composeType;
    public List<Integer> scores; // 0、1、2 依次为1星、2星、3星的分数线
    public int time;
    public List<Keypoint> subKeypoints;

    public boolean isDualColumn() {
        return composeType == 2;
    }
}
