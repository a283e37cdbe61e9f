/*
 * Shows a list of reviews, each row holding the reviewer's avatar, nickname, time, text and an
 * optional grid of attached pictures. The constructor configures the Universal Image Loader
 * singleton that loads avatars, and getView recycles rows through AppriseItem. Pictures go into a
 * fresh ImageListActivity.ImageAdapter on every bind, and the grid is removed from the layout when
 * the review has none.
 */
package com.velmevik.meiye.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.meiye.library.logic.request.RequestUtils;
import com.app.meiye.library.logic.request.model.Apprise;
import com.app.meiye.library.view.FixactionGridView;
import com.velmevik.meiye.R;
import com.velmevik.meiye.activity.ImageListActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<Apprise> list=new ArrayList<>();

    public CommentAdapter(Context context,  ArrayList<Apprise>  list) {
        this.context = context;
        this.list=list;
        // Worker threads run below normal priority and each URL keeps only one size in memory.
        // Disk cache files are named by MD5, and the most recently requested image loads first,
        // which suits fast scrolling.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The adapter holds the process-wide singleton, so every CommentAdapter shares one loader
        // and its caches.
        imageLoader=ImageLoader.getInstance();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Apprise getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppriseItem appriseItem;
        if (convertView==null){
            appriseItem=new AppriseItem();
            convertView= View.inflate(context, R.layout.comment_item_layout,null);
            appriseItem.findView(convertView);
            convertView.setTag(appriseItem);
        }else {
            appriseItem= (AppriseItem) convertView.getTag();
        }
        Apprise apprise=getItem(position);
        // The avatar address is passed through RequestUtils.formatImageUrl before it is displayed.
        imageLoader.displayImage(RequestUtils.formatImageUrl(apprise.headerImg),appriseItem.headImage);
        appriseItem.name.setText(apprise.nickName);
        appriseItem.time.setText(apprise.createTime);
        appriseItem.content.setText(apprise.content);
        // The raw picUrls string is checked for emptiness first, so getPicUrls is called only when
        // there is text. An empty parsed list also hides the grid, and GONE frees its space.
        if (TextUtils.isEmpty(apprise.picUrls) || apprise.getPicUrls().size()==0){
        	appriseItem.gridView.setVisibility(View.GONE);
        }else {
        	appriseItem.gridView.setVisibility(View.VISIBLE);
        	// A new adapter on each bind replaces whatever pictures the recycled row's grid showed
        	// before.
        	ImageListActivity.ImageAdapter imageAdapter=new ImageListActivity.ImageAdapter(context);
            appriseItem.gridView.setAdapter(imageAdapter);
        	imageAdapter.setImageUrls(apprise.getPicUrls());
        }
        return convertView;
    }

    private class AppriseItem{
        CircleImageView headImage;
        TextView name;
        TextView time;
        TextView content;
        FixactionGridView gridView;
        void findView(View view){
            headImage= (CircleImageView) view.findViewById(R.id.profile_image);
            name= (TextView) view.findViewById(R.id.name);
            time= (TextView) view.findViewById(R.id.time);
            content= (TextView) view.findViewById(R.id.content);
            gridView= (FixactionGridView) view.findViewById(R.id.image_grid);
        }
    }
    
}
