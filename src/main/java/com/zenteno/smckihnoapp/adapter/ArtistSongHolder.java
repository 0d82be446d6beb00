/*
 * Groups one song row's background layout with its number, title and singer views.
 */
package com.zenteno.smckihnoapp.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class ArtistSongHolder
{
	LinearLayout bgLayout;
	TextView listNum;
	TextView artistSongTitle;
	TextView artistSongSinger;
}
