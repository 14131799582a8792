/*
 * Turns a JSON array of shelf objects into BaseShelf entries, picks each entry's layout id, and
 * installs a ShelfArrayAdpter on the given ListView. It also serves as the row-click listener that
 * opens the tapped book through the fragment. Layout choice goes per-index map entry first, then
 * the default from setDefaultLayoutId when it is positive, otherwise whatever BaseShelf's
 * one-argument constructor chooses. Call setDefaultLayoutId before createPage, because the default
 * is read while the list is built.
 */
package com.solviro.reader.activity.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.home.adapter.ShelfArrayAdpter;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseGenerateLayout implements AdapterView.OnItemClickListener{
   public static  final int Layout_0 = 0;
   public static  final int Layout_1 = 1;
   public static  final int Layout_2 = 2;
   public static  final int Layout_3 = 3;
   public static  final int Layout_4 = 4;
   private Context context;
   /**
    * Starts at Layout_0, so until a positive id is set the JSON-based createPage overloads fall
    * through to BaseShelf's one-argument constructor.
    */
   private int Layout_def = Layout_0;
   public BaseNetListFragment baseNetListFragment;
   
   public void setDefaultLayoutId(int layouId){
      this.Layout_def=layouId;
   }
   
   public BaseGenerateLayout(Context context, BaseNetListFragment baseNetListFragment) {
      super();
      this.context = context;
      this.baseNetListFragment=baseNetListFragment;
   }
   public Context getContext(){ return this.context;}
   
   /**
    * Takes shelves that are already built, so no layout selection happens here.
    */
   public void createPage(ListView rootView,List<BaseShelf> shefList) {
      ShelfArrayAdpter shelfArrayAdpter = new ShelfArrayAdpter(context, baseNetListFragment,Layout_0, shefList);//生成适配器的Item和动态数组对应的元素
      rootView.setAdapter(shelfArrayAdpter);// 设置ListView对应的Adapter
   }

   
   public void createPage(JSONArray shelfList,ListView root) {
      List<BaseShelf> layoutlist = new ArrayList<BaseShelf>();
      int len = shelfList.length();
      // Every JSON entry yields exactly one BaseShelf, so list positions match array indices.
      for (int i = 0; i < len; i++) {
         JSONObject shelf = JsonUtil.getJSONObject(shelfList, i);
         // 组建布局
         if (Layout_def>0){
            layoutlist.add(new BaseShelf(shelf,Layout_def));
         }else {
            layoutlist.add(new BaseShelf(shelf));
         }
      }
      ShelfArrayAdpter shelfArrayAdpter = new ShelfArrayAdpter(context, baseNetListFragment,Layout_0, layoutlist);//生成适配器的Item和动态数组对应的元素
      root.setAdapter(shelfArrayAdpter);// 设置ListView对应的Adapter
   }
   /**
    * Example: map {2→3} with Layout_def 0 gives shelf 2 layout 3 and every other shelf the
    * one-argument constructor; with Layout_def 4 the others get 4 instead.
    */
   public void createPage(JSONArray shelfList,ListView root,Map<Integer,Integer> map){
	   List<BaseShelf> layoutlist = new ArrayList<BaseShelf>();
	   for (int i = 0; i < shelfList.length(); i++) {
	         JSONObject shelf = JsonUtil.getJSONObject(shelfList, i);
	         // 组建布局
	         Integer layoutId=map.get(i);
	         if(layoutId!=null){
	        	 layoutlist.add(new BaseShelf(shelf,layoutId));
	         }else if (Layout_def>0){
	            layoutlist.add(new BaseShelf(shelf,Layout_def));
	         }else {
	            layoutlist.add(new BaseShelf(shelf));
	         }
	      }
	      ShelfArrayAdpter shelfArrayAdpter = new ShelfArrayAdpter(context, baseNetListFragment,Layout_0, layoutlist);//生成适配器的Item和动态数组对应的元素
	      root.setAdapter(shelfArrayAdpter);// 设置ListView对应的Adapter
   }
   
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Relies on the clicked AdapterView carrying its List<Book> as its tag, in row order, so
      // position picks the matching book.
      List<Book> bookList = (List<Book>)parent.getTag();
      final int bookId = bookList.get(position).bookId;  
      baseNetListFragment.openBook(bookId);
   }
}
