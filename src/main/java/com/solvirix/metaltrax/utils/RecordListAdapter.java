/*
 * Lists records using the same list_item_record layout, taking the number, date and price for each
 * row from parallel lists at the same position. Numbers come either from a caller's string list or
 * from order detail ids, and are shown without a prefix. Prices are shown without a currency sign.
 * Rows are recycled through a cached ViewHolder.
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

public class RecordListAdapter extends BaseAdapter {


	public Typeface fontBold,fontLight;
	private ArrayList<String> _quotationNumber = new ArrayList<String>();
	private ArrayList<String> _orderDate = new ArrayList<String>();
	private ArrayList<String> _totalExtendedPrice = new ArrayList<String>();
	private ArrayList<OrderDetailPojo> alOrderDetail = new ArrayList<OrderDetailPojo>();

	public class ViewHolder {
		public TextView orderNumberText,orderDateText,orderPrice;
	}

	
	/**
	 * This constructor keeps alOrderDetail as its empty initial list; getView reads only the three
	 * string lists.
	 */
	public RecordListAdapter(Context mContext,ArrayList<String> alQuotationNumber,ArrayList<String> alOrderDate,ArrayList<String> alTotalExtendedPrice) {
		 
		_quotationNumber = alQuotationNumber;
		_orderDate = alOrderDate;
		_totalExtendedPrice = alTotalExtendedPrice;


		fontBold= Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_bold.ttf");
		fontLight= Typeface.createFromAsset(mContext.getAssets(), "fonts/helvetica_light.otf");

	}

	/**
	 * Without a Context the fonts stay null, so rows keep the default typeface.
	 */
	public RecordListAdapter(ArrayList<String> _orderDate, ArrayList<String> _totalExtendedPrice, ArrayList<OrderDetailPojo> alOrderDetail) {
		this._orderDate = _orderDate;
		this._totalExtendedPrice = _totalExtendedPrice;
		this.alOrderDetail = alOrderDetail;
		// Each row's number comes from its order detail.
		for (OrderDetailPojo orderDetail : alOrderDetail) {
			// Appends to the empty list from the field initializer, so numbers line up one-to-one
			// with alOrderDetail.
			_quotationNumber.add(orderDetail.getId());
		}
	}

	@Override
	public int getCount() {
		 
		// The count follows the price list; the number and date lists must be at least as long.
		return _totalExtendedPrice.size();
	}

	@Override
	public Object getItem(int position) {
		 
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
		
		viewHolder.orderNumberText.setText(_quotationNumber.get(position));
		viewHolder.orderDateText.setText(_orderDate.get(position));
		viewHolder.orderPrice.setText(_totalExtendedPrice.get(position));


		return view;
	}
}
