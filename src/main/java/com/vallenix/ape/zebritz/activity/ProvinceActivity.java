/*
 * Shows provinces as white cards grouped under letter headers and ticks the one whose id came in
 * the "province_id" extra. The chosen id is returned as the activity's result code.
 * initProvinceList builds every row once, and createProvinceItem records the preselected row in
 * selectedView. The shared click listener moves the tick, stores the new id and goes back. The
 * result is set only in finish, so every exit reports selectedId.
 */
package com.vallenix.ape.zebritz.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Province;

import java.util.Map;
import java.util.SortedSet;

import unnamed.BindView;
import unnamed.DimenUtils;
import unnamed.ProvinceRepository;
import unnamed.SoundManager;

public class ProvinceActivity extends BaseActivity {

    @BindView(id = R.id.image_back)
    ImageView backImage;

    @BindView(id = R.id.province_container)
    LinearLayout container;

    /**
     * Holds the province id to report. It is 0 when the extra is absent, which equals
     * RESULT_CANCELED, so the caller sees a cancel unless a province with a nonzero id is
     * preselected or picked.
     */
    private int selectedId;

    /**
     * The row currently showing the tick, kept so the next tap can hide it. It is null until a row
     * matches selectedId or is tapped.
     */
    private View selectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedId = getIntent().getIntExtra("province_id", 0);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProvinceActivity.this.onBackPressed();
            }
        });

        initProvinceList();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_province;
    }

    private void initProvinceList() {
        for (Map.Entry<String, SortedSet<Province>> entry : ProvinceRepository.getProvincesByInitial().entrySet()) {
            View sectionHeader = createSectionHeader(entry.getKey());
            container.addView(sectionHeader);
            int count = entry.getValue().size();
            // A lone province gets the fully rounded shape. Larger groups get a rounded top first
            // and a rounded bottom last, with dividers only between rows. For three provinces the
            // order is top, divider, middle, divider, bottom; an empty group adds only its header.
            if (count == 1) {
                View provinceItem = createProvinceItem(entry.getValue().first(), 4);
                container.addView(provinceItem);
            } else {
                int i = 0;
                for (Province province : entry.getValue()) {
                    View provinceItem;
                    // The i == 0 test runs first, so in a two-item group the second row takes the
                    // last-row branch and gets shape 2.
                    if (i == 0) {
                        provinceItem = createProvinceItem(province, 1);
                    } else if (i == count - 1) {
                        provinceItem = createProvinceItem(province, 2);
                    } else {
                        provinceItem = createProvinceItem(province, 3);
                    }
                    container.addView(provinceItem);

                    if (i != count - 1) {
                        View divider = createDivider();
                        container.addView(divider);
                    }

                    ++i;
                }
            }
        }

        // A blank 75dp view ends the list, leaving empty space below the last group.
        View view = new View(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.dpToPx(75.0F));
        container.addView(view, layoutParams);
    }

    private View createSectionHeader(String title) {
        TextView textView = new TextView(getActivity());
        textView.setTextColor(getResources().getColor(R.color.text_02));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setText(title);
        textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        textView.setPadding(0, 0, 0, 4);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.dpToPx(30.0F));
        layoutParams.leftMargin = DimenUtils.getDimensionPixelSize(R.dimen.margin_15);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Shape: 1 first of a group, 2 last of a group, 3 middle, 4 only item of a group.
     */
    private View createProvinceItem(Province province, int shape) {
        // Inflated against the container with attachToRoot false, so the row gets LinearLayout
        // params while the caller chooses when to add it.
        View view = getLayoutInflater().inflate(R.layout.view_province_item, container, false);
        TextView nameText = (TextView) view.findViewById(R.id.text_name);
        nameText.setText(province.name);
        switch (shape) {
            case 1:
                view.setBackgroundResource(R.drawable.shape_white_top_rounded);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.shape_white_bottom_rounded);
                break;
            case 3:
                view.setBackgroundColor(getResources().getColor(R.color.bg_01));
                break;
            case 4:
                view.setBackgroundResource(R.drawable.shape_white_rounded_bg);
                break;
        }
        if (province.id == selectedId) {
            view.findViewById(R.id.image_tick).setVisibility(View.VISIBLE);
            selectedView = view;
        }
        view.setOnClickListener(itemClickListener);
        // The tag carries the Province, so the shared listener can read the id back from whichever
        // row was tapped.
        view.setTag(province);
        return view;
    }

    /**
     * Assigned as a field initializer, so it already exists when onCreate builds the rows that
     * reference it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundManager.playButtonSound();
            if (selectedView != null) {
                selectedView.findViewById(R.id.image_tick).setVisibility(View.GONE);
            }
            view.findViewById(R.id.image_tick).setVisibility(View.VISIBLE);
            selectedView = view;
            Province province = (Province) view.getTag();
            selectedId = province.id;
            // If the back press ends in finish, the newly stored id becomes the result.
            onBackPressed();
        }
    };

    private View createDivider() {
        return getLayoutInflater().inflate(R.layout.view_province_divider, container, false);
    }

    @Override
    public void finish() {
        // The province id itself is the result code and no data Intent is attached, so the caller
        // reads the choice from resultCode.
        setResult(selectedId);
        super.finish();
    }
}
