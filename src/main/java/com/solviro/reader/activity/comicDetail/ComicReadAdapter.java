/*
 * Shows a comic chapter as a vertical list of rows built from JSON objects, where each row is a
 * page image, a purchase prompt for an unpaid chapter, or a footer with good, like and share
 * buttons. getItemViewType picks the row kind from the row's flags, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it from the same JSON object. No action is
 * carried out here: each click is forwarded to the registered ComicReadItemClickListener, so the
 * hosting screen owns buying, charging, login and any change to the row data.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 阅读详情Adapter
 *
 */
public class ComicReadAdapter extends RecyclerView.Adapter
{
    public static String TAG = "BookDetailAdapter";
    /**
     * Row data. Each JSONObject is one row, and its index here is the adapter position. The
     * constructor and setList store the caller's list by reference, so the caller's list is the
     * one read.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Screen width in pixels, read once in the constructor; page images are sized to it.
     */
    private int screenWidth;
    /**
     * Callbacks for the buttons the rows expose. Each is invoked from a click handler set in
     * onBindViewHolder, only when a listener has been registered, with ids read from that row's
     * JSON.
     */
    public interface ComicReadItemClickListener
    {
        //一 漫画内容点击事件
        void OnfootGoodClick(int currChapterId,int position);
        void OnfootLikeClick(int position);
        void OnfootShareClick(int chapterId);
        //二 付费点击事件
        void OnNoPayBuyClick(int insert,int position,int chapterId);
        void OnNoPayChargeClick();
        void OnNoPayLoginClick();
        void OnShareImgClick();
    }

    public ComicReadAdapter(Context context, List<JSONObject> list)
    {
        super();
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        // 屏幕宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }
    /**
     * Swaps the backing list without notifying RecyclerView. The caller must call a notify method
     * afterwards, or the view keeps showing rows and counts from the old list.
     */
    public void setList(List<JSONObject> list)
    {
        this.list = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The type values come from getItemViewType: 0 is a page image and 1 is a purchase prompt.
        // Any other value, such as 2 for review rows, gets the footer. ViewHolder3 serves type 1
        // and ViewHolder2 serves the footer.
        RecyclerView.ViewHolder holder ;
        if (viewType == 0) {
            //图文
            View view = inflater.inflate(R.layout.comic_read_list_item, parent, false);
            holder = new ViewHolder1(view);
        }else if(viewType == 1){
            //付费
            View view = inflater.inflate(R.layout.comic_read_buy_item, parent, false);
            holder = new ViewHolder3(view);
        }else{
            //足评
            View view = inflater.inflate(R.layout.comic_read_footer_item, parent, false);
            holder = new ViewHolder2(view);
        }
        return holder;
    }
    /**
     * Holds one page image set to the full screen width with wrapped height. Its maximum height is
     * five screen widths, e.g. 5400 px on a 1080 px screen.
     */
    public class ViewHolder1 extends RecyclerView.ViewHolder {
        private ImageView item_img;
        private TextView item_num;

        public ViewHolder1(View itemView) {
            super(itemView);
            item_img = (ImageView)itemView.findViewById(R.id.comic_item_img);
            item_num = (TextView)itemView.findViewById(R.id.comic_item_num);
            ViewGroup.LayoutParams lp = item_img.getLayoutParams();
            lp.width = screenWidth;
            lp.height =  LinearLayout.LayoutParams.WRAP_CONTENT;
            item_img.setLayoutParams(lp);
            item_img.setMaxWidth(screenWidth);
            item_img.setMaxHeight( screenWidth * 5);
        }
    }
    /**
     * Footer row: the good count with its icon, the like icon, and the three button containers
     * whose clicks go to the listener.
     */
    public class ViewHolder2 extends RecyclerView.ViewHolder {
        private TextView goodCount;
        private  LinearLayout goodBtn,shareBtn,likeBtn;
        private ImageView goodImg,likeImg;
        public ViewHolder2(View itemView) {
            super(itemView);
            goodCount = (TextView)itemView.findViewById(R.id.comic_read_footer_goodCount);
            goodBtn = (LinearLayout)itemView.findViewById(R.id.comic_read_footer_good);
            shareBtn = (LinearLayout)itemView.findViewById(R.id.comic_read_footer_share);
            likeBtn = (LinearLayout)itemView.findViewById(R.id.comic_read_footer_like);
            goodImg = (ImageView)itemView.findViewById(R.id.comic_read_footer_goodImg);
            likeImg = (ImageView)itemView.findViewById(R.id.comic_read_footer_likeImg);
        }
    }

    /**
     * Purchase row for an unpaid chapter: chapter name, balance and price texts, a share image,
     * and buy, charge and login buttons. onBindViewHolder leaves exactly one of the three buttons
     * visible.
     */
    public class ViewHolder3 extends RecyclerView.ViewHolder {
        private TextView chapterName,balance,price,buyBtn,chargeBtn,loginBtn;
        private ImageView shareImg;
        public ViewHolder3(View itemView) {
            super(itemView);
            chapterName = (TextView)itemView.findViewById(R.id.comic_read_buy_chapterName);
            balance = (TextView)itemView.findViewById(R.id.comic_read_buy_info);
            price = (TextView)itemView.findViewById(R.id.comic_read_buy_price);
            buyBtn = (TextView)itemView.findViewById(R.id.comic_read_buy_buyBtn);
            chargeBtn = (TextView)itemView.findViewById(R.id.comic_read_buy_chargeBtn);
            loginBtn = (TextView)itemView.findViewById(R.id.comic_read_buy_loginBtn);
            shareImg = (ImageView)itemView.findViewById(R.id.comic_read_buy_shareImg);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class, which onCreateViewHolder chose from this same row's view
        // type.
        JSONObject obj = list.get(position);
        if(holder instanceof ViewHolder1){
            int type = JsonUtil.getInt(obj,"type");
            String imgUrl = JsonUtil.getString(obj,"imgUrl");
            // Cancels any load still pending for this recycled view and clears its drawable first,
            // so the image of the row it showed before cannot appear here.
            ImageLoader.getInstance().cancelDisplayTask(((ViewHolder1)holder).item_img);
            ((ViewHolder1)holder).item_img.setImageDrawable(null);
            if(!StringUtil.strIsNull(imgUrl)){
                // Type 1 and type 2 load with different display options. Any other type, or an
                // empty URL, leaves the view empty.
                if(type == 1){
                    ImageLoader.getInstance()
                            .displayImage(imgUrl, ((ViewHolder1)holder).item_img, ImageLoaderOptUtils.getComicChapterOptH());
                }else if(type == 2){
                    ImageLoader.getInstance()
                            .displayImage(imgUrl, ((ViewHolder1)holder).item_img, ImageLoaderOptUtils.getComicChapterOpt());
                }
            }
        }else if(holder instanceof ViewHolder2){
            // isGood and isLike choose between the two drawables for each icon, so the icons
            // follow whatever the row's JSON holds at bind time.
            final int chapterId = JsonUtil.getInt(obj,"currChapterId");
            int goodCount = JsonUtil.getInt(obj, "goodCount");
            boolean isGood = JsonUtil.getBoolean(obj,"isGood");
            boolean isLike = JsonUtil.getBoolean(obj,"isLike");
            ((ViewHolder2)holder).goodCount.setText("赞 + "+goodCount);
            ((ViewHolder2)holder).goodImg.setImageResource(isGood?R.drawable.comic_chapter_good2:R.drawable.comic_chapter_good);
            ((ViewHolder2)holder).likeImg.setImageResource(isLike ? R.drawable.comic_chapter_like2 : R.drawable.comic_chapter_like);
            ((ViewHolder2)holder).goodBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewHolder2)holder).goodImg.setBackgroundResource(R.drawable.comic_chapter_good2);
                    if(readItemClickListener != null) readItemClickListener.OnfootGoodClick(chapterId,position);
                    notifyDataSetChanged();
                }
            });
            ((ViewHolder2)holder).likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(readItemClickListener != null) readItemClickListener.OnfootLikeClick(position);
                }
            });
            ((ViewHolder2)holder).shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(readItemClickListener != null) readItemClickListener.OnfootShareClick(chapterId);
                }
            });
        }else if(holder instanceof ViewHolder3){
            String chapterName = JsonUtil.getString(obj, "chapterName");
            final int chapterId = JsonUtil.getInt(obj, "chapterId");
            // Balance and shell are decimal amounts shown multiplied by 100. The int cast drops
            // any remaining fraction, e.g. 1.5 becomes 150.
            int balance = (int) (JsonUtil.getDouble(obj,"balance") * 100);
            int shell = (int) (JsonUtil.getDouble(obj,"shell") * 100);
            int price = JsonUtil.getInt(obj,"chapterPrice");
            final int insert = JsonUtil.getInt(obj, "insert");
            // The JSON carries the negative flag isBalanceNotEnough, so this inverts it.
            boolean isBalanceEnough = JsonUtil.getBoolean(obj, "isBalanceNotEnough")?false:true;
            boolean isLogin = JsonUtil.getBoolean(obj,"isLogin");

            SpannableString infoStr = new SpannableString("当前余额："+balance+"柠檬币/"+shell+"黑豆");
            // Colours the two numbers in the balance text. The prefix 当前余额： is 5 characters, so
            // the balance digits run from 5 to 5+len, and 柠檬币/ adds 4 more, so the shell digits
            // start at len+9. For a balance of 123 and a shell of 40, the spans are 5–8 and 12–14.
            infoStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_main)), 5, (""+balance).length()+5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            infoStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_main)), (""+balance).length()+9, (""+balance).length()+9+(""+shell).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // The same chapterPrice fills both currency slots. The prefix 价格： is 3 characters, so
            // a price of 30 is coloured at 3–5 and then, after the 4-character 柠檬币/, at 9–11.
            SpannableString priceStr = new SpannableString("价格："+price+"柠檬币/"+price+"黑豆");
            priceStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_main)), 3, (""+price).length()+3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            priceStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_main)), (""+price).length()+7, (""+price).length()*2+7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


            ((ViewHolder3)holder).chapterName.setText(chapterName+"");
            ((ViewHolder3)holder).balance.setText(infoStr);
            ((ViewHolder3)holder).price.setText(priceStr);
            ((ViewHolder3)holder).buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row's insert value, its position and its chapter id to the host.
                    if(readItemClickListener != null) readItemClickListener.OnNoPayBuyClick(insert,position,chapterId);
                }
            });
            ((ViewHolder3)holder).chargeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(readItemClickListener != null) readItemClickListener.OnNoPayChargeClick();
                }
            });
            ((ViewHolder3)holder).loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(readItemClickListener != null) readItemClickListener.OnNoPayLoginClick();
                }
            });
            ((ViewHolder3)holder).shareImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(readItemClickListener != null) readItemClickListener.OnShareImgClick();
                }
            });
            ((ViewHolder3)holder).buyBtn.setVisibility((isLogin&&isBalanceEnough)?View.VISIBLE:View.GONE);
            ((ViewHolder3)holder).chargeBtn.setVisibility((isLogin&&(!isBalanceEnough))?View.VISIBLE:View.GONE);
            ((ViewHolder3)holder).loginBtn.setVisibility(isLogin?View.GONE:View.VISIBLE);
        }
    }
    @Override
    public int getItemViewType(int position) {
        // review takes precedence over noPay: a row with both flags is a footer (2). noPay alone
        // gives the purchase row (1), and any other row is a page image (0).
        JSONObject obj = list.get(position);
        return JsonUtil.getBoolean(obj, "review")?2:(JsonUtil.getBoolean(obj,"noPay")?1:0);
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Null until setComicReadItemClickListener is called. Every click handler checks it, so clicks
     * before registration do nothing.
     */
    private ComicReadItemClickListener readItemClickListener;
    public void setComicReadItemClickListener(ComicReadItemClickListener readItemClickListener)
    {
        this.readItemClickListener = readItemClickListener;
    }
}
