/*
 * Binds each string in the list to an image cell and loads it with Glide. The adapter keeps the
 * caller's list itself, not a copy, so whoever changes that list must send the matching notify
 * call.
 */
package com.netease.nim.demo.square.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.demo.R;

import java.util.List;

/**
 * Grid of a post's photos (paths or URIs, the last one being the "add" placeholder).
 */
public class PostArticleImgAdapter extends RecyclerView.Adapter<PostArticleImgAdapter.ImgHolder> {

    private final Context context;
    private final List<String> images;

    public PostArticleImgAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ImgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImgHolder(LayoutInflater.from(context).inflate(R.layout.post_article_img_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ImgHolder holder, int position) {
        // Glide loads asynchronously, and on a recycled holder it replaces any earlier request for
        // the same ImageView.
        Glide.with(context).load(images.get(position)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ImgHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImgHolder(View itemView) {
            super(itemView);
            // Looked up once per holder and reused on every bind.
            imageView = (ImageView) itemView.findViewById(R.id.post_article_img_iv);
        }
    }
}
