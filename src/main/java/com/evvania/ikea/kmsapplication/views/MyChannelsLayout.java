/*
 * A panel of three channel-list buttons. Every constructor only inflates the layout. initView must
 * be called afterwards to color the buttons, attach their click handlers and set their label text.
 * Each click starts ChannelsListActivity with its own list type string.
 */
package com.evvania.ikea.kmsapplication.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.activities.ChannelsListActivity;
import com.evvania.ikea.kmsapplication.utils.Utils;

public class MyChannelsLayout extends LinearLayout {

	public MyChannelsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_channels_layout, this, true);
	}

	public MyChannelsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_channels_layout, this, true);
	}

	public MyChannelsLayout(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.my_channels_layout, this, true);
		
	}

	/**
	 * No constructor calls this. Until it runs, the buttons have no click handlers and the labels
	 * keep their layout text.
	 */
	public void initView() {

		// Each wrapper is paired with the type string that ChannelsListActivity receives: manager,
		// member or subscribe.
		RelativeLayout channelsIManageBtn = (RelativeLayout)findViewById(R.id.channels_i_manage_wrapper);
		initButton(channelsIManageBtn, "manager");

		RelativeLayout ImMemberBtn = (RelativeLayout)findViewById(R.id.channels_im_member_wrapper);
		initButton(ImMemberBtn, "member");

		RelativeLayout mySubscriptionBtn = (RelativeLayout)findViewById(R.id.my_subscription_wrapper);
		initButton(mySubscriptionBtn, "subscribe");

		TextView channelsIManage = ((TextView)findViewById(R.id.channels_i_manage_text));
		channelsIManage.setText(getContext().getString(R.string.channels_i_manage));

		TextView channelsImMember = ((TextView)findViewById(R.id.channels_im_a_member_text));
		channelsImMember.setText(getContext().getString(R.string.channels_im_a_member));

		TextView mySubscriptions = ((TextView)findViewById(R.id.my_subscriptions_text));
		mySubscriptions.setText(getContext().getString(R.string.my_subscriptions));
	}

	/**
	 * Gives the button the app color as its background. The type is captured in the click listener
	 * and sent as the channelListType extra.
	 */
	private void initButton(RelativeLayout layout, final String type) {
		layout.setBackgroundColor(Utils.getAppColor(getContext()));
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getContext(), ChannelsListActivity.class);
				myIntent.putExtra("channelListType", type);
				getContext().startActivity(myIntent);
			}
		});
	}
}
