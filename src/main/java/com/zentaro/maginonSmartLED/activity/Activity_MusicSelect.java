/*
 * Lists the songs from the shared State in a swipe-menu list. Tapping a row passes its position to
 * the music fragment held by State, and swiping a row reveals a delete item. The list from State
 * is kept in songList and also wrapped by MusicAdapter, so the delete handler removes from that
 * one list and only has to call notifyDataSetChanged for the rows to update.
 */
package com.zentaro.maginonSmartLED.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zentaro.maginonSmartLED.R;
import com.zentaro.maginonSmartLED.State;
import com.zentaro.maginonSmartLED.model.Song;

import java.util.List;

public class Activity_MusicSelect extends Activity {
    List<Song> songList;
    MusicAdapter adapter;
	SwipeMenuListView listView;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);
        init();
    }

	private void init() {
		listView = (SwipeMenuListView) findViewById(R.id.listView_music_list);
		final State state = State.getState();
		songList=state.getSongList();
		// The adapter keeps this same list reference rather than a copy, which is why removals
		// through songList show up in it.
		adapter=new MusicAdapter(songList);

		listView.setAdapter(adapter);
		// Installs the swipe menu and its delete handler on the list view that was just given the
		// adapter.
		loadListView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row position is passed straight on as the track index, since row positions
				// and songList indices are the same.
				state.getFragment_music().changMusic(position);
			}
		});
	}


    public void loadListView(SwipeMenuListView listView) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The creator adds one item to each row's menu, so a swipe shows only the delete
                // entry.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());

                // set item width
                openItem.setWidth(200);
				openItem.setTitleSize(10);
				openItem.setTitleColor(Color.WHITE);
				// set item icon
                openItem.setIcon(R.drawable.delete);
                // set item background
                openItem.setBackground(new ColorDrawable(getResources().getColor(R.color.background_black_light)));
                openItem.setTitle(R.string.delete);
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position is the swiped row, which is also the song's index in songList; the
				// refresh after it makes the list drop that row.
				songList.remove(position);
				adapter.notifyDataSetChanged();
				return false;
			}
		});
		listView.setCloseInterpolator(new BounceInterpolator());
    }
    class MusicAdapter extends BaseAdapter{

    	private List<Song> mList;
        private Context context = getApplicationContext();
    	MusicAdapter(List<Song> list){
    		mList=list;
    	}

		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Song getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Ids are just row positions, with no stable identity per song.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A Holder is built on every call but is replaced when a recycled view brings its own
			// tagged Holder.
			Holder holder = new Holder();
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.music_item, null);
				holder.album= (TextView) convertView.findViewById(R.id.row_album);
				holder.title = (TextView) convertView.findViewById(R.id.row_title);
				holder.artist = (TextView) convertView.findViewById(R.id.row_artist);
				convertView.setTag(holder);
			}  else {
				holder = (Holder) convertView.getTag();
			}
	    	// Text is set for new and recycled rows alike, so a reused row never keeps the
	    	// previous song's fields.
	    	Song song=getItem(position);
			holder.album.setText(song.getAlbum());
			holder.title.setText(song.getTitle());
			holder.artist.setText(song.getArtist());
			return convertView;
		}
        final class Holder{
        	TextView album;
        	TextView title;
            TextView artist;
        }

    }
}
