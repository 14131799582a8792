/*
 * Backs a settings list whose rows come in three layouts: a row with a switch, a text row with an
 * optional dot, and a row with an icon. Each SampleItem carries its own layout kind, and
 * getItemViewType hands that kind's number to the list so a recycled row is only reused for an
 * item of the same kind. Turning a switch writes the new state into the item and saves it through
 * ConfigService under the item's name, and the switch in row 0 also resumes or stops JPush.
 */
package com.solviro.reader.activity.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.widget.switchbutton.SwitchButton;

public class SampleAdapter extends ArrayAdapter<SampleAdapter.SampleItem> {

    public SampleAdapter(Context context) {
        // The layout resource is 0 because getView below inflates every row itself and never falls
        // back to ArrayAdapter's own inflation.
        super(context, 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The list uses this number to choose which recycled views it may pass as convertView, so
        // it must stay in the range 0 to getViewTypeCount() - 1.
        return getItem(position).type.getValue();
    }

    @Override
    public int getViewTypeCount() {
        // Three kinds give three view types, matching the values 0, 1 and 2 declared below.
        return EnumSampleItemType.values().length;
    }

    public enum EnumSampleItemType {
        /**
         * These values double as view type numbers, so they must stay consecutive from 0 and
         * unique; a value equal to or above values().length would break row recycling.
         */
        CHECKED(0), NORMAL(1), ICON(2);
        private int value;

        EnumSampleItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EnumSampleItemType type = getItem(position).type;
        switch (type) {
            case CHECKED: {
                if (convertView == null) {
                    // A non-null convertView is already the switch layout, because the list only
                    // recycles rows of the same view type.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_item_checked, null);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                textView.setText(getItem(position).title);

                SwitchButton tButton = (SwitchButton) convertView.findViewById(R.id.toggle_button);
                // The state is applied before this position's listener replaces the one left over
                // from a recycled row.
                tButton.setCheckedImmediatelyNoEvent(getItem(position).checked);
                tButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The item is read again at click time rather than captured, so the change
                        // lands on whatever item sits at this position in the adapter now.
                        SampleAdapter.SampleItem item = getItem(position);
                        item.checked = isChecked;
                        ConfigService.saveValue(item.name, isChecked);
                        // The switch at position 0 is the one tied to JPush: on turns delivery
                        // back on, off stops it, after the value has already been saved.
                        if (position == 0) {
                            if (isChecked) {
                                JPushInterface.resumePush(ReaderApplication.getContext());
                            } else {
                                JPushInterface.stopPush(ReaderApplication.getContext());
                            }
                        }
                    }
                });
            }
            break;
            case NORMAL: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_item_normal, null);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                textView.setText(getItem(position).title);

                TextView textView1 = (TextView) convertView.findViewById(R.id.text_view_1);
                textView1.setText(getItem(position).name);

                ImageView doteView = (ImageView) convertView.findViewById(R.id.config_dote);
                // Only the row at position 5 shows or hides the dot. Other rows keep config_dote
                // hidden.
                if (position == 5) {
                    doteView.setVisibility(getItem(position).doteVisible ? View.VISIBLE : View.INVISIBLE);
                } else {
                    doteView.setVisibility(View.INVISIBLE);
                }
            }
            break;
            case ICON: {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.config_item_icon, null);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.img_icon);
                // For ICON items imgResId comes from the first constructor; the other constructors
                // store -1, so only ICON items should use this branch.
                imageView.setImageResource(getItem(position).imgResId);
                TextView textView = (TextView) convertView.findViewById(R.id.text_view);
                textView.setText(getItem(position).title);
                TextView textView1 = (TextView) convertView.findViewById(R.id.text_view_1);
                textView1.setText(getItem(position).name);
            }
        }
        return convertView;
    }

    /**
     * One row's data. getView reads title for every kind, checked for CHECKED rows, doteVisible
     * for NORMAL rows and imgResId for ICON rows; name is shown as the second text and is also the
     * key used with ConfigService.
     */
    public static class SampleItem {
        public String title;

        public String name;

        public boolean checked;

        public boolean doteVisible;

        private int imgResId;

        public EnumSampleItemType type;


        /**
         * Builds an icon row: it is unchecked, has no dot and no name, so its second text view is
         * given null.
         */
        public SampleItem(String title, int resId, EnumSampleItemType type) {
            this(title, false, false, null,type,resId);
        }

        public SampleItem(String title, boolean check, boolean doteVisible, EnumSampleItemType type) {
            this(title, check, doteVisible, null,type,-1);
        }

        public SampleItem(String title, boolean check, EnumSampleItemType type) {
            this(title, check,false, null,type,-1);
        }

        public SampleItem(String title, boolean check, String name, EnumSampleItemType type) {
            this(title, check,false, name, type,-1);
        }

        /**
         * Every other constructor delegates here, filling unused fields with false, null or -1.
         */
        public SampleItem(String title, boolean check, boolean doteVisible, String name, EnumSampleItemType type, int resId) {
            this.title = title;
            this.checked = check;
            this.name = name;
            this.type = type;
            this.imgResId = resId;
            this.doteVisible = doteVisible;
        }
    }
}
