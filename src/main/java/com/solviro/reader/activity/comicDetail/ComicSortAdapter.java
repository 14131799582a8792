/*
 * Binds category list entries to grid cells that show a cover, the comic name and the latest
 * chapter name, and opens ComicDetailActivity for the tapped comic. Each cell reads its values
 * straight from its row's JSONObject in the list the activity passed in, so changes to that list
 * show up after a notify call.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 漫画分类列表adapter
 *
 */
public class ComicSortAdapter extends RecyclerView.Adapter<ComicSortAdapter.ViewHolder1>
{
    private Context context;
    private List<JSONObject> list = new ArrayList<JSONObject>();
    public ComicSortAdapter(Context context, List<JSONObject> list)
    {
        this.context = context;
        // Keeps the caller's list reference rather than a copy.
        this.list = list;
    }
    public class ViewHolder1 extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        TextView bookName;
        TextView lastChapter;
        public ViewHolder1(View itemView) {
            super(itemView);
            imageView   = (ImageView)itemView.findViewById(R.id.comic_cover);
            bookName    = (TextView)itemView.findViewById(R.id.book_name);
            lastChapter = (TextView)itemView.findViewById(R.id.comic_progress);
        }
    }
    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view  =  LayoutInflater.from(context).inflate(R.layout.layout_23,parent,false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder1 holder, int position)
    {
        JSONObject temp = list.get(position);
        final int comicId = JsonUtil.getInt(temp, "id");
        String name = JsonUtil.getString(temp, "name");
        String imgUrl = JsonUtil.getString(temp, "icon");
        JSONObject lastChapter = JsonUtil.getJSONObject(temp,"lastChapter");
        // The latest chapter name comes from the nested lastChapter object.
        String lastChapterName = JsonUtil.getString(lastChapter,"name");
        holder.bookName.setText(name);
        holder.lastChapter.setText(lastChapterName);

        // Covers load only when the app's showImage setting allows it and an icon path exists.
        // Otherwise, any pending load for this recycled cell is cancelled and the default cover is
        // set, so an earlier cell's cover cannot land here.
        if(ReaderApplication.getInstance().showImage()  && StringUtil.strNotNull
                (imgUrl)){
            // A path without http is treated as relative and prefixed with the image host.
            if(!imgUrl.contains("http")){
                imgUrl = "https://img.comics.example"+imgUrl;
            }
            ImageLoader.getInstance().displayImage(imgUrl, holder.imageView);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            holder.imageView.setImageResource(R.drawable.default_cover);
        }
        // A tap opens the detail screen with the row's id as the comicId extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ComicDetailActivity.class);
                intent.putExtra("comicId", comicId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
