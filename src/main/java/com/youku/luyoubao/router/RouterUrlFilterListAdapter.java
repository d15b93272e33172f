/*
 * Lists URL filter entries held as JSONObjects. Each row shows domainname, an optional URL-decoded
 * domainref in full-width parentheses, and a delete button. The Context must be a
 * RouterManagerUrlFilterActivity, because the constructor casts it to DeleteListener; delete
 * clicks pass the row's JSONObject to its OnDelete.
 */
package com.youku.luyoubao.router;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.router.activity.RouterManagerUrlFilterActivity;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterUrlFilterListAdapter extends BaseAdapter {
	private Context context;
	private DeleteListener listener;
	private ArrayList<JSONObject> data;
	private LayoutInflater mInflater;
	public RouterUrlFilterListAdapter(Context c,ArrayList<JSONObject> items) {
		this.context = c;
		this.listener = (RouterManagerUrlFilterActivity)c;
		if (this.data == null) this.data = items;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return  data!=null ? data.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}


	@Override
	public View getView(int index, View v, ViewGroup parent) {
		GridHolder holder = null; 
		if(v == null){
			
			v = mInflater.inflate(R.layout.router_urlfilter_list_item, null);
			holder = new GridHolder();
			holder.urlTxt = (TextView) v.findViewById(R.id.router_urlfilter_list_item_url);
			holder.nameTxt = (TextView) v.findViewById(R.id.router_urlfilter_list_item_nickname);
			holder.deleteBtn = (ImageView) v.findViewById(R.id.router_urlfilter_list_item_delete);
			v.setTag(holder);
		}else{
			holder = (GridHolder) v.getTag();
		}
		// A missing domainname or domainref key throws JSONException, which is only printed. The
		// row then keeps its old text, and its delete button is not rebound.
		try{
			final JSONObject d = data.get(index);
			if(d!=null){
				holder.urlTxt.setText(d.getString("domainname"));
				String name = d.getString("domainref");
				// An empty domainref hides the nickname view; a value such as "a%20b" is shown as
				// "（a b）".
				if(name!=null&&!"".equals(name)){
					holder.nameTxt.setText("（"+URLDecoder.decode(d.getString("domainref")) + "）");
					holder.nameTxt.setVisibility(View.VISIBLE);
				}else{
					holder.nameTxt.setVisibility(View.GONE);
				}
			}
			
		// Bound even when the entry is null, in which case OnDelete receives null.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnDelete(d);
			}
		});
		}catch(JSONException e){
            e.printStackTrace();
		}
		return v;
	}
	private class GridHolder{
		TextView urlTxt;
		TextView nameTxt;
		ImageView deleteBtn;
	}
	public interface DeleteListener{
		public void OnDelete(JSONObject data);
	}
}
