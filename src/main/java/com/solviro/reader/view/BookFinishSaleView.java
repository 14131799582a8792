/*
 * Panel for buying all remaining chapters at a discount. onFinishInflate finds the title, the two
 * prices, the badge image and the two buttons. setFinishSaleContent and setFinishSaleTitle fill
 * them from a JSON object and a book name, and the buttons report to the listener set with
 * setFinishSaleListener.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;

public class BookFinishSaleView extends LinearLayout implements View.OnClickListener{

    private TextView title,allPrice,salePrice,cancleBtn,buyBtn;
    private ImageView buyImg;

    public BookFinishSaleView(Context context) {
        super(context);
    }

    public BookFinishSaleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookFinishSaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The views are only found here, so both setters need an inflated layout before they are
     * called.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView)findViewById(R.id.finish_sale_title);
        allPrice = (TextView)findViewById(R.id.finish_sale_allprice);
        salePrice = (TextView)findViewById(R.id.finish_sale_saleprice);

        cancleBtn = (TextView)findViewById(R.id.finish_sale_cancel);
        cancleBtn.setOnClickListener(this);

        buyBtn = (TextView)findViewById(R.id.finish_sale_buy);
        buyBtn.setOnClickListener(this);

        buyImg = (ImageView)findViewById(R.id.finish_sale_img);
    }
    public void setFinishSaleContent(JSONObject act){
        // Both prices are read as whole numbers and shown with the coin unit appended.
        int allPr = JsonUtil.getInt(act, "allPrice");
        int salePr = JsonUtil.getInt(act, "salePrice");
        double sale = JsonUtil.getDouble(act, "sale");
        allPrice.setText(allPr + "柠檬币");
        // setFlags replaces the paint's flags with strike-through only, so the anti-alias flag is
        // set again just after.
        allPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        allPrice.getPaint().setAntiAlias(true);
        salePrice.setText(salePr + "柠檬币");
       // The discount is matched by exact double equality against 0.8, 0.7 and 0.77; any other
       // value, such as 0.75 or 0.9, gets the last badge.
       buyImg.setBackgroundResource(0.8 == sale ? R.drawable.icon_finish_sale_8 : 0.7 == sale ? R.drawable.icon_finish_sale_7 : 0.77 == sale ? R.drawable.icon_finish_sale_7_7 : R.drawable.icon_finish_sale_7_5);
    }

    public void setFinishSaleTitle(String name){
        // Puts the book name between title brackets in the confirmation question.
        title.setText("确认打折购买《"+name+"》剩余全部章节？");
    }

    @Override
    public void onClick(View v) {
        // Picks the callback by view id; with no listener set, clicks are ignored.
        switch (v.getId()){
            case R.id.finish_sale_cancel:
                if(saleListener!=null){
                    saleListener.onCancelClick();
                }
                break;
            case R.id.finish_sale_buy:
                if(saleListener!=null){
                    saleListener.onBuyClick();
                }
                break;
        }
    }

    private IFinishSaleListener saleListener;

    public void setFinishSaleListener(IFinishSaleListener listener){
        saleListener = listener;
    }
    public interface IFinishSaleListener{
        void onBuyClick();
        void onCancelClick();
    }
}
