/*
 * Shows the activity_part_time_job_details_map layout and adds no behaviour of its own.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;

import com.lorrera.jianzhi.R;

public class PartTimeJobDetailsMapActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_time_job_details_map);
	}

}
