/*
 * Binds FamilyInfo records to family list rows, each showing an unread count, end date, family
 * name, a portrait loaded in the background and one nested line per family member. Row views are
 * recycled through ViewHolder tags, so every field that can differ is reset on each bind. The
 * unread badge is shown or hidden, the portrait is cleared and retagged, and the member container
 * is emptied before it is refilled. The list passed to setData is kept as is, not copied.
 */
package com.bravitor.main.familydoctor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.data.BaseData;
import com.bravitor.main.R;
import com.bravitor.pojo.FamilyInfo;
import com.bravitor.pojo.FamilyMemberInfo;

import java.util.ArrayList;
import java.util.List;

import org.canson.utils.BitmapUtil;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.imageview.CircleImageView;

public class FamilyListAdapter extends BaseAdapter  {
    private List<FamilyInfo> data = new ArrayList<FamilyInfo>();
    private boolean mBusy = false;
    private Context context;
    private QLAsyncImage asyImage;

    /**
     * The context must be an Activity, because QLAsyncImage is built from it through a cast that
     * throws otherwise.
     */
    public FamilyListAdapter(Context context) {
        this.context = context;
        this.asyImage = new QLAsyncImage((Activity) context);
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    /**
     * Keeps the caller's list instance, so later changes to it show after the next
     * notifyDataSetChanged.
     */
    public void setData(List<FamilyInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void clearData() {
        this.data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == data ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FamilyInfo info = data.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.family_item, null);
            viewHolder = new ViewHolder();
            getViewHolder(convertView, viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The badge shows only for a non-null, non-empty count other than "0"; otherwise it is
        // hidden, so a recycled row drops an old count.
        if(info.getFamilychatNoReader() != null && !info.getFamilychatNoReader().equals("") &&!info.getFamilychatNoReader().equals("0")){
            viewHolder.family_num.setText(info.getFamilychatNoReader().toString());
            viewHolder.family_num.setVisibility(View.VISIBLE);
        }else{
            viewHolder.family_num.setVisibility(View.GONE);
        }
        viewHolder.time.setText(info.getEndData());
        viewHolder.title.setText(info.getFamilyname());
        // The portrait is loaded asynchronously; the view is cleared and tagged with the url this
        // row wants, so a recycled view drops a late reply meant for another family.
        viewHolder.userImage.setTag(BaseData.getUrl("/familydt/getPortrait.action")+ "?portraintId=" + info.getPicId());
        viewHolder.userImage.setImageDrawable(null);
        asyImage.loadImage(BaseData.getUrl("/familydt/getPortrait.action")+ "?portraintId=" + info.getPicId(), new QLAsyncImage.ImageCallback() {
            @Override
            public void imageLoaded(final Bitmap bitmap, String imageUrl) {
                // A null bitmap leaves the image cleared; a matching bitmap is scaled to a 50 dp
                // square before display.
                if(bitmap != null && imageUrl.equals(viewHolder.userImage.getTag())){
                    viewHolder.userImage.setImageBitmap(BitmapUtil.zoomImg(bitmap, BitmapUtil.dip2px(context, 50.0F), BitmapUtil.dip2px(context, 50.0F)));
                }
            }
        });
        // Member views are inflated fresh on every bind, so the container is emptied first to keep
        // a recycled row from piling up members of other families.
        viewHolder.memberLayout.removeAllViews();
        if(info.getFamilyList() != null &&info.getFamilyList().size() > 0){
            viewHolder.memberLayout.removeAllViews();
            for(FamilyMemberInfo mem: info.getFamilyList()){
                View view = LayoutInflater.from(context).inflate(
                        R.layout.family_member_item, null);
                TextView name = (TextView) view.findViewById(R.id.name);
                TextView bodyType = (TextView)view.findViewById(R.id.bodyType);
                TextView desc = (TextView) view.findViewById(R.id.desc);

                name.setText(mem.getName() + ":");
                bodyType.setText(mem.getPhysiqueAswerReport());
                // Each member view is newly inflated with the label visible, so only the empty
                // case needs hiding.
                if(mem.getPhysiqueAswerReport().equals("")){
                    bodyType.setVisibility(View.GONE);
                }
                // Allergy and diagnosis share one line, separated by a space.
                desc.setText(mem.getAllergy() +" "+mem.getDiagnosis());
                viewHolder.memberLayout.addView(view);
            }
        }

        convertView.setFocusable(false);
        return convertView;
    }

    void getViewHolder(View view, ViewHolder viewHolder) {
        viewHolder.time = (TextView) view.findViewById(R.id.time);
        viewHolder.family_num = (TextView) view.findViewById(R.id.family_num);
        viewHolder.title = (TextView) view.findViewById(R.id.family_title);
        viewHolder.userImage = (CircleImageView) view.findViewById(R.id.img_user);
        viewHolder.memberLayout = (LinearLayout)view.findViewById(R.id.family_member_view);
    }

    class ViewHolder {
        TextView time;
        TextView title;
        TextView family_num;
        CircleImageView userImage;
        LinearLayout memberLayout;
    }



}
