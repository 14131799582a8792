package com.solviro.reader.mvp.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of the MVP adapters, with typed look-ups of the row's views.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	public View getItemView() {
		return itemView;
	}

	public TextView getTextView(int id) {
		return (TextView) itemView.findViewById(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) itemView.findViewById(id);
	}
}
