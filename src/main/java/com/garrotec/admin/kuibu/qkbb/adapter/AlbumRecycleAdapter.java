/*
 * Feeds a RecyclerView from a list of Album objects, one row per album. getItemViewType gives view
 * type 1 to an album whose id is 2222 and type 0 to the rest. onCreateViewHolder inflates the add
 * layout into an addHolder for type 1 and the album layout into an AlbumRecycleHolder otherwise.
 * onBindViewHolder fills only the album rows, with name, cover image, date range and like count.
 * The listener from setmOnItemClickListener must be set before rows bind, because it is attached
 * during binding.
 */
package com.garrotec.admin.kuibu.qkbb.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrotec.admin.kuibu.R;
import com.garrotec.admin.kuibu.qkbb.JavaBean.Album;
import com.garrotec.admin.kuibu.qkbb.funcation.OSShelp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AlbumRecycleAdapter extends RecyclerView.Adapter{
	private MyGraffRecycleViewHold.OnItemClickListener mOnItemClickListener;
	private ArrayList<Album> albumArrayList;
		/**
		 * Keeps the caller's list reference; getItemCount, getItemViewType and binding all read
		 * from it directly.
		 */
		public AlbumRecycleAdapter(ArrayList<Album> albumArrayList){
			this.albumArrayList=albumArrayList;
		}

	public void setmOnItemClickListener(MyGraffRecycleViewHold.OnItemClickListener listener){
		this.mOnItemClickListener=listener;
	}

	@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder holder;
			if (viewType == 1) {
				View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.add_album_item,parent,false);
				holder=new addHolder(view);
			}else {
				View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.gv_album_item,parent,false);
			 holder=new AlbumRecycleHolder(view);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

			// Attached only when a listener is set. The click reads the holder's layout position
			// at click time, not the bind-time position, so a row that has moved since binding
			// reports where it is now.
			if (mOnItemClickListener != null) {
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = holder.getLayoutPosition();
						mOnItemClickListener.onItemClick(holder.itemView, position);

					}});



			}



		//显示数据
		if(holder instanceof addHolder){
		}else if (holder instanceof AlbumRecycleHolder){
			// Rows of type 1 get nothing beyond the click listener; only album rows are filled.
			AlbumRecycleHolder viewHold= (AlbumRecycleHolder) holder;
			if (viewHold!=null){

				// An exception while reading or setting the name is printed and skipped, so the
				// image, dates and likes still bind.
				try{
					viewHold.tv_place.setText(albumArrayList.get(position).getAlbumname());
				}catch (Exception e){
					e.printStackTrace();
				}
				// The image view's layout width and height become the requested image size,
				// cropped, with corner radius 15.
				final ViewGroup.LayoutParams layoutParams = viewHold.iv_photo.getLayoutParams();

				LogUtil.e(""+layoutParams.width+"-----"+layoutParams.height);

				ImageOptions imageOptions=new ImageOptions.Builder()
						.setSize(layoutParams.width,layoutParams.height)
						.setRadius(15)
						.setCrop(true)
						.build();


				// An album with a cover loads the URL from OSShelp.getThumImage; an empty or null
				// cover falls back to the bundled picture.
				if (!TextUtils.isEmpty(albumArrayList.get(position).getCover())){
					String imageUrl= OSShelp.getThumImage(albumArrayList.get(position).getCover());
					x.image().bind(viewHold.iv_photo,imageUrl,imageOptions);
				}else {
					//用默认的图片
					viewHold.iv_photo.setImageResource(R.mipmap.special_pictures);
				}

				LogUtil.e(""+albumArrayList.get(position).getBegintime());
				LogUtil.e(""+albumArrayList.get(position).getEndtime());
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");

				// Dates show only when both times are non-zero. If either is 0, tv_time, toTime
				// and zhii are all hidden. Both branches set visibility because holders are reused
				// and may still hold an older row's state.
				if (albumArrayList.get(position).getBegintime()==0||albumArrayList.get(position).getEndtime()==0){

					viewHold.tv_time.setVisibility(View.GONE);
					viewHold.toTime.setVisibility(View.GONE);
					viewHold.zhii.setVisibility(View.GONE);
				}else {
					viewHold.tv_time.setVisibility(View.VISIBLE);
					viewHold.toTime.setVisibility(View.VISIBLE);
					viewHold.zhii.setVisibility(View.VISIBLE);
					String createtime=sdf.format(new Date(albumArrayList.get(position).getBegintime()));
					String updatetime=sdf.format(new Date(albumArrayList.get(position).getEndtime()));

					viewHold.tv_time.setText(createtime);
					viewHold.toTime.setText(updatetime);
				}

				// The like count is wrapped in fixed text, e.g. 5 gives 获得了5个赞.
				viewHold.tv_like.setText("获得了"+albumArrayList.get(position).getTotallike()+"个赞");
			}
		}

	}

	@Override
	public int getItemViewType(int position) {
		// Only an album id equal to 2222 selects view type 1; every other id gives 0.
		return albumArrayList.get(position).getAlbumid() == 2222l ? 1 : 0;
	}
	@Override
		public int getItemCount() {
			return albumArrayList.size();
		}

	public interface OnItemClickListener{
		void onItemClick(View view, int position);
	}
	/**
	 * Holds the album row's name, cover, start date, end date, zhii and like views, looked up once
	 * when the holder is created.
	 */
	public class AlbumRecycleHolder extends  RecyclerView.ViewHolder{
		TextView tv_time;
		TextView tv_place;
		ImageView iv_photo;
		TextView tv_like;
		TextView toTime;
		TextView zhii;
		public AlbumRecycleHolder(View itemView) {
			super(itemView);
			tv_place=(TextView)itemView.findViewById(R.id.tv_album_place);
			iv_photo=(ImageView)itemView.findViewById(R.id.iv_album_photo);
			tv_time=(TextView)itemView.findViewById(R.id.tv_album_time);
			tv_like=(TextView)itemView.findViewById(R.id.tv_album_like);
			toTime=(TextView)itemView.findViewById(R.id.album_item_lasttime);
			zhii=(TextView)itemView.findViewById(R.id.zhi);
		}
	}

	/**
	 * Holder for the view-type-1 layout, which binding leaves as inflated.
	 */
	public class addHolder extends RecyclerView.ViewHolder{


			public addHolder(View convertView) {
				super(convertView);
				//找到各个控件
				TextView tv_place=(TextView)convertView.findViewById(R.id.tv_album_place);
				ImageView iv_photo=(ImageView)convertView.findViewById(R.id.iv_album_photo);
				TextView tv_time=(TextView)convertView.findViewById(R.id.tv_album_time);
				TextView tv_like=(TextView)convertView.findViewById(R.id.tv_album_like);
			}
		}


}
