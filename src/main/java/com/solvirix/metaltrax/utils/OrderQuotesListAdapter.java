/*
 * Lists orders and quotations from three parallel lists: details give the number, dates give the
 * date and prices give the amount for the same position. The number gets a "Q-" or "O-" prefix by
 * detail type, and the price gets "$". Rows reuse list_item_record through a cached ViewHolder.
 */
package com.solvirix.metaltrax.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvirix.metaltrax.R;

import java.util.ArrayList;

public class OrderQuotesListAdapter extends BaseAdapter {


	public Typeface fontBold,fontLight;
	private ArrayList<String> _orderDate = new ArrayList<String>();
	private ArrayList<String> _totalExtendedPrice = new ArrayList<String>();
	private ArrayList<OrderDetailPojo> alOrderDetail = new ArrayList<OrderDetailPojo>();

	public class ViewHolder {
		public TextView orderNumberText,orderDateText,orderPrice;
	}

	
	public OrderQuotesListAdapter(Context mContext,ArrayList<OrderDetailPojo> alOrderDetail,ArrayList<String> alOrderDate,ArrayList<String> alTotalExtendedPrice) {
		 
		this.alOrderDetail = alOrderDetail;
		_orderDate = alOrderDate;
		_totalExtendedPrice = alTotalExtendedPrice;


		fontBold= Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_bold.ttf");
		fontLight= Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_light.otf");

	}

	/**
	 * This constructor takes no Context, so both fonts stay null and setTypeface(null) leaves rows
	 * in the default typeface.
	 */
	public OrderQuotesListAdapter(ArrayList<String> _orderDate, ArrayList<String> _totalExtendedPrice, ArrayList<OrderDetailPojo> alOrderDetail) {
		this._orderDate = _orderDate;
		this._totalExtendedPrice = _totalExtendedPrice;
		this.alOrderDetail = alOrderDetail;
	}

	/**
	 * The count comes from the price list, so the date and detail lists must be at least as long
	 * or getView throws IndexOutOfBoundsException.
	 */
	@Override
	public int getCount() {
		 
		return _totalExtendedPrice.size();
	}

	@Override
	public Object getItem(int position) {
		 
		// The item is the date string, not the detail object.
		return _orderDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		 
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;  
		ViewHolder viewHolder;
		if (view == null) { 
			viewHolder = new ViewHolder();

			LayoutInflater li = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = li.inflate(R.layout.list_item_record, parent, false);

			viewHolder.orderNumberText =  (TextView) view.findViewById(R.id.order_number);
			viewHolder.orderDateText =  (TextView) view.findViewById(R.id.order_date);
			viewHolder.orderPrice=(TextView)view.findViewById(R.id.order_price) ;

			viewHolder.orderNumberText.setTypeface(fontLight);
			viewHolder.orderDateText.setTypeface(fontLight);
			viewHolder.orderPrice.setTypeface(fontLight);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		OrderDetailPojo pojo=alOrderDetail.get(position);

		// Type "quotation_no" with id 42 shows "Q-42", "sr_no" shows "O-42", and any other type
		// shows just "42". A null type throws here.
		if(pojo.getType().equals("quotation_no"))
			viewHolder.orderNumberText.setText("Q-"+pojo.getId());
		else if(pojo.getType().equals("sr_no"))
			viewHolder.orderNumberText.setText("O-"+pojo.getId());
		else
			viewHolder.orderNumberText.setText(pojo.getId());



		viewHolder.orderDateText.setText(_orderDate.get(position));
		// The price text is shown as given after "$", with no number formatting.
		viewHolder.orderPrice.setText("$"+_totalExtendedPrice.get(position));


		return view;
	}
}
