/*
 * Binds DetectionMode results to a RecyclerView of detection rows owned by
 * DetectionDetailsActivity. Each row takes one of three display states. Status -1 shows a spinning
 * loader. A chkret of "0" shows a finish icon with no checkbox. Any other chkret shows the result
 * in an alert color, with an optional description and, when jumpto is set, an arrow and a row
 * click that calls the activity's jumpto. When havecheckbox is not "no", such a row also gets a
 * toggle whose flips are written back into the DetectionMode and reported through changeCheckBox.
 * setData replaces the list without notifying, so the caller must call a notify method afterwards.
 */
package com.youku.luyoubao.router;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.router.activity.DetectionDetailsActivity;
import com.youku.luyoubao.router.bean.DetectionMode;
import com.youku.luyoubao.view.pullrefresh.AutoRotateImageView;

import java.util.ArrayList;

public class DetectionAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{
    private ArrayList <DetectionMode>data;
    private DetectionDetailsActivity ac;

    public DetectionAdapter(ArrayList <DetectionMode>data, DetectionDetailsActivity ac){
        this.data = data;
        this.ac = ac;
    }
    public void setData (ArrayList <DetectionMode>data){
        this.data = data;
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so the RecyclerView can be set up before any data arrives.
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // There is only one view type, so every holder passed here is an ItemViewHolder made in
        // onCreateViewHolder.
        onBindView((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving the attaching to RecyclerView.
        ItemViewHolder item = new ItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.detection_item, parent, false));
        return item;
    }
    /**
     * 根据位置加载自定义的布局
     * @param itemViewHolder
     * @param position
     */
    private void onBindView(final ItemViewHolder itemViewHolder, int position)
    {
       final DetectionMode detection = data.get(position);
       // Clears any click handler left over from a recycled row; only the jump case below sets a
       // new one.
       itemViewHolder.listItem.setOnClickListener(null);
       // Status -1 means the check has no result yet. The select box is hidden but keeps its
       // space, and the loader keeps rotating until a later bind stops it.
       if (detection.getStatus() == -1) {
           itemViewHolder.select.setVisibility(View.INVISIBLE);
           itemViewHolder.select.setClickable(false);
           itemViewHolder.itemStatus.setVisibility(View.GONE);
           itemViewHolder.describleLayout.setVisibility(View.GONE);
           itemViewHolder.itemName.setText(detection.getItemtitle());
           itemViewHolder.loadingStatus.startRotate();
       }else {
           itemViewHolder.itemStatus.setVisibility(View.VISIBLE);
           itemViewHolder.itemName.setText(detection.getItemtitle());
           itemViewHolder.itemStatus.setText(detection.getRetstring());
           // A non-empty retref shows the description with the arrow hidden; the other-chkret
           // branch below may show the arrow again.
           if (detection.getRetref() != null && !(detection.getRetref().equals(""))) {
               itemViewHolder.describleLayout.setVisibility(View.VISIBLE);
               itemViewHolder.arrow.setVisibility(View.GONE);
               itemViewHolder.itemDescrible.setText(detection.getRetref());
           } else {
               itemViewHolder.describleLayout.setVisibility(View.GONE);
           }
           itemViewHolder.loadingStatus.stopRotate();

           // A chkret of "0" gets the grey status color, the finish icon and no checkbox; a
           // retstring of "###" also hides the status text and the description.
           if (detection.getChkret().equals("0")) {
               if (detection.getRetstring().equals("###")) {
                   itemViewHolder.itemStatus.setVisibility(View.GONE);
                   itemViewHolder.describleLayout.setVisibility(View.GONE);
               }
               itemViewHolder.select.setVisibility(View.INVISIBLE);
               itemViewHolder.itemStatus.setTextColor(Color.parseColor("#9f9f9f"));
               itemViewHolder.loadingStatus.setImageResource(R.drawable.detection_finish);
           }else {
               // Any other chkret is drawn in the alert color. The arrow and the row click appear
               // only when both retref and jumpto are non-empty.
               itemViewHolder.itemStatus.setTextColor(Color.parseColor("#e15230"));
               if (detection.getRetref() == null || "".equals(detection.getRetref())) {
                   itemViewHolder.describleLayout.setVisibility(View.GONE);
               }else {
                       itemViewHolder.describleLayout.setVisibility(View.VISIBLE);
                       itemViewHolder.itemDescrible.setText(detection.getRetref());
                       if(detection.getJumpto() == null || "".equals(detection.getJumpto())){
                           itemViewHolder.arrow.setVisibility(View.GONE);
                       } else {
                           itemViewHolder.arrow.setVisibility(View.VISIBLE);
                           itemViewHolder.listItem.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View view) {
                                        ac.jumpto(detection.getJumpto());
                               }
                           });
                       }

               }

               // A havecheckbox of "no" leaves the row with no selectable box and the wear icon;
               // any other value shows a clickable box and the fail icon.
               if (detection.getHavecheckbox().equals("no")) {
                   itemViewHolder.select.setVisibility(View.INVISIBLE);
                   itemViewHolder.select.setClickable(false);
                   itemViewHolder.loadingStatus.setImageResource(R.drawable.detection_wear);

               } else {
                   itemViewHolder.select.setVisibility(View.VISIBLE);
                   itemViewHolder.select.setClickable(true);
                   // Only an isSet of "1" is drawn as selected. The toggle below writes "-1" when
                   // unselecting, so both values can reach this check.
                   if (detection.getIsSet().equals("1")) {
                       itemViewHolder.select.setImageResource(R.drawable.detection_selected);
                   }else {
                       itemViewHolder.select.setImageResource(R.drawable.detection_select_no);
                   }

                   itemViewHolder.loadingStatus.setImageResource(R.drawable.detection_fail);
                   // The click flips isSet on the DetectionMode held in the list, so the choice
                   // survives rebinding. It then redraws the box and passes the new value to the
                   // activity.
                   itemViewHolder.select.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           if (detection.getIsSet().equals("1")) {
                               detection.setIsSet("-1");
                               itemViewHolder.select.setImageResource(R.drawable.detection_select_no);
                           }else {
                               detection.setIsSet("1");
                               itemViewHolder.select.setImageResource(R.drawable.detection_selected);
                           }
                           ac.changeCheckBox(detection.getIsSet());
                       }
                   });

               }



           }
       }

    }

    /**
     * Holds every view the bind step touches, looked up once when each row is created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout listItem;
        public ImageView select;
        public AutoRotateImageView loadingStatus;
        public TextView itemName, itemStatus, itemDescrible;
        public RelativeLayout describleLayout;
        public ImageView arrow;

        public ItemViewHolder(View itemView) {
            super(itemView);
            listItem = (RelativeLayout) itemView.findViewById(R.id.list_item);
            select = (ImageView) itemView.findViewById(R.id.selected_item);
            loadingStatus = (AutoRotateImageView) itemView.findViewById(R.id.states);
            itemName = (TextView) itemView.findViewById(R.id.detection_name);
            itemStatus = (TextView) itemView.findViewById(R.id.detection_states);
            itemDescrible = (TextView) itemView.findViewById(R.id.detection_describe);
            describleLayout = (RelativeLayout) itemView.findViewById(R.id.describle_layout);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);


        }
    }
}
