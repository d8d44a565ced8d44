/*
 * Lists each entry of Globals.otoriteler as a tappable avatar-and-name cell, laid out in
 * horizontal rows of five inside R.id.container. The image and the text of each cell carry the
 * entry id as a tag. One shared listener reads that tag to log a tracking event and to open
 * OtherProfileActivity for that member.
 */
package com.galnonia.isitok.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnonia.R;
import com.galnonia.isitok.Classes.AuthorityClass;
import com.galnonia.isitok.Classes.Globals;
import com.galnonia.isitok.Helpers.BaseActivity;

public class AuthorityActivity extends BaseActivity {
	LinearLayout container;
	LayoutInflater inflater;
	Activity activity;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.otorite_activity);

        activity = this;

		View.OnClickListener backClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		};
		findViewById(R.id.back_Btn).setOnClickListener(backClickListener);

        // Tags are set from otorite.id + "", so parseInt recovers the numeric id for the event,
        // while the extra passed to the next screen stays a string.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Globals.sendEvent("BLog", "Trend Highlight Click", "MemberId", Integer.parseInt(v.getTag().toString()));

                Intent i = new Intent(activity, OtherProfileActivity.class);
                i.putExtra("user_id", v.getTag().toString());
                activity.startActivity(i);
            }
        };

        inflater = getLayoutInflater();
		container = (LinearLayout)findViewById(R.id.container);
		LinearLayout ll = null;
		for(int i =0;i<Globals.otoriteler.size();++i)
		{
			// A new row starts at indices 0, 5, 10 and so on; 12 entries give three rows holding
			// 5, 5 and 2 cells. With an empty list no row is created and ll stays null without
			// being used.
			if(i%5 == 0) {
				ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				ll.setScaleX(0.95f);
				ll.setScaleY(0.95f);
				container.addView(ll);
			}
			AuthorityClass otorite = Globals.otoriteler.get(i);
			LinearLayout view = (LinearLayout)inflater.inflate(R.layout.otorite,null);
			// Only the first cell keeps its border visible.
			if(i != 0)
			{
				view.findViewById(R.id.border).setVisibility(View.INVISIBLE);
			}
			ImageView image = (ImageView)view.findViewById(R.id.image);
			TextView text = (TextView)view.findViewById(R.id.text);
			text.setTypeface(Globals.getfont(getBaseContext(), Globals.fontType.medium));

            ImageView usertipImage = (ImageView)view.findViewById(R.id.usertipImage);
            Globals.setUserTypeIcon(usertipImage,otorite.tip);

			image.setTag(otorite.id + "");
			text.setTag(otorite.id + "");
			image.setOnClickListener(listener);
			text.setOnClickListener(listener);
			text.setText(otorite.namesurname);
			otorite.getImage(getApplicationContext(), image);
			ll.addView(view);
			// Each cell is 20% of the screen width wide, so five cells fill a row before the 0.95
			// row scale, and 22% of the width tall. These fields are changed after addView and
			// take effect at the next layout pass.
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = (int)(Globals.ScreenWidth*.2f);
			params.height = (int)(Globals.ScreenWidth*.22f);

		}
	}
}
