/*
 * Turns each card JSON object into a list row, choosing title, text and images from enumCardType
 * and enumCardStatus and wiring the use button to a static listener. Scratch cards
 * (AUTHOR_LOTTERY) call clickCardUse with their lottery and card ids; the three other types call
 * clickCardOther with codes 1 to 3. The listener is one static field shared by every instance and
 * set through setOnCardUseClickListener; each click checks it for null, so clicks do nothing while
 * none is registered.
 */
package com.solviro.reader.activity.lottery.cardCenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 卡券内容填充
 * 
 * 
 */
class CardListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<JSONObject> jsonList;
	/**
	 * Static, so whichever listener was set last serves every adapter instance.
	 */
	private static CardUseClickListener cardUseListener;

	public CardListAdapter(Context context, List<JSONObject> list) {
		this.jsonList = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return jsonList.size();
	}

	@Override
	public Object getItem(int position) {
		return jsonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		JSONObject json = jsonList.get(position);
		// Inflates the row and caches its child views in a ViewHolder tag only when no recycled
		// view is given; a recycled view reuses its cached holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_card_content_view_item, null);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.card_item_title);
			holder.itemTime = (TextView) convertView.findViewById(R.id.card_item_time);
			holder.itemContent = (TextView) convertView.findViewById(R.id.card_item_content);
			holder.itemUse = (TextView) convertView.findViewById(R.id.card_item_use);
			holder.cardType = (ImageView) convertView.findViewById(R.id.img_cardType);
			holder.cardImage = (ImageView) convertView.findViewById(R.id.card_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The source object supplies the lottery id and the book; the book's name is read only for
		// scratch cards.
		JSONObject object = JsonUtil.getJSONObject(json, "fromObject");
		JSONObject book = JsonUtil.getJSONObject(object, "book");// 来自作者任务
		// Both ids are final so the scratch card's click listener can capture them.
		final int lotteryId = JsonUtil.getInt(object, "lotteryId");
		final int cardId = JsonUtil.getInt(json, "id");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// finishTime is a millisecond timestamp, formatted as year-month-day in the device's
		// default time zone.
		String finishTime = sdf.format(new Date(JsonUtil.getLong(json, "finishTime")));
		holder.itemTime.setText("有效期至：" + finishTime);
		//背景图片
		int toUseCardImg = 0;
		// Both image ids stay 0 when the type matches none of the four branches, and
		// setBackgroundResource(0) then clears the background.
		int usedOrVoidCardImg = 0;
		if ("REPLENISH".equals(JsonUtil.getString(json, "enumCardType"))) {
			//1 == 补签卡
			toUseCardImg = R.drawable.ticket_replenish;
			usedOrVoidCardImg = R.drawable.ticket_replenish2;
			holder.itemTitle.setText("补签卡");
			holder.itemContent.setText("1、补签卡仅限当日有效");
			holder.itemUse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (cardUseListener != null) {
						cardUseListener.clickCardOther(1);
					}
				}
			});
		} else if ("LOTTERY".equals(JsonUtil.getString(json, "enumCardType"))) {
			// 2 == 抽奖券
			toUseCardImg = R.drawable.ticket_lottery;
			usedOrVoidCardImg = R.drawable.ticket_lottery2;
			holder.itemTitle.setText("抽奖券");
			holder.itemContent.setText("1、抽奖券3天内使用有效");
			holder.itemUse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (cardUseListener != null) {
						cardUseListener.clickCardOther(2);
					}
				}
			});
		} else if ("DISCOUNT".equals(JsonUtil.getString(json, "enumCardType"))) {
			// 3 == 优惠券
			String description = JsonUtil.getString(json, "description");
			// The description field is itself a JSON string and is parsed again for minmum and
			// price.
			JSONObject minmumJson = JsonUtil.getJSONObject(description);
			int minmum = JsonUtil.getInt(minmumJson, "minmum");// 最小购买量
			int price = JsonUtil.getInt(minmumJson, "price");// 金额
			String text = "";
			// A minmum of 0 picks the no-threshold image; minmum 100 with price 10 gives the title
			// "优惠券 ¥10" and the threshold text "满100元使用".
			if (minmum == 0) {
				toUseCardImg = R.drawable.ticket_discount1;
				usedOrVoidCardImg = R.drawable.ticket_discount1_1;
				text = "无使用门槛";
			} else {
				toUseCardImg = R.drawable.ticket_discount2;
				usedOrVoidCardImg = R.drawable.ticket_discount2_2;
				text = "满" + minmum + "元使用";
			}
			holder.itemTitle.setText("优惠券 ¥" + price);
			holder.itemContent.setText("1、仅限购买组合套餐内图书  2、" + text);// 满100使用
			holder.itemUse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (cardUseListener != null) {
						cardUseListener.clickCardOther(3);
					}
				}
			});
		} else if ("AUTHOR_LOTTERY".equals(JsonUtil.getString(json,"enumCardType"))) {
			// 4 == 刮刮卡
			toUseCardImg = R.drawable.task_ticket;
			usedOrVoidCardImg = R.drawable.task_ticket2;
			holder.itemTitle.setText("刮刮卡");
			String bookName = JsonUtil.getString(book, "name");
			holder.itemContent.setText("1、全网通用  2、来源：《" + bookName + "》作者任务");
			holder.itemUse.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (cardUseListener != null)
						cardUseListener.clickCardUse(lotteryId, cardId);
				}
			});
		}
		// A valid card shows the usable image with no stamp; used and void cards show the second
		// image, a stamp and no use button.
		if ("VALID".equals(JsonUtil.getString(json, "enumCardStatus"))) {// 未使用
			holder.cardImage.setBackgroundResource(toUseCardImg);
			holder.cardType.setVisibility(View.INVISIBLE);
		} else if ("USED".equals(JsonUtil.getString(json, "enumCardStatus"))) {// 已使用
			holder.cardImage.setBackgroundResource(usedOrVoidCardImg);
			holder.cardType.setBackgroundResource(R.drawable.card_used);
			holder.cardType.setVisibility(View.VISIBLE);
			holder.itemUse.setVisibility(View.INVISIBLE);
		} else if ("VOID".equals(JsonUtil.getString(json, "enumCardStatus"))) {// 已作废
			holder.cardImage.setBackgroundResource(usedOrVoidCardImg);
			holder.cardType.setBackgroundResource(R.drawable.card_void);
			holder.cardType.setVisibility(View.VISIBLE);
			holder.itemUse.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView itemTitle, itemTime, itemContent, itemUse;// 子项标题，有效时间，内容,使用按钮
		ImageView cardType; // 卡券类型
		ImageView cardImage; // 卡券图片
	}

	
	/**
	 * Implemented by CardActivity; clickCardOther receives 1, 2 or 3 for the three non-scratch
	 * card types.
	 */
	public interface CardUseClickListener {
		public void clickCardUse(int lotteryId, int cardId);

		public void clickCardOther(int type);
	}

	/**
	 * Passing null clears the listener, as CardActivity does in onPause.
	 */
	public static void setOnCardUseClickListener(CardUseClickListener listener) {
		cardUseListener = listener;
	}
}
