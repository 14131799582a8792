/*
 * Renders a dialogue script as a chat-style list with three row layouts: another role's line, the
 * own role's line, and a plain time-divider row. Each dialogue object's roleId is matched against
 * the role list. That match picks the layout and supplies the speaker's name and avatar. The row
 * at the last index plays an entry animation on its text body whenever it is bound. Every row is
 * disabled, so none can be selected or clicked, and bindView supplies each row's view.
 */
package com.solviro.reader.activity.setting.Hooked;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.mine.chat.BaseListAdapter;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class HookedAdapter extends BaseListAdapter<JSONObject> {

    /**
     * Searched linearly by id for every row, once for the view type and again for the name and
     * avatar.
     */
    List<JSONObject> roleList;
    /**
     * The same list handed to the base class, kept here for direct index access.
     */
    List<JSONObject> diaList;
    LayoutInflater inflater;

    public HookedAdapter(Context context, List<JSONObject> dialogueList, List<JSONObject> roleList) {
        super(context, dialogueList);
        this.roleList  = roleList;
        this.diaList = dialogueList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Paired with isEnabled returning false for every position, so the list treats no row as
        // selectable.
        return false;
    }


    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // 不同position 时的type
        JSONObject json =  diaList.get(position);

        // When no role matches, GetRoleObject returns an empty object; unless its position then
        // reads as 1 or 3, the row becomes type 1. Example: position 1 gives 0, 3 gives 2, and 2
        // gives 1.
        int roleId = JsonUtil.getInt(json, "roleId");
        JSONObject roleObject = GetRoleObject(roleId);
        // 角色 position：1 为他人，3 为自己，其余按时间条显示
        int rPosition = JsonUtil.getInt(roleObject, "position");
        return rPosition == 1 ? 0 : (rPosition == 3) ? 2 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // type的数量
        return 3;
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        JSONObject dialogueObject = diaList.get(position);

        // The list hands back a convertView only from the same type's pool, so the tag casts in
        // the else branch match the holder class created here.
        if (convertView == null) {
            switch (this.getItemViewType(position)) {
                case 0:
                    RoleViewHolder roleViewHolder = new RoleViewHolder();
                    convertView = inflater.inflate(R.layout.hooked_item_other, parent, false);
                    roleViewHolder.textBody = (TextView) convertView.findViewById(R.id.dialog_item_body);
                    roleViewHolder.textName = (TextView) convertView.findViewById(R.id.dialog_item_name);
                    roleViewHolder.headImageView  = (ImageView) convertView.findViewById(R.id.dialog_item_img);
                    SetRoleView(roleViewHolder, dialogueObject);
                    // Only the final index animates, and it replays each time that row is bound
                    // again, for example when it scrolls back into view.
                    if (position == diaList.size()-1) {
                        startLayoutAnim(roleViewHolder);
                    }
                    convertView.setTag(roleViewHolder);
                    break;
                case 1:
                    TimeViewHolder timeViewHolder = new TimeViewHolder();
                    convertView = inflater.inflate(R.layout.hooked_item_time, parent, false);
                    timeViewHolder.timeText = (TextView) convertView.findViewById(R.id.text_time);
                    // Time rows show the content field as-is and need no role lookup.
                    String timeStr = JsonUtil.getString(dialogueObject, "content");
                    timeViewHolder.timeText.setText(timeStr);
                    convertView.setTag(timeViewHolder);
                    break;
                case 2:
                    RoleViewHolder roleView = new RoleViewHolder();
                    convertView = inflater.inflate(R.layout.hooked_item_self, parent, false);
                    roleView.textBody = (TextView) convertView.findViewById(R.id.dialog_item_body);
                    roleView.textName = (TextView) convertView.findViewById(R.id.dialog_item_name);
                    roleView.headImageView  = (ImageView) convertView.findViewById(R.id.dialog_item_img);
                    SetRoleView(roleView, dialogueObject);
                    if (position == diaList.size()-1) {
                        startLayoutAnim(roleView);
                    }
                    convertView.setTag(roleView);
                    break;
            }
        } else {
            switch (this.getItemViewType(position)) {
                case 0:
                    // Recycled rows only re-bind content, reusing the view references kept in the
                    // tag.
                    RoleViewHolder roleView = (RoleViewHolder) convertView.getTag();
                    if (position == diaList.size()-1) {
                        startLayoutAnim(roleView);
                    }
                    SetRoleView(roleView, dialogueObject);
                    break;
                case 1:
                    TimeViewHolder timeViewHolder = (TimeViewHolder) convertView.getTag();
                    String timeStr = JsonUtil.getString(dialogueObject, "content");
                    timeViewHolder.timeText.setText(timeStr);
                    break;
                case 2:
                    RoleViewHolder roleView2 = (RoleViewHolder) convertView.getTag();
                    if (position == diaList.size()-1) {
                        startLayoutAnim(roleView2);
                    }
                    SetRoleView(roleView2, dialogueObject);
                    break;
            }
        }
        return convertView;
    }

    /**
     * The first entry with a matching id wins, so duplicate ids resolve to the earliest one. With
     * no match it returns a new empty JSONObject rather than null, and callers read its fields
     * through JsonUtil.
     */
    private JSONObject GetRoleObject(int roleId) {
        JSONObject roleObject = new JSONObject();
        for (int i = 0; i < roleList.size(); i++) {
            int id = JsonUtil.getInt(roleList.get(i), "id");
            if (id == roleId) {
                return roleList.get(i);
            }
        }
        return roleObject;
    }

    public void SetRoleView(RoleViewHolder roleViewHolder, JSONObject dialogueObject) {
        String content = JsonUtil.getString(dialogueObject, "content");
        int roleId = JsonUtil.getInt(dialogueObject, "roleId");
        roleViewHolder.textBody.setText(content);
        JSONObject roleObject = GetRoleObject(roleId);
        String roleName = JsonUtil.getString(roleObject, "roleName");
        roleViewHolder.textName.setText(roleName);

        // A URL that StringUtil.strNotNull accepts is loaded asynchronously by Universal Image
        // Loader with the header options. Otherwise the bundled head_pic is set, which also clears
        // the previous speaker's image from a recycled row.
        String headImgUrl = JsonUtil.getString(roleObject, "roleImg").trim();
        if (StringUtil.strNotNull(headImgUrl)) {
            ImageLoader.getInstance().displayImage(headImgUrl, roleViewHolder.headImageView, ImageLoaderOptUtils.getHeaderOpt());
        } else {
            roleViewHolder.headImageView.setImageResource(R.drawable.head_pic);
        }
    }

    //开始动画
    private void startLayoutAnim(RoleViewHolder roleView){

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.activity_anim_zero_one);
        LayoutAnimationController controller2 = new LayoutAnimationController(animation);
        controller2.setOrder(LayoutAnimationController.ORDER_REVERSE);
        controller2.setDelay(0.5f);
        // The animation is loaded fresh on each call and started directly on the text body.
        roleView.textBody.startAnimation(animation);
    }

    /**
     * Shared by the other-role and self layouts, which expose body, name and avatar under the same
     * ids.
     */
    public static class RoleViewHolder {
        private TextView textBody;
        private TextView textName;
        private ImageView headImageView;
    }

    public static class TimeViewHolder {
        private TextView timeText;
    }
}
