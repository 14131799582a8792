/*
 * Draws a battery icon: a stroked outer frame, an inner bar sized by the charge and a small cap on
 * one side. The constructor reads colours, orientation and starting charge from XML attributes.
 * onDraw works out all sizes from the measured size on each draw, and setPower and setColor change
 * state and then call invalidate to redraw.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solviro.reader.R;

public class BatteryView extends View {
    private Paint paintInside,paintOutside,paintHeader;	//画笔，绘制电池用
    private int insideColor,outsideColor,orientation;
    private int mPower = 100,myWidth,myHeight;				//电量
    /**
     * The charge at or below which the bar uses the low-power colour, and the fallback size in dp
     * used when the view has not been measured.
     */
    private final int LOW_POWER=10,DEFAULT_DP_WIDTH=23,DEFAULT_DP_HEIGHT=13;

    /**
     * Paints are created with the default attributes; setColor still checks for null before using them.
     */
    public BatteryView(Context context) {
        this(context, null);
    }

    /**
     * Attribute defaults: both colours black, orientation 0, which fills from the right, and a
     * charge of 100.
     */
    public BatteryView(Context context, AttributeSet attrs){
        super(context,attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Battery);
        insideColor = typedArray.getColor(R.styleable.Battery_insideColor, Color.BLACK);
        outsideColor = typedArray.getColor(R.styleable.Battery_outsideColor, Color.BLACK);
        orientation = typedArray.getInt(R.styleable.Battery_powerOrientation, 0);
        mPower = typedArray.getInt(R.styleable.Battery_power, 100);
        typedArray.recycle();

        paintOutside=new Paint();//定义画笔用于绘制电池外面框
        paintOutside.setColor(outsideColor);
        paintOutside.setAntiAlias(true);
        paintOutside.setStyle(Paint.Style.STROKE);

        paintInside=new Paint();//定义画笔用于绘制电池电量
        paintInside.setColor(insideColor);
        paintInside.setAntiAlias(true);
        paintInside.setStyle(Paint.Style.FILL);

        paintHeader=new Paint();//定义画笔用于绘制电池头部
        paintHeader.setColor(outsideColor);
        paintHeader.setAntiAlias(true);
        paintHeader.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An unmeasured size of 0 falls back to 23 x 13 dp converted to pixels.
        myWidth=this.getMeasuredWidth();	//获取控件宽度
        myHeight=this.getMeasuredHeight();	//获取控件高度
        if(myWidth==0){
            myWidth=dip2px(getContext(), DEFAULT_DP_WIDTH);//电池的默认宽度
        }
        if(myHeight==0){
            myHeight=dip2px(getContext(), DEFAULT_DP_HEIGHT);//电池的默认高度
        }

        // For a 100 x 50 px view: the frame runs from (10, 5) and is 80 x 40, the cap is 8 x 16,
        // and the inner margin and stroke width are both 5.
        int battery_left=myWidth/10;				//电池外框的左边
        int battery_top=myHeight/10;				//电池外框顶部
        // The division happens before the multiplication, so a 23 px width gives 23 / 5 = 4, then
        // 16, not 18.
        int battery_width=myWidth/5*4;				//电池外框宽度
        int battery_height=myHeight/5*4;			//电池外框高度
        int battery_head_width=myWidth/12;			//电池头部宽度
        int battery_head_height=myHeight/3;			//电池头部高度
        int battery_inside_margin=myHeight/10;		//电池电量距离电池外框的距离

        //设置画笔宽度（画电池外框）
        paintOutside.setStrokeWidth(myHeight/10);

        float power_percent = mPower / 100f;//电量占全部的百分比

        // Applied again on every draw: at 10 or less a fixed low-power colour is used, otherwise
        // the bar goes back to insideColor.
        if(mPower<=LOW_POWER){ //低电，电池颜色须更换
            paintInside.setColor(0xFFAA0000);
        }else{
            paintInside.setColor(insideColor);
        }

        //画电池外框
        canvas.drawRect(battery_left, battery_top,
                battery_left+battery_width , battery_top+battery_height,
                paintOutside);

        //开始画电池的内芯，即：电量多少

        int p_left,p_top,p_right,p_bottom;
        // At zero charge no bar is drawn and only the frame and cap appear.
        if(power_percent!=0){
            if(orientation==1){ //电量从左侧开始
                // The bar fills from the left; with the 100 x 50 example at 50 %, it spans 15 to
                // 15 + 70 × 0.5 = 50 in x.
                p_left=battery_left+battery_inside_margin;
                p_top=battery_top+battery_inside_margin;
                p_right= battery_left + battery_inside_margin
                        + (int) ((battery_width-battery_inside_margin*2)* power_percent);
                p_bottom= p_top + battery_height - (battery_inside_margin*2);
            }else{ //电量从右侧开始
                // Fills from the right: the right edge is fixed and the left edge moves in as the
                // charge drops.
                p_right=battery_left + battery_width - battery_inside_margin;
                p_left=p_right - (int) ((battery_width-battery_inside_margin*2)* power_percent);
                p_top=battery_top+battery_inside_margin;
                p_bottom= p_top + battery_height - (battery_inside_margin*2);
            }
            canvas.drawRect(p_left, p_top,
                    p_right, p_bottom,
                    paintInside);
        }

        //画电池头部（凸框）
        if(orientation==1){ //头部在右侧
            // With orientation 1 the cap sits on the frame's right edge, otherwise on its left,
            // centred vertically either way.
            p_left=battery_left+battery_width;
            p_top=battery_top+(battery_height/2) - (battery_head_height/2);
            p_right= p_left+battery_head_width;
            p_bottom= p_top + battery_head_height;
        }else{ //头部在左侧
            p_left=battery_left-battery_head_width;
            p_top=battery_top+(battery_height/2) - (battery_head_height/2);
            p_right= battery_left;
            p_bottom= p_top + battery_head_height;
        }
        canvas.drawRect(p_left, p_top, p_right, p_bottom, paintHeader);
    }

    //通过设置电量数值，重新绘制电池内电量
    public void setPower(int power) {
        // Clamps to 0..100; for example -5 is stored as 0 and 150 as 100.
        mPower = power;
        if (mPower < 0) {
            mPower = 0;
        }
        if (power > 100) {
            mPower = 100;
        }
        invalidate(); // 重绘
    }
    //统一色调
    public void setColor(int color){
        // The fields are updated as well as the paints because onDraw sets paintInside's colour
        // again from insideColor.
        insideColor=outsideColor=color;
        if(paintHeader!=null)paintHeader.setColor(color);
        if(paintInside!=null)paintInside.setColor(color);
        if(paintOutside!=null)paintOutside.setColor(color);
        invalidate(); // 重绘
    }
    //根据outside和inside设置色调
    public void setColor(int outside,int inside){
        insideColor=inside;
        outsideColor=outside;
        if(paintHeader!=null)paintHeader.setColor(outside);
        if(paintInside!=null)paintInside.setColor(inside);
        if(paintOutside!=null)paintOutside.setColor(outside);
        invalidate(); // 重绘
    }

    //dp转px
    private int dip2px(Context mContext, float dpValue) {
        // Without a context it falls back to 10 px.
        if (mContext == null)
            return 10;
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel; 23 dp at density 2.0 gives 46.
        return (int) (dpValue * scale + 0.5f);
    }
}
