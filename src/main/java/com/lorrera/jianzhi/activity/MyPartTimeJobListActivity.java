/*
 * Shows the part-time job list layout; it only sets the content view.
 */
package com.lorrera.jianzhi.activity;

import android.os.Bundle;

import com.lorrera.jianzhi.R;

public class MyPartTimeJobListActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_part_time_job_list);
	}

}
