/*
 * Lists QingXuBean entries as an image with a description. The row at index select gets special
 * image handling driven by a persisted flag read and written through SharePManager. Tapping a row
 * first notifies the OnClick callback with its bean, then makes that row the selected one, and
 * notifyDataSetChanged rebinds all rows. playSound and setPlayPath keep a single MediaPlayer field
 * that is released and replaced for each new path.
 */
package com.talrafen.doudi.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.doudi.R;
import com.talrafen.doudi.bean.QingXuBean;
import com.talrafen.doudi.utils.baseutil.SharePManager;
import com.talrafen.doudi.utils.imageutil.ImageUtil;

import java.io.IOException;
import java.util.List;

public class InAdapter extends RecyclerView.Adapter<InAdapter.ViewHolder>{
        private Context mContext;
        private OnClick mOnItemClickListener;

        public InAdapter(List<QingXuBean> list, Context context) {
                mBeans = list;
                mContext = context;
            }

    public void setOnClick(OnClick onItemClickListener) {
                mOnItemClickListener = onItemClickListener;
            }

        private List<QingXuBean> mBeans;
        /**
         * Starts at 0, so the first row is treated as selected before any tap.
         */
        private int select = 0;
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflating with a null root means the layout_ attributes of the item's root are
                // not applied by the inflater.
                return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_innertype_lay, null));
            }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

                final QingXuBean inBean = mBeans.get(position);
                holder.tvQinxu.setText(inBean.getQingxu_desc());
                if (select == position) {

                        // While the flag is false, the selected row shows its own picture and sets
                        // the flag. Once it is true, every later bind of the selected row shows
                        // the tan_moren GIF instead. So on a fresh flag, row 0 first shows its
                        // picture, and after any rebind it shows the GIF.
                        if (SharePManager.getIS_SY_TAN()) {
                                ImageUtil.loadImgGif(mContext, R.mipmap.tan_moren, holder.ivQinxu);
                            } else {
                                ImageUtil.loadVoiceImg(mContext, inBean.getQingxu_pic(), holder.ivQinxu);
                                SharePManager.setIS_SY_TAN(true);
                            }
                    } else {
                        ImageUtil.loadVoiceImg(mContext, inBean.getQingxu_pic(), holder.ivQinxu);
                    }

                holder.qingxuLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // The callback runs before the selection changes, so the listener
                                // sees the tapped bean while the previous row is still the
                                // selected one.
                                if (mOnItemClickListener != null) {
                                        mOnItemClickListener.onClickItem(inBean);
                                    }

                                // Reads the holder's current adapter position rather than the
                                // bound position, which may be outdated after the list changes. A
                                // NO_POSITION result (-1) selects no row.
                                int pos = holder.getAdapterPosition();
                                setSelect(pos);

                            }
                    });

            }
        /**
         * Holds at most one player at a time; each playSound call replaces it.
         */
        MediaPlayer mediaPlayer;
        private void playSound(final String path) {

                // An empty or null path returns at once and leaves any current player untouched.
                if (TextUtils.isEmpty(path)) {//路径判断为空
                        return;
                    }
                if (null == mediaPlayer) {//判断播放器是否为空
                        mediaPlayer = new MediaPlayer();
                        setPlayPath(path);
                    } else {//释放旧播放器后重新创建
                        // Releasing before creating the new player frees the old one's native
                        // resources and stops its playback.
                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();
                        setPlayPath(path);
                    }

            }

        private void setPlayPath(String path) {
                try {
                        // prepare() runs synchronously on the calling thread before start(). An
                        // IOException is only printed, and the completion listener is still
                        // attached afterwards.
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            }
                    });

            }

        @Override
        public int getItemCount() {
                return mBeans.size();
            }

        /**
         * notifyDataSetChanged rebinds every row, so both the old and the new selected rows are
         * redrawn.
         */
        public void setSelect(int select) {
                this.select = select;
                notifyDataSetChanged();
            }

        public static class ViewHolder extends RecyclerView.ViewHolder {
                private TextView tvQinxu;
                private LinearLayout qingxuLay;
                private ImageView ivQinxu;

                public ViewHolder(@NonNull View itemView) {
                        super(itemView);
                        qingxuLay = (LinearLayout) itemView.findViewById(R.id.qingxu_lay);
                        tvQinxu = (TextView) itemView.findViewById(R.id.type_qingxu_tv);
                        ivQinxu = (ImageView) itemView.findViewById(R.id.type_qingxu_iv);
                    }
            }

        public interface OnClick {
                void onClickItem(QingXuBean qingxuBean);
            }

    }
