/*
 * Row views of UserInformationAdapter, found once per inflated row and reused through its tag.
 */
package com.zenteno.smckihnoapp.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

 class UserInfoHolder {

	ImageView picImage;
	TextView userEmail;
	TextView userName;
	ImageButton logout;
	
}
